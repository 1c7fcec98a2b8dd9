/*
 * Editable settings row. It fills a CCEditText with the field's current value, takes its hint from
 * the field's data map, and switches to password input for password fields. Every edit is reported
 * back through the listener the base cell holds. The base `initialize` must run first, because the
 * watcher added here reads that listener.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.R;
import app.dialog.TextFieldDialog;

import com.fenvotor.android.view.CCEditText;
import com.fenvotor.android.view.CCView;

import app.util.AppUtils;

import java.util.Map;

import kotlin.Lazy;

public final class CCWirelessSettingsCellTextFieldCell extends CCWirelessSettings_Cell {

    public final Lazy textField$delegate = AppUtils.lazyView(this, R.id.textField);

    public CCWirelessSettingsCellTextFieldCell(View itemView) {
        super(itemView);

        getTextField().setTextColor(CCView.BodyTextColor());
        CCView.resizeText(getTextField(), 18);
        CCView.resizeHeight(getTextField(), 34);
        CCView.skin(getTextField());
    }

    public final CCEditText getTextField() {
        return (CCEditText) textField$delegate.getValue();
    }

    @Override
    public void onInitialize(final CCWirelessSettingsField field) {
        if (field == null) return;

        EditText editText = getTextField();

        Map<String, Object> data = field.getData();
        String hint = null;
        if (data != null) {
            // The hint is used only when the "Hint" key holds a String. Anything else, or a null
            // map, sets a null hint and clears the hint from a previous field.
            Object valH = data.get("Hint");
            hint = valH instanceof String ? (String)valH : null;
        }

        editText.setHint(hint);

        // The hint is drawn in the body text color at half opacity.
        getTextField().setHintTextColor(AppUtils.withAlpha(CCView.BodyTextColor(), 0.5f));

        EditText editText1 = getTextField();

        CCWirelessSettings_Field_Listener field_Listener = field.getListener();
        String fValue = null;

        if (field_Listener != null) {
            fValue = field_Listener.fieldValueForSetting(field);
        }

        // Drop the previous field's watcher before filling in the value, so neither setText nor
        // later edits are reported against that field.
        getTextField().clearTextWatchers();
        editText1.setText(fValue);

        CCEditText textfield = getTextField();
        TextFieldDialog.TextFieldType textFieldType;
        // Only TEXTFIELD_PASSWORD gets the password mode; every other field type falls through to
        // the default mode.
        switch (field.getType()) {
            case TEXTFIELD_PASSWORD:
                textFieldType = TextFieldDialog.TextFieldType.TEXTFIELD_DIALOG_TYPE_PASSWORD;
                break;
            default:
                textFieldType = TextFieldDialog.TextFieldType.TEXTFIELD_DIALOG_TYPE_DEFAULT;
        }
        textfield.setInputMode(textFieldType);

        // The watcher captures this call's field but looks up the listener when each change
        // happens, so it reports to whatever listener the cell holds at that moment. Each callback
        // sends the whole current text, not just the changed part.
        getTextField().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                CCWirelessSettings_Field_Listener listener = getListener();
                if (listener != null) {
                    listener.onFieldValueChanged(field, String.valueOf(getTextField().getText()));
                }
            }
        });
    }

}
