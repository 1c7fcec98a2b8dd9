/*
 * Routes label-search dialog events to the camera activity: managing labels opens the camera group
 * list only when the activity has a group selector, while picking a label or the sticky entry
 * scrolls the activity to that label's page. The sticky entry scrolls to the activity's current
 * label.
 */
package app.camera.settings;

import app.dialog.LabelSearchDialog;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;

public final class ActivityCallbacks implements LabelSearchDialog.SearchCallback {
    public final CamerasActivity activity;

    public ActivityCallbacks(CamerasActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onManageLabels() {
        if(activity.getHasGroupSelector())
            activity.startCameraGroupList();
    }

    @Override
    public void onLabelSelected(String labelId) {
        CamerasActivity.scrollToPage(activity, labelId);
    }

    @Override
    public void onStickyClicked() {
        CamerasActivity.scrollToPage(activity, CamerasActivity.getCurrentLabel(activity));
    }
}
