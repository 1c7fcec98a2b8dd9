package app.settings;

import app.R;
import app.dialog.OkDialog;

// Call back listener class
public class EmailDeleteConfirmListener implements OkDialog.ResultCallback {

    // Set the fragment object as final - its value should be constant.
    public final EditNotificationEmailsFragment fragment;

    // Constructor
    public EmailDeleteConfirmListener(EditNotificationEmailsFragment fragment) {
        this.fragment = fragment;
    }

    // Implement the OkDialog.ResultCallback interface, to handle events on the dialog box.
    public void onResult(boolean ok) {
        if (ok) {
            String s = fragment.adapter.getSelectedItem();
            if (s != null) {
                fragment.showWarningMessage(fragment.getString(R.string.label_add_camera_processing), null, true);

                // The user model is asked to remove the address first, then the entry is dropped
                // from the adapter by index. The selection is reset to -1 even when no index was
                // set.
                fragment.userModel.removeNotificationEmail(fragment.adapter.getSelectedItem());

                if (fragment.adapter.selectedIndex >= 0) {
                    fragment.adapter.remove(fragment.adapter.getItem(fragment.adapter.selectedIndex));
                }
                fragment.adapter.selectedIndex = -1;
            }
        }
    }
}
