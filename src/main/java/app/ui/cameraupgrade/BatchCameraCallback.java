/*
 * Confirmation callback: when OK is chosen, it starts an upgrade through the shared
 * UpgradeCenterManager for every item it was built with; cancelling does nothing.
 */
package app.ui.cameraupgrade;

import app.dialog.OkDialog;
import app.upgrade.camera.UpgradeCenterItem;
import app.upgrade.center.UpgradeCenterManager;

import com.fenvotor.android.controller.activity.add_camera_scan.AddCameraScanActivity;

public class BatchCameraCallback implements OkDialog.ResultCallback {
    public final UpgradeCenterManager.UpgradeItemList items;

    @Override
    public void onResult(boolean ok) {
        if (ok) {
            for (UpgradeCenterItem i : items) {
                UpgradeCenterManager.getInstance().startUpgrade(i);
            }
        }
    }

    public BatchCameraCallback(AddCameraScanActivity activity, UpgradeCenterManager.UpgradeItemList items) {
        this.items = items;
    }
}
