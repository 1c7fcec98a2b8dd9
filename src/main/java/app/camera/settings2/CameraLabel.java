/*
 * Label entry stored as a map under the keys "label" and "label_id"; selected is a plain field, so
 * HashMap equality and hashing ignore it.
 */
package app.camera.settings2;

import java.util.HashMap;

public class CameraLabel extends HashMap<String, Object> {

    public boolean selected;

    public CameraLabel() {
    }

    public CameraLabel(String label, String labelId) {
        this.put("label", label);
        this.put("label_id", labelId);
    }

    public String getLabelId() {
        return (String) this.get("label_id");
    }

    public String getLabel() {
        return (String) this.get("label");
    }
}
