package app.camera.settings;

import app.dialog.OkDialog;

/**
 * Listener tied to the O3C camera factory reset dialog.
 */
public class ResetCameraListener implements OkDialog.ResultCallback {

  public final CameraSettingsFragment owner;

  /**
   * Constructs a listener to handle reset camera during a O3C camera factory reset callback
   * @param owner Camera settings fragment that owns this listener
   */
  public ResetCameraListener(CameraSettingsFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onResult(boolean okay) {
    // Either answer deletes the camera. The answer is passed as the same flag that
    // FactoryResetConfirmListener passes as false for other camera types.
    CameraSettingsFragment.deleteCamera(owner, okay);
  }

}
