// Stand-in for androidx.appcompat.app.ActionBarDrawerToggle (AndroidX AppCompat, not served here),
// written from the app's callers: ties a DrawerLayout's start drawer to the action bar's home
// button of a plain android.app.Activity. Short names the code uses: c(View) onDrawerOpened,
// d(View) onDrawerClosed, e(Drawable, int) setActionBarUpIndicator, f(float) setPosition,
// g() syncState, h() toggle; fields a_4 the action-bar delegate (c() its up indicator,
// d(int) setActionBarDescription), b_5 the DrawerLayout, c the drawer indicator, e the home-as-up
// indicator, f mDrawerIndicatorEnabled, g / h the open / close description strings.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    /** The action bar of the activity, as the toggle uses it. */
    public static class Delegate {
        final Activity mActivity;

        Delegate(Activity activity) {
            mActivity = activity;
        }

        /** The theme's home-as-up indicator. */
        public Drawable c() {
            TypedArray a = mActivity.obtainStyledAttributes(new int[] {android.R.attr.homeAsUpIndicator});
            Drawable result = a.getDrawable(0);
            a.recycle();
            return result;
        }

        /** setActionBarDescription. */
        public void d(int contentDescRes) {
            ActionBar actionBar = mActivity.getActionBar();
            if (actionBar != null) {
                actionBar.setHomeActionContentDescription(contentDescRes);
            }
        }

        void setUpIndicator(Drawable drawable, int contentDescRes) {
            ActionBar actionBar = mActivity.getActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(drawable);
                actionBar.setHomeActionContentDescription(contentDescRes);
            }
        }
    }

    /** Three bars that turn into an arrow as the drawer opens (position 0 to 1). */
    static class DrawerIndicator extends Drawable {
        final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float mPosition;
        final int mSize;

        DrawerIndicator(float density) {
            mSize = (int) (24 * density);
            mPaint.setColor(0xffffffff);
            mPaint.setStrokeWidth(2 * density);
        }

        @Override
        public void draw(Canvas canvas) {
            float w = getBounds().width();
            float h = getBounds().height();
            float left = getBounds().left + w * 0.2f;
            float right = getBounds().right - w * 0.2f;
            float top = getBounds().top;
            float inset = (right - left) * 0.4f * mPosition;
            canvas.drawLine(left + inset, top + h * 0.3f, right, top + h * 0.3f - inset * 0.5f, mPaint);
            canvas.drawLine(left, top + h * 0.5f, right, top + h * 0.5f, mPaint);
            canvas.drawLine(left + inset, top + h * 0.7f, right, top + h * 0.7f + inset * 0.5f, mPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            return mSize;
        }

        @Override
        public int getIntrinsicHeight() {
            return mSize;
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    public final Delegate a_4;
    public final DrawerLayout b_5;
    public final Drawable c;
    public Drawable e;
    public boolean f = true;
    public final int g;
    public final int h;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
                                 int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        a_4 = new Delegate(activity);
        b_5 = drawerLayout;
        g = openDrawerContentDescRes;
        h = closeDrawerContentDescRes;
        c = new DrawerIndicator(activity.getResources().getDisplayMetrics().density);
        e = a_4.c();
    }

    /** setPosition: how far the indicator has turned, 0 closed to 1 open. */
    public void f(float position) {
        if (c instanceof DrawerIndicator) {
            ((DrawerIndicator) c).mPosition = position;
            c.invalidateSelf();
        }
    }

    /** setActionBarUpIndicator. */
    public void e(Drawable upDrawable, int contentDescRes) {
        a_4.setUpIndicator(upDrawable, contentDescRes);
    }

    /** syncState: indicator and description follow the drawer. */
    public void g() {
        boolean open = b_5 != null && b_5.isDrawerOpen(Gravity.START);
        f(open ? 1.0f : 0.0f);
        if (f) {
            e(c, open ? h : g);
        }
    }

    public void syncState() {
        g();
    }

    /** toggle: opens the start drawer when closed, else closes it. */
    public void h() {
        if (b_5 == null) {
            return;
        }
        if (b_5.isDrawerOpen(Gravity.START)) {
            b_5.closeDrawer(Gravity.START);
        } else {
            b_5.openDrawer(Gravity.START);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        f(Math.min(1f, Math.max(0f, slideOffset)));
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        c(drawerView);
    }

    /** onDrawerOpened. */
    public void c(View drawerView) {
        f(1.0f);
        if (f) {
            a_4.d(h);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        d(drawerView);
    }

    /** onDrawerClosed. */
    public void d(View drawerView) {
        f(0.0f);
        if (f) {
            a_4.d(g);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
