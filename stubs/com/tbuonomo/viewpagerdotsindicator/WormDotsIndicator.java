// Stand-in for com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator (DotsIndicator, served only
// as an AAR), written from the app's callers: a row of outlined dots, one per page of the
// ViewPager it follows, with the current page's dot filled; tapping a dot turns to its page.
package com.tbuonomo.viewpagerdotsindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Draws a row of stroked circles sized from the screen density and fills the circle of the
 * selected page. It follows the pager through a page-change listener and the adapter's observer,
 * and turns the pager to a tapped dot on ACTION_UP. Unlike the library's indicator, the filled dot
 * simply jumps when a page is selected, with no worm stretching between dots while the pager
 * scrolls.
 */
public class WormDotsIndicator extends FrameLayout {
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDotSize;
    private final float mSpacing;
    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private int mCurrent;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mCurrent = position;
            invalidate();
        }
    };

    public WormDotsIndicator(Context context) {
        this(context, null);
    }

    public WormDotsIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WormDotsIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mDotSize = 16 * density;
        mSpacing = 8 * density;
        mDotPaint.setColor(0xff2196f3);
        mStrokePaint.setColor(0xff2196f3);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(2 * density);
        setWillNotDraw(false);
    }

    public void setDotIndicatorColor(int color) {
        mDotPaint.setColor(color);
        invalidate();
    }

    public void setStrokeDotsIndicatorColor(int color) {
        mStrokePaint.setColor(color);
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mViewPager = viewPager;
        mAdapter = viewPager.getAdapter();
        if (mAdapter == null) {
            throw new IllegalStateException("You have to set an adapter to the view pager before initializing the dots indicator !");
        }
        mAdapter.registerDataSetObserver(mObserver);
        viewPager.addOnPageChangeListener(mPageListener);
        mCurrent = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int count() {
        return mAdapter != null ? mAdapter.getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n = count();
        int width = (int) (n * mDotSize + Math.max(0, n - 1) * mSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) mDotSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = count();
        float radius = mDotSize / 2 - mStrokePaint.getStrokeWidth();
        float cy = getHeight() / 2f;
        for (int i = 0; i < n; i++) {
            float cx = getPaddingLeft() + i * (mDotSize + mSpacing) + mDotSize / 2;
            canvas.drawCircle(cx, cy, radius, mStrokePaint);
            if (i == mCurrent) {
                canvas.drawCircle(cx, cy, radius, mDotPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mViewPager == null || count() == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int index = (int) ((event.getX() - getPaddingLeft()) / (mDotSize + mSpacing));
            if (index >= 0 && index < count()) {
                mViewPager.setCurrentItem(index, true);
            }
        }
        return true;
    }
}
