package com.fenvotor.android.model.camera.field;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of a camera's settings as its camera-type XML gives it:
 * {@code <section type="camera_settings" section="section_general" identifier="...">} holding
 * capabilities, requirements and {@code <field/>}s. The type says what it is (camera_settings,
 * md_area, analytics, edge_storage, addons...), section names the heading it is listed under.
 */
@Root(name = "section", strict = false)
public class Section {

    @Attribute(name = "type", required = false)
    private String type;

    @Attribute(name = "section", required = false)
    private String section;

    @Attribute(name = "identifier", required = false)
    private String identifier;

    @ElementList(entry = "capability", inline = true, required = false)
    private List<CameraCapability> capabilities = new ArrayList<>();

    @ElementList(entry = "requirement", inline = true, required = false)
    private List<CameraRequirement> requirements = new ArrayList<>();

    @ElementList(entry = "field", inline = true, required = false)
    private ArrayList<CameraField> fields = new ArrayList<>();

    public Section() {
    }

    /** A section the app adds itself, without fields (e.g. the wireless settings entry). */
    public Section(String type, String section) {
        this.type = type;
        this.section = section;
    }

    public String getType() {
        return type;
    }

    public String getSection() {
        return section;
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

    public ArrayList<CameraField> getFields() {
        return fields;
    }
}
