/*
 * Dialog button listener that opens the terms-of-use address, read from a string resource of the
 * activity, in whichever app handles ACTION_VIEW for that URI.
 */
package app.registration.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.view.ids.StringRes;

import com.fenvotor.android.controller.activity.welcome.UserRegistrationActivity;

public class TermsOfUseClickListener implements DialogInterface.OnClickListener {

    public final UserRegistrationActivity activity;

    //------------------
    //interface methods
    //------------------

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Uri.parse does not validate the string, and if no installed app can handle the intent,
        // startActivity throws ActivityNotFoundException.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.activity.getResources().getString(StringRes.user_registration_terms_of_use)));
        this.activity.startActivity(browserIntent);
    }

    //------------------
    //constructor
    //------------------

    public TermsOfUseClickListener(UserRegistrationActivity activity) {
        super();
        this.activity = activity;
    }
}
