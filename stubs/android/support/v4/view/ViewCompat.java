/*
 * Stand-in for android.support.v4.view.ViewCompat (support-v4, served only by Google's
 * repository). The Iconify 2.2.2 jar calls these two members to run its spinning icons; both
 * hand on to the View's own methods.
 */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }

    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }
}
