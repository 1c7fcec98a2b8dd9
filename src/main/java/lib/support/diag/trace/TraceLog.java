package lib.support.diag.trace;

import android.content.Context;

import app.log.DebugLog;

/** Traces the lifecycle calls of screens; written through DebugLog. */
public final class TraceLog {

    private TraceLog() {}

    public static void log(Context context, String tag, String message) {
        DebugLog.log(context, tag, message);
    }

    public static void logCall(Context context, String tag, String method) {
        DebugLog.log(context, tag, method);
    }
}
