/*
 * Takes every touch on a TableLayout and routes it to the cell under the finger, so that a cell
 * can be dragged onto another cell to swap them. ACTION_DOWN records the source cell. When a move
 * reaches a different cell, a translucent copy of the source image follows the finger and the
 * target cell is highlighted. Releasing over a cell ends the drag and reports the pair to the swap
 * listener. A multi-finger gesture seen before any drag goes to the first touched cell. The drag
 * image is created on demand inside the FrameLayout that wraps the table, and it is removed when
 * the gesture ends.
 */
package com.prisario.photoeditor.puzzle.editor.template;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class TableTouchHandler {
	/**
	 * True while the drag image is shown, from the first move onto another cell until release.
	 */
	private boolean dragging = false;
	private TableLayout tableLayout;
	/**
	 * Cell where the gesture began; it is not cleared when a gesture ends, only replaced on the
	 * next ACTION_DOWN.
	 */
	private View draggedView;
	private OnTableSwapListener swapListener;
	private FrameLayout container;
	private ImageView dragImage;

	/**
	 * Centres the image on the finger: a 200x150 image at (500, 400) is translated to (400, 325).
	 */
	private void moveDragImage(int x, int y) {
		if (dragImage == null) {
			return;
		}
		dragImage.setTranslationX(x - dragImage.getWidth() / 2);
		dragImage.setTranslationY(y - dragImage.getHeight() / 2);
	}

	private void highlightSelected(View view) {
		// Passing null removes the highlight from every cell.
		for (int i = 0, n = tableLayout.getChildCount(); i < n; i++) {
			View child = tableLayout.getChildAt(i);
			child.setSelected(view == child);
		}
	}

	/**
	 * Does nothing when the state is unchanged. The first start builds the image at two thirds of
	 * the source cell's size; this needs the source to be an ImageView whose current drawable is a
	 * BitmapDrawable.
	 */
	private void setDragging(boolean dragging) {
		if (this.dragging == dragging) {
			return;
		}
		this.dragging = dragging;
		if (dragImage == null) {
			dragImage = new ImageView(tableLayout.getContext());
			dragImage.setAlpha(0.8f);
			dragImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int dragWidth = draggedView.getWidth() * 2 / 3;
			int dragHeight = draggedView.getHeight() * 2 / 3;
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dragWidth, dragHeight);
			Drawable src = ((ImageView) draggedView).getDrawable();
			if (src != null) {
				Bitmap b = ((BitmapDrawable) src.getCurrent()).getBitmap();
				dragImage.setImageBitmap(b);
			} else {
				dragImage.setImageResource(android.R.color.transparent);
			}
			container.addView(dragImage, layoutParams);
		}
		dragImage.setVisibility(this.dragging ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns the first child in index order whose bounds hold the point, or null in a gap or
	 * outside the grid.
	 */
	private View findChildAt(int x, int y) {
		for (int i = 0, n = tableLayout.getChildCount(); i < n; i++) {
			View child = tableLayout.getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y <= child.getBottom()) {
				return child;
			}

		}
		return null;
	}

	/**
	 * Puts the table into a new FrameLayout at full width and wrap-content height, so the drag
	 * image can be drawn over the cells.
	 */
	public TableTouchHandler(TableLayout table) {
		this.tableLayout = table;
		container = new FrameLayout(tableLayout.getContext());
		container.addView(tableLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	public FrameLayout getContainer() {
		return container;
	}

	public void setSwapListener(OnTableSwapListener swapListener) {
		this.swapListener = swapListener;
	}

	// The table handles every touch itself so cells can be dragged onto each other
	public boolean onInterceptTouch(MotionEvent event) {
		return true;
	}

	public boolean onTouch(MotionEvent event) {
		if (event == null) {
			return true;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		View child = findChildAt(x, y);
		// The finger is in a gap or off the grid: nothing is routed, but an up or cancel here
		// still ends the drag without a swap.
		if (child == null) {
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				dragging = false;
				if (dragImage != null) {
					container.removeView(dragImage);
					dragImage = null;
				}
				if (draggedView != null) {
					draggedView.onTouchEvent(event);
				}
				highlightSelected(null);
			}
			return true;
		}
		// Two or more fingers before a drag starts go only to the source cell, so a gesture that
		// drifts over other cells stays on the cell where it began.
		if (!dragging && event.getPointerCount() >= 2) {
			if (draggedView == null)
				draggedView = child;
			draggedView.onTouchEvent(event);
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			draggedView = child;
		} else {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (draggedView == null)
					draggedView = child;
				// start dragging
				if (draggedView != child) {
					setDragging(true);
					highlightSelected(child);
					moveDragImage(x, y);
					return true;
				} else {
					highlightSelected(null);
					setDragging(false);
				}
			} else {
				// Up, cancel and any other action end the gesture; the source cell sees the event,
				// and a swap happens only if the finger lifted over a different cell.
				highlightSelected(null);
				if (dragging) {
					setDragging(false);
					draggedView.onTouchEvent(event);
					if (draggedView != child) {
						if (swapListener != null) {
							swapListener.onSwap(draggedView, child);
						}
					}
				}
				if (dragImage != null) {
					container.removeView(dragImage);
					dragImage = null;
				}
			}
		}
		// The cell under the finger gets every event that did not return above.
		child.onTouchEvent(event);
		return true;
	}

	public interface OnTableSwapListener {
		void onSwap(View view1, View view2);
	}
}
