package com.fenvotor.android.model.camera.field;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * One action a form button runs, by its type (e.g. "test", "next", "scan"), when the user's
 * capabilities and the form's values allow it: {@code <action type="..."/>}.
 */
@Root(name = "action", strict = false)
public class CameraButtonAction {

    @Attribute(name = "type", required = false)
    private String type;

    @ElementList(entry = "capability", inline = true, required = false)
    private List<CameraCapability> capabilities = new ArrayList<>();

    @ElementList(entry = "requirement", inline = true, required = false)
    private List<CameraRequirement> requirements = new ArrayList<>();

    public String getType() {
        return type;
    }

    public List<CameraCapability> getCapabilities() {
        return capabilities;
    }

    public List<CameraRequirement> getRequirements() {
        return requirements;
    }
}
