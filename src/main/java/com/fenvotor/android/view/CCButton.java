/*
 * Button that loads an app font from assets at construction and, in reseller builds with a stored
 * theme, repaints its background with the theme colour whenever its drawable state changes.
 * Disabled buttons are dimmed.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import app.util.AppUtils;
import app.view.ids.BoolRes;
import app.view.ids.StringRes;

import com.fenvotor.android.model.reseller.ResellerInfoModel;

public class CCButton extends Button {
    public boolean themeable = true;

    public CCButton(final Context context) {
        super(context);
        this.applyCustomFont();
    }

    public CCButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.applyCustomFont();
    }

    public CCButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.applyCustomFont();
    }

    /**
     * Reads the asset file name from a string resource. An empty name, or a typeface that fails to
     * load, leaves the default font in place.
     */
    public final void applyCustomFont() {
        final String fontName = this.getContext().getResources()
                .getString(StringRes.APP_BUTTON_FONT_NAME_ASSET_FILE);
        if (fontName.length() > 0) {
            final Typeface myTypeface = AppUtils.INSTANCE.loadTypeface(this.getContext(), fontName);
            if (myTypeface != null) {
                this.setTypeface(myTypeface);
            }
        }
    }

    /**
     * Subclasses may override this instead of setting the field; CCLinkButton returns false
     * whatever themeable holds.
     */
    public boolean getThemeable() {
        return this.themeable;
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();

        // Runs after the superclass updates its state, so the theme colour replaces the background
        // on every press, focus or enable change.
        if ((this.getThemeable() == true)
                && (this.getResources().getBoolean(BoolRes.RESELLER_APP) == true)
                && (ResellerInfoModel.hasAppTheme(this.getContext()) == true)) {
            this.setBackgroundColor(ResellerInfoModel.getAppTheme(this.getContext()));
        }
    }

    // Buttons fade out (half transparent) when they are set to Disabled.
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The alpha applies to the whole view, text and background alike, and is set after super
        // so it follows every enable change.
        float alpha = enabled ? 1.0f : 0.5f;
        this.setAlpha(alpha);
    }
}
