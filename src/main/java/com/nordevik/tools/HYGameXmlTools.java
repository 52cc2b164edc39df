package com.nordevik.tools;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads settings from a flat XML file in the app's assets: {@code <config><Key>value</Key></config>}.
 */
public class HYGameXmlTools {

    /** The text of the first element named key, or null when the file or the key is missing. */
    public static String readXmlMsg(Context context, String fileName, String key) {
        // try-with-resources closes the stream on every path, including the early return.
        try (InputStream in = context.getAssets().open(fileName)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Nesting is ignored: the first element named key at any depth wins.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && key.equals(parser.getName())) {
                    // The value is trimmed, so " 1 " gives "1". An element with child elements
                    // makes nextText throw, and the result is then null.
                    return parser.nextText().trim();
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing file, bad XML or a null key, is printed and gives
            // null.
            e.printStackTrace();
        }
        return null;
    }
}
