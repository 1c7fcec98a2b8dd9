package com.fenvotor.android.model.camera.field;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * One camera type's form definition, read from its XML file (listed in supported.xml) by
 * CameraXmlDataTask:
 * <pre>
 * &lt;camera_type value="HIKVISION" name="hikvision" identifier="Hikvision"&gt;
 *   &lt;step value="1" type="..." platform="mobile"&gt; &lt;field .../&gt; &lt;button .../&gt; &lt;/step&gt; ...
 *   &lt;section type="camera_settings" section="section_general"&gt; &lt;field .../&gt; &lt;/section&gt; ...
 * &lt;/camera_type&gt;
 * </pre>
 * The steps make the add-camera form, each numbered by its value from 1; the sections make the
 * camera's settings screens.
 */
@Root(name = "camera_type", strict = false)
public class CameraType {

    /** The camera_type value the cloud stores for cameras of this type. */
    @Attribute(name = "value", required = false)
    private String value;

    /** The name the user's supported-camera list is keyed by. */
    @Attribute(name = "name", required = false)
    private String name;

    /** What the type selector shows. */
    @Attribute(name = "identifier", required = false)
    private String identifier;

    @ElementList(entry = "step", inline = true, required = false)
    private List<Step> steps = new ArrayList<>();

    @ElementList(entry = "section", inline = true, required = false)
    private List<Section> sections = new ArrayList<>();

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public List<Section> getSections() {
        return sections;
    }

    public ArrayList<Section> getSectionsForType(String type) {
        ArrayList<Section> matching = new ArrayList<>();
        for (Section section : sections) {
            if (type.equals(section.getType())) {
                matching.add(section);
            }
        }
        return matching;
    }

    /**
     * The step numbered {@code step}; null when there is none, or when it is optional and optional
     * steps are not included.
     */
    public Step getStep(Integer step, boolean includeOptional) {
        for (Step s : steps) {
            if (s.getValue() == step) {
                return includeOptional || !s.isOptional() ? s : null;
            }
        }
        return null;
    }

    /**
     * The lowest-numbered step after {@code currentStep}, passing over optional steps unless they
     * are included; null after the last one.
     */
    public Step getNextStep(Integer currentStep, boolean includeOptional) {
        Step next = null;
        for (Step s : steps) {
            if (s.getValue() > currentStep && (includeOptional || !s.isOptional())
                    && (next == null || s.getValue() < next.getValue())) {
                next = s;
            }
        }
        return next;
    }

    /**
     * The value of the first field with this name, searching the sections and then the steps;
     * null when there is none.
     */
    public String getValueForFieldName(String fieldName) {
        for (Section section : sections) {
            for (CameraField field : section.getFields()) {
                if (fieldName.equals(field.getName())) {
                    return field.getValue();
                }
            }
        }
        for (Step step : steps) {
            if (step.getFields() != null) {
                for (CameraField field : step.getFields()) {
                    if (fieldName.equals(field.getName())) {
                        return field.getValue();
                    }
                }
            }
        }
        return null;
    }
}
