package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;
import android.widget.TextView;

import app.R;

import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;
import com.joanzapata.iconify.widget.IconTextView;

import app.util.AppUtils;

import kotlin.Lazy;

public final class CCWirelessSettingsCellSelectorCell extends CCWirelessSettings_Cell {

    public final Lazy aValue$delegate = AppUtils.lazyView(this, R.id.aValue);

    public final Lazy chevron$delegate = AppUtils.lazyView(this, R.id.chevron);

    public CCWirelessSettingsCellSelectorCell(View itemView) {
        super(itemView);

        getAValue().setTextColor(CCView.BodyTextColor());
        CCView.resizeText(getAValue(), 18);
        CCView.resizeHeight(getAValue(), 34);
        CCView.resizeText(getChevron(), 16);
        getChevron().setTextColor(CCView.BodyTextColor());
    }

    private CCTextView getAValue() {
        return (CCTextView) aValue$delegate.getValue();
    }

    private IconTextView getChevron() {
        return (IconTextView) chevron$delegate.getValue();
    }

    @Override
    public void onInitialize(CCWirelessSettingsField field) {
        // A null field returns before the value is touched, so the previous text stays. With no
        // listener, the text is set to null, which clears any value left from an earlier field.
        if (field == null) return;

        TextView textView = getAValue();

        CCWirelessSettings_Field_Listener field_Listener = field.getListener();
        String fValue = null;

        if (field_Listener != null) {
            fValue = field_Listener.fieldValueForSetting(field);
        }

        textView.setText(fValue);
    }
}
