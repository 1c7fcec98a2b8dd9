package com.fenvotor.android.model.camera.field;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One field of a camera-type form step or settings section, as the camera-type XML gives it:
 * {@code <field name="camera_name" type="text" identifier="..." value="..." default_value="..."
 * on_value="1" off_value="0" section="..." filter="..." datasource="..." align="LEFT"
 * text_size="14" value_text_size="14" input_enabled="true" dialog_bg="true" hint="..." regex="..."
 * wifi_regex="..." min_length="0" max_length="32" min_value="0" max_value="100" required="true">}
 * with {@code <capability/>}, {@code <requirement/>} and {@code <option/>} children.
 * The type decides the view: text, qr_text, password, label, hidden, list, multilist,
 * md_schedules, customdatalist, switch, slider, slider_discrete.
 * setAttributes takes the same names, plus "options", "capabilities" and "requirements".
 */
@Root(name = "field", strict = false)
public class CameraField implements Cloneable {

    @Attribute(name = "name", required = false)
    private String name;

    @Attribute(name = "type", required = false)
    private String type;

    @Attribute(name = "identifier", required = false)
    private String identifier;

    @Attribute(name = "value", required = false)
    private String value;

    @Attribute(name = "default_value", required = false)
    private String defaultValue;

    @Attribute(name = "on_value", required = false)
    private String onValue;

    @Attribute(name = "off_value", required = false)
    private String offValue;

    @Attribute(name = "section", required = false)
    private String section;

    @Attribute(name = "filter", required = false)
    private String filter;

    @Attribute(name = "datasource", required = false)
    private String datasource;

    @Attribute(name = "align", required = false)
    private String align;

    @Attribute(name = "text_size", required = false)
    private String textSize;

    @Attribute(name = "value_text_size", required = false)
    private String valueTextSize;

    @Attribute(name = "input_enabled", required = false)
    private String inputEnabled;

    @Attribute(name = "dialog_bg", required = false)
    private String dialogBG;

    @Attribute(name = "hint", required = false)
    private String hint;

    @Attribute(name = "regex", required = false)
    private String regex;

    @Attribute(name = "wifi_regex", required = false)
    private String wifiRegexStr;

    /** Zero means no limit. */
    @Attribute(name = "min_length", required = false)
    private Integer minLength = 0;

    /** Zero means no limit. */
    @Attribute(name = "max_length", required = false)
    private Integer maxLength = 0;

    @Attribute(name = "min_value", required = false)
    private Integer minValue;

    @Attribute(name = "max_value", required = false)
    private Integer maxValue;

    @Attribute(name = "required", required = false)
    private boolean required;

    @ElementList(entry = "capability", inline = true, required = false)
    private List<CameraCapability> capabilities = new ArrayList<>();

    @ElementList(entry = "requirement", inline = true, required = false)
    private List<CameraRequirement> requirements = new ArrayList<>();

    @ElementList(entry = "option", inline = true, required = false)
    private List<CameraFieldOption> options = new ArrayList<>();

    /**
     * A copy whose option, capability and requirement lists can be replaced or changed without
     * touching the field it was copied from.
     */
    @Override
    public CameraField clone() {
        try {
            CameraField copy = (CameraField) super.clone();
            copy.capabilities = new ArrayList<>(capabilities);
            copy.requirements = new ArrayList<>(requirements);
            copy.options = new ArrayList<>(options);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sets each attribute named in the map, by the names the XML uses; other keys are ignored.
     */
    @SuppressWarnings("unchecked")
    public void setAttributes(HashMap<String, Object> attributes) {
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            Object v = entry.getValue();
            switch (entry.getKey()) {
                case "name": name = (String) v; break;
                case "type": type = (String) v; break;
                case "identifier": identifier = (String) v; break;
                case "value": value = (String) v; break;
                case "default_value": defaultValue = (String) v; break;
                case "on_value": onValue = (String) v; break;
                case "off_value": offValue = (String) v; break;
                case "section": section = (String) v; break;
                case "filter": filter = (String) v; break;
                case "datasource": datasource = (String) v; break;
                case "align": align = (String) v; break;
                case "text_size": textSize = (String) v; break;
                case "value_text_size": valueTextSize = (String) v; break;
                case "input_enabled": inputEnabled = (String) v; break;
                case "dialog_bg": dialogBG = (String) v; break;
                case "hint": hint = (String) v; break;
                case "regex": regex = (String) v; break;
                case "wifi_regex": wifiRegexStr = (String) v; break;
                case "min_length": minLength = toInteger(v); break;
                case "max_length": maxLength = toInteger(v); break;
                case "min_value": minValue = toInteger(v); break;
                case "max_value": maxValue = toInteger(v); break;
                case "required": required = v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(String.valueOf(v)); break;
                case "options": options = new ArrayList<>((List<CameraFieldOption>) v); break;
                case "capabilities": capabilities = new ArrayList<>((List<CameraCapability>) v); break;
                case "requirements": requirements = new ArrayList<>((List<CameraRequirement>) v); break;
                default: break;
            }
        }
    }

    private static Integer toInteger(Object v) {
        if (v == null || v instanceof Integer) {
            return (Integer) v;
        }
        return Integer.valueOf(String.valueOf(v).trim());
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getValue() {
        return value;
    }

    /** The value a switch stores when on, or when off; null when the file gives none. */
    public String getValue(boolean on) {
        return on ? onValue : offValue;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    /** The name of the setting whose comma list limits the options offered. */
    public String getFilter() {
        return filter;
    }

    public String getDatasource() {
        return datasource;
    }

    public String getAlign() {
        return align;
    }

    public String getTextSize() {
        return textSize;
    }

    public String getValueTextSize() {
        return valueTextSize;
    }

    public String getInputEnabled() {
        return inputEnabled;
    }

    public String getDialogBG() {
        return dialogBG;
    }

    public String getHint() {
        return hint;
    }

    public String getRegex() {
        return regex;
    }

    public String getWifiRegexStr() {
        return wifiRegexStr;
    }

    public Integer getMinLength() {
        return minLength;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public Integer getMinValue() {
        return minValue;
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isMultiSelectList() {
        return "multilist".equals(type);
    }

    public boolean isMdScheduleList() {
        return "md_schedules".equals(type);
    }

    /** A list whose options the app builds from a data source, chosen in a popup dialog. */
    public boolean isPopup() {
        return datasource != null;
    }

    public List<CameraCapability> getCapabilities() {
        return capabilities;
    }

    public List<CameraRequirement> getRequirements() {
        return requirements;
    }

    public List<CameraFieldOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<CameraFieldOption> options) {
        this.options = options;
    }
}
