package app.log;

import android.content.Context;

/** Log calls of AppUtils and the firmware upgrade; written through DebugLog. */
public final class AppLogger {

    private AppLogger() {}

    public static void log(String tag, String message) {
        DebugLog.log(tag, message);
    }

    public static void logDebug(String tag, String message) {
        DebugLog.log(tag, message);
    }

    public static void logError(Context context, String tag, String message) {
        DebugLog.logError(context, tag, message);
    }
}
