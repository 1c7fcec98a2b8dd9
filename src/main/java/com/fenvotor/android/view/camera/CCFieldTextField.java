/*
 * Editable text field bound to a camera field. setAttributes copies the field's name, default
 * value and identifier, along with its validation rules (regex, wifi regex, length and value
 * limits, required flag), into public fields for other code to read. It then shows the default
 * value and caps the input length.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.view.CCEditText;

public class CCFieldTextField extends CCEditText {
    public String defaultValue;
    public CameraField field;
    public String identifier;
    public Integer maxLength;
    public Integer maxValue;
    public Integer minLength;
    public Integer minValue;
    public String name;
    public String regex;
    public boolean required;
    public String wifiRegexStr;

    public CCFieldTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }

    public CameraField getField() {
        return this.field;
    }

    public String getName() {
        return this.name;
    }

    public String getWifiRegexStr() {
        return this.wifiRegexStr;
    }

    @Override
    public void initView(Context context, AttributeSet attrs) {
        super.initView(context, attrs);
    }

    public void setAttributes(CameraField field) {
        this.field = field;
        this.name = field.getName();
        this.defaultValue = field.getDefaultValue();
        this.regex = field.getRegex();
        this.wifiRegexStr = field.getWifiRegexStr();
        this.minLength = field.getMinLength();
        this.maxLength = field.getMaxLength();
        this.minValue = field.getMinValue();
        this.maxValue = field.getMaxValue();
        this.required = field.isRequired();
        this.identifier = field.getIdentifier();
        setText(this.defaultValue);
        // maxLength must be non-null here, since unboxing a null throws. A limit of 0 or less adds
        // no filter, and setFilters replaces any filters set earlier.
        if (this.maxLength.intValue() > 0) {
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength.intValue())});
        }
        setImeOptions(6);
    }
}
