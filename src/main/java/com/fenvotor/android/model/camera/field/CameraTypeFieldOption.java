package com.fenvotor.android.model.camera.field;

/**
 * A choice of the camera-type selector that the add-camera form builds from the loaded camera
 * types: the type's value, labelled by its identifier.
 */
public class CameraTypeFieldOption extends CameraFieldOption {

    public CameraTypeFieldOption(String value, String identifier) {
        super(value, identifier);
    }
}
