/*
 * A Kotlin no-argument function that finds a view by id under the given view.
 */
package app.util;

import android.view.View;

public final class ViewLazy extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public final View view;
    public final int viewId;

    /**
     * Searches again on each call and returns null while no view with that id exists.
     */
    @Override
    public Object invoke() {
        return view.findViewById(viewId);
    }

    public ViewLazy(View view, int viewId) {
        super(0);
        this.view = view;
        this.viewId = viewId;
    }
}
