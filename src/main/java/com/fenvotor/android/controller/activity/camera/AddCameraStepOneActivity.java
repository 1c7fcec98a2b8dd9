package com.fenvotor.android.controller.activity.camera;

import app.camera.settings.AddCameraFragment;
import app.camera.settings.AddCameraStepOneFragment;

/**
 * First screen of the add-camera flow (from the cameras menu and the side menu, with
 * key_parent_activity_id): the camera type and the first step of its form.
 */
public class AddCameraStepOneActivity extends AddCameraBaseActivity {

    @Override
    public AddCameraFragment createFragment() {
        return new AddCameraStepOneFragment();
    }
}
