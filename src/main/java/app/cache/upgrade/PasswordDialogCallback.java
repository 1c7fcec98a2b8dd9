/*
 * Handles the password change dialog's result for an UpgradeCenterItemSection. On a submit with ok
 * true, it checks that the new password equals its confirmation, then asks the section's operation
 * for a password hint. Only a null hint starts the set-password task with the confirmed password;
 * every other outcome shows an error dialog.
 */
package app.cache.upgrade;

import app.dialog.OkDialog;
import app.dialog.PasswordChangeDialog;
import app.ui.base.BaseActivity;
import app.upgrade.camera.UpgradeCenterItem;
import app.view.ids.StringRes;

public class PasswordDialogCallback implements PasswordChangeDialog.PasswordChangeCallback {
    public final UpgradeCenterItemSection parent;
    public final BaseActivity context;

    public PasswordDialogCallback(UpgradeCenterItemSection parent, BaseActivity context) {
        this.parent = parent;
        this.context = context;
    }

    @Override
    public void onSubmit(boolean ok, String oldPassword, String newPassword, String confirmPassword) {
        if (ok) {
            // newPassword must not be null here, or equals throws NullPointerException.
            if (!newPassword.equals(confirmPassword)) {
                String title = this.context.getResources().getString(StringRes.label_error_password_message);
                String desc = this.context.getResources().getString(StringRes.upgrade_item_password_change_error_mismatch);
                OkDialog.show(this.context, title, desc, null);
            } else {
                // Any non-null hint is shown as the error message instead of starting the task.
                String message = parent.operation.getPasswordHint(confirmPassword);
                if (message == null) {
                    this.parent.startOperation(UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Set_Password_Settings, confirmPassword);
                } else {
                    String title = this.context.getResources().getString(StringRes.label_error_password_message);
                    OkDialog.show(this.context, title, message, null);
                }
            }
        }
    }
}
