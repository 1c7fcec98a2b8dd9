/*
 * Finishes a validated save: on success it shows a saving notice and passes the fragment's current
 * ssid, password and encryptType to saveNetwork. Otherwise it shows the validation title and error
 * in an OK dialog.
 */
package app.camera.wireless;

import app.ui.base.BaseActivity;
import app.dialog.OkDialog;
import app.view.ids.StringRes;

public class SaveResultHandler implements CameraBaseFragment.SaveCallback {
    public final CameraBaseFragment fragment;

    public SaveResultHandler(CameraBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onValidated(boolean success, String title, String inError) {
        if (success) {
            fragment.showWarningMessage(fragment.getResources().getString(StringRes.label_camera_wireless_saving), null, true);
            fragment.saveNetwork(fragment.ssid, fragment.password, fragment.encryptType);
        } else {
            OkDialog.show((BaseActivity)fragment.requireActivity(), title, inError, null);
        }
    }
}
