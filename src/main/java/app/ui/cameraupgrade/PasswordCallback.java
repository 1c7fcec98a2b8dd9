/*
 * Handles a password-change dialog submission for upgrade items. The two entries must match, and
 * the second must pass the item's getPasswordHint check. It then creates an
 * UpgradeItemSettingsTask with the set-password operation, for this item or for each listed item.
 * A mismatch or a hint shows an error dialog instead. Nothing happens once the weakly held
 * activity is gone or the dialog was cancelled.
 */
package app.ui.cameraupgrade;

import app.dialog.OkDialog;
import app.dialog.PasswordChangeDialog;
import app.upgrade.camera.UpgradeCenterItem;
import app.upgrade.camera.UpgradeItemSettingsTask;
import app.view.ids.StringRes;

import com.fenvotor.android.controller.activity.add_camera_scan.AddCameraScanActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class PasswordCallback implements PasswordChangeDialog.PasswordChangeCallback {
    public final AddCameraScanActivity activity;
    /**
     * Weak hold on the activity; once it has been cleared, onSubmit does nothing.
     */
    public final WeakReference activityRef;
    public final UpgradeCenterItem item;
    public final List items;

    @Override
    public void onSubmit(boolean ok, String applyString, String pwd1, String pwd2)  {
        final UpgradeCenterItem.TaskItem task_item = UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Set_Password_Settings;

        // This local shadows the field: the tasks receive the activity from the weak reference,
        // while the error dialogs use the strongly held field.
        AddCameraScanActivity activity = (AddCameraScanActivity) activityRef.get();
        if (activity != null && ok) {
            // Check password confirmation
            if (! pwd1.equals(pwd2)) {
                final String title = this.activity.getResources().getString(StringRes.label_error_password_message);
                final String message = this.activity.getResources().getString(StringRes.upgrade_item_password_change_error_mismatch);
                OkDialog.show(
                    this.activity,
                    title,
                    message,
                    null);
            } else {
                // validate the password
                final String hint = item.getPasswordHint(pwd2);
                if (hint == null) {
                    // Assign the password
                    if (applyString.equals("OK")) {
                        // No reference to the created task is kept here.
                        new UpgradeItemSettingsTask(item, task_item, pwd2, activity);
                    } else if (applyString.equals("ALL")) {
                        // Each element is cast to UpgradeCenterItem; any other element throws
                        // ClassCastException.
                        for (Object i : items) {
                            new UpgradeItemSettingsTask((UpgradeCenterItem) i, task_item, pwd2, activity);
                        }
                    }
                } else {
                    final String title = this.activity.getResources().getString(StringRes.label_error_password_message);
                    OkDialog.show(
                        this.activity,
                        title,
                        hint,
                        null);
                }
            }
        }
    }

    public PasswordCallback(final AddCameraScanActivity host, final WeakReference activityRef, final UpgradeCenterItem item, final List items) {
        this.activity = host;
        this.activityRef = activityRef;
        this.item = item;
        this.items = items;
    }
}
