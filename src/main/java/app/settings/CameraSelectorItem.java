/*
 * Wraps a CameraItem as a selector row whose title is the camera's name, with the initial checked
 * state passed to the base item.
 */
package app.settings;

import app.camera.settings2.CameraItem;

import com.fenvotor.android.controller.activity.CCSelectorActivity;

public final class CameraSelectorItem extends CCSelectorActivity.Item {
    public CameraItem camera;

    public CameraSelectorItem(boolean check, CameraItem camera) {
        super(check);
        this.camera = camera;
    }

    @Override
    public String getTitle() {
        String name = camera.getName();
        return name;
    }
}
