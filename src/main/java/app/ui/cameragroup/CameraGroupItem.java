package app.ui.cameragroup;

import app.camera.settings2.CameraLabel;

/**
 * A row of the camera group list: one of the user's camera labels.
 */
public class CameraGroupItem {
    public final CameraLabel label;

    public CameraGroupItem(CameraLabel label) {
        this.label = label;
    }
}
