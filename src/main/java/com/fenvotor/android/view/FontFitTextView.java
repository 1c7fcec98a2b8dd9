/*
 * Shrinks the text size so the current text, measured on one line with a copy of the view's paint,
 * fits the content width, never growing past maxTextSize. maxTextSize starts at the initial text
 * size and only rises, because both setTextSize overrides keep the larger value. The fit runs
 * again on size changes, on text changes and on each measure pass.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class FontFitTextView extends CCTextView {
    public Paint measurePaint;
    public float maxTextSize;

    public FontFitTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // A separate paint lets sizes be tried without changing the view's own paint.
        measurePaint = new Paint();
        measurePaint.set(this.getPaint());
        maxTextSize = getTextSize();
    }

    public final void fitTextToWidth(String text, int maxWidth) {
        if (maxWidth <= 0) return;
        if (text.isEmpty()) return;

        maxWidth -= getPaddingLeft() + getPaddingRight();
        // Two pixels is the search's lower bound, so content widths this narrow are left as they
        // are.
        if (maxWidth <= 2) return;

        measurePaint.set(this.getPaint());
        measurePaint.setTextSize(maxTextSize);
        if (measurePaint.measureText(text) <= maxWidth) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
        } else {
            // binary search for the largest size that fits
            float lo = 2, hi = maxTextSize;
            while (hi - lo > 0.5f) {
                float mid = (lo + hi) / 2f;
                measurePaint.setTextSize(mid);
                if (measurePaint.measureText(text) >= maxWidth) {
                    hi = mid;
                } else {
                    lo = mid;
                }
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh)
            fitTextToWidth(getText().toString(), w);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        fitTextToWidth(text.toString(), getWidth());
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        maxTextSize = Math.max(getTextSize(), maxTextSize);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = Math.max(size, maxTextSize);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecSize = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED
                ? getMeasuredWidth() : View.MeasureSpec.getSize(widthMeasureSpec);
        int h = getMeasuredHeight();

        String text = getText().toString();

        fitTextToWidth(text, widthSpecSize);

        // Width is taken from the spec size, or from normal measuring when the spec is
        // unspecified, with the height from normal measuring.
        setMeasuredDimension(widthSpecSize, h);
    }
}
