/*
 * Button that stores a string key alongside its CCButton behaviour, set and read through plain
 * accessors.
 */
package app.ui.dialog.field;

import android.content.Context;

import com.fenvotor.android.view.CCButton;

public class FieldKeyButton extends CCButton {
    public String fieldKey;
    public FieldKeyButton(Context context) {
        super(context);
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String key) {
        fieldKey = key;
    }
}
