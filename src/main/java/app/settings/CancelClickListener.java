package app.settings;

import android.content.DialogInterface;

// Call back listener class
public class CancelClickListener implements DialogInterface.OnClickListener {

    // Constructor
    public CancelClickListener(EditNotificationEmailsFragment fragment) {
    }

    // Handle the click on the dialog's cancel button.
    public void onClick(DialogInterface dialog, int whichButton) {
        // Do Nothing
    }
}
