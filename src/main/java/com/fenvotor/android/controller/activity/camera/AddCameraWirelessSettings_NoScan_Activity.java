package com.fenvotor.android.controller.activity.camera;

import android.os.Bundle;

import app.base.core.ui.screen.camera.wireless.WirelessBaseActivity;
import app.camera.wireless.CameraBaseFragment;
import app.camera.wireless.WirelessQrSetupFragment;

/**
 * Wi-Fi credentials of the camera being added, typed in without a network scan (for cameras whose
 * token marks them as Wi-Fi cameras); submitting shows the Wi-Fi QR code for the camera to read.
 */
public class AddCameraWirelessSettings_NoScan_Activity extends WirelessBaseActivity {

    @Override
    public CameraBaseFragment T(Bundle savedInstanceState) {
        CameraBaseFragment result = (CameraBaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (result == null) {
            WirelessQrSetupFragment fragment = new WirelessQrSetupFragment();
            fragment.setArguments(getIntent().getExtras());
            result = fragment;
        }
        return result;
    }
}
