/*
 * Password entry field: it inherits all field binding from CCFieldTextField, masks input with the
 * text password input type, and sets the eye and eye-slash icons for the secure-entry toggle
 * before the parent's initView runs.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import app.view.ids.StringRes;

import com.fenvotor.android.model.camera.field.CameraField;

public class CCFieldPasswordField extends CCFieldTextField {
    public CCFieldPasswordField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public void initView(Context context, AttributeSet attrs) {
        setToggleSecureTextEntryButtonOff(StringRes.EYE_FA);
        setToggleSecureTextEntryButtonOn(StringRes.EYE_SLASH_FA);
        super.initView(context, attrs);
    }

    @Override
    public void setAttributes(CameraField field) {
        super.setAttributes(field);
    }
}
