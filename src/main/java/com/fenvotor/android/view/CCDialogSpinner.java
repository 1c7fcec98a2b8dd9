/*
 * Modal loading overlay kept as a direct child of a ViewGroup: a dimmed full-size layer with a
 * dark rounded box holding a GIF, a label and a description, plus a touch handler that swallows
 * input. show adds one only when the group has none and fades it in. showDelayed later posts a
 * SpinnerDismissTask for the existing spinner, and the pending flag stops a second task from being
 * scheduled. Both locate the instance through findSpinner, so show adds at most one per group.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.dialog.SpinnerDismissTask;
import app.dialog.EmptySpinnerCallback;
import app.util.AppUtils;
import app.view.ids.Drawables;
import app.view.ids.LayoutRes;
import app.view.ids.ViewIds;

import java.lang.ref.WeakReference;

public class CCDialogSpinner extends CCView {
    public interface SpinnerCallback {
        void onComplete();
    }

    public enum AnimationType {
        NONE,
        FADE
    }

    public ConstraintLayout contentView = null;
    public ConstraintLayout dialogView = null;
    public FontFitTextView labelView = null;
    public FontFitTextView descriptionView = null;
    public Boolean dimBackground = true;
    public ConstraintLayout customViewContainer = null;
    /**
     * Set by showDelayed once a task is posted. Nothing here clears it, so later showDelayed calls
     * on the same spinner schedule nothing.
     */
    public boolean pending = false;

    public CCDialogSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
    }

    public static CCDialogSpinner showDelayed(ViewGroup viewGroup, AnimationType animation, float delaySeconds, SpinnerCallback callback) {
        CCDialogSpinner spinner = findSpinner(viewGroup);
        // Returns null without scheduling when the group has no spinner. The delay is truncated to
        // whole milliseconds: 0.25 s becomes 250 and 0.0004 s becomes 0.
        if ((spinner != null) && (!spinner.pending)) {
            spinner.pending = true;
            final CCDialogSpinner self = spinner;
            final boolean animate = animation != AnimationType.NONE;
            final WeakReference<CCDialogSpinner> spinnerRef = new WeakReference<CCDialogSpinner>(spinner);
            AppUtils.INSTANCE.postTask(new SpinnerDismissTask(self, spinnerRef, animate, viewGroup, callback), (int)(1000 * delaySeconds));
        }
        return spinner;
    }

    public static CCDialogSpinner show(ViewGroup viewGroup, AnimationType animation, View customView, boolean dim) {
        CCDialogSpinner spinner = findSpinner(viewGroup);
        // An existing spinner is returned as it is, so the animation and dim arguments take effect
        // only when a new spinner is created.
        if (spinner == null) {
            spinner = new CCDialogSpinner(viewGroup.getContext(), null);
            // dimBackground must be set before initialize, because initialize reads it to decide
            // whether to tint the full-size layer.
            spinner.dimBackground = dim;
            spinner.initialize(null);
            viewGroup.addView(spinner);
            boolean animate = animation != AnimationType.NONE;
            // NONE passes a zero duration, which runs the callback at once with no fade. Otherwise
            // the content fades from 0 to 1 over 300 ms.
            spinner.animateAlpha(spinner.contentView, animate ? 300 : 0, 0, 1.0f, new EmptySpinnerCallback(spinner));
        }
        return spinner;
    }

    public CCGif getGIFView() {
        CCGif gif = new CCGif(getContext(), null);
        // The GIF view is initialized before setGif so its internal ImageView exists when setGif
        // loads the resource.
        gif.initialize(null);
        gif.setGif(Drawables.camera_icon_gif);
        return gif;
    }

    /**
     * Checks only direct children and returns the first match, or null if there is none.
     */
    public static CCDialogSpinner findSpinner(ViewGroup viewGroup) {
        CCDialogSpinner foundSpinner = null;
        int count = viewGroup.getChildCount();
        for(int ii=0; ii<count; ++ii) {
            View child = viewGroup.getChildAt(ii);
            if (child instanceof CCDialogSpinner) {
                foundSpinner = (CCDialogSpinner) child;
                break;
            }
        }
        return foundSpinner;
    }

    public final void animateAlpha(final View view, int durationMS, float start, float finalAlpha, final SpinnerCallback callback) {
        // A zero or negative duration calls back at once without touching the view. With a
        // positive duration and a null view, the callback is never called.
        if (durationMS <= 0) {
            callback.onComplete();
        } else if (view != null) {
            // Clearing first stops any running animation before the new one starts.
            view.clearAnimation();
            AlphaAnimation alpha = new AlphaAnimation(start, finalAlpha);
            alpha.setDuration(durationMS);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationEnd(Animation animation) {
                    callback.onComplete();
                }
                @Override public void onAnimationRepeat(Animation animation) {}
                @Override public void onAnimationStart(Animation animation) {}
            });
            view.startAnimation(alpha);
        }
    }

    @Override
    public void initialize(Configuration config) {
        super.initialize(config);
        labelView = findViewById(ViewIds.labelText);
        descriptionView = findViewById(ViewIds.description);
        contentView = findViewById(ViewIds.contentView);
        dialogView = findViewById(ViewIds.dialogView);
        // These lookups follow super.initialize. contentView must be present in the layout,
        // because it is used directly for the container lookup, the skinning and the touch
        // handler.
        customViewContainer = contentView.findViewById(ViewIds.customViewContainer);
        setCustomView(getGIFView());
        if (dimBackground) {
            // 0.35 × 255 = 89.25, cast to an alpha of 89. The box below gets 0.70 × 255 = 178.5,
            // cast to 178.
            int color = Color.argb((int) (0.35f * 255), 0, 0, 0);
            CCView.skin(contentView, color, 0, 0, 0);
        }
        int color = Color.argb((int) (0.70f * 255), 0, 0, 0);
        CCView.skin(dialogView, color, CCView.CornerRadius(1.25f), 0, 0 );
        labelView.setTextColor(Color.WHITE);
        descriptionView.setTextColor(Color.WHITE);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(params);
        contentView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // consume all touches while the spinner is shown
                return true;
            }
        });
    }

    @Override
    public int layoutRes() {
        return LayoutRes.cc_spinner;
    }

    /**
     * Adds the view on top of whatever the container already holds, while null removes all
     * children instead. Nothing happens until initialize has found the container.
     */
    public void setCustomView(View view) {
        if (customViewContainer != null) {
            if (view != null) {
                view.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
                customViewContainer.addView(view);
            } else {
                customViewContainer.removeAllViews();
            }
        }
    }
}
