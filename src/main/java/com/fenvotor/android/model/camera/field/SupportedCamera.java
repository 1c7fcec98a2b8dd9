package com.fenvotor.android.model.camera.field;

import org.json.JSONObject;

/**
 * One entry of supported.xml's "isSupported" list: the camera type's name (and alternative name)
 * that the user's account must support, the file that defines its form ("value", e.g. cam.xml),
 * that file's version, and the platforms it is offered on.
 */
public class SupportedCamera {

    private final String name;

    private final String alt;

    private final String value;

    private final Integer version;

    private final String platform;

    public SupportedCamera(JSONObject json) {
        this.name = json.optString("name", null);
        this.alt = json.optString("alt", null);
        this.value = json.optString("value", null);
        this.version = json.optInt("version", 0);
        this.platform = json.optString("platform", null);
    }

    public String getName() {
        return name;
    }

    public String getAlt() {
        return alt;
    }

    public String getValue() {
        return value;
    }

    public Integer getVersion() {
        return version;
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
}
