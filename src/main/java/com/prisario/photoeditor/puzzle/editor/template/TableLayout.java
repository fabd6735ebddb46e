/*
 * Lays out child views on a grid of equal cells with the same gap around and between them, placing
 * each child by the row, column and spans in its LayoutParams. onMeasure works out the height from
 * the width unless the height is fixed, and onLayout uses the same cell size to position children.
 * The field initializer creates a TableTouchHandler that takes every touch, and that handler's
 * constructor adds this layout into a FrameLayout. The dragging container is therefore the view to
 * put into a hierarchy. getTableBitmap renders the grid to a bitmap with no cell selected.
 */
package com.prisario.photoeditor.puzzle.editor.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TableLayout extends ViewGroup {

	/**
	 * Zero until setTableSize is called; layout and measurement treat zero or less as one.
	 */
	private int rowCount;
	private int columnCount;
	/**
	 * Cell height divided by cell width; zero or less falls back to 1, giving square cells.
	 */
	private float itemRatio;
	/**
	 * Gap in pixels around the grid and between cells, filled by the background colour.
	 */
	private int spacing;
	private TableTouchHandler touchHandler = new TableTouchHandler(this);

	public TableLayout(Context context) {
		super(context);
	}

	public void clearSelection() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(false);
		}
	}

	public void setTableSize(int rowCount, int columnCount) {
		this.rowCount = rowCount;
		this.columnCount = columnCount;
		requestLayout();
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Gives row 0, column 0 and spans of 1, so a child added without grid params sits in the
		// top-left cell.
		return new LayoutParams(0, 0);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
		// Only width and height are copied, so the grid fields fall back to row 0, column 0 and
		// spans of 1.
		return new LayoutParams(layoutParams);
	}

	public FrameLayout getDraggingContainer() {
		return touchHandler.getContainer();
	}

	public Bitmap getTableBitmap() {
		// Runs before drawing so that no highlighted cell appears in the image.
		clearSelection();
		if (getWidth() > 0 && getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			draw(new Canvas(bitmap));
			return bitmap;
		}
		// Before the first layout the size is zero and there is nothing to render.
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The handler always claims the event, so children never get touches directly;
		// onTouchEvent passes them to the handler.
		return touchHandler.onInterceptTouch(event) || super.onInterceptTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final int width = right - left;
		final int columnCount = Math.max(this.columnCount, 1);
		final float itemRatio = this.itemRatio > 0 ? this.itemRatio : 1f;

		// The subtraction and division are in int before widening, so the remainder is lost: width
		// 1000, spacing 10 and 3 columns give (1000 - 40) / 3 = 320.
		float itemWidth = (width - spacing * (columnCount + 1)) / columnCount;
		float itemHeight = itemWidth * itemRatio;

		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			LayoutParams childParams = (LayoutParams) childView.getLayoutParams();
			// With the cell size of 320 and spacing 10 from the example above, a child at column 1
			// spanning 2 gets left = 320 + 20 = 340 and right = 960 + 30 = 990, so a spanned cell
			// also covers the inner gap.
			int childLeft = (int) (childParams.column * itemWidth + spacing * (1 + childParams.column));
			int childTop = (int) (childParams.row * itemHeight + spacing * (1 + childParams.row));
			int childRight = (int) ((childParams.column + childParams.columnSpan) * itemWidth + spacing * (1 + childParams.column + (childParams.columnSpan - 1)));
			int childBottom = (int) ((childParams.row + childParams.rowSpan) * itemHeight + spacing * (1 + childParams.row + (childParams.rowSpan - 1)));
			childView.layout(childLeft, childTop, childRight, childBottom);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Unless the height is fixed, derive it from the width, the grid size and the item ratio
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int rowCount = Math.max(this.rowCount, 1);
			int columnCount = Math.max(this.columnCount, 1);
			float itemRatio = this.itemRatio > 0 ? this.itemRatio : 1f;
			float itemWidth = (width - spacing * (columnCount + 1)) / columnCount;
			float itemHeight = itemWidth * itemRatio;
			// Continuing the width example with 2 rows and ratio 1.5: itemHeight = 480 and height
			// = 960 + 30 = 990.
			int height = (int) (itemHeight * rowCount + spacing * (rowCount + 1));
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		// The height spec is exact by now, so the view takes the grid's own height.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return touchHandler.onTouch(ev);
	}

	public void setItemRatio(float itemRatio) {
		this.itemRatio = itemRatio;
		// A new layout applies the new ratio at once.
		requestFocus();
		requestLayout();
	}

	public void setOnTableSwapListener(TableTouchHandler.OnTableSwapListener listener) {
		touchHandler.setSwapListener(listener);
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
		requestLayout();
	}

	public void setSpacingColor(int color) {
		// The background shows only through the gaps, since the cells cover the rest.
		setBackgroundColor(color);
	}

	/**
	 * Places a child on the grid; the setters parse the string attribute values of template XML,
	 * map null to the default, and throw NumberFormatException on text that is not an integer.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int row;
		public int column;
		public int rowSpan = 1;
		public int columnSpan = 1;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public void setRowSpan(String rowSpan) {
			this.rowSpan = rowSpan == null ? 1 : Integer.parseInt(rowSpan);
		}

		public void setColumnSpan(String columnSpan) {
			this.columnSpan = columnSpan == null ? 1 : Integer.parseInt(columnSpan);
		}

		public void setRow(String row) {
			this.row = row == null ? 0 : Integer.parseInt(row);
		}

		public void setColumn(String column) {
			this.column = column == null ? 0 : Integer.parseInt(column);
		}
	}
}
