/*
 * One-shot global layout listener. On the first layout pass of root it unregisters itself, so
 * later passes do not fire it again, and then calls the owning MessageFragment's onLayoutReady.
 */
package app.ui.base;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final ViewGroup root;
    public final MessageFragment owner;

    public LayoutListener(MessageFragment owner, ViewGroup root) {
        this.owner = owner;
        this.root = root;
    }

    @Override
    public void onGlobalLayout() {
        // do work that requires the width here
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        owner.onLayoutReady();
    }
}
