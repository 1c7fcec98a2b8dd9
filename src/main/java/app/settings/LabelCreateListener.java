/*
 * Handles a text field dialog's result by asking the user model to add a camera label, but only
 * when the dialog was confirmed and the value is non-empty.
 */
package app.settings;

import app.dialog.TextFieldDialog;

import com.fenvotor.android.model.user.UserModel;

public final class LabelCreateListener implements TextFieldDialog.ResultCallback {
    public final UserModel user;

    public LabelCreateListener(UserModel userModel) {
        this.user = userModel;
    }

    @Override
    public final void onResult(boolean confirmed, String tag, String value) {
        if (confirmed) {
            if (value.length() > 0) {
                user.addCameraLabel(value);
            }
        }
    }
}
