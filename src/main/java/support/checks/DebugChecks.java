package support.checks;

import android.util.Log;

/** Debug-time checks that report a failed expectation in the log and let the caller go on. */
public final class DebugChecks {

    private DebugChecks() {}

    /** Reports a null value, e.g. an upgrade item of an unsupported type. */
    public static void verify(Object value) {
        if (value == null) {
            Log.w("DebugChecks", "verify: null value");
        }
    }
}
