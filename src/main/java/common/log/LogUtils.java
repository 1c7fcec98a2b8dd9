/*
 * Forwards each call unchanged to DebugLog: log and logDebug go to its plain log, with and without
 * a Context, and logError and postTask go to their namesakes.
 */
package common.log;

import android.content.Context;

import app.log.DebugLog;

/** Log calls of the camera tasks and timeline states; written through DebugLog. */
public final class LogUtils {

    /**
     * Private, so the class is used only through its static methods.
     */
    private LogUtils() {}

    public static void log(Context context, String tag, String message) {
        DebugLog.log(context, tag, message);
    }

    public static void logDebug(String tag, String message) {
        DebugLog.log(tag, message);
    }

    public static void logError(Context context, String tag, String message) {
        DebugLog.logError(context, tag, message);
    }

    public static void postTask(Context context, String tag, String message) {
        DebugLog.postTask(context, tag, message);
    }
}
