/*
 * Maps an image count to its number of templates and to asset paths, and parses a template XML
 * asset into a TableTemplate. The XML has a table element with rowCount and columnCount, followed
 * by image elements with row, column, rowSpan and columnSpan. Any exception while loading or
 * parsing yields null.
 */
package com.prisario.photoeditor.puzzle.editor.template;

import android.content.Context;
import android.util.Xml;

import com.prisario.photoeditor.model.BitmapUtils;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class TemplateLoader {
	/**
	 * Counts 2 to 8 have fixed template numbers; any other count, such as 0, 1 or 9, gets 5.
	 */
	public static int getTemplateCount(int count) {
		if (count == 2)
			return 6;
		if (count == 3)
			return 7;
		if (count == 4)
			return 5;
		if (count == 5)
			return 6;
		if (count == 6)
			return 6;
		if (count == 7)
			return 6;
		if (count == 8)
			return 6;
		return 5;
	}

	/**
	 * Ignores unknown attributes; a missing attribute keeps the default of row 0, column 0 or span
	 * 1.
	 */
	private static TableLayout.LayoutParams parseImage(XmlPullParser parser) {
		TableLayout.LayoutParams image = new TableLayout.LayoutParams(0, 0);
		// Loop through all of the attributes.
		for (int i = 0, size = parser.getAttributeCount(); i != size; ++i) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			if ("rowSpan".equals(name)) {
				image.setRowSpan(value);
			} else if ("columnSpan".equals(name)) {
				image.setColumnSpan(value);
			} else if ("row".equals(name)) {
				image.setRow(value);
			} else if ("column".equals(name)) {
				image.setColumn(value);
			}
		}
		return image;
	}

	public static TableTemplate loadTemplate(Context context, String path) {
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(path);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			TableTemplate template = null;
			TableLayout.LayoutParams image;
			// Walks every start tag in document order, so an image found before any table is
			// dropped.
			for (int evtType = parser.getEventType(); evtType != XmlPullParser.END_DOCUMENT; evtType = parser.next()) {
				if (evtType == XmlPullParser.START_TAG) {
					if ("table".equals(parser.getName())) {
						// A second table element starts a new template, and the cells gathered
						// before it are lost.
						template = parseTable(parser);
					} else if ("image".equals(parser.getName())) {
						image = parseImage(parser);
						if (template != null)
							template.addCell(image);
					}
				}
			}
			return template;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on both success and failure, so the asset stream is handed back for closing
			// either way.
			BitmapUtils.closeStream(inputStream);
		}
	}

	public static String getTemplatePath(int count, int templateIndex) {
		// Count 3 and index 2 give puzzle/template/xml/table_3_2.xml; the count is not adjusted
		// here as it is for icons.
		return "puzzle/template/xml/table_" + count + "_" + templateIndex + ".xml";
	}

	private static TableTemplate parseTable(XmlPullParser parser) {
		TableTemplate table = new TableTemplate();
		for (int i = 0, size = parser.getAttributeCount(); i != size; ++i) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			if ("rowCount".equals(name)) {
				table.setRowCount(value);
			} else if ("columnCount".equals(name)) {
				table.setColumnCount(value);
			}
		}
		return table;
	}

	public static String getIconPath(int count, int templateIndex) {
		// Count 0 borrows the icons for one image, so (0, 3) gives table_1_3.png.
		if (count == 0)
			count = 1;
		return "puzzle/template/icon/table_" + count + "_" + templateIndex + ".png";
	}
}
