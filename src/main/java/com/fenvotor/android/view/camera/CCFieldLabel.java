/*
 * Text label for a camera field. setField applies the field's alignment and text size, plus fixed
 * horizontal padding. The setFieldLabel methods record a name and an identifier, then display the
 * string that localizeLabel resolves for them. localizeLabel takes its context from the shared
 * CameraSessionController instance, so that context must be set for the resource lookup to happen.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import app.camera.config.CameraSessionController;
import app.util.AppUtils;

import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.view.CCTextView;

public class CCFieldLabel extends CCTextView {
    public CameraField field;
    public String fieldName = null;
    public String identifier = null;

    public CCFieldLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraField getField() {
        return this.field;
    }

    public String getFieldName() {
        return this.fieldName;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    // Looks up a "Field_Label_" string resource, falling back to the identifier or the field name.
    public static String localizeLabel(String fieldName, String identifier, boolean useIdentifier) {
        // A null field name gives an empty label before any lookup is tried.
        if (fieldName == null) {
            return "";
        }
        if (!useIdentifier) {
            Context ctx = CameraSessionController.instance.context;
            if (ctx != null) {
                Resources res = ctx.getResources();
                String str;
                // Resource name example: field "Mode" with identifier "Night vision" gives
                // Field_Label_Mode_Night_vision. Spaces become underscores because Android
                // resource names cannot contain spaces.
                if (identifier == null || identifier.length() <= 0) {
                    str = "Field_Label_" + fieldName;
                } else {
                    str = "Field_Label_" + fieldName + "_" + identifier.replace(' ', '_');
                }
                int resId = res.getIdentifier(str, "string", ctx.getPackageName());
                // getIdentifier returns 0 when no such string resource exists, and the code then
                // falls through to the plain-text fallback.
                if (resId != 0) {
                    return res.getString(resId);
                }
            }
            // With no resource found, a non-empty identifier is shown in place of the field name.
            if (identifier != null && identifier.length() > 0) {
                fieldName = identifier;
            }
            return fieldName;
        } else {
            return AppUtils.localizeFieldText(CameraSessionController.instance.context, fieldName, identifier);
        }
    }

    public void setField(CameraField field) {
        this.field = field;
        // Only the exact strings LEFT, CENTER and RIGHT change the gravity; a null or any other
        // align value keeps the current gravity.
        if (field.getAlign() != null) {
            if (field.getAlign().equals("LEFT")) {
                setGravity(3);
            } else if (field.getAlign().equals("CENTER")) {
                setGravity(17);
            } else if (field.getAlign().equals("RIGHT")) {
                setGravity(5);
            }
        }
        if (field.getTextSize() != null) {
            setTextSize(Float.valueOf(field.getTextSize()).floatValue());
        }
        setPadding(30, 0, 30, 0);
    }

    public void setFieldLabelText(String fieldName) {
        this.fieldName = fieldName;
        // Clears any earlier identifier so the lookup uses the Field_Label_ plus name key on its
        // own.
        this.identifier = null;
        setText(localizeLabel(fieldName, this.identifier, false));
    }

    public void setFieldLabel(String fieldName, String identifier) {
        this.fieldName = fieldName;
        this.identifier = identifier;
        setText(localizeLabel(fieldName, identifier, false));
    }

    public void setFieldLabelLocalized(String fieldName, String identifier, boolean isLocalized) {
        this.fieldName = fieldName;
        this.identifier = identifier;
        setText(localizeLabel(fieldName, identifier, isLocalized));
    }
}
