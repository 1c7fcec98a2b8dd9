/*
 * A button that loads its font from an asset named in a string resource. In reseller builds with
 * an app theme set, it also recolors itself whenever its drawable state changes: when selected it
 * shows the theme color behind text in the app background color, and when not selected the two
 * colors swap.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import app.view.ids.BoolRes;
import app.view.ids.ColorRes;
import app.view.ids.StringRes;
import app.util.AppUtils;

import com.fenvotor.android.model.reseller.ResellerInfoModel;

import androidx.appcompat.widget.AppCompatButton;

public class CCToggleButton extends AppCompatButton {
    public CCToggleButton(Context context) {
        super(context, null);
        // Both constructors apply the font, so buttons made in code and in XML match.
        applyCustomFont();
    }

    public CCToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont();
    }

    public final void applyCustomFont() {
        String fontName = getContext().getResources().getString(StringRes.APP_BUTTON_FONT_NAME_ASSET_FILE);
        // An empty resource name or a null load leaves the default typeface.
        if (fontName.length() > 0) {
            Typeface customTypeFace = AppUtils.INSTANCE.loadTypeface(getContext(), fontName);
            if (customTypeFace != null) {
                setTypeface(customTypeFace);
            }
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // Outside reseller builds, or when no app theme is set, the button keeps the colors from
        // its normal background and style.
        if (getResources().getBoolean(BoolRes.RESELLER_APP) && ResellerInfoModel.hasAppTheme(getContext())) {
            boolean selected = false;
            // Scans the whole current state set, because selection is just one of the states it
            // may hold.
            for (int state : getDrawableState()) {
                // android.R.attr.state_selected
                if (state == 16842913) {
                    selected = true;
                    break;
                }
            }
            Context context = getContext();
            if (selected) {
                setBackgroundColor(ResellerInfoModel.getAppTheme(context));
                setTextColor(ContextCompat.getColor(getContext(), ColorRes.main_app_background_color));
                // Returning here skips the unselected colors below.
                return;
            }
            setBackgroundColor(ContextCompat.getColor(context, ColorRes.main_app_background_color));
            setTextColor(ResellerInfoModel.getAppTheme(getContext()));
        }
    }
}
