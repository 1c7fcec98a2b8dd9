// Stand-in for androidx.dynamicanimation.animation.DynamicAnimation (AndroidX, not served here):
// only the end-listener type the app implements (its short name a(...) = onAnimationEnd) exists
// in the code, and nothing in the app starts such an animation.
package androidx.dynamicanimation.animation;

public abstract class DynamicAnimation<T> {
    public interface OnAnimationEndListener {
        /** onAnimationEnd. */
        void a(DynamicAnimation<DynamicAnimation<?>> animation, boolean canceled, float value, float velocity);
    }
}
