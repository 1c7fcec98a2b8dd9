/*
 * Stand-in for AndroidX SimpleItemAnimator (androidx.recyclerview:recyclerview), which no registry
 * here serves as a jar. The stand-in RecyclerView does not animate, so this only keeps the setting.
 */
package androidx.recyclerview.widget;

public abstract class SimpleItemAnimator extends RecyclerView.ItemAnimator {
    boolean mSupportsChangeAnimations = true;

    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
        mSupportsChangeAnimations = supportsChangeAnimations;
    }
}
