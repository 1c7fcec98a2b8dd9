package com.fenvotor.android.model.camera.field;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A capability that the user's account must have for a step, section, field, option, button or
 * action of a camera-type form to show: {@code <capability name="..." value="..." regex="..."/>}.
 * User.isCapabilityMet decides whether it is met.
 */
@Root(name = "capability", strict = false)
public class CameraCapability {

    @Attribute(name = "name", required = false)
    private String name;

    @Attribute(name = "value", required = false)
    private String value;

    @Attribute(name = "regex", required = false)
    private String regex;

    public CameraCapability() {
    }

    public CameraCapability(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getRegex() {
        return regex;
    }
}
