package com.fenvotor.android.model.camera.field;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the add-camera or wireless-setup form:
 * {@code <step value="2" type="..." platform="mobile,web" optional="false" allow_previous="true">}
 * holding capabilities, requirements, {@code <field/>}s, {@code <button/>}s and the
 * {@code <post_field/>}s shown under the buttons. A step without fields is passed over.
 */
@Root(name = "step", strict = false)
public class Step {

    @Attribute(name = "type", required = false)
    private String type;

    /** The step's number; the form walks the steps in number order. */
    @Attribute(name = "value", required = false)
    private int value;

    /** Comma-separated platforms the step is shown on. */
    @Attribute(name = "platform", required = false)
    private String platform;

    @Attribute(name = "optional", required = false)
    private boolean optional;

    @Attribute(name = "allow_previous", required = false)
    private boolean allowPrevious = true;

    @ElementList(entry = "capability", inline = true, required = false)
    private List<CameraCapability> capabilities = new ArrayList<>();

    @ElementList(entry = "requirement", inline = true, required = false)
    private List<CameraRequirement> requirements = new ArrayList<>();

    @ElementList(entry = "field", inline = true, required = false)
    private List<CameraField> fields;

    @ElementList(entry = "button", inline = true, required = false)
    private List<CameraButton> buttons = new ArrayList<>();

    @ElementList(entry = "post_field", inline = true, required = false)
    private List<CameraField> postButtonFields = new ArrayList<>();

    public String getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isMobilePlatform() {
        if (platform == null) {
            return false;
        }
        for (String p : platform.split(",")) {
            if ("mobile".equalsIgnoreCase(p.trim())) {
                return true;
            }
        }
        return false;
    }

    public boolean doesAllowPrevious() {
        return allowPrevious;
    }

    public List<CameraCapability> getCapabilities() {
        return capabilities;
    }

    public List<CameraRequirement> getRequirements() {
        return requirements;
    }

    /** Null when the step has no fields. */
    public List<CameraField> getFields() {
        return fields;
    }

    public List<CameraButton> getButtons() {
        return buttons;
    }

    public List<CameraField> getPostButtonFields() {
        return postButtonFields;
    }
}
