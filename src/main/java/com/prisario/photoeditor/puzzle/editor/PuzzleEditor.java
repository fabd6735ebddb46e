/*
 * Holds the editing state of one image slot and reloads the slot through ImageLoader whenever an
 * edit changes it. A slot is bound either to an ImageView or to a sticker, and each bind unhooks
 * and replaces the previous target. The image path lives in the SelectImage passed in, which
 * sub-editors share, while filter, rotation and flips live in this editor's own imageOptions.
 * Clicks on the view or sticker callbacks open a PuzzleMenuPopup, whose actions call back into
 * flipHorizontal, flipVertical, rotate and setTemplate, and each of these ends in refresh.
 */
package com.prisario.photoeditor.puzzle.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.prisario.photoeditor.gpu.filter.FilterFactory;
import com.prisario.photoeditor.puzzle.loader.ImageLoader;
import com.prisario.photoeditor.puzzle.loader.ImageOptions;
import com.prisario.photoeditor.puzzle.loader.StickerTarget;
import com.prisario.photoeditor.puzzle.select.SelectImage;
import com.prisario.photoeditor.view.sticker.StickerController;
import com.prisario.photoeditor.view.sticker.StickerItem;

/**
 * Drives one image slot. It loads the path held in the shared SelectImage into its current target,
 * applying the filter, rotation and flips kept in imageOptions.
 */
public class PuzzleEditor implements View.OnClickListener, StickerController.Callback {

	private PuzzleActivity activity;
	/**
	 * Either a BitmapImageViewTarget or a StickerTarget, and null until a bind call succeeds;
	 * refresh passes it to ImageLoader as it is.
	 */
	private BaseTarget<Bitmap> target;
	private ImageOptions imageOptions;
	private SelectImage selectImage;
	/**
	 * Set to true only by createSubEditor.
	 */
	private boolean subEditor;
	/**
	 * Filter index last chosen in the popup, which uses it to preselect its thumbnail;
	 * setImagePath resets it to 0.
	 */
	private int templateIndex;

	public PuzzleEditor(PuzzleActivity activity, SelectImage selectImage) {
		this.activity = activity;
		this.selectImage = selectImage;
		this.imageOptions = new ImageOptions(activity, null);
	}

	/**
	 * Removes this editor as listener from the old view before dropping the target, so a view
	 * rebound elsewhere no longer calls back here.
	 */
	private void releaseTarget() {
		if (target != null) {
			if (target instanceof ImageViewTarget) ((ImageViewTarget) target).getView().setOnClickListener(null);
			else if (target instanceof StickerTarget) ((StickerTarget) target).getStickerView().setStickerListener((StickerController.Callback) null);
			target = null;
		}
	}

	public ImageView getImageView() {
		// The cast holds because bindImageView is the only place here that creates an
		// ImageViewTarget.
		if (target != null && target instanceof ImageViewTarget) return ((BitmapImageViewTarget) target).getView();
		return null;
	}

	public void setTemplate(final int index) {
		this.templateIndex = index;
		this.imageOptions.setFilter(FilterFactory.createFilter(index, getContext()));
		refresh();
	}

	public void bindSticker(Context context, StickerItem stickerView) {
		releaseTarget();
		// Sticker callbacks showPopupMenu and showImageSelector come back to this editor.
		stickerView.setStickerListener(this);
		target = new StickerTarget(context.getApplicationContext(), stickerView);
	}

	public void bindImageView(final ImageView imageView) {
		releaseTarget();
		// A null imageView leaves the editor with no target after the release.
		if (imageView != null) {
			imageView.setBackgroundColor(0xffdedede);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(this);
			target = new BitmapImageViewTarget(imageView);
		}
	}

	public void setImagePath(String path) {
		// A new picture drops every per-image edit so the old filter, rotation and flips do not
		// carry over; other editors sharing selectImage see the new path on their next refresh.
		selectImage.path = path;
		templateIndex = 0;
		imageOptions.setFilter(null);
		imageOptions.setRotation(0);
		imageOptions.setFlipVertical(false);
		imageOptions.setFlipHorizontal(false);
		refresh();
	}

	public PuzzleEditor createSubEditor(int templateIndex) {
		// The sub-editor shares selectImage, and so the path, but starts with fresh ImageOptions
		// and template index 0.
		PuzzleEditor editor = new PuzzleEditor(activity, selectImage);
		editor.subEditor = true;
		return editor;
	}

	public StickerItem getStickerView() {
		if (target != null && target instanceof StickerTarget) return ((StickerTarget) target).getStickerView();
		return null;
	}

	public void refresh() {
		ImageLoader.load(activity, target, selectImage.path, imageOptions);
	}

	public void flipHorizontal() {
		imageOptions.setFlipHorizontal(!imageOptions.isFlipHorizontal());
		refresh();
	}

	public void flipVertical() {
		imageOptions.setFlipVertical(!imageOptions.isFlipVertical());
		refresh();
	}

	public void rotate() {
		// A sticker is turned in place by rotating its matrix 90 degrees about its centre, with no
		// reload.
		if (target instanceof StickerTarget) {
			StickerItem stickerView = ((StickerTarget) target).getStickerView();
			PointF point = stickerView.getCenterPoint();
			stickerView.getStickerMatrix().postRotate(90, point.x, point.y);
			stickerView.refresh();
		} else {
			// Wraps to stay in 0..270, for example 270 becomes (270 + 90) % 360 = 0.
			int rotate = (imageOptions.getRotation() + 90) % 360;
			imageOptions.setRotation(rotate);
			refresh();
		}
	}

	public int getTemplateIndex() {
		return templateIndex;
	}

	public Context getContext() {
		return activity;
	}

	public String getImagePath() {
		return selectImage.path;
	}

	@Override
	public void showPopupMenu() {
		PuzzleMenuPopup popup = new PuzzleMenuPopup(this);
		popup.show(activity.findViewById(android.R.id.content));
	}

	@Override
	public void showImageSelector() {
		activity.startImagePicker(getSelectImage());
	}

	public boolean isSubEditor() {
		return subEditor;
	}

	public void onMenuDismissed() {
		// Runs when the popup is dismissed, undoing the selection that onClick set on the slot
		// views.
		activity.clearSelection();
	}

	public SelectImage getSelectImage() {
		return selectImage;
	}

	@Override
	public void onClick(View v) {
		ViewGroup parent = (ViewGroup) v.getParent();
		// Marks the clicked view as the only selected child of its parent, which must be a
		// ViewGroup for the cast above.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			child.setSelected(child == v);
		}
		PuzzleMenuPopup popup = new PuzzleMenuPopup(this);
		popup.show(v);
	}

}
