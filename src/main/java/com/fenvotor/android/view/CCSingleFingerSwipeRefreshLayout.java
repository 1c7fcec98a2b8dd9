/*
 * Limits pull-to-refresh to single-finger gestures. Each intercepted or handled touch enables the
 * layout only while fewer than two pointers are down, and nested scrolling is passed on only while
 * it is enabled. swipeEnabled, set through setHARDEnable, turns refresh off whatever the pointer
 * count.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CCSingleFingerSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * When false, touches are never intercepted and every handled touch leaves the layout
     * disabled.
     */
    public boolean swipeEnabled = true;

    public CCSingleFingerSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!this.swipeEnabled) {
            return false;
        }
        try {
            // The enabled state is recomputed on each event, so refresh returns as soon as a
            // gesture drops back to one finger.
            setEnabled(event.getPointerCount() < 2);
            if (!isEnabled() || !super.onInterceptTouchEvent(event)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (isEnabled()) {
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
    }

    @Override
    public void onStopNestedScroll(View child) {
        if (isEnabled()) {
            super.onStopNestedScroll(child);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This rewrites the enabled state on every touch, so a plain setEnabled call lasts only
        // until the next event; setHARDEnable is the lasting switch.
        setEnabled(this.swipeEnabled && event.getPointerCount() < 2);
        if (isEnabled()) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    public void setHARDEnable(boolean enabled) {
        super.setEnabled(enabled);
        this.swipeEnabled = enabled;
    }
}
