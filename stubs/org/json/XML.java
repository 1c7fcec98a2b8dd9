/*
 * Stand-in for org.json.XML, the XML-to-JSON converter of the json.org library. Android's own
 * org.json (which the app uses) has no such class, and the json.org jar would bring a second,
 * different JSONObject. Only toJSONObject(String), as the app calls it, built on Android's
 * XmlPullParser: each element becomes a key of its parent, repeated elements become an array,
 * attributes become keys, text becomes the value (or "content" beside attributes and children),
 * an empty element becomes "".
 */
package org.json;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

public class XML {

    public static JSONObject toJSONObject(String string) throws JSONException {
        JSONObject root = new JSONObject();
        Deque<JSONObject> objects = new ArrayDeque<>();
        Deque<String> names = new ArrayDeque<>();
        Deque<StringBuilder> texts = new ArrayDeque<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(string));
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    JSONObject element = new JSONObject();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        element.accumulate(parser.getAttributeName(i), stringToValue(parser.getAttributeValue(i)));
                    }
                    objects.push(element);
                    names.push(parser.getName());
                    texts.push(new StringBuilder());
                } else if (event == XmlPullParser.TEXT && !texts.isEmpty()) {
                    texts.peek().append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    JSONObject element = objects.pop();
                    String content = texts.pop().toString().trim();
                    if (!content.isEmpty()) {
                        element.accumulate("content", stringToValue(content));
                    }
                    Object value = element;
                    if (element.length() == 0) {
                        value = "";
                    } else if (element.length() == 1 && element.has("content")) {
                        value = element.get("content");
                    }
                    (objects.isEmpty() ? root : objects.peek()).accumulate(names.pop(), value);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new JSONException(String.valueOf(e.getMessage()));
        }
        return root;
    }

    /** Numbers and booleans become values when they read back the same; all else stays text. */
    public static Object stringToValue(String string) {
        if ("true".equalsIgnoreCase(string)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(string)) {
            return Boolean.FALSE;
        }
        if ("null".equalsIgnoreCase(string)) {
            return JSONObject.NULL;
        }
        if (!string.isEmpty() && (string.charAt(0) == '-' || Character.isDigit(string.charAt(0)))) {
            try {
                long value = Long.parseLong(string);
                if (Long.toString(value).equals(string)) {
                    return value == (int) value ? (Object) (int) value : (Object) value;
                }
            } catch (NumberFormatException notLong) {
                try {
                    double value = Double.parseDouble(string);
                    if (Double.toString(value).equals(string)) {
                        return value;
                    }
                } catch (NumberFormatException notDouble) {
                    // stays text
                }
            }
        }
        return string;
    }
}
