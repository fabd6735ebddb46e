/*
 * Shows a full-width bottom popup for one PuzzleEditor with replace, flip, rotate and hide buttons
 * and a horizontal strip of 26 filter thumbnails. Buttons forward to the editor, and tapping a
 * thumbnail moves the adapter's selection and calls editor.setTemplate, which reloads the image
 * with that filter. The constructor preselects the editor's current template index. A touch
 * interceptor watches two squares at the top screen corners, so a press there while the popup has
 * focus still triggers save or back on the PuzzleActivity. Dismissing the popup tells the editor
 * to clear the slot selection.
 */
package com.prisario.photoeditor.puzzle.editor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.puzzle.decoration.SpacingItemDecoration;
import photo.view.hd.gallery.tool.DisplayUtil;
import com.lb.library.ScreenUtil;

public class PuzzleMenuPopup implements View.OnClickListener, View.OnTouchListener, PopupWindow.OnDismissListener {

	private PopupWindow popupWindow;
	private PuzzleEditor editor;
	/**
	 * Both start empty; onTouch treats an empty saveCorner as not laid out yet.
	 */
	private RectF saveCorner = new RectF();
	private RectF backCorner = new RectF();
	/**
	 * Set on each ACTION_DOWN and read on the following ACTION_UP; their OR is what onTouch
	 * returns.
	 */
	private boolean touchedSave;
	private boolean touchedBack;
	private MenuAdapter adapter;
	private View menuView;
	/**
	 * Computed once per popup; when false, thumbnail taps are ignored.
	 */
	private boolean supportsGl;

	// Square regions at the top corners of the screen, in popup coordinates
	private void layoutTouchRegions(Context context) {
		final int cornerSize = DisplayUtil.dpToPx(56);
		int screenWidth = ScreenUtil.getScreenWidth(context);
		// Touch coordinates are relative to the bottom-anchored popup, so the screen top sits at
		// popup height minus screen height; with a 300 px popup on a 1920 px screen this is -1620,
		// placing the squares above the popup.
		int screenTop = popupWindow.getHeight() - ScreenUtil.getScreenHeight(context);
		// saveCorner is the square at the right edge and backCorner the square at the left edge. Both
		// start at the computed top offset.
		saveCorner.set(screenWidth - cornerSize, screenTop, screenWidth, screenTop + cornerSize);
		backCorner.set(0, screenTop, cornerSize, screenTop + cornerSize);
	}

	private class MenuAdapter extends RecyclerView.Adapter {
		/**
		 * Starts at 0, so a preselected index of 0 in the constructor changes nothing and triggers
		 * no reload.
		 */
		private int selectedIndex = 0;
		private LayoutInflater inflater;

		public MenuAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		public MenuItemHolder createHolder(ViewGroup parent, int viewType) {
			// Inflated against the parent for layout params but not attached, since RecyclerView
			// attaches the item itself.
			return new MenuItemHolder(inflater.inflate(R.layout.item_puzzle_popup_menu, parent, false));
		}

		@Override
		public int getItemCount() {
			// Fixed item count. FilterResources must supply icon and name resources for positions 0
			// to 25.
			return 26;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			return createHolder(viewGroup, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
			bindHolder((MenuItemHolder) vh, position);
		}

		public void bindHolder(final MenuItemHolder holder, int position) {
			holder.bind(FilterResources.getFilterThumbRes(position), FilterResources.getFilterNameRes(position), selectedIndex == position);
		}

		public void setSelectedIndex(int index) {
			// Selecting the current index is a no-op; otherwise only the old and new rows are
			// rebound and the editor applies the filter and reloads.
			if (selectedIndex != index) {
				int old = selectedIndex;
				selectedIndex = index;
				notifyItemChanged(old);
				notifyItemChanged(index);
				editor.setTemplate(index);
			}
		}
	}

	private class MenuItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private ImageView image;
		private TextView nameText;
		private View selectedMark;

