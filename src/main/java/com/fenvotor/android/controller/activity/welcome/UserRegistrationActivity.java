/*
 * Runs the sign-up form: every change to the password text runs a strength check, and the latest
 * verdict is kept in passwordCheck. Pressing sign up reads and trims the fields, marks the errors
 * and focuses the first field at fault; a form without errors opens the terms dialog, whose
 * buttons get this activity. The registration and sign-in results come back through the nested
 * handlers. LoginHandler hides the progress, then opens the cameras screen in a fresh task or
 * shows the failure reason.
 */
package com.fenvotor.android.controller.activity.welcome;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import app.R;
import app.api.task.LoginTask;
import app.api.task.UserRegistrationTask;
import app.camera.config.CameraSessionController;
import app.dialog.OkDialog;
import app.dialog.PasswordStrengthListener;
import app.dialog.PasswordStrengthResult;
import app.net.request.ResultCode;
import app.registration.dialog.CancelClickListener;
import app.registration.dialog.RegistrationConfirmListener;
import app.registration.dialog.TermsOfUseClickListener;
import app.ui.base.BaseActivity;
import app.util.AppUtils;
import app.view.ids.AnimRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.view.CCPasswordStrength;

/**
 * Sign-up form: name, user name, password twice (with the strength meter) and e-mail twice. After
 * the user agrees to the terms in the confirm dialog, UserRegistrationTask registers the account
 * and, on success, signs in with LoginTask and opens the cameras screen.
 */
public class UserRegistrationActivity extends BaseActivity implements PasswordStrengthListener {

    // Views
    public View registrationForm = null;
    public EditText nameView = null;
    public EditText usernameView = null;
    public EditText passwordView = null;
    public EditText passwordConfirmView = null;
    public EditText emailView = null;
    public EditText emailConfirmView = null;
    public CCPasswordStrength passwordStrength = null;
    /**
     * Latest strength verdict; null before any check and while a newer check is pending, and a
     * null value does not block sign-up.
     */
    public PasswordStrengthResult passwordCheck = null;

    // Values read when the sign-up button is pressed
    public String name;
    public String username;
    public String password;
    public String passwordConfirm;
    public String email;
    public String emailConfirm;
    /** The MFA code sent with the sign-in after registration: a new account has none. */
    public String rememberLogin = null;
    /** The context UserRegistrationTask runs with. */
    public Context registrationModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.log(this, "UserRegistrationActivity", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_registration);
        // The application context outlives this activity, so the task can keep it after the screen
        // closes.
        registrationModel = getApplicationContext();

