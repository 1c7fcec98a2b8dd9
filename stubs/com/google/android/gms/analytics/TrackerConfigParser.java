// Stand-in for Google Analytics' tracker configuration reader (Play services, not served here).
// Reads an XML resource of <string name="ga_trackingId">, <bool name="ga_autoActivityTracking">
// and <screenName name="activity class">screen</screenName> entries; other entries are skipped.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class TrackerConfigParser {
    private final Context context;

    public TrackerConfigParser(Context context) {
        this.context = context;
    }

    /** Returns null when the resource is missing or cannot be read. */
    public TrackerConfig parse(int resId) {
        TrackerConfig config = new TrackerConfig();
        try (XmlResourceParser parser = context.getResources().getXml(resId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                String name = parser.getAttributeValue(null, "name");
                if (name == null || "resources".equals(tag)) {
                    continue;
                }
                String value = parser.nextText().trim();
                if ("screenName".equals(tag)) {
                    config.screenNames.put(name, value);
                } else if ("ga_trackingId".equals(name)) {
                    config.trackingId = value;
                } else if ("ga_autoActivityTracking".equals(name)) {
                    config.autoActivityTracking = Boolean.parseBoolean(value);
                }
            }
            return config;
        } catch (Resources.NotFoundException | XmlPullParserException | IOException e) {
            return null;
        }
    }
}
