/*
 * Forwards label search dialog events to the upgrade center activity. Managing labels opens the
 * group list only when the activity allows label edits, and picking a label makes it active. The
 * sticky entry activates the label found by the all-cameras filter string.
 */
package app.upgrade.center2;

import app.dialog.LabelSearchDialog;
import app.view.ids.StringRes;

import com.fenvotor.android.controller.activity.upgrade_center.UpgradeCenterActivity;

public class UpgradeCenterCallbacks implements LabelSearchDialog.SearchCallback {
    public final UpgradeCenterActivity activity;

    public UpgradeCenterCallbacks(UpgradeCenterActivity activity) {
        this.activity = activity;
    }

    @Override public void onManageLabels() {
        if (activity.canEditLabels()) { activity.showCameraGroupList(); }
    }

    @Override public void onLabelSelected(String label) {
        activity.setActiveLabel(label);
    }

    @Override public void onStickyClicked() {
        activity.setActiveLabel(activity.findLabel(activity.getString(StringRes.filter_all_cameras)).getLabel());
    }
}
