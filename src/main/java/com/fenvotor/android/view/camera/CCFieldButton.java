/*
 * A button bound to a camera button model: setAttributes stores the model and shows its localized
 * name. getActions reads the actions from that stored model, so it only works after setAttributes
 * has run.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.util.AttributeSet;

import app.util.AppUtils;

import com.fenvotor.android.model.camera.field.CameraButton;
import com.fenvotor.android.model.camera.field.CameraButtonAction;
import com.fenvotor.android.view.CCButton;

import java.util.List;

public class CCFieldButton extends CCButton {
    public CameraButton buttonField;
    public String text;

    public CCFieldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<CameraButtonAction> getActions() {
        return buttonField.getActions();
    }

    public CameraButton getButtonField() {
        return this.buttonField;
    }

    /**
     * Returns the localized string cached by setAttributes, not whatever the view is currently
     * showing; it is null until setAttributes runs.
     */
    @Override
    public String getText() {
        return this.text;
    }

    public void setAttributes(CameraButton button) {
        buttonField = button;
        text = AppUtils.localizeButtonText(getContext(), button.getName(), button.getIdentifier());
        setText(text);
    }
}
