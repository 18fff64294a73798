// Stand-in for the svg-android library's parser: reads only the root element's size from a raw SVG
// resource and gives an SVG whose Picture is blank at that size.
package com.larvalabs.svgandroid;

import android.content.res.Resources;
import android.graphics.Picture;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SVGParser {

    private static final Pattern NUMBER = Pattern.compile("\\d*\\.?\\d+");

    /**
     * Size from the root's width and height attributes (leading number, unit ignored), or else
     * from its viewBox. Throws RuntimeException if the resource cannot be read or parsed.
     */
    public static SVG getSVGFromResource(Resources resources, int resId) {
        InputStream in = resources.openRawResource(resId);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            while (parser.next() != XmlPullParser.START_TAG) {
            }
            float width = length(parser.getAttributeValue(null, "width"));
            float height = length(parser.getAttributeValue(null, "height"));
            String viewBox = parser.getAttributeValue(null, "viewBox");
            if ((width < 0 || height < 0) && viewBox != null) {
                String[] box = viewBox.trim().split("[\\s,]+");
                width = Float.parseFloat(box[2]);
                height = Float.parseFloat(box[3]);
            }

            Picture picture = new Picture();
            picture.beginRecording(Math.round(width), Math.round(height));
            picture.endRecording();
            return new SVG(picture);
        } catch (XmlPullParserException | IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leading number of an SVG length such as "120" or "120px"; -1 if absent or a percentage.
     */
    private static float length(String value) {
        if (value == null || value.trim().endsWith("%")) {
            return -1;
        }
        Matcher matcher = NUMBER.matcher(value.trim());
        return matcher.lookingAt() ? Float.parseFloat(matcher.group()) : -1;
    }
}
