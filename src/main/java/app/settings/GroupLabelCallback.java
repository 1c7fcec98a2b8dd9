/*
 * Holds a camera group item until an activity reports ready, then stores it as that activity's
 * cameraLabel.
 */
package app.settings;

import app.ui.cameragroup.CameraGroupItem;
import app.ui.base.BaseActivity;

import com.fenvotor.android.FenvotorApplication;
import com.fenvotor.android.controller.activity.settings.CameraGroupDetailActivity;

public final class GroupLabelCallback implements FenvotorApplication.Listener {
    public final CameraGroupItem label;

    public GroupLabelCallback(CameraGroupItem cameraGroupItem) {
        this.label = cameraGroupItem;
    }

    @Override
    public final void onReady(BaseActivity bActivity) {
        // Any activity that is not a CameraGroupDetailActivity becomes null here, so the label is
        // not set for it.
        CameraGroupDetailActivity activity = (CameraGroupDetailActivity) (!(bActivity instanceof CameraGroupDetailActivity)
                ? null : bActivity);
        if (activity != null) {
            activity.cameraLabel = label;
        }
    }
}
