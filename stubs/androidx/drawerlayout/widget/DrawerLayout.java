// Stand-in for androidx.drawerlayout.widget.DrawerLayout (AndroidX DrawerLayout, not served here),
// written from the app's callers: a FrameLayout whose first child is the content and whose
// children with a start/end layout_gravity are drawers, hidden until opened. A tap outside an open
// drawer closes it; drawer listeners hear of it. Short names the code uses: n(int) isDrawerOpen,
// b(int) closeDrawer, field u the list of drawer listeners.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {
    public static final int STATE_IDLE = 0;

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    /** mListeners. */
    public List<DrawerListener> u;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int absoluteGravity(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isDrawerView(View child) {
        int g = ((LayoutParams) child.getLayoutParams()).gravity;
        return g != LayoutParams.UNSPECIFIED_GRAVITY && (absoluteGravity(g) & (Gravity.LEFT | Gravity.RIGHT)) != 0;
    }

    public View findDrawerWithGravity(int gravity) {
        int wanted = absoluteGravity(gravity);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child) && absoluteGravity(((LayoutParams) child.getLayoutParams()).gravity) == wanted) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawerView(child)) {
            child.setVisibility(INVISIBLE);
        }
    }

    /**
     * A view that is not a drawer gives false here, whereas the library throws
     * IllegalArgumentException.
     */
    public boolean isDrawerOpen(View drawer) {
        return drawer.getVisibility() == VISIBLE && isDrawerView(drawer);
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        return drawer != null && isDrawerOpen(drawer);
    }

    public boolean n(int gravity) {
        return isDrawerOpen(gravity);
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + Gravity.toString(gravity));
        }
        openDrawer(drawer);
    }

    /**
     * Opening is instant, with one slide offset of 1 and no animation or drag gesture, and a view
     * that is not a drawer is still shown and reported as opened; the library animates the drawer
     * and throws IllegalArgumentException for a view that is not a drawer.
     */
    public void openDrawer(View drawer) {
        if (isDrawerOpen(drawer)) {
            return;
        }
        drawer.setVisibility(VISIBLE);
        drawer.bringToFront();
        List<DrawerListener> listeners = listeners();
        for (DrawerListener l : listeners) {
            l.onDrawerSlide(drawer, 1.0f);
        }
        for (DrawerListener l : listeners) {
            l.onDrawerOpened(drawer);
        }
        for (DrawerListener l : listeners) {
            l.onDrawerStateChanged(STATE_IDLE);
        }
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + Gravity.toString(gravity));
        }
        closeDrawer(drawer);
    }

    public void b(int gravity) {
        closeDrawer(gravity);
    }

    /**
     * Closing is instant, and a view that is not a drawer is ignored here, whereas the library
     * animates the close and throws IllegalArgumentException for such a view.
     */
    public void closeDrawer(View drawer) {
        if (!isDrawerOpen(drawer)) {
            return;
        }
        drawer.setVisibility(INVISIBLE);
        List<DrawerListener> listeners = listeners();
        for (DrawerListener l : listeners) {
            l.onDrawerSlide(drawer, 0.0f);
        }
        for (DrawerListener l : listeners) {
            l.onDrawerClosed(drawer);
        }
        for (DrawerListener l : listeners) {
            l.onDrawerStateChanged(STATE_IDLE);
        }
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child)) {
                closeDrawer(child);
            }
        }
    }

    public void addDrawerListener(DrawerListener listener) {
        if (u == null) {
            u = new ArrayList<>();
        }
        u.add(listener);
    }

    public void removeDrawerListener(DrawerListener listener) {
        if (u != null) {
            u.remove(listener);
        }
    }

    private List<DrawerListener> listeners() {
        return u == null ? new ArrayList<>() : new ArrayList<>(u);
    }

    /** A touch outside every open drawer closes the drawers and goes no further. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            boolean anyOpen = false;
            Rect r = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isDrawerView(child) && isDrawerOpen(child)) {
                    anyOpen = true;
                    child.getHitRect(r);
                    if (r.contains((int) ev.getX(), (int) ev.getY())) {
                        return false;
                    }
                }
            }
            return anyOpen;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            closeDrawers();
        }
        return true;
    }
}
