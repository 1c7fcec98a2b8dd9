package common.log;

import android.content.Context;

import app.log.DebugLog;

/** Log calls of the settings screens, the image cache and Preferences; written through DebugLog. */
public final class LogHelper {

    private LogHelper() {}

    public static void log(String tag, String message) {
        DebugLog.log(tag, message);
    }

    public static void debug(String tag, String message) {
        DebugLog.log(tag, message);
    }

    public static void logMessage(Context context, String tag, String message) {
        DebugLog.log(context, tag, message);
    }
}
