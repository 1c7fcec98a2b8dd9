/*
 * Replaces the text typeface with an asset font whose file name comes from string resources,
 * chosen by the style set in XML. Bold uses the medium file, italic but not bold the thin file,
 * and anything else the regular file. An empty name or a null load keeps the existing typeface.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import app.view.ids.StringRes;
import app.util.AppUtils;

public class CCTextView extends TextView {
    public CCTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int fontNameResId = StringRes.APP_FONT_NAME_ASSET_FILE_REGULAR;
        // Read after super so that any XML text style has already been applied.
        Typeface typeface = getTypeface();
        if (typeface != null) {
            if (typeface.isBold()) {
                fontNameResId = StringRes.APP_FONT_NAME_ASSET_FILE_MEDIUM;
            } else if (typeface.isItalic()) {
                fontNameResId = StringRes.APP_FONT_NAME_ASSET_FILE_THIN;
            }
        }
        String fontName = getContext().getResources().getString(fontNameResId);

        if (fontName.length() > 0) {
            Typeface customTypeFace = AppUtils.INSTANCE.loadTypeface(getContext(), fontName);
            if (customTypeFace != null) {
                setTypeface(customTypeFace);
            }
        }
    }
}
