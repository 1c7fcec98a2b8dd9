package app.log;

import android.content.Context;
import android.util.Log;

/**
 * The app's debug log: every message goes to android.util.Log under the caller's tag. The context
 * callers hand in is not needed to write it. A null message is written as "null".
 */
public final class DebugLog {

    private DebugLog() {}

    public static void log(Context context, String tag, String message) {
        log(tag, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logDebug(Context context, String tag, String message) {
        log(tag, message);
    }

    /** Logs the step a background task is at (scans, wireless tasks). */
    public static void postTask(Context context, String tag, String message) {
        log(tag, message);
    }

    public static void logError(Context context, String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
