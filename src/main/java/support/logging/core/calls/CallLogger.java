package support.logging.core.calls;

import android.content.Context;

import app.log.DebugLog;

/** Traces the lifecycle calls of the settings screens; written through DebugLog. */
public final class CallLogger {

    private CallLogger() {}

    public static void logCall(Context context, String tag, String method) {
        DebugLog.log(context, tag, method);
    }
}
