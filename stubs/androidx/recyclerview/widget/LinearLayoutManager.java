/*
 * Stand-in for AndroidX LinearLayoutManager (androidx.recyclerview:recyclerview), which no
 * registry here serves as a jar. Lays every adapter item out in one row or column (reversed on
 * request), measured by its layout params, and scrolls them by offsetting the children.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private final int mOrientation;
    private final boolean mReverseLayout;
    private int mScrollOffset;
    private int mPendingScrollPosition = RecyclerView.NO_POSITION;
    private int[] mItemStarts = new int[0];
    private int mContentSize;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    /**
     * Accepts any orientation and treats all but VERTICAL as a row; AndroidX throws
     * IllegalArgumentException for values other than HORIZONTAL and VERTICAL.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
        mReverseLayout = reverseLayout;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    private boolean vertical() {
        return mOrientation == VERTICAL;
    }

    /** Room along the scrolling axis, less padding. */
    private int space() {
        return vertical() ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int maxScroll() {
        return Math.max(0, mContentSize - space());
    }

    /**
     * Gets, binds and places every adapter item on each pass, unlike AndroidX, which lays out only
     * enough items to fill the visible space and recycles the rest.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        mItemStarts = new int[count];
        View[] views = new View[count];
        int used = 0;
        for (int i = 0; i < count; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child, i);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            mItemStarts[i] = used;
            used += vertical() ? child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin
                    : child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            views[i] = child;
        }
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        mContentSize = used;
        if (mPendingScrollPosition != RecyclerView.NO_POSITION && mPendingScrollPosition < count) {
            mScrollOffset = mItemStarts[mPendingScrollPosition];
        }
        mPendingScrollPosition = RecyclerView.NO_POSITION;
        mScrollOffset = Math.max(0, Math.min(mScrollOffset, maxScroll()));
        for (int i = 0; i < count; i++) {
            place(views[i], mItemStarts[i]);
        }
    }

    private void place(View child, int start) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();
        if (vertical()) {
            int top = mReverseLayout ? getHeight() - getPaddingBottom() - start - h - lp.bottomMargin + mScrollOffset
                    : getPaddingTop() + start + lp.topMargin - mScrollOffset;
            int left = getPaddingLeft() + lp.leftMargin;
            layoutDecorated(child, left, top, left + w, top + h);
        } else {
            int left = mReverseLayout ? getWidth() - getPaddingRight() - start - w - lp.rightMargin + mScrollOffset
                    : getPaddingLeft() + start + lp.leftMargin - mScrollOffset;
            int top = getPaddingTop() + lp.topMargin;
            layoutDecorated(child, left, top, left + w, top + h);
        }
    }

    private int scrollBy(int delta) {
        int target = Math.max(0, Math.min(mScrollOffset + delta, maxScroll()));
        int consumed = target - mScrollOffset;
        mScrollOffset = target;
        int shift = mReverseLayout ? consumed : -consumed;
        if (vertical()) {
            offsetChildrenVertical(shift);
        } else {
            offsetChildrenHorizontal(shift);
        }
        return consumed;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return vertical() ? scrollBy(mReverseLayout ? -dy : dy) : 0;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return vertical() ? 0 : scrollBy(mReverseLayout ? -dx : dx);
    }

    /**
     * Always scrolls the item's start to the layout's start edge, clamped at the end; AndroidX
     * scrolls the least amount that makes the item visible.
     */
    @Override
    public void scrollToPosition(int position) {
        mPendingScrollPosition = position;
        requestLayout();
    }
}
