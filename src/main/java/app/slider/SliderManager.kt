/*
 * Keeps a stack of sliding panels for each activity, added on top of the activity's content view,
 * with one dimming overlay behind them. pushSlider builds or reuses a panel and creates the
 * overlay when an activity gets its first stack. When animated, it slides the current top out and
 * then calls itself again with the built panel, which it slides in. popSlider and clearSliders
 * remove panels and fade the overlay out through toggleOverlay once nothing is left. The shared
 * animating flag makes push and pop calls made during an animation return without acting.
 */
package app.slider

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import app.ui.base.BaseActivity
import app.ui.base.MessageFragment
import app.util.AppUtils.AnimationCallback
import app.util.AppUtils
import com.fenvotor.android.view.CCView
import java.util.ArrayDeque
import java.util.HashMap
import java.util.Hashtable

class SliderManager {

    /**
     * Maps each activity to its panel stack, whose head is the panel shown on top; an entry is
     * created on first push and removed when the stack empties or is cleared.
     */
    val stacks: Hashtable<BaseActivity, ArrayDeque<SlidingFrameView>> = Hashtable()
    /**
     * Set when a slide starts and cleared in its end callback; while true, pushSlider returns null
     * and popSlider does nothing.
     */
    @JvmField var animating: Boolean = false
    /**
     * One reference held by the manager for every activity; toggleOverlay detaches it and sets it
     * back to null.
     */
    var overlayView: CCView? = null

    companion object {
        @JvmStatic
        val instance: SliderManager by lazy {
            SliderManager()
        }
    }

    public fun pushSlider(
        activity: BaseActivity,
        layoutId: Int,
        clazz: Class<out SlidingFrameView>,
        params: HashMap<String, Any>,
        animated: Boolean,
        slider: SlidingFrameView?
    ): Any? {
        if (!animating) {
            // The panel class must declare a public (BaseActivity, int, HashMap) constructor or
            // getConstructor throws NoSuchMethodException, even when a ready slider is passed in.
            val cons = clazz.getConstructor(
                BaseActivity::class.java,
                Int::class.javaPrimitiveType,
                HashMap::class.java
            )
            // A non-null slider is the panel handed back by the re-entrant call after the old top
            // slid out, so no second instance is built.
            val sliderView: SlidingFrameView =
                slider ?: cons.newInstance(activity, layoutId, params)

            val stack: ArrayDeque<SlidingFrameView>
            if (stacks.containsKey(activity)) stack = stacks[activity]!!
            else {
                stack = ArrayDeque<SlidingFrameView>()
                stacks[activity] = stack
                val parent = activity?.contentView
                if (parent != null) {
                    // Semi-transparent overlay behind the slider stack; tapping it closes all sliders
                    overlayView = CCView(activity)
                    val overlay = overlayView
                    overlay?.setBackgroundColor(
                        ColorUtils.setAlphaComponent(
                            Color.BLACK,
                            (0.5f * 255.0f).toInt()
                        )
                    )
                    // For any other parent type no params are set here, and addView supplies its
                    // own defaults.
                    when (parent) {
                        is RelativeLayout -> {
                            overlay?.layoutParams = RelativeLayout
                                .LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT
                                )
                        }
                        is FrameLayout -> {
                            overlay?.layoutParams = FrameLayout
                                .LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT
                                )
                        }
                        is ConstraintLayout -> {
                            overlay?.layoutParams = ConstraintLayout
                                .LayoutParams(
                                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                                    ConstraintLayout.LayoutParams.MATCH_PARENT
                                )
                        }
                    }
                    overlay?.setOnClickListener(View.OnClickListener {
                        this.clearSliders(activity, true)
                    })
                    // The view alpha fades from 0 to 1, so the color's 127 alpha is the final dim
                    // level.
                    overlay?.alpha = 0.0f
                    parent.addView(overlayView)
                    AppUtils.animateAlpha(overlayView!!, SlidingFrameView.DEFAULT_ANIMATION_DUR, 1.0f, null)
                }
            }

            if (animated) {
                animating = true
                val currentSlider = stack.peek()
                // Slide the current top out first, then push the new slider once that finishes
                if (slider == null && currentSlider != null) currentSlider?.slideOut(
                    object : AnimationCallback {
                        override fun onAnimationEnd() {
                            activity?.contentView?.removeView(currentSlider)
                            animating = false
                            pushSlider(activity, layoutId, clazz, params, animated, sliderView)
                        }
                    })
                else {
                    stack.push(sliderView)
                    activity?.contentView?.addView(sliderView)
                    sliderView.slideIn(object : AnimationCallback {
                        override fun onAnimationEnd() {
                            animating = false
                        }
                    })
                }
            } else {
                stack.push(sliderView)
                activity?.contentView?.addView(sliderView)
            }
            // For animated pushes this returns before the slide finishes; a null return means an
            // animation was running.
            return sliderView
        }
        return null
    }

    /**
     * Only hides the overlay, either after fading it to 0 or at once; overlayView must be non-null
     * because of the !! on the animated path.
     */
    fun toggleOverlay(activity: BaseActivity, animated: Boolean) {
        if (animated) {
            AppUtils.animateAlpha(overlayView!!, SlidingFrameView.DEFAULT_ANIMATION_DUR, 0.0f, object : AnimationCallback {
                override fun onAnimationEnd() {
                    activity?.contentView?.removeView(overlayView)
                    overlayView = null
                }
            })
        } else {
            activity?.contentView?.removeView(overlayView)
            overlayView = null
        }
    }

    public fun popSlider(fragment: MessageFragment, animated: Boolean) {
        val activity = fragment.activity as BaseActivity
        if (!animating) {
            stacks[activity]?.let {
                // A stored stack always holds at least one panel, because empty entries are
                // removed, so pop does not hit an empty deque.
                val sliderView = it.pop()

                // When the last panel is popped, the overlay fade starts together with the panel's
                // slide-out.
                if (it.peek() == null) {
                    stacks.remove(activity)
                    toggleOverlay(activity, true)
                }

                if (animated) {
                    animating = true
                    sliderView.slideOut(object : AnimationCallback {
                        override fun onAnimationEnd() {
                            activity?.contentView?.removeView(sliderView)
                            animating = false
                        }
                    })
                } else activity?.contentView?.removeView(sliderView)
            }
        }
    }

    public fun clearSliders(activity: BaseActivity, animated: Boolean) {
        // The overlay is hidden even when the activity has no stack.
        toggleOverlay(activity, animated)

        val stack: ArrayDeque<SlidingFrameView>? = stacks[activity]
        if (stack != null) {
            if (animated) {
                val topSlider: SlidingFrameView? = stack.peek()
                if (topSlider != null) {
                    animating = true
                    // Only the top panel animates; the rest are detached together when it ends,
                    // and the map entry is removed right away at the end of this method.
                    topSlider.slideOut(object : AnimationCallback {
                        override fun onAnimationEnd() {
                            while (stack.peek() != null) {
                                val slider = stack.pop()
                                activity?.contentView?.removeView(slider)
                            }
                            animating = false
                        }
                    })
                }
            } else {
                while (stack.peek() != null) {
                    val slider = stack.pop()
                    activity?.contentView?.removeView(slider)
                }
            }
            stacks.remove(activity)
        }
    }
}
