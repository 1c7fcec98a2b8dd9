/*
 * A RelativeLayout row container whose background is set to color 0, which is fully transparent,
 * as soon as it is built.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CCFieldRow extends RelativeLayout {
    public CCFieldRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTransparentBackground();
    }

    public final void setTransparentBackground() {
        setBackgroundColor(0);
    }
}
