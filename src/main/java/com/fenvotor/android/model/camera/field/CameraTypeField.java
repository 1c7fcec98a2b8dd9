package com.fenvotor.android.model.camera.field;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The "camera_type" list that the add-camera form shows on its first step when more than one
 * camera type is loaded; its default is the type being set up.
 */
public class CameraTypeField extends CameraField {

    public CameraTypeField(String cameraType, ArrayList<CameraFieldOption> options) {
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("name", "camera_type");
        attributes.put("type", "list");
        attributes.put("default_value", cameraType);
        attributes.put("options", options);
        setAttributes(attributes);
    }
}