		public MenuItemHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.item_puzzle_popup_image);
			nameText = (TextView) view.findViewById(R.id.item_puzzle_popup_name);
			selectedMark = view.findViewById(R.id.item_puzzle_popup_select);
			view.setOnClickListener(this);
		}

		public void bind(int imageId, int nameId, boolean selected) {
			image.setImageResource(imageId);
			nameText.setText(nameId);
			selectedMark.setVisibility(selected ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onClick(View v) {
			// On devices without OpenGL ES 2.0 the thumbnails are shown but taps do nothing.
			if (!supportsGl) return;
			adapter.setSelectedIndex(getAdapterPosition());
		}

	}

	public PuzzleMenuPopup(PuzzleEditor editor) {
		this.supportsGl = supportsGl2(editor.getContext());
		this.editor = editor;
		this.popupWindow = new PopupWindow(editor.getContext());
		// The popup takes focus and accepts outside touches, and the touch interceptor set below
		// sees touches before the popup handles them.
		this.popupWindow.setFocusable(true);
		this.popupWindow.setBackgroundDrawable(editor.getContext().getResources().getDrawable(R.drawable.puzzle_popup));
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// The height is fixed here, and layoutTouchRegions relies on it to find the screen top.
		this.popupWindow.setHeight(editor.getContext().getResources().getDimensionPixelOffset(R.dimen.puzzle_popup_menu_height));

		LayoutInflater inflater = LayoutInflater.from(editor.getContext());
		menuView = inflater.inflate(R.layout.popup_photo_menu, null);
		this.popupWindow.setAnimationStyle(R.style.PuzzlePopupAnimation);
		this.popupWindow.setContentView(menuView);
		this.popupWindow.setOnDismissListener(this);
		this.popupWindow.setTouchInterceptor(this);

		menuView.findViewById(R.id.puzzle_replace).setOnClickListener(this);
		menuView.findViewById(R.id.puzzle_flip_horizontal).setOnClickListener(this);
		menuView.findViewById(R.id.puzzle_flip_vertical).setOnClickListener(this);
		menuView.findViewById(R.id.puzzle_rotate).setOnClickListener(this);
		menuView.findViewById(R.id.puzzle_hide).setOnClickListener(this);

		RecyclerView recyclerView = (RecyclerView) menuView.findViewById(R.id.puzzle_popup_menu_recycler);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(editor.getContext());
		layoutManager.setReverseLayout(false);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		int spacing = editor.getContext().getResources().getDimensionPixelOffset(R.dimen.puzzle_spacing);
		recyclerView.addItemDecoration(new SpacingItemDecoration(-1, spacing, 0));
		// Full spacing on the left and right, half spacing above and below the strip.
		recyclerView.setPadding(spacing, spacing / 2, spacing, spacing / 2);
		adapter = new MenuAdapter(inflater);
		recyclerView.setAdapter(adapter);
		// Marks the filter the editor already uses; a nonzero index also reapplies it through
		// setTemplate.
		adapter.setSelectedIndex(editor.getTemplateIndex());
	}

	private boolean supportsGl2(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in the upper 16 bits. 0x20000 means OpenGL ES 2.0
		// or newer.
		return info.reqGlEsVersion >= 0x20000;
	}

	public void show(View view) {
		// Anchored to the bottom of the window that holds the given view.
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.puzzle_replace) {
			((PuzzleActivity) editor.getContext()).startImagePicker(editor.getSelectImage());
		} else if (v.getId() == R.id.puzzle_flip_horizontal) {
			editor.flipHorizontal();
		} else if (v.getId() == R.id.puzzle_flip_vertical) {
			editor.flipVertical();
		} else if (v.getId() == R.id.puzzle_rotate) {
			editor.rotate();
		} else if (v.getId() == R.id.puzzle_hide) {
			// Dismissing fires onDismiss, which clears the slot selection.
			popupWindow.dismiss();
		}
	}

	@Override
	public void onDismiss() {
		editor.onMenuDismissed();
	}

	// Touches on the screen corners outside the popup are forwarded to the activity
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The regions depend on the popup height, so they are computed lazily on the first
			// press. An empty saveCorner means they have not been computed yet.
			if (saveCorner.isEmpty()) {
				// Needs the popup height set in the constructor.
				layoutTouchRegions(editor.getContext());
			}
			touchedSave = saveCorner.contains(event.getX(), event.getY());
			touchedBack = backCorner.contains(event.getX(), event.getY());
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (touchedSave) {
				// The popup is dismissed before save or back runs.
				popupWindow.dismiss();
				((PuzzleActivity) editor.getContext()).saveImage();
			} else if (touchedBack) {
				popupWindow.dismiss();
				((PuzzleActivity) editor.getContext()).onBackPressed();
			}
		}
		// Returning true consumes the event so the popup does not handle it; touches outside both
		// corners pass through.
		return touchedBack || touchedSave;
	}
}
