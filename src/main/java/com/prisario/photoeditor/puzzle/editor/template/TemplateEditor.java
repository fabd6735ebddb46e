/*
 * Runs the template panel of the puzzle editor: a horizontal list of template icons for the
 * current number of picked images, and the table built from the chosen template with one PhotoView
 * per cell, each bound to a PuzzleEditor. attachTo builds the first table from the saved template
 * index, and later taps on an icon go through TemplateAdapter.select to rebuild it. The stroke
 * button cycles SpacingStyle and stores the level in the puzzle preferences, which also keep the
 * chosen template for each image count. saveState and restoreState carry each PhotoView's display
 * matrix, keyed by the editor's SelectImage.
 */
package com.prisario.photoeditor.puzzle.editor.template;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.puzzle.loader.PuzzleImageLoader;
import com.prisario.photoeditor.puzzle.editor.PuzzleActivity;
import com.prisario.photoeditor.puzzle.editor.PuzzleEditor;
import com.prisario.photoeditor.puzzle.editor.BaseEditor;
import com.prisario.photoeditor.puzzle.select.SelectImage;
import com.prisario.photoeditor.puzzle.decoration.SpacingItemDecoration;
import com.prisario.photoeditor.view.photoview.PhotoView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateEditor implements View.OnClickListener, BaseEditor {

	private ImageView strokeImage;
	private TableLayout tableLayout;
	private View rootView;
	private PuzzleActivity activity;
	private ViewGroup container;
	/**
	 * Shared with the caller; applyTemplate appends sub editors to this list, so the list can
	 * outgrow the picked images.
	 */
	private final List<PuzzleEditor> items;
	private SpacingStyle styleHelper;

	/**
	 * Counts only editors that are not sub editors; it chooses the template family, the icon set
	 * and the preference key, and stays fixed after construction.
	 */
	private final int unlockedCount;
	private LinearLayoutManager layoutManager;
	private TemplateAdapter adapter;

	public TemplateEditor(PuzzleActivity activity, List<PuzzleEditor> items) {
		this.activity = activity;
		this.items = items;
		styleHelper = new SpacingStyle();
		// Loaded before refreshStroke so the first icon matches the stored level.
		styleHelper.setLevel(activity.getPuzzlePreferences().getStroke());
		rootView = activity.getLayoutInflater().inflate(R.layout.layout_puzzle_editor_template, null);
		rootView.findViewById(R.id.puzzle_editor_free).setOnClickListener(this);
		container = (ViewGroup) rootView.findViewById(R.id.puzzle_table_container);
		strokeImage = (ImageView) rootView.findViewById(R.id.puzzle_template_stroke);
		rootView.findViewById(R.id.puzzle_template_stroke_view).setOnClickListener(this);
		// No table exists yet, so only the icon is updated here.
		refreshStroke();

		int count = 0;
		for (PuzzleEditor editor : items) {
			if (!editor.isSubEditor()) {
				count++;
			}
		}
		unlockedCount = count;

		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.puzzle_template_recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(activity);
		layoutManager.setReverseLayout(false);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		int spacing = activity.getResources().getDimensionPixelOffset(R.dimen.puzzle_spacing);
		recyclerView.addItemDecoration(new SpacingItemDecoration(0, spacing, 0));
		// Half the spacing at top and bottom and the full spacing at the sides, with
		// SpacingItemDecoration adding the gap between icons.
		recyclerView.setPadding(spacing, spacing / 2, spacing, spacing / 2);
		adapter = new TemplateAdapter(activity.getLayoutInflater(), unlockedCount);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Builds a fresh TableLayout for the template at this position; with 3 images and position 2
	 * it reads table_3_2.xml. If the editor list is empty or the template fails to load, the
	 * current table stays in place.
	 */
	private void applyTemplate(int position) {
		if (items.isEmpty()) {
			return;
		}
		String assetPath = TemplateLoader.getTemplatePath(unlockedCount, position);
		TableTemplate table = TemplateLoader.loadTemplate(activity.getApplicationContext(), assetPath);
		if (table == null)
			return;
		tableLayout = new TableLayout(activity);
		tableLayout.setTableSize(table.getRowCount(), table.getColumnCount());
		// Uses columns over rows as the cell ratio, so a 2-row, 3-column template gives 1.5.
		tableLayout.setItemRatio(table.getColumnCount() / (float) table.getRowCount());
		tableLayout.setSpacing(styleHelper.getSpacingPx(activity));
		tableLayout.setSpacingColor(Color.WHITE);

		List<TableLayout.LayoutParams> cells = table.getCells();
		int cellCount = cells.size();
		int size = items.size();
		for (int i = 0; i < cellCount; i++) {
			PuzzleEditor item;
			if (i < size) {
				item = items.get(i);
			} else {
				// Cells beyond the picked images get a sub editor derived from the first item
				item = items.get(0).createSubEditor(i);
				// Kept in the list so that a later template reuses this sub editor rather than
				// creating another.
				items.add(item);
			}
			PhotoView photoView = new PhotoView(activity);
			item.bindImageView(photoView);
			item.refresh();
			// The template's own params place the view, so cells fill in the order they appear in
			// the XML.
			tableLayout.addView(photoView, cells.get(i));
		}
		tableLayout.setOnTableSwapListener(new TableTouchHandler.OnTableSwapListener() {
			@Override
			public void onSwap(View view1, View view2) {
				// Exchange the image views bound to the two swapped cells
				for (int i = 0; i < items.size(); i++) {
					PuzzleEditor item = items.get(i);
					ImageView bindView;
					if (item.getImageView() == view1) {
						bindView = (ImageView) view2;
					} else if (item.getImageView() == view2) {
						bindView = (ImageView) view1;
					} else {
						continue;
					}
					item.bindImageView(bindView);
					item.refresh();
				}
				// A rebind releases the editor's old view, which the other editor may hold by
				// now: both views get their editor's click listener back.
				for (PuzzleEditor item : items) {
					if (item.getImageView() == view1 || item.getImageView() == view2) {
						item.getImageView().setOnClickListener(item);
					}
				}
			}
		});
		// Shows the wrapping container that holds both the table and its drag image, not the bare
		// table.
		showTable(tableLayout.getDraggingContainer());
	}

	private void showTable(View table) {
		table.setBackgroundColor(Color.WHITE);
		// Only one table is shown at a time; the previous one is dropped.
		container.removeAllViews();
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		container.addView(table, layoutParams);
	}

	/**
	 * Updates the stroke icon and, once a table exists, applies the new gap to it right away.
	 */
	private void refreshStroke() {
		strokeImage.setImageDrawable(VectorDrawableCompat.create(activity.getResources(), styleHelper
				.getStrokeDrawable(), activity.getTheme()));
		if (tableLayout != null)
			tableLayout.setSpacing(styleHelper.getSpacingPx(activity));
	}

	@Override
	public Bitmap getBitmap() {
		// Null until a template has been applied.
		if (tableLayout == null)
			return null;
		return tableLayout.getTableBitmap();
	}

	@Override
	public void onImageChanged(int actionId, SelectImage oldSelectImage, String newImagePath) {
		// Only action 1 updates paths here; every editor whose selected image equals the old one
		// is repointed, including sub editors.
		if (actionId == 1) {
			for (PuzzleEditor item : items) {
				if (item.getSelectImage().equals(oldSelectImage)) {
					item.setImagePath(newImagePath);
				}
			}
		}
	}

	@Override
	public void attachTo(ViewGroup container) {
		// The host container is emptied, and then this panel's root view is put in it.
		container.removeAllViews();
		container.addView(rootView);
		// Only the first attach builds a table; later attaches keep the table and any changes made
		// to it.
		if (this.container.getChildCount() == 0) {
			adapter.selectedIndex = activity.getPuzzlePreferences().getTemplateIndex(unlockedCount);
			layoutManager.scrollToPosition(adapter.selectedIndex);
			applyTemplate(adapter.selectedIndex);
		}
	}

	@Override
	public void restoreState(Object state) {
		// Skips restoring when the saved map and the editor list differ in size, for example after
		// sub editors were added.
		Map<SelectImage, Matrix> values = (Map<SelectImage, Matrix>) state;
		if (state == null)
			return;
		if (items.size() != values.size())
			return;
		for (PuzzleEditor item : items) {
			PhotoView photoView = (PhotoView) item.getImageView();
			if (photoView != null) {
				photoView.getAttacher().setDisplayMatrix(values.get(item.getSelectImage()));
			}
		}
	}

	@Override
	public Object saveState() {
		// Editors with no bound view are left out, and editors with equal SelectImage keys share
		// one entry.
		Map<SelectImage, Matrix> values = new HashMap<>();
		for (PuzzleEditor item : items) {
			PhotoView photoView = (PhotoView) item.getImageView();
			if (photoView != null) {
				values.put(item.getSelectImage(), photoView.getAttacher().getDisplayMatrix());
			}
		}
		return values;
	}

	public TableLayout getTableLayout() {
		return tableLayout;
	}

	@Override
	public void onClick(View view) {
		// Of the two views given this listener, any view other than the free-editor button is the
		// stroke button.
		if (view.getId() == R.id.puzzle_editor_free) {
			activity.switchEditor(1);
			return;
		}
		styleHelper.cycleLevel();
		// The new level is stored before the table is updated, so it survives the next time the
		// editor is built.
		activity.getPuzzlePreferences().setStroke(styleHelper.getLevel());
		refreshStroke();
	}

	/**
	 * Shows one template icon with a selection mark and forwards a tap to the adapter.
	 */
	private class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private ImageView imageView;
		private View selectView;

		TemplateViewHolder(View itemView) {
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.item_puzzle_editor_template_image);
			selectView = itemView.findViewById(R.id.item_puzzle_editor_template_select);
			itemView.setOnClickListener(this);
		}

		void bind(String assetPath, boolean selected) {
			selectView.setVisibility(selected ? View.VISIBLE : View.GONE);
			PuzzleImageLoader.loadImage(imageView, assetPath);
		}

		@Override
		public void onClick(View v) {
			// The holder's current adapter position is used, so a recycled view selects the
			// template it now shows.
			adapter.select(getAdapterPosition());
		}
	}

	private class TemplateAdapter extends RecyclerView.Adapter {
		private LayoutInflater inflater;
		/**
		 * Image count used to pick icons; set to unlockedCount.
		 */
		private int category;
		/**
		 * Also written by attachTo from the preferences before the first table is built.
		 */
		private int selectedIndex = 0;
		private final int itemCount;

		@Override
		public int getItemCount() {
			return itemCount;
		}

		TemplateAdapter(LayoutInflater inflater, int category) {
			this.inflater = inflater;
			this.category = category;
			this.itemCount = TemplateLoader.getTemplateCount(category);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItem((TemplateViewHolder) holder, position);
		}

		public void bindItem(TemplateViewHolder holder, int position) {
			holder.bind(TemplateLoader.getIconPath(category, position), selectedIndex == position);
		}

		public TemplateViewHolder createHolder(ViewGroup parent, int viewType) {
			return new TemplateViewHolder(inflater.inflate(R.layout.item_puzzle_editor_template, parent, false));
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			return createHolder(viewGroup, viewType);
		}

		/**
		 * Tapping the selected icon again does nothing. Otherwise it redraws the old and new rows,
		 * rebuilds the table and saves the choice for this image count.
		 */
		void select(int position) {
			if (selectedIndex != position) {
				int oldSelected = selectedIndex;
				selectedIndex = position;
				notifyItemChanged(oldSelected);
				notifyItemChanged(selectedIndex);
				applyTemplate(position);
				activity.getPuzzlePreferences().setTemplateIndex(unlockedCount, position);
			}
		}
	}
}
