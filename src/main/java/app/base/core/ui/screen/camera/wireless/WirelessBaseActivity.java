package app.base.core.ui.screen.camera.wireless;

import android.os.Bundle;

import app.camera.wireless.CameraBaseFragment;
import app.camera.wireless.WirelessSettingsActivity2;

/**
 * Base of the camera Wi-Fi screens: the wireless settings host (save and close menu, results of
 * the encryption selector, cancelled requests on stop), whose fragment each screen builds in T.
 */
public abstract class WirelessBaseActivity extends WirelessSettingsActivity2 {

    public abstract CameraBaseFragment T(Bundle savedInstanceState);

    @Override
    public CameraBaseFragment createFragment(Bundle savedInstanceState) {
        return T(savedInstanceState);
    }
}
