package com.fenvotor.android.model.camera.field;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A condition on a value already entered in the form (or read from the camera), under which a
 * step, section, field, option, button or action shows:
 * {@code <requirement name="auto_config" value="1,yes"/>} or
 * {@code <requirement name="camera_ip" regex="[0-9.]+"/>}.
 */
@Root(name = "requirement", strict = false)
public class CameraRequirement {

    @Attribute(name = "name", required = false)
    private String name;

    /** Accepted values, comma separated; an empty entry accepts a missing value. */
    @Attribute(name = "value", required = false)
    private String value;

    @Attribute(name = "regex", required = false)
    private String regex;

    public String getName() {
        return name;
    }

    /**
     * A regex must match the whole current value, which must be present. Otherwise the current
     * value (a missing one counts as "") must equal one of the accepted values. Without either
     * attribute, any present, non-empty value meets it.
     */
    public boolean isRequirementMet(String currentValue) {
        if (regex != null) {
            return currentValue != null && currentValue.matches(regex);
        }
        if (value == null) {
            return currentValue != null && currentValue.length() > 0;
        }
        String current = currentValue == null ? "" : currentValue;
        for (String accepted : value.split(",", -1)) {
            if (accepted.equals(current)) {
                return true;
            }
        }
        return false;
    }
}
