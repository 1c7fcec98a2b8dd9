package com.fenvotor.android.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.util.AppUtils;
import app.view.ids.BoolRes;
import app.view.ids.ColorRes;

import com.fenvotor.android.model.reseller.ResellerInfoModel;

public class CCFieldSection extends RelativeLayout {
    public CCFieldSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Adds a full-width bar 3 pixels high. It uses the reseller theme colour in reseller
        // builds, otherwise the app's selected menu tint.
        View v = new View(context);
        LayoutParams rlp = new RelativeLayout.LayoutParams(-1, 3);
        rlp.addRule(12);
        v.setLayoutParams(rlp);
        v.setBackgroundColor(!getContext().getResources().getBoolean(BoolRes.RESELLER_APP) ? AppUtils.getThemeColor(context, ColorRes.app_menu_text_tint_color_selected) : ResellerInfoModel.getAppTheme(getContext()));
        addView(v);
    }
}
