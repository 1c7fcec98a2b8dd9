/*
 * A Kotlin no-argument function that looks up a view by id in the given activity.
 */
package app.util;

import android.app.Activity;

public final class ActivityViewLazy extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public final Activity activity;
    public final int viewId;

    /**
     * Runs findViewById on every call without caching, so it returns null while no view with that
     * id exists.
     */
    @Override
    public Object invoke() {
        return activity.findViewById(viewId);
    }

    public ActivityViewLazy(Activity activity, int viewId) {
        super(0);
        this.activity = activity;
        this.viewId = viewId;
    }
}
