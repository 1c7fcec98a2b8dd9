/*
 * Gives the base activity a CameraWirelessFragment for editing one camera's wireless settings,
 * with the camera hash from the intent passed on as its argument.
 */
package com.fenvotor.android.controller.activity.camera.wireless;

import android.os.Bundle;

import app.view.ids.StringRes;
import app.camera.wireless.CameraBaseFragment;
import app.camera.wireless.CameraWirelessFragment;
import app.base.core.ui.screen.camera.wireless.WirelessBaseActivity;

public class EditCameraWirelessSettingsActivity extends WirelessBaseActivity {

    @Override
    public CameraBaseFragment T(Bundle savedInstanceState) {
        // The name of the extras key comes from a string resource, and the same key carries the
        // hash into the fragment's arguments.
        String cameraHashKey = getResources().getString(StringRes.key_camera_hash);
        String hash = this.getIntent().getExtras().getString(cameraHashKey);        // Saves hash for later use

        CameraBaseFragment result = null;
        result = (CameraBaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);

        // A new fragment is made only when the key is non-empty and the container has no fragment
        // yet. Otherwise the existing fragment, or null, is returned.
        if (cameraHashKey.length() > 0 && result == null) {
            result = new CameraWirelessFragment();

            Bundle args = new Bundle();
            args.putString(cameraHashKey, hash);
            result.setArguments(args);
        }

        return result;
    }
}
