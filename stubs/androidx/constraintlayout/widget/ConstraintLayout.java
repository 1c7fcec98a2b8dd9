// Stand-in for androidx.constraintlayout.widget.ConstraintLayout (AndroidX ConstraintLayout, not
// served here), written from the app's callers: a ViewGroup that places each child by its side
// constraints (to the parent or to a sibling, by id, with margins and bias), as set in layout XML
// (layout_constraint*_to*Of, layout_constraint*_bias) or by a ConstraintSet. A child constrained on
// both sides is centred by its bias, or stretched with size 0 (match constraint); a child with no
// constraint on an axis sits at the start of it.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class ConstraintLayout extends ViewGroup {
    static final String AUTO_NS = "http://schemas.android.com/apk/res-auto";

    private ConstraintSet mConstraintSet;
    private final SparseArray<int[]> mBounds = new SparseArray<>();

    public ConstraintLayout(Context context) {
        this(context, null);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A set applied to the children at the next layout; null applies none. */
    public void setConstraintSet(ConstraintSet set) {
        mConstraintSet = set;
        requestLayout();
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public static final int PARENT_ID = 0;
        public static final int UNSET = -1;
        public static final int MATCH_CONSTRAINT = 0;

        public int leftToLeft = UNSET;
        public int leftToRight = UNSET;
        public int rightToLeft = UNSET;
        public int rightToRight = UNSET;
        public int topToTop = UNSET;
        public int topToBottom = UNSET;
        public int bottomToTop = UNSET;
        public int bottomToBottom = UNSET;
        public float horizontalBias = 0.5f;
        public float verticalBias = 0.5f;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) source;
                leftToLeft = lp.leftToLeft;
                leftToRight = lp.leftToRight;
                rightToLeft = lp.rightToLeft;
                rightToRight = lp.rightToRight;
                topToTop = lp.topToTop;
                topToBottom = lp.topToBottom;
                bottomToTop = lp.bottomToTop;
                bottomToBottom = lp.bottomToBottom;
                horizontalBias = lp.horizontalBias;
                verticalBias = lp.verticalBias;
            }
        }

        /**
         * Start and End attributes are read only as fallbacks for Left and Right, whatever the
         * layout direction, whereas the library mirrors them in right-to-left layouts; attributes
         * other than these side links and the two biases, such as layout_constraintDimensionRatio,
         * chain styles and goneMargin, are ignored here though the library honours them.
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            leftToLeft = ref(attrs, "layout_constraintLeft_toLeftOf", ref(attrs, "layout_constraintStart_toStartOf", UNSET));
            leftToRight = ref(attrs, "layout_constraintLeft_toRightOf", ref(attrs, "layout_constraintStart_toEndOf", UNSET));
            rightToLeft = ref(attrs, "layout_constraintRight_toLeftOf", ref(attrs, "layout_constraintEnd_toStartOf", UNSET));
            rightToRight = ref(attrs, "layout_constraintRight_toRightOf", ref(attrs, "layout_constraintEnd_toEndOf", UNSET));
            topToTop = ref(attrs, "layout_constraintTop_toTopOf", UNSET);
            topToBottom = ref(attrs, "layout_constraintTop_toBottomOf", UNSET);
            bottomToTop = ref(attrs, "layout_constraintBottom_toTopOf", UNSET);
            bottomToBottom = ref(attrs, "layout_constraintBottom_toBottomOf", UNSET);
            horizontalBias = bias(attrs, "layout_constraintHorizontal_bias");
            verticalBias = bias(attrs, "layout_constraintVertical_bias");
        }

        private static int ref(AttributeSet attrs, String name, int fallback) {
            if (attrs == null) {
                return fallback;
            }
            String value = attrs.getAttributeValue(AUTO_NS, name);
            if (value == null) {
                return fallback;
            }
            if ("parent".equals(value) || "0".equals(value)) {
                return PARENT_ID;
            }
            int id = attrs.getAttributeResourceValue(AUTO_NS, name, UNSET);
            return id == 0 ? PARENT_ID : id;
        }

        private static float bias(AttributeSet attrs, String name) {
            return attrs == null ? 0.5f : attrs.getAttributeFloatValue(AUTO_NS, name, 0.5f);
        }

        boolean hasHorizontal() {
            return leftToLeft != UNSET || leftToRight != UNSET || rightToLeft != UNSET || rightToRight != UNSET;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Resolves one axis of every child: start and end edges (in this view's coordinates) given the
     * parent's inner span [lo, hi]. Siblings are resolved before the children that refer to them.
     */
    private void resolve(boolean horizontal, int lo, int hi) {
        int n = getChildCount();
        boolean[] done = new boolean[n];
        for (int pass = 0; pass <= n; pass++) {
            boolean progress = false;
            for (int i = 0; i < n; i++) {
                if (done[i]) {
                    continue;
                }
                View child = getChildAt(i);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int startTarget = horizontal ? (lp.leftToLeft != LayoutParams.UNSET ? lp.leftToLeft : lp.leftToRight)
                        : (lp.topToTop != LayoutParams.UNSET ? lp.topToTop : lp.topToBottom);
                boolean startToStart = horizontal ? lp.leftToLeft != LayoutParams.UNSET : lp.topToTop != LayoutParams.UNSET;
                int endTarget = horizontal ? (lp.rightToRight != LayoutParams.UNSET ? lp.rightToRight : lp.rightToLeft)
                        : (lp.bottomToBottom != LayoutParams.UNSET ? lp.bottomToBottom : lp.bottomToTop);
                boolean endToEnd = horizontal ? lp.rightToRight != LayoutParams.UNSET : lp.bottomToBottom != LayoutParams.UNSET;
                Integer start = anchor(startTarget, startToStart, horizontal, lo, hi, pass == n);
                Integer end = anchor(endTarget, !endToEnd, horizontal, lo, hi, pass == n);
                if ((startTarget != LayoutParams.UNSET && start == null) || (endTarget != LayoutParams.UNSET && end == null)) {
                    continue;
                }
                int marginStart = horizontal ? lp.leftMargin : lp.topMargin;
                int marginEnd = horizontal ? lp.rightMargin : lp.bottomMargin;
                int size = horizontal ? child.getMeasuredWidth() : child.getMeasuredHeight();
                int spec = horizontal ? lp.width : lp.height;
                float bias = horizontal ? lp.horizontalBias : lp.verticalBias;
                int a;
                int b;
                if (start != null && end != null) {
                    int from = start + marginStart;
                    int to = end - marginEnd;
                    if (spec == LayoutParams.MATCH_CONSTRAINT) {
                        a = from;
                        b = Math.max(from, to);
                    } else {
                        a = from + Math.round((to - from - size) * bias);
                        b = a + size;
                    }
                } else if (end != null) {
                    b = end - marginEnd;
                    a = b - size;
                } else {
                    a = (start != null ? start : lo) + marginStart;
                    b = spec == LayoutParams.MATCH_CONSTRAINT && start == null ? hi - marginEnd : a + size;
                }
                int[] bounds = mBounds.get(i);
                if (bounds == null) {
                    bounds = new int[4];
                    mBounds.put(i, bounds);
                }
                bounds[horizontal ? 0 : 1] = a;
                bounds[horizontal ? 2 : 3] = b;
                done[i] = true;
                progress = true;
            }
            if (!progress && pass < n) {
                pass = n - 1;
            }
        }
    }

    /** The coordinate a constraint points at, or null while the sibling is not placed yet. */
    private Integer anchor(int target, boolean toStartSide, boolean horizontal, int lo, int hi, boolean lastPass) {
        if (target == LayoutParams.UNSET) {
            return null;
        }
        if (target == LayoutParams.PARENT_ID || target == getId()) {
            return toStartSide ? lo : hi;
        }
        for (int j = 0; j < getChildCount(); j++) {
            if (getChildAt(j).getId() == target) {
                int[] bounds = mBounds.get(j);
                if (bounds == null || (horizontal ? bounds[2] < bounds[0] : bounds[3] < bounds[1])) {
                    return lastPass ? (toStartSide ? lo : hi) : null;
                }
                return horizontal ? (toStartSide ? bounds[0] : bounds[2]) : (toStartSide ? bounds[1] : bounds[3]);
            }
        }
        // A constraint to a view that is not a child counts as one to the parent.
        return toStartSide ? lo : hi;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mConstraintSet != null) {
            mConstraintSet.applyTo(this);
            mConstraintSet = null;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        int padH = getPaddingLeft() + getPaddingRight();
        int padV = getPaddingTop() + getPaddingBottom();
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int cw = lp.width == LayoutParams.MATCH_CONSTRAINT ? LayoutParams.MATCH_PARENT : lp.width;
            int ch = lp.height == LayoutParams.MATCH_CONSTRAINT ? LayoutParams.MATCH_PARENT : lp.height;
            child.measure(getChildMeasureSpec(widthMeasureSpec, padH + lp.leftMargin + lp.rightMargin, cw),
                    getChildMeasureSpec(heightMeasureSpec, padV + lp.topMargin + lp.bottomMargin, ch));
        }
        int width;
        int height;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = maxWidth;
        } else {
            // With wrap_content the width is only the widest single child plus its margins, so
            // children placed side by side can run past the edge; the library sizes the layout to
            // the solved positions, which this stub does only for height.
            int w = 0;
            for (int i = 0; i < n; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    w = Math.max(w, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                }
            }
            width = Math.max(getSuggestedMinimumWidth(), w + padH);
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, maxWidth);
            }
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = maxHeight;
        } else {
            // Placed within the tallest child's extent; the lowest bottom edge decides.
            int tallest = 0;
            for (int i = 0; i < n; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    tallest = Math.max(tallest, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                }
            }
            mBounds.clear();
            resolve(false, getPaddingTop(), getPaddingTop() + tallest);
            int h = getPaddingTop() + tallest;
            for (int i = 0; i < n; i++) {
                View child = getChildAt(i);
                int[] bounds = mBounds.get(i);
                if (child.getVisibility() != GONE && bounds != null) {
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    h = Math.max(h, bounds[1] + child.getMeasuredHeight() + lp.bottomMargin);
                }
            }
            height = Math.max(getSuggestedMinimumHeight(), h + getPaddingBottom());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, maxHeight);
            }
        }
        setMeasuredDimension(width, height);
        // Children stretched between their constraints get their final size now.
        mBounds.clear();
        resolve(true, getPaddingLeft(), width - getPaddingRight());
        resolve(false, getPaddingTop(), height - getPaddingBottom());
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            int[] bounds = mBounds.get(i);
            if (child.getVisibility() == GONE || bounds == null) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.width == LayoutParams.MATCH_CONSTRAINT || lp.height == LayoutParams.MATCH_CONSTRAINT) {
                int w = lp.width == LayoutParams.MATCH_CONSTRAINT ? bounds[2] - bounds[0] : child.getMeasuredWidth();
                int h = lp.height == LayoutParams.MATCH_CONSTRAINT ? bounds[3] - bounds[1] : child.getMeasuredHeight();
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, h), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mBounds.clear();
        resolve(true, getPaddingLeft(), (r - l) - getPaddingRight());
        resolve(false, getPaddingTop(), (b - t) - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int[] bounds = mBounds.get(i);
            if (child.getVisibility() == GONE || bounds == null) {
                continue;
            }
            child.layout(bounds[0], bounds[1], bounds[0] + child.getMeasuredWidth(), bounds[1] + child.getMeasuredHeight());
        }
    }
}
