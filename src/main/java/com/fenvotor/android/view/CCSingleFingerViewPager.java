/*
 * Keeps the pager from taking over touch streams with two or more fingers, so multi-finger
 * gestures reach the child views; an exception from the superclass counts as not intercepting.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CCSingleFingerViewPager extends CCViewPager {
    public CCSingleFingerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            if (event.getPointerCount() >= 2 || !super.onInterceptTouchEvent(event)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
