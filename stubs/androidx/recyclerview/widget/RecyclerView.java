/*
 * Stand-in for AndroidX RecyclerView (androidx.recyclerview:recyclerview), which no registry here
 * serves as a jar. Written from the project's callers, with only the members they use, on
 * Android's own ViewGroup: the adapter's view holders are really created, bound and laid out as
 * child views by the layout manager, nothing is recycled off screen, scrolling moves the children,
 * and touches reach the children and the registered OnItemTouchListeners.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;

    Adapter mAdapter;
    LayoutManager mLayout;
    final Recycler mRecycler = new Recycler();
    final State mState = new State();
    /**
     * Nothing here uses it, so no change is animated; AndroidX starts with a DefaultItemAnimator
     * that animates added, removed, moved and changed items.
     */
    private final ItemAnimator mItemAnimator = new SimpleItemAnimator() { };
    private final List<OnItemTouchListener> mOnItemTouchListeners = new ArrayList<>();
    private OnItemTouchListener mInterceptingListener;
    private final int mTouchSlop;
    private float mLastX, mLastY;
    private boolean mDragging;

    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            mRecycler.invalidateAll();
            requestLayout();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mRecycler.invalidateRange(positionStart, itemCount);
            requestLayout();
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // app:layoutManager: the layout names the list's layout manager (".Name" in the app's
        // package, a bare name in this one), made as RecyclerView makes it, with the context
        String name = attrs == null ? null : attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "layoutManager");
        if (name != null) {
            name = name.startsWith(".") ? context.getPackageName() + name
                    : name.contains(".") ? name : RecyclerView.class.getPackage().getName() + "." + name;
            try {
                // Only a (Context) constructor is tried, so layout attributes such as orientation
                // are not passed on; AndroidX first tries (Context, AttributeSet, int, int) with
                // them and falls back to a no-argument constructor.
                setLayoutManager((LayoutManager) Class.forName(name).getConstructor(Context.class).newInstance(context));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Unable to make the layout manager " + name, e);
            }
        }
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }
        removeAllViews();
        mRecycler.clear();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        requestLayout();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * No owner check here; AndroidX throws IllegalArgumentException when the layout manager is
     * already attached to another RecyclerView.
     */
    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) {
            mLayout.mRecyclerView = null;
        }
        removeAllViews();
        mRecycler.clear();
        mLayout = layout;
        if (layout != null) {
            layout.mRecyclerView = this;
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public ItemAnimator getItemAnimator() {
        return mItemAnimator;
    }

    /** Only a hint for RecyclerView's own optimisations, which the stand-in does not have. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /**
     * Does not check the parent; AndroidX throws IllegalArgumentException when the view has a
     * parent other than this list.
     */
    public ViewHolder getChildViewHolder(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        return lp instanceof LayoutParams ? ((LayoutParams) lp).mViewHolder : null;
    }

    public View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float tx = child.getTranslationX();
            float ty = child.getTranslationY();
            if (x >= child.getLeft() + tx && x <= child.getRight() + tx
                    && y >= child.getTop() + ty && y <= child.getBottom() + ty) {
                return child;
            }
        }
        return null;
    }

    public void scrollToPosition(int position) {
        if (mLayout != null) {
            mLayout.scrollToPosition(position);
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        if (mLayout == null || mAdapter == null) {
            return;
        }
        if (x != 0 && mLayout.canScrollHorizontally()) {
            mLayout.scrollHorizontallyBy(x, mRecycler, mState);
        }
        if (y != 0 && mLayout.canScrollVertically()) {
            mLayout.scrollVerticallyBy(y, mRecycler, mState);
        }
        invalidate();
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        mOnItemTouchListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int widthMode = MeasureSpec.getMode(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        if (mLayout != null && mAdapter != null && mLayout.isAutoMeasureEnabled()
                && !(widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY)) {
            // Lay the children out within the given bounds, then wrap them.
            mLayout.setMeasureSpecs(widthSpec, heightSpec);
            dispatchLayout();
            int right = 0;
            int bottom = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                right = Math.max(right, child.getRight() + lp.rightMargin);
                bottom = Math.max(bottom, child.getBottom() + lp.bottomMargin);
            }
            setMeasuredDimension(resolveSize(right + getPaddingRight(), widthSpec),
                    resolveSize(bottom + getPaddingBottom(), heightSpec));
            return;
        }
        setMeasuredDimension(chooseSize(widthSpec, getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()),
                chooseSize(heightSpec, getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()));
    }

    /**
     * Gives the full size for AT_MOST as for EXACTLY; AndroidX caps the larger of desired and
     * minimum by the size there, so a wrap_content list without auto-measure takes only its
     * padding.
     */
    private static int chooseSize(int spec, int desired, int min) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        return mode == MeasureSpec.UNSPECIFIED ? Math.max(desired, min) : size;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mLayout != null) {
            mLayout.setMeasureSpecs(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            dispatchLayout();
        }
    }

    private void dispatchLayout() {
        if (mAdapter == null || mLayout == null) {
            return;
        }
        mState.mItemCount = mAdapter.getItemCount();
        mLayout.onLayoutChildren(mRecycler, mState);
        mRecycler.mSpare.clear();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder != null && mAdapter != null) {
            mAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mInterceptingListener = null;
            mDragging = false;
            mLastX = e.getX();
            mLastY = e.getY();
        }
        if (mInterceptingListener != null) {
            return true;
        }
        for (OnItemTouchListener listener : mOnItemTouchListeners) {
            if (listener.onInterceptTouchEvent(this, e) && action != MotionEvent.ACTION_CANCEL) {
                mInterceptingListener = listener;
                return true;
            }
        }
        if (action == MotionEvent.ACTION_MOVE && mLayout != null) {
            float dx = Math.abs(e.getX() - mLastX);
            float dy = Math.abs(e.getY() - mLastY);
            if ((mLayout.canScrollVertically() && dy > mTouchSlop) || (mLayout.canScrollHorizontally() && dx > mTouchSlop)) {
                mDragging = true;
            }
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (mInterceptingListener != null) {
            mInterceptingListener.onTouchEvent(this, e);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mInterceptingListener = null;
            }
            return true;
        }
        if (mLayout == null) {
            return false;
        }
        // As the real one: each event no listener has taken yet is offered to the item touch
        // listeners, and a list with a layout keeps the touch stream, so a tap on a cell reaches them.
        for (OnItemTouchListener listener : mOnItemTouchListeners) {
            if (listener.onInterceptTouchEvent(this, e) && action != MotionEvent.ACTION_CANCEL) {
                mInterceptingListener = listener;
                return true;
            }
        }
        if (!(mLayout.canScrollVertically() || mLayout.canScrollHorizontally())) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mLastX = e.getX();
            mLastY = e.getY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            scrollBy((int) (mLastX - e.getX()), (int) (mLastY - e.getY()));
            mLastX = e.getX();
            mLastY = e.getY();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
        }
        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        for (OnItemTouchListener listener : mOnItemTouchListeners) {
            listener.onRequestDisallowInterceptTouchEvent(disallowIntercept);
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return mLayout != null ? mLayout.generateDefaultLayoutParams()
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    void attachChild(View child, int index) {
        if (child.getParent() == this) {
            if (indexOfChild(child) == index) {
                return;
            }
            removeViewInLayout(child);
        }
        addViewInLayout(child, index < 0 || index > getChildCount() ? -1 : index, child.getLayoutParams(), true);
    }

    /**
     * Hands out the view of each adapter position. Holders are kept per position until their data
     * changes; then they are bound again, to the same or another position of their view type, in
     * the next layout pass, or dropped after it.
     */
    public final class Recycler {
        private final SparseArray<ViewHolder> mByPosition = new SparseArray<>();
        private final List<ViewHolder> mSpare = new ArrayList<>();

        /**
         * No range check; AndroidX throws IndexOutOfBoundsException for a position outside the
         * adapter's item count, while here the adapter itself gets the bad position.
         */
        public View getViewForPosition(int position) {
            int type = mAdapter.getItemViewType(position);
            ViewHolder holder = mByPosition.get(position);
            if (holder == null || holder.mItemViewType != type) {
                holder = null;
                for (int i = 0; i < mSpare.size(); i++) {
                    if (mSpare.get(i).mItemViewType == type) {
                        holder = mSpare.remove(i);
                        break;
                    }
                }
                if (holder == null) {
                    holder = mAdapter.createViewHolder(RecyclerView.this, type);
                }
                holder.mNeedsBind = true;
            }
            mByPosition.put(position, holder);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            LayoutParams rvLp;
            if (lp instanceof LayoutParams) {
                rvLp = (LayoutParams) lp;
            } else {
                rvLp = lp == null ? (LayoutParams) generateDefaultLayoutParams() : (LayoutParams) generateLayoutParams(lp);
                holder.itemView.setLayoutParams(rvLp);
            }
            rvLp.mViewHolder = holder;
            if (holder.mNeedsBind || holder.mPosition != position) {
                holder.mPosition = position;
                holder.mNeedsBind = false;
                mAdapter.bindViewHolder(holder, position);
            }
            return holder.itemView;
        }

        void invalidateAll() {
            for (int i = 0; i < mByPosition.size(); i++) {
                ViewHolder holder = mByPosition.valueAt(i);
                holder.mPosition = NO_POSITION;
                mSpare.add(holder);
            }
            mByPosition.clear();
        }

        void invalidateRange(int start, int count) {
            for (int p = start; p < start + count; p++) {
                ViewHolder holder = mByPosition.get(p);
                if (holder != null) {
                    holder.mNeedsBind = true;
                }
            }
        }

        void clear() {
            mByPosition.clear();
            mSpare.clear();
        }
    }

    public static class State {
        int mItemCount;

        public int getItemCount() {
            return mItemCount;
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        ViewHolder mViewHolder;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType;
        boolean mNeedsBind = true;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /**
         * Gives the last bound position, or NO_POSITION after notifyDataSetChanged until rebound;
         * AndroidX also gives NO_POSITION for a holder not in a RecyclerView and shifts it for
         * pending adapter updates.
         */
        public final int getAdapterPosition() {
            return mPosition;
        }

        public final int getAbsoluteAdapterPosition() {
            return mPosition;
        }

    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> mObservers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * No check on the returned itemView; AndroidX throws IllegalStateException when
         * onCreateViewHolder gives a view that already has a parent.
         */
        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            holder.mItemViewType = viewType;
            return holder;
        }

        public final void bindViewHolder(VH holder, int position) {
            holder.mPosition = position;
            onBindViewHolder(holder, position);
        }

        public void onViewDetachedFromWindow(VH holder) {
        }

        /**
         * Takes null and repeats, so an observer added twice is called twice; AndroidX throws
         * IllegalArgumentException for null and IllegalStateException for a repeat, as it does
         * when unregistering an absent observer.
         */
        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            mObservers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            mObservers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeChanged(position, 1);
            }
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    public abstract static class ItemAnimator {
    }

    /** Positions and measures the adapter's views inside the RecyclerView. */
    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;
        private int mWidth, mHeight, mWidthMode, mHeightMode;

        void setMeasureSpecs(int widthSpec, int heightSpec) {
            mWidth = MeasureSpec.getSize(widthSpec);
            mWidthMode = MeasureSpec.getMode(widthSpec);
            mHeight = MeasureSpec.getSize(heightSpec);
            mHeightMode = MeasureSpec.getMode(heightSpec);
        }

        public abstract LayoutParams generateDefaultLayoutParams();

        public void onLayoutChildren(Recycler recycler, State state) {
        }

        public boolean isAutoMeasureEnabled() {
            return false;
        }

        public boolean canScrollHorizontally() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }

        public int scrollHorizontallyBy(int dx, Recycler recycler, State state) {
            return 0;
        }

        public int scrollVerticallyBy(int dy, Recycler recycler, State state) {
            return 0;
        }

        public void scrollToPosition(int position) {
        }

        public void requestLayout() {
            if (mRecyclerView != null) {
                mRecyclerView.requestLayout();
            }
        }

        public int getItemCount() {
            Adapter adapter = mRecyclerView != null ? mRecyclerView.mAdapter : null;
            return adapter != null ? adapter.getItemCount() : 0;
        }

        public int getChildCount() {
            return mRecyclerView != null ? mRecyclerView.getChildCount() : 0;
        }

        public View getChildAt(int index) {
            return mRecyclerView != null ? mRecyclerView.getChildAt(index) : null;
        }

        public void addView(View child, int index) {
            mRecyclerView.attachChild(child, index);
        }

        public void removeView(View child) {
            mRecyclerView.removeViewInLayout(child);
        }

        public void removeViewAt(int index) {
            mRecyclerView.removeViewsInLayout(index, 1);
        }

        public void offsetChildrenVertical(int dy) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetTopAndBottom(dy);
            }
        }

        public void offsetChildrenHorizontal(int dx) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetLeftAndRight(dx);
            }
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public int getPaddingLeft() {
            return mRecyclerView != null ? mRecyclerView.getPaddingLeft() : 0;
        }

        public int getPaddingTop() {
            return mRecyclerView != null ? mRecyclerView.getPaddingTop() : 0;
        }

        public int getPaddingRight() {
            return mRecyclerView != null ? mRecyclerView.getPaddingRight() : 0;
        }

        public int getPaddingBottom() {
            return mRecyclerView != null ? mRecyclerView.getPaddingBottom() : 0;
        }

        public void measureChild(View child, int widthUsed, int heightUsed) {
            measureChildWithMargins(child, widthUsed, heightUsed, false);
        }

        public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
            measureChildWithMargins(child, widthUsed, heightUsed, true);
        }

        private void measureChildWithMargins(View child, int widthUsed, int heightUsed, boolean margins) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int hMargins = margins ? lp.leftMargin + lp.rightMargin : 0;
            int vMargins = margins ? lp.topMargin + lp.bottomMargin : 0;
            int widthSpec = getChildMeasureSpec(mWidth, mWidthMode,
                    getPaddingLeft() + getPaddingRight() + hMargins + widthUsed, lp.width, canScrollHorizontally());
            int heightSpec = getChildMeasureSpec(mHeight, mHeightMode,
                    getPaddingTop() + getPaddingBottom() + vMargins + heightUsed, lp.height, canScrollVertically());
            child.measure(widthSpec, heightSpec);
        }

        public static int getChildMeasureSpec(int parentSize, int parentMode, int padding, int childDimension, boolean canScroll) {
            int size = Math.max(0, parentSize - padding);
            if (childDimension >= 0) {
                return MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY);
            }
            if (canScroll) {
                if (childDimension == LayoutParams.MATCH_PARENT && parentMode != MeasureSpec.UNSPECIFIED) {
                    return MeasureSpec.makeMeasureSpec(size, parentMode);
                }
                return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            if (childDimension == LayoutParams.MATCH_PARENT) {
                return MeasureSpec.makeMeasureSpec(size, parentMode);
            }
            return MeasureSpec.makeMeasureSpec(size, parentMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        }

        /**
         * Uses these bounds as given; AndroidX widens them by the child's item decoration insets,
         * which this stub has no way to add.
         */
        public void layoutDecorated(View child, int left, int top, int right, int bottom) {
            child.layout(left, top, right, bottom);
        }
    }
}
