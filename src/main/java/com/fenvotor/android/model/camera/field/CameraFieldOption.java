package com.fenvotor.android.model.camera.field;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One choice of a list, multilist, switch or slider field:
 * {@code <option value="CONTINUOUS" identifier="Continuous" alt="false" disabled="..."> <data name="camera_status">ENABLED</data></option>}.
 * The value is what is stored; the identifier names its label. Choosing it also stores its data
 * entries. Whether it can be chosen now (enabled) is set by the selector, not read from the file.
 */
@Root(name = "option", strict = false)
public class CameraFieldOption {

    @Attribute(name = "value", required = false)
    private String value = "";

    @Attribute(name = "identifier", required = false)
    private String identifier;

    @Attribute(name = "alt", required = false)
    private boolean alt;

    @Attribute(name = "disabled", required = false)
    private String disabled;

    @ElementList(entry = "capability", inline = true, required = false)
    private List<CameraCapability> capabilities = new ArrayList<>();

    @ElementList(entry = "requirement", inline = true, required = false)
    private List<CameraRequirement> requirements = new ArrayList<>();

    @ElementMap(entry = "data", key = "name", attribute = true, inline = true, required = false,
            keyType = String.class, valueType = String.class)
    private HashMap<String, Object> data;

    private boolean enabled = true;

    public CameraFieldOption() {
    }

    public CameraFieldOption(String value, String identifier) {
        this.value = value;
        this.identifier = identifier;
    }

    public String getValue() {
        return value;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** An alternative choice, which lets a multilist fall back to its default value. */
    public boolean isAlt() {
        return alt;
    }

    /** Non-null when the file marks the option as never selectable. */
    public String getDisabled() {
        return disabled;
    }

    public List<CameraCapability> getCapabilities() {
        return capabilities;
    }

    public List<CameraRequirement> getRequirements() {
        return requirements;
    }

    /** The values stored with this choice, or null when it carries none. */
    public HashMap<String, Object> getDataMap() {
        return data == null || data.isEmpty() ? null : data;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
