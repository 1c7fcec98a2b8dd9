/*
 * On a confirmed dialog, removes the detail activity's current camera label through the session's
 * user model.
 */
package app.settings;

import app.ui.cameragroup.CameraGroupItem;
import app.dialog.OkDialog;
import app.camera.config.CameraSessionController;

import com.fenvotor.android.controller.activity.settings.CameraGroupDetailActivity;
import com.fenvotor.android.model.user.UserModel;

public final class LabelRemovalListener implements OkDialog.ResultCallback {
    public final CameraGroupDetailActivity activity;

    public LabelRemovalListener(CameraGroupDetailActivity cameraGroupDetailActivity) {
        this.activity = cameraGroupDetailActivity;
    }

    @Override
    public final void onResult(boolean confirmed) {
        CameraSessionController cameraSessionController;
        UserModel userModel;
        // The assignments inside the condition fetch the session singleton and its user model.
        // Nothing happens if the dialog was declined or either of them is null.
        if (confirmed && (cameraSessionController = CameraSessionController.instance) != null && (userModel = cameraSessionController.user) != null) {
            CameraGroupItem label = activity.cameraLabel;
            // If the activity has no cameraLabel, null is passed to removeCameraLabel.
            userModel.removeCameraLabel(label != null ? label.label : null);
        }
    }

}
