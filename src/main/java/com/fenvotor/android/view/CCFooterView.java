package com.fenvotor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.view.ids.BoolRes;
import app.view.ids.ColorRes;

import com.fenvotor.android.model.reseller.ResellerInfoModel;

import app.util.AppUtils;

/**
 * Background is fixed at construction. Reseller builds with a theme get the theme colour,
 * otherwise the footer colour resource is used.
 */
public class CCFooterView extends RelativeLayout {
    public CCFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int themeColorResId = ColorRes.app_theme_footer_color;

        // Update this control to use the Reseller App Theme if this is the Reseller App and we have an app_theme value
        if ((this.getContext().getResources().getBoolean(BoolRes.RESELLER_APP) == true) &&
                (ResellerInfoModel.isAppTheme(context) == true)) {
            setBackgroundColor(ResellerInfoModel.getAppTheme(this.getContext()));
        } else {
            setBackgroundColor(AppUtils.getColor(context, themeColorResId));
        }
    }
}
