// Stand-in for a Google Analytics tracker (Play services, not served here). It sends nothing: the
// screens it is shown and the hits it is given stay in memory, readable, in the order they came.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {
    public final Context context;
    public String trackingId;
    public boolean autoActivityTracking;
    public final Map<String, String> screenNames = new HashMap<>();
    /** Screen names shown, one per screen view. */
    public final List<String> screens = new CopyOnWriteArrayList<>();
    /** Every hit, screen views and events alike, as its parameter map. */
    public final List<Map<String, String>> hits = new CopyOnWriteArrayList<>();

    public Tracker(Context context, String trackingId) {
        this.context = context;
        this.trackingId = trackingId;
    }

    public void applyConfig(TrackerConfig config) {
        if (config.trackingId != null) {
            trackingId = config.trackingId;
        }
        autoActivityTracking = config.autoActivityTracking;
        screenNames.putAll(config.screenNames);
    }

    /** Makes the tracker take the activity reports of its GoogleAnalytics. */
    public void initialize() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        if (!analytics.trackers.contains(this)) {
            analytics.trackers.add(this);
        }
    }

    /** Records a hit, such as an event ("&t" = "event", "&ec", "&ea", "&el"). */
    public void send(Map<String, String> params) {
        hits.add(new HashMap<>(params));
    }

    void activityStarted(Activity activity) {
        if (!autoActivityTracking) {
            return;
        }
        String className = activity.getClass().getCanonicalName();
        String screen = screenNames.containsKey(className) ? screenNames.get(className) : className;
        screens.add(screen);
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "screenview");
        hit.put("&cd", screen);
        send(hit);
    }
}
