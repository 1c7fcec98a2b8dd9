/*
 * A decelerating ValueAnimator that runs from stepT divided by step down to 0, with a duration
 * derived from the step's size.
 */
package app.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;

public class ProgressAnimator extends ValueAnimator {
    public long divisor = 10;
    public long step = 5;

    /**
     * Ignores its flag and only cancels this animator.
     */
    public void cancelAnimation(boolean nestedAnimations){
        super.cancel();
    }

    public ProgressAnimator (Context con, float stepT){
        // The field initializers have already run here, so step is 5: stepT 30 starts at 6 and
        // ends at 0.
        setFloatValues(stepT / step, 0);
        setInterpolator(new DecelerateInterpolator());
        final DisplayMetrics metrics = con.getResources().getDisplayMetrics();
        // Unit 1 is dip. |stepT| is truncated to a whole number and then converted to pixels: 30
        // at density 2 gives 60. That becomes a duration of 60/10 = 6 ms.
        long distanceT = (long)TypedValue.applyDimension(1, (long)Math.abs(stepT), metrics);
        setDuration(distanceT / divisor);

    }
}
