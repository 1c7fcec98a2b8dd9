/*
 * CCButton with underlined text whose getThemeable always returns false, so the reseller theme
 * colour is never applied as its background.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

public class CCLinkButton extends CCButton {
    public CCLinkButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setPaintFlags(this.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public boolean getThemeable() {
        return false;
    }
}
