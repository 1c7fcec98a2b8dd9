// Stand-in for androidx.core.app.ActivityCompat (AndroidX Core, not served here), written from the
// app's callers; permission requests go to Android's own Activity methods. Short names the code
// calls: h(Activity, String[], int) requestPermissions, i(Activity, String)
// shouldShowRequestPermissionRationale.
package androidx.core.app;

import android.app.Activity;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

public class ActivityCompat extends ContextCompat {
    protected ActivityCompat() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).validateRequestPermissionsRequestCode(requestCode);
        }
        activity.requestPermissions(permissions, requestCode);
    }

    public static void h(Activity activity, String[] permissions, int requestCode) {
        requestPermissions(activity, permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static boolean i(Activity activity, String permission) {
        return shouldShowRequestPermissionRationale(activity, permission);
    }
}
