/*
 * Base row for wireless settings. It holds the field and listener for the current bind, shows the
 * field's title, and hands type-specific binding to `onInitialize`, which the selector and
 * text-field cells override.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;
import android.widget.TextView;

import app.R;
import app.pager.RecyclerPageAdapter;

import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;

import app.util.AppUtils;

import kotlin.Lazy;

public class CCWirelessSettings_Cell extends RecyclerPageAdapter.TaggedViewHolder {

    /**
     * Both fields are public and also have accessors, and `initialize` overwrites them on every
     * bind.
     */
    public CCWirelessSettingsField field;
    public CCWirelessSettings_Field_Listener listener;

    public final Lazy title$delegate = AppUtils.lazyView(this, R.id.title);

    public CCWirelessSettings_Cell(View itemView) {
        super(itemView);

        getTitle().setTextColor(CCView.BodyTextColor());
        CCView.resizeText(getTitle(), 17);
    }

    public final CCTextView getTitle() {
        return (CCTextView) title$delegate.getValue();
    }

    public final CCWirelessSettingsField getField() {
        return this.field;
    }

    public final void setField(CCWirelessSettingsField ccWirelessSettingsField) {
        this.field = ccWirelessSettingsField;
    }

    public final CCWirelessSettings_Field_Listener getListener() {
        return this.listener;
    }

    public final void setListener(CCWirelessSettings_Field_Listener field_Listener) {
        this.listener = field_Listener;
    }

    /**
     * The field and listener are stored before `onInitialize` runs, because subclasses read them
     * through `getListener`, including later from text watchers. A null field clears the title and
     * is still passed on; subclasses return early in that case.
     */
    public final void initialize(CCWirelessSettingsField field, CCWirelessSettings_Field_Listener field_Listener) {
        this.field = field;
        this.listener = field_Listener;

        TextView textView = getTitle();
        String title = null;

        if (field != null) {
            title = field.getTitle();
        }

        textView.setText(title);

        onInitialize(field);
    }

    /**
     * Rows that don't override this show only their title.
     */
    public void onInitialize(CCWirelessSettingsField field) {
        // no-op
    }
}