        registrationForm = findViewById(ViewIds.user_registration_form);
        nameView = (EditText) findViewById(ViewIds.user_registration_name);
        usernameView = (EditText) findViewById(ViewIds.user_registration_username);
        passwordView = (EditText) findViewById(ViewIds.user_registration_password);
        passwordConfirmView = (EditText) findViewById(ViewIds.user_registration_password2);
        emailView = (EditText) findViewById(ViewIds.user_registration_email);
        emailConfirmView = (EditText) findViewById(ViewIds.user_registration_email2);
        passwordStrength = (CCPasswordStrength) findViewById(ViewIds.user_registration_password_strength);
        // The listener must be set before any text changes, or the first verdicts would not reach
        // passwordCheck.
        passwordStrength.setListener(this);
        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only password edits start a check, so the name, user name and e-mail passed
                // along are their values at the last password edit.
                passwordStrength.checkPassword(s.toString(), new String[] {
                        nameView.getText().toString(), usernameView.getText().toString(), emailView.getText().toString()});
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        findViewById(ViewIds.sign_up_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegistration();
            }
        });

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The title gets a leading space before the localized text.
        setTitle(" " + getResources().getString(R.string.user_registration_title));
    }

    /**
     * Checks the form; when it is complete, asks the user to agree to the terms of use.
     */
    public void attemptRegistration() {
        // The order must match values below, because errors for empty values are set through the
        // same index.
        EditText[] inputs = {nameView, usernameView, passwordView, passwordConfirmView, emailView, emailConfirmView};
        for (EditText input : inputs) {
            // Errors from an earlier attempt are cleared, so only the current problems show.
            input.setError(null);
        }
        name = nameView.getText().toString().trim();
        username = usernameView.getText().toString().trim();
        // Passwords are not trimmed, unlike the other fields, so leading or trailing spaces count
        // and must match.
        password = passwordView.getText().toString();
        passwordConfirm = passwordConfirmView.getText().toString();
        email = emailView.getText().toString().trim();
        emailConfirm = emailConfirmView.getText().toString().trim();

        // Checked from the last field up, so the focus ends on the first field with an error.
        View focusView = null;
        if (!email.equalsIgnoreCase(emailConfirm)) {
            emailConfirmView.setError(getString(StringRes.error_fields_must_match));
            focusView = emailConfirmView;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailView.setError(getString(StringRes.error_email_not_valid));
            focusView = emailView;
        }
        if (!password.equals(passwordConfirm)) {
            passwordConfirmView.setError(getString(StringRes.error_fields_must_match));
            focusView = passwordConfirmView;
        }
        // A check still pending (null) lets the form through.
        if (passwordCheck != null && !passwordCheck.success) {
            passwordView.setError(passwordCheck.message);
            focusView = passwordView;
        }
        String[] values = {name, username, password, passwordConfirm, email, emailConfirm};
        // Going from the last index down makes the focus end on the first empty field. For
        // example, with name and e-mail empty, the focus goes to name. The required error also
        // replaces any earlier error on the same field.
        for (int i = values.length - 1; i >= 0; i--) {
            if (TextUtils.isEmpty(values[i])) {
                inputs[i].setError(getString(StringRes.error_field_required));
                focusView = inputs[i];
            }
        }
        // A field with an error stops the attempt before the terms dialog.
        if (focusView != null) {
            focusView.requestFocus();
            return;
        }
        // Registration starts only from the agree button's listener, so nothing is sent until the
        // user accepts the terms.
        new AlertDialog.Builder(this)
                .setTitle(R.string.user_registration_confirm_title)
                .setMessage(R.string.user_registration_confirm_message)
                .setPositiveButton(R.string.user_registration_agree, new RegistrationConfirmListener(this))
                .setNeutralButton(R.string.user_registration_terms, new TermsOfUseClickListener(this))
                .setNegativeButton(StringRes.label_alert_cancel, new CancelClickListener(this))
                .show();
    }

    /**
     * Shows the progress HUD with the message and hides the form, or the reverse.
     */
    public static void showProgress(UserRegistrationActivity activity, boolean show, String message) {
        if (show) {
            activity.showHud(message, null, true);
        } else {
            activity.showMessage(null, null);
        }
        // The form is hidden while progress shows, so it can't be submitted twice.
        activity.registrationForm.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void showProgressDialog(String title, String description, boolean fade) {
        showHud(title, description, fade);
        // Unlike showProgress, this never shows the form again; the caller must do that.
        registrationForm.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The animation is set after super.onBackPressed, so it applies to the transition of this
        // closing activity.
        super.onBackPressed();
        overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);
    }

    //
    // PasswordStrengthListener Methods
    //

    @Override
    public void onStrengthReady() {
        // A check for newer text is under way: the last verdict no longer applies.
        passwordCheck = null;
    }

    @Override
    public void onStrengthResult(PasswordStrengthResult check, boolean isUpdate) {
        passwordCheck = check;
    }

    /**
     * Receives the registration result; the task reads the activity from it.
     */
    public static class RegistrationHandler implements UserRegistrationTask.RegistrationListener {
        public final UserRegistrationActivity activity;

        public RegistrationHandler(UserRegistrationActivity activity) {
            this.activity = activity;
        }
    }

    public class RegistrationCallback extends RegistrationHandler {
        public RegistrationCallback() {
            // Binds the handler to the enclosing activity, so the task can be given a callback
            // without passing the activity itself.
            super(UserRegistrationActivity.this);
        }
    }

    /**
     * Handles the sign-in that follows a registration: the cameras screen on success, else the
     * reason, with the focus on the given view (the name field when null).
     */
    public class LoginHandler implements LoginTask.LoginCallback {
        public final View focusOnFailure;

        public LoginHandler(View focusOnFailure) {
            this.focusOnFailure = focusOnFailure;
        }

        @Override
        public void onLoginResult(LoginTask.LoginResult result) {
            // Progress is hidden and the form shown before either outcome is handled.
            showProgress(UserRegistrationActivity.this, false, null);
            if (result != null && result.status == ResultCode.SUCCESS) {
                Intent intent = new Intent(UserRegistrationActivity.this, CamerasActivity.class);
                // CLEAR_TASK with NEW_TASK leaves the cameras screen alone in a new task, so back
                // cannot return to the sign-up form.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                CameraSessionController.instance.refreshStale();
            } else {
                (focusOnFailure != null ? focusOnFailure : nameView).requestFocus();
                // A null result gives a dialog with no message; otherwise the status is shown by
                // its localized name.
                OkDialog.show(UserRegistrationActivity.this, getString(StringRes.action_sign_in),
                        result == null ? null : result.status.getLocalizedName(UserRegistrationActivity.this), null);
            }
        }
    }
}
