package app.camera.settings;

import app.dialog.OkDialog;
import app.view.ids.StringRes;

/**
 * Callback tied to the delete camera confirmation dialog.<br>
 * If user confirms a delete operation, delete camera (delegate out to delete camera implementation).
 */
public class FactoryResetConfirmListener implements OkDialog.ResultCallback {
  public final CameraSettingsFragment owner;
  
  public FactoryResetConfirmListener(final CameraSettingsFragment owner) {
    this.owner = owner;
  }
  
  @Override
  public void onResult(boolean okay) {
    // Cancelling does nothing. Only the AXIS_O3C type is asked about a factory reset. Other types,
    // or a null controller, delete straight away with the flag false.
    if (okay) {
      // AXIS O3C cameras are first asked whether to factory reset the camera
      if (owner.controller != null && "AXIS_O3C".equals(owner.controller.getStepValue(owner.getResources().getString(StringRes.json_field_camera_type)))) {
        owner.showConfirmDialog(owner.getString(StringRes.label_alert_confirm_camera_factory_reset_title), owner.getString(StringRes.label_alert_confirm_camera_factory_reset_message), new ResetCameraListener(owner), owner.getString(StringRes.label_alert_no), owner.getString(StringRes.label_alert_yes));
      } else {
        CameraSettingsFragment.deleteCamera(owner, false);
      }
    }
  }
}
