/*
 * Handles the positive button of the dialog that asks for a notification e-mail address. It reads
 * the text field, then either asks the fragment's user model to add the address or shows an error
 * toast.
 */
package app.settings;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import app.R;

// Call back listener class
public class AddEmailClickListener implements DialogInterface.OnClickListener {

    public final EditNotificationEmailsFragment fragment;
    public final EditText emailInput;

    // Constructor
    public AddEmailClickListener(EditNotificationEmailsFragment fragment, EditText emailInput) {
        this.fragment = fragment;
        this.emailInput = emailInput;
    }

    // Add the entered address if it is a valid e-mail address.
    public void onClick(DialogInterface dialog, int whichButton) {
        String inputTxt = emailInput.getText().toString();
        // Empty text is rejected first; otherwise the whole text must match the platform's e-mail
        // pattern, so an address with extra text around it fails.
        if (!TextUtils.isEmpty(inputTxt) && Patterns.EMAIL_ADDRESS.matcher(inputTxt).matches()) {
            // The warning goes up before the request is sent, and it stays until the fragment's
            // update or error callback clears it.
            fragment.showWarningMessage(fragment.getString(R.string.label_add_camera_processing), null, true);

            fragment.userModel.addNotificationEmail(inputTxt);

        } else {
            Toast.makeText(fragment.requireActivity(), fragment.getResources().getString(R.string.error_email_not_valid), Toast.LENGTH_LONG).show();
        }
    }
}
