package shared.support.util.log;

import android.content.Context;

import app.log.DebugLog;

/** Log calls of the schedule screens and timeline states; written through DebugLog. */
public final class Logger {

    private Logger() {}

    public static void log(Context context, String tag, String message) {
        DebugLog.log(context, tag, message);
    }

    public static void log(String tag, String message) {
        DebugLog.log(tag, message);
    }
}
