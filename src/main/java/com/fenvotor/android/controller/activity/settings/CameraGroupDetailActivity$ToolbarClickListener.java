/*
 * Routes clicks on the camera group screen's toolbar buttons to the activity held in target, with
 * mode picking the action: 0 leaves the screen through exitWithAnimation, 1 asks for confirmation
 * before deleting the camera label.
 */
package com.fenvotor.android.controller.activity.settings;

import android.view.View;

import app.settings.LabelRemovalListener;
import app.view.ids.StringRes;

public final class CameraGroupDetailActivity$ToolbarClickListener implements View.OnClickListener {
    public final Object target;
    public final int mode;

    public CameraGroupDetailActivity$ToolbarClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                ((CameraGroupDetailActivity)target).exitWithAnimation();
                break;
            case 1:
                CameraGroupDetailActivity cgda = ((CameraGroupDetailActivity)target);
                // The confirm dialog gets a LabelRemovalListener built on the same activity; any
                // other mode value ignores the click.
                cgda.showConfirmDialog(
                        cgda.getString(StringRes.sAlertDeleteCameraLabel),
                        cgda.getString(StringRes.sAlertCameraLabelWillBeDeleted),
                        new LabelRemovalListener(cgda));
                break;
            default:
                break;
        }
    }
}
