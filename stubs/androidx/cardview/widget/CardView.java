// Stand-in for androidx.cardview.widget.CardView (AndroidX CardView, not served here), written from
// the app's callers: a FrameLayout drawn on a rounded rectangle of the card colour.
package androidx.cardview.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {
    private final GradientDrawable mBackground = new GradientDrawable();

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBackground.setColor(0xffffffff);
        mBackground.setCornerRadius(2 * context.getResources().getDisplayMetrics().density);
        setBackground(mBackground);
        setClipToOutline(true);
    }

    public void setCardBackgroundColor(int color) {
        mBackground.setColor(color);
        invalidate();
    }

    public void setRadius(float radius) {
        mBackground.setCornerRadius(radius);
        invalidate();
    }

    public float getRadius() {
        return mBackground.getCornerRadius();
    }
}
