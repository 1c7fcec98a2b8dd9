/*
 * Dialog button listener that, on click, shows the activity's registering progress text and runs a
 * registration task with the activity's form fields. The task reports back to a new callback bound
 * to that activity.
 */
package app.registration.dialog;

import android.content.DialogInterface;

import app.api.task.UserRegistrationTask;
import app.view.ids.StringRes;

import com.fenvotor.android.controller.activity.welcome.UserRegistrationActivity;

public class RegistrationConfirmListener implements DialogInterface.OnClickListener {

    public final UserRegistrationActivity activity;

    //------------------
    //interface methods
    //------------------

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        UserRegistrationActivity.showProgress(this.activity, true, this.activity.getString(StringRes.user_registration_progress_registering));

        // RegistrationCallback is an inner class of the activity, so it is created through
        // this.activity.new and holds a reference to that activity instance.
        UserRegistrationTask task = new UserRegistrationTask(this.activity.registrationModel, this.activity.new RegistrationCallback());
        task.execute(new UserRegistrationTask.RegistrationParams(this.activity.name, this.activity.username, this.activity.password, this.activity.passwordConfirm, this.activity.email, this.activity.emailConfirm));
    }

    //------------------
    //constructor
    //------------------

    public RegistrationConfirmListener(UserRegistrationActivity activity) {
        super();
        this.activity = activity;
    }

}
