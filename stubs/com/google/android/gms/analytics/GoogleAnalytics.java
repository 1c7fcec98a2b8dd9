// Stand-in for Google Analytics (Play services, not served here). It sends nothing: activity
// reports are handed to the trackers made on it, which keep the screens and hits in memory.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public final Context context;
    /** Hits would be checked but not sent. Nothing is sent either way. */
    public boolean dryRun;
    /** True when activity reports come from lifecycle callbacks, so manual reports are skipped. */
    public boolean autoActivityReports;
    public final List<Tracker> trackers = new CopyOnWriteArrayList<>();

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public void reportActivityStart(Activity activity) {
        for (Tracker tracker : trackers) {
            tracker.activityStarted(activity);
        }
    }

    public void reportActivityStop(Activity activity) {
        // A session would end here; there is no session to send.
    }
}
