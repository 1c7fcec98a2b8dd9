// Stand-in for androidx.core.content.ContextCompat (AndroidX Core, not served here), written from
// the app's callers; each call goes to Android's own Context method. Short names the code calls:
// a(Context, String) checkSelfPermission, c(Context, int) getColor, e(Context, int) getDrawable.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Process;

public class ContextCompat {
    protected ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static int a(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static int c(Context context, int id) {
        return getColor(context, id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static Drawable e(Context context, int id) {
        return getDrawable(context, id);
    }
}
