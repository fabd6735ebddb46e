/*
 * Holds one parsed template: the grid size and the LayoutParams of each cell in the order they
 * were added, which is the order cells are filled with images.
 */
package com.prisario.photoeditor.puzzle.editor.template;

import java.util.ArrayList;
import java.util.List;

public class TableTemplate {
	private int rowCount;
	private int columnCount;
	private List<TableLayout.LayoutParams> cells;

	public TableTemplate() {
		cells = new ArrayList<>();
	}

	public int getRowCount() {
		return rowCount;
	}

	/**
	 * A value that does not parse is logged and the previous count, initially 0, stays.
	 */
	public void setRowCount(String rowCount) {
		try {
			this.rowCount = Integer.parseInt(rowCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getColumnCount() {
		return columnCount;
	}

	public void setColumnCount(String columnCount) {
		try {
			this.columnCount = Integer.parseInt(columnCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the live list, so changes made by the caller show up in this template.
	 */
	public List<TableLayout.LayoutParams> getCells() {
		return cells;
	}

	public void addCell(TableLayout.LayoutParams cell) {
		cells.add(cell);
	}

	@Override
	public String toString() {
		return "Table{" + "rowCount=" + rowCount + ", columnCount=" + columnCount + ", cells=" + cells.toString() + '}';
	}
}
