/*
 * Draws expanding, fading circles beneath its children as a pulse effect. startPulse adds count
 * circle views, gives each scale and alpha animators staggered across one duration, and runs them
 * all as one AnimatorSet kept in animatorSets. stopPulse ends a pulse at once by cancelling every
 * set and removing the circles. trackChildAnimators ends it gently instead: it marks every
 * animator in finishedAnimators, each one stops at its next repeat, and PulseAnimatorListener
 * removes the circle and, through removeIdleSet, the emptied set. onMeasure sets the shared center
 * and radius that every circle draws with.
 */
package com.fenvotor.android.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import app.view.ids.Styleable;
import app.util.WeakValue;
import app.log.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CCPulseLayout extends RelativeLayout {
    /**
     * Sets started by startPulse that still have animators in play; removeIdleSet and stopPulse
     * take them out.
     */
    public ArrayList<AnimatorSet> animatorSets = new ArrayList();
    public int color;
    /**
     * Number of circles per pulse, from the pulse_count attribute, 4 by default.
     */
    public int count;
    /**
     * Length in milliseconds of one expand-and-fade cycle, applied to the whole set.
     */
    public int duration;
    /**
     * Animators told to stop at their next repeat; each one leaves the list in onAnimationRepeat.
     */
    public final List<Animator> finishedAnimators = new ArrayList();
    public int interpolatorType;
    public float radius;
    /**
     * startPulse turns 0 into endless repetition.
     */
    public int repeatCount;
    /**
     * Center and radius are shared by all circles and recomputed on every measure pass.
     */
    public float centerX;
    public float centerY;
    /**
     * Circles currently added to this layout, kept so stopPulse can remove them.
     */
    public final List<View> pulseViews = new ArrayList();

    /**
     * One instance is shared by the three animators of a circle, so clearing viewRef after the
     * first removal keeps the other two from acting on the same circle.
     */
    public class PulseAnimatorListener extends AnimatorListenerAdapter {
        public WeakValue<View> viewRef;

        public PulseAnimatorListener(View view) {
            this.viewRef = new WeakValue<>(view);
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        /**
         * Compares each tracked set's children by identity and returns a set that holds the
         * animator, or null when none does.
         */
        public final AnimatorSet findAnimatorSet(Animator animator) {
            AnimatorSet setFound = null;
            Iterator it = CCPulseLayout.this.animatorSets.iterator();
            while (it.hasNext()) {
                AnimatorSet set = (AnimatorSet) it.next();
                Iterator it2 = set.getChildAnimations().iterator();
                while (it2.hasNext()) {
                    if (((Animator) it2.next()) == animator) {
                        setFound = set;
                        break;
                    }
                }
            }
            return setFound;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Once an animator ends, its set is dropped if none of its animators is still marked.
            removeIdleSet(CCPulseLayout.this, findAnimatorSet(animator));
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            removeIdleSet(CCPulseLayout.this, findAnimatorSet(animator));
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            DebugLog.log("DEBUG_LOG", "onAnimationRepeat");
            // Only animators marked by trackChildAnimators are stopped here; the others keep
            // repeating.
            if (CCPulseLayout.this.finishedAnimators.contains(animator)) {
                ((ObjectAnimator) animator).setRepeatCount(0);
                if (this.viewRef != null) {
                    View view = this.viewRef.get();
                    if (view != null) {
                        CCPulseLayout.this.removeView(view);
                        CCPulseLayout.this.pulseViews.remove(view);
                        // Nulling the reference makes the circle's other two animators skip the
                        // removal when they repeat.
                        this.viewRef = null;
                    }
                }
                // Unmarking lets removeIdleSet treat the set as idle once this animator ends.
                CCPulseLayout.this.finishedAnimators.remove(animator);
            }
        }
    }

    public class PulseCircleView extends View {
        public Paint paint;

        public PulseCircleView(Context context, Paint paint2) {
            super(context);
            this.paint = paint2;
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Every circle draws the same circle at the layout's center; they differ on screen
            // only through their animated scale and alpha.
            canvas.drawCircle(CCPulseLayout.this.centerX, CCPulseLayout.this.centerY, CCPulseLayout.this.radius, this.paint);
        }
    }

    public static final int DEFAULT_COLOR = Color.rgb(0, 116, 193);

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animators and removes the circles so nothing keeps running after the view
        // leaves the window.
        stopPulse();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the padded content size: a 200 by 100 px spec with no padding gives a center of
        // (100, 50) and a radius of 50.
        int paddingWidth = (MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()) - getPaddingRight();
        int paddingHeight = (MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()) - getPaddingBottom();
        this.centerX = ((float) paddingWidth) * 0.5f;
        this.centerY = ((float) paddingHeight) * 0.5f;
        this.radius = ((float) Math.min(paddingWidth, paddingHeight)) * 0.5f;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public CCPulseLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Styled attribute values override the defaults set below, and the TypedArray is recycled
        // in finally even if a read throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, Styleable.Pulsator4Droid, 0, 0);
        this.count = 4;
        this.duration = 1500;
        this.repeatCount = 0;
        this.color = DEFAULT_COLOR;
        this.interpolatorType = 0;
        try {
            this.count = typedArray.getInteger(Styleable.Pulsator4Droid_pulse_count, 4);
            this.duration = typedArray.getInteger(Styleable.Pulsator4Droid_pulse_duration, 1500);
            this.repeatCount = typedArray.getInteger(Styleable.Pulsator4Droid_pulse_repeat, 0);
            this.color = typedArray.getColor(Styleable.Pulsator4Droid_pulse_color, DEFAULT_COLOR);
            this.interpolatorType = typedArray.getInteger(Styleable.Pulsator4Droid_pulse_interpolator, 0);
        } finally {
            typedArray.recycle();
        }
    }

    // Drops the set once none of its animators is still waiting to be stopped
    public static void removeIdleSet(CCPulseLayout layout, AnimatorSet animatorSet) {
        // A null set, as findAnimatorSet returns for an untracked animator, is ignored.
        if (animatorSet != null) {
            // Becomes true when a child is still in finishedAnimators, meaning it has not yet
            // passed its final repeat.
            boolean anyActive = false;
            Iterator it = animatorSet.getChildAnimations().iterator();
            while (it.hasNext()) {
                if (layout.finishedAnimators.contains((Animator) it.next())) {
                    anyActive = true;
                    break;
                }
            }
            if (!anyActive) {
                layout.animatorSets.remove(animatorSet);
            }
        }
    }

    public final void startPulse(Paint paint) {
        // Both values are MATCH_PARENT, so each circle view covers the whole layout.
        LayoutParams lps = new LayoutParams(-1, -1);
        // -1 is ValueAnimator.INFINITE, so a pulse_repeat of 0 repeats forever.
        int realRepeat = this.repeatCount != 0 ? this.repeatCount : -1;
        List<Animator> animatorList = new ArrayList();
        for (int i = 0; i < this.count; i++) {
            View circle = new PulseCircleView(getContext(), paint);
            circle.setScaleX(0.0f);
            circle.setScaleY(0.0f);
            circle.setAlpha(1.0f);
            // Inserting at index i places the circles before the existing children, so they are
            // drawn beneath them.
            addView(circle, i, lps);
            pulseViews.add(circle);

            // With a duration of 1500 and a count of 4, the circles start at 0, 375, 750 and 1125
            // ms, spread evenly over one cycle.
            long startDelay = this.duration * i / this.count;
            Animator.AnimatorListener animatorListener = new PulseAnimatorListener(circle);

            // Scale grows from 0 to 3.5 times the drawn circle while alpha falls from 1 to 0, so
            // each circle fades as it spreads.
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(circle, "ScaleX", 0.0f, 3.5f);
            scaleXAnimator.setRepeatCount(realRepeat);
            // 1 is ValueAnimator.RESTART, so each repeat starts again from scale 0 and full alpha.
            scaleXAnimator.setRepeatMode(1);
            scaleXAnimator.setStartDelay(startDelay);
            scaleXAnimator.addListener(animatorListener);
            animatorList.add(scaleXAnimator);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(circle, "ScaleY", 0.0f, 3.5f);
            scaleYAnimator.setRepeatCount(realRepeat);
            scaleYAnimator.setRepeatMode(1);
            scaleYAnimator.setStartDelay(startDelay);
            scaleYAnimator.addListener(animatorListener);
            animatorList.add(scaleYAnimator);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(circle, "Alpha", 1.0f, 0.0f);
            alphaAnimator.setRepeatCount(realRepeat);
            alphaAnimator.setRepeatMode(1);
            alphaAnimator.setStartDelay(startDelay);
            alphaAnimator.addListener(animatorListener);
            animatorList.add(alphaAnimator);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        Interpolator interpolator;
        // Any value outside 1 to 3, including the default 0, falls back to a linear interpolator.
        switch (this.interpolatorType) {
            case 1:
                interpolator = new AccelerateInterpolator();
                break;
            case 2:
                interpolator = new DecelerateInterpolator();
                break;
            case 3:
                interpolator = new AccelerateDecelerateInterpolator();
                break;
            default:
                interpolator = new LinearInterpolator();
                break;
        }
        animatorSet.setInterpolator(interpolator);
        // The set's duration is applied to every child, so each animator's cycle lasts duration
        // ms.
        animatorSet.setDuration((long) this.duration);
        animatorSet.start();
        this.animatorSets.add(animatorSet);
    }

    /**
     * Marks every animator in every tracked set for a gentle stop, so each finishes its current
     * cycle instead of being cancelled. Animators already marked are skipped, so each appears only
     * once.
     */
    public void trackChildAnimators() {
        Iterator it = this.animatorSets.iterator();
        while (it.hasNext()) {
            AnimatorSet set = (AnimatorSet) it.next();
            if (set != null) {
                Iterator itChild = set.getChildAnimations().iterator();
                while (itChild.hasNext()) {
                    Animator animator = (Animator) itChild.next();
                    if (!this.finishedAnimators.contains(animator)) {
                        this.finishedAnimators.add(animator);
                    }
                }
            }
        }
    }

    public synchronized void stopPulse() {
        // Iterates a copy because cancelling can reach removeIdleSet through the listeners, and
        // that removes entries from animatorSets during the loop.
        Iterator it = new ArrayList<AnimatorSet>(this.animatorSets).iterator();
        while (it.hasNext()) {
            AnimatorSet set = (AnimatorSet) it.next();
            if (set != null) {
                set.cancel();
            }
        }
        this.animatorSets.clear();
        Iterator itView = this.pulseViews.iterator();
        while (itView.hasNext()) {
            removeView((View) itView.next());
        }
        this.pulseViews.clear();
        // Clearing the marks means the next startPulse begins with none of its animators marked.
        this.finishedAnimators.clear();
    }

    public int getColor() {
        return this.color;
    }

    public int getCount() {
        return this.count;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setColor(int color) {
        // Only stores the value; the circles are painted with the Paint passed to startPulse.
        if (color != this.color) {
            this.color = color;
        }
    }
}
