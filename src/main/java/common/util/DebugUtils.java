package common.util;

import android.util.Log;

import app.log.DebugLog;

/** Debug assertions and logging; a failed assertion is logged, not thrown. */
public final class DebugUtils {

    private DebugUtils() {}

    public static void _assert(boolean condition, String message) {
        if (!condition) {
            Log.e("DEBUG_LOG", "assertion failed: " + message);
        }
    }

    public static void DEBUG_LOG(String tag, String message) {
        DebugLog.log(tag, message);
    }
}
