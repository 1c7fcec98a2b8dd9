/*
 * Animates a LinearLayout's top margin from one value to another over the animation's running
 * time.
 */
package app.util

import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.LinearLayout
import android.widget.RelativeLayout

class MarginAnimation(
        private val layout: LinearLayout,
        private val fromMarginTop: Int,
        private val toMarginTop: Int
) : Animation() {

    public override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        val params = layout.getLayoutParams() as RelativeLayout.LayoutParams
        // Moves linearly between the margins; from 100 to 40 at time 0.5 gives 100 - 30 = 70.
        params.topMargin = fromMarginTop - ((fromMarginTop - toMarginTop) * interpolatedTime).toInt()
        layout.setLayoutParams(params)
    }
}
