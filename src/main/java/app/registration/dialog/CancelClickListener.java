/*
 * Dialog button listener that cancels the dialog it is attached to; the clicked index is ignored,
 * and the activity given to the constructor is neither stored nor used.
 */
package app.registration.dialog;

import android.content.DialogInterface;

import com.fenvotor.android.controller.activity.welcome.UserRegistrationActivity;

public class CancelClickListener implements DialogInterface.OnClickListener {

    //------------------
    //interface methods
    //------------------

    @Override
    public void onClick(DialogInterface iface, int i)  {
        iface.cancel();
    }

    //------------------
    //constructor
    //------------------

    public CancelClickListener(UserRegistrationActivity activity) {
        super();
    }
}
