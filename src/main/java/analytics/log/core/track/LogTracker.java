package analytics.log.core.track;

import android.content.Context;

import app.log.DebugLog;

/** Logs the gestures of the playback view; written through DebugLog. */
public final class LogTracker {

    private LogTracker() {}

    public static void trackLog(Context context, String tag, String message) {
        DebugLog.log(context, tag, message);
    }
}
