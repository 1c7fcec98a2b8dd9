/*
 * Simple XML maps a button element onto this class, and strict=false makes the reader skip
 * attributes and elements not declared here. The capability, requirement and action lists each
 * start empty. The getters return those same lists, so changes made through them change the
 * button.
 */
package com.fenvotor.android.model.camera.field;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * A button of a form step: {@code <button name="..." identifier="..."><action type="..."/></button>}.
 * Its label is localized from name and identifier; a tap runs its actions.
 */
@Root(name = "button", strict = false)
public class CameraButton {

    @Attribute(name = "name", required = false)
    private String name;

    @Attribute(name = "identifier", required = false)
    private String identifier;

    /**
     * Inline means each capability element sits directly under button, with no wrapping list
     * element.
     */
    @ElementList(entry = "capability", inline = true, required = false)
    private List<CameraCapability> capabilities = new ArrayList<>();

    @ElementList(entry = "requirement", inline = true, required = false)
    private List<CameraRequirement> requirements = new ArrayList<>();

    @ElementList(entry = "action", inline = true, required = false)
    private List<CameraButtonAction> actions = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public List<CameraCapability> getCapabilities() {
        return capabilities;
    }

    public List<CameraRequirement> getRequirements() {
        return requirements;
    }

    public List<CameraButtonAction> getActions() {
        return actions;
    }
}
