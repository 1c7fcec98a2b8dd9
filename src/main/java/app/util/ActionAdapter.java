/*
 * Adapts an Action to a DynamicAnimation end listener: each call runs the action and ignores the
 * animation's arguments.
 */
package app.util;

import androidx.dynamicanimation.animation.DynamicAnimation;

public final class ActionAdapter implements DynamicAnimation.OnAnimationEndListener {

    public final Action action;

    public ActionAdapter(Action action) {
        this.action = action;
    }

    @Override
    public final void a(DynamicAnimation<DynamicAnimation<?>> dialog, boolean which, float x, float y) {
        action.execute();
    }
}
