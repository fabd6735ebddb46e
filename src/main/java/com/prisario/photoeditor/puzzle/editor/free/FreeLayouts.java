/*
 * Builds asset paths for layout files and background icons, and reads a layout file into a list of
 * sticker placements. loadLayouts walks the XML with a pull parser, turns each image element into
 * a FreeLayoutParams through parseLayout, and keeps them in document order.
 */
package com.prisario.photoeditor.puzzle.editor.free;

import android.content.Context;
import android.util.Xml;

import com.prisario.photoeditor.model.BitmapUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class FreeLayouts {

    /**
     * For example, 3 gives puzzle/free/xml/free_3.xml; FreeEditor passes its photo count.
     */
    public static String getXmlPath(int arrange) {
        return "puzzle/free/xml/free_" + arrange + ".xml";
    }

    public static String getIconPath(int index) {
        return "puzzle/free/icon/free_" + index + ".jpg";
    }

    /**
     * Any failure, such as a missing asset, malformed XML or an unparsable number, is printed, and
     * the entries parsed up to that point are returned, possibly none.
     */
    public static List<FreeLayoutParams> loadLayouts(Context context, String path) {
        List<FreeLayoutParams> params = new ArrayList<>();
        InputStream input = null;

        try {
            input = context.getAssets().open(path);

            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, "UTF-8");
            FreeLayoutParams layoutParams;

            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Only image start tags count; all other events and elements are skipped.
                if (type != XmlPullParser.START_TAG || !"image".equals(parser.getName())) continue;
                layoutParams = parseLayout(parser);
                params.add(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BitmapUtils.closeStream(input);
        }
        return params;
    }

    /**
     * Reads the attributes of the current tag; unknown names are ignored, and missing ones keep
     * their zero default.
     */
    private static FreeLayoutParams parseLayout(XmlPullParser parser) {
        FreeLayoutParams layoutParams = new FreeLayoutParams();

        String name, value;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            name = parser.getAttributeName(i);
            value = parser.getAttributeValue(i);

            if ("width".equals(name)) layoutParams.setWidth(value);
            else if ("centerX".equals(name)) layoutParams.setCenterX(value);
            else if ("centerY".equals(name)) layoutParams.setCenterY(value);
            else if ("ratio".equals(name)) layoutParams.setRatio(value);
            else if ("rotate".equals(name)) layoutParams.setRotate(value);
        }

        return layoutParams;
    }
}
