package common.logging;

import android.content.Context;

import app.log.DebugLog;

/** Logs the errors of the camera SDK XML tasks; written through DebugLog. */
public final class ErrorLogger {

    private ErrorLogger() {}

    public static void logError(Context context, String tag, String message) {
        DebugLog.logError(context, tag, message);
    }
}
