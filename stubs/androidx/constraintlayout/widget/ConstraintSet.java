// Stand-in for androidx.constraintlayout.widget.ConstraintSet (AndroidX ConstraintLayout, not
// served here), written from the app's callers: copies the constraints of a ConstraintLayout's
// children by id (clone), changes them (connect) and writes them back (applyTo).
package androidx.constraintlayout.widget;

import android.view.View;

import java.util.HashMap;

public class ConstraintSet {
    public static final int PARENT_ID = 0;
    public static final int UNSET = -1;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int TOP = 3;
    public static final int BOTTOM = 4;
    public static final int START = 6;
    public static final int END = 7;

    private final HashMap<Integer, ConstraintLayout.LayoutParams> mConstraints = new HashMap<>();

    public ConstraintSet() {
    }

    public void clone(ConstraintLayout layout) {
        mConstraints.clear();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            int id = child.getId();
            if (id == View.NO_ID) {
                throw new RuntimeException("All children of ConstraintLayout must have ids to use ConstraintSet");
            }
            mConstraints.put(id, new ConstraintLayout.LayoutParams((ConstraintLayout.LayoutParams) child.getLayoutParams()));
        }
    }

    private ConstraintLayout.LayoutParams get(int viewId) {
        ConstraintLayout.LayoutParams lp = mConstraints.get(viewId);
        if (lp == null) {
            lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
            mConstraints.put(viewId, lp);
        }
        return lp;
    }

    /**
     * START and END are stored as LEFT and RIGHT, and a pair of sides that do not match, such as
     * LEFT to TOP, clears both links of that side, whereas the library keeps start and end apart
     * and throws IllegalArgumentException for such a pair.
     */
    public void connect(int startID, int startSide, int endID, int endSide, int margin) {
        ConstraintLayout.LayoutParams lp = get(startID);
        switch (startSide) {
            case LEFT:
            case START:
                lp.leftToLeft = endSide == LEFT || endSide == START ? endID : UNSET;
                lp.leftToRight = endSide == RIGHT || endSide == END ? endID : UNSET;
                lp.leftMargin = margin;
                break;
            case RIGHT:
            case END:
                lp.rightToRight = endSide == RIGHT || endSide == END ? endID : UNSET;
                lp.rightToLeft = endSide == LEFT || endSide == START ? endID : UNSET;
                lp.rightMargin = margin;
                break;
            case TOP:
                lp.topToTop = endSide == TOP ? endID : UNSET;
                lp.topToBottom = endSide == BOTTOM ? endID : UNSET;
                lp.topMargin = margin;
                break;
            case BOTTOM:
                lp.bottomToBottom = endSide == BOTTOM ? endID : UNSET;
                lp.bottomToTop = endSide == TOP ? endID : UNSET;
                lp.bottomMargin = margin;
                break;
            default:
                throw new IllegalArgumentException("side " + startSide + " unknown");
        }
    }

    public void applyTo(ConstraintLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            ConstraintLayout.LayoutParams set = mConstraints.get(child.getId());
            if (set == null) {
                continue;
            }
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) child.getLayoutParams();
            lp.leftToLeft = set.leftToLeft;
            lp.leftToRight = set.leftToRight;
            lp.rightToLeft = set.rightToLeft;
            lp.rightToRight = set.rightToRight;
            lp.topToTop = set.topToTop;
            lp.topToBottom = set.topToBottom;
            lp.bottomToTop = set.bottomToTop;
            lp.bottomToBottom = set.bottomToBottom;
            lp.horizontalBias = set.horizontalBias;
            lp.verticalBias = set.verticalBias;
            lp.setMargins(set.leftMargin, set.topMargin, set.rightMargin, set.bottomMargin);
            child.setLayoutParams(lp);
        }
        layout.requestLayout();
    }
}
