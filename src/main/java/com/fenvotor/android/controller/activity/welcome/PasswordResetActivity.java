/*
 * Drives a password reset through up to three steps held in step: 1 asks for an email, 2 takes a
 * username and verification code, and 3 sets and confirms a new password. The single submit button
 * validates only the current step's fields, cancels any task still running and starts a
 * PasswordResetTask with that step's values. updateStep shows the current step's layout and hides
 * the others. A "token" extra in the launching intent skips straight to step 2 with the code
 * prefilled. While the new password is typed, a CCPasswordStrength view checks it and reports back
 * through the PasswordStrengthListener methods; its latest result can block the step 3 submit.
 */
package com.fenvotor.android.controller.activity.welcome;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.api.task.PasswordResetTask;
import app.dialog.PasswordStrengthListener;
import app.dialog.PasswordStrengthResult;
import app.view.ids.AnimRes;
import app.view.ids.LayoutRes;
import app.view.ids.MenuRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;
import app.ui.base.BaseActivity;
import app.util.AppUtils;

import com.fenvotor.android.view.CCPasswordStrength;


import java.util.ArrayList;

public class PasswordResetActivity
        extends BaseActivity
        implements PasswordResetTask.Callback, PasswordStrengthListener {

    public static final String TAG = PasswordResetActivity.class.getSimpleName();

    /**
     * updateStep and the submit handler act only on 1, 2 or 3; onCreate sets it to 1 or 2.
     */
    public int step = 0;

    // Views
    public TextView messageLabel = null;
    public View emailLayout = null;
    public EditText emailInput = null;
    public View confirmLayout = null;
    public EditText confirmUsernameInput = null;
    public EditText confirmCodeInput = null;
    public ViewGroup setPasswordLayout = null;
    public EditText newPasswordInput = null;
    public EditText confirmPasswordInput = null;
    /**
     * Mirrors whether the HUD is showing, so onResume can restore it.
     */
    public boolean inProgress = false;

    // Data
    public String email = null;
    public String resetUsername = null;
    public String verificationCode = null;
    /**
     * Sent in step 3 together with resetUsername and both passwords.
     */
    public String resetToken = null;
    /**
     * Also holds the last text seen by the password watcher, which uses it to tell a real change
     * from a repeated event. The step 3 submit overwrites it with the trimmed value.
     */
    public String newPassword = null;
    public String confirmPassword = null;
    public PasswordResetTask resetTask = null;

    // Password Strength
    public CCPasswordStrength passwordStrength = null;
    /**
     * Latest strength result for the current password. Null means no result yet, and then step 3
     * does not block on strength.
     */
    public PasswordStrengthResult passwordCheck = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.log(this, TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Links passed in
        Bundle extras = getIntent().getExtras();
        String token = null;
        if (extras != null) {
            // A present token means the link already supplied a code, so the email step is
            // skipped.
            token = extras.getString("token", null);
        }
        if (token != null) {
            step = 2;
        } else {
            step = 1;
        }

        // Layout the activity
        setContentView(LayoutRes.activity_password_reset);
        messageLabel = (TextView) findViewById(ViewIds.password_reset_message_label);
        emailLayout = findViewById(ViewIds.password_reset_email_layout);
        confirmLayout = findViewById(ViewIds.password_reset_confirm_layout);
        setPasswordLayout = (ViewGroup) findViewById(ViewIds.password_reset_set_layout);
        ViewGroup setPasswordFieldLayout = (ViewGroup) findViewById(ViewIds.password_reset_set_password_layout);
        emailInput = (EditText) findViewById(ViewIds.password_reset_email_input);
        // Length caps are 100 characters for the email and both password fields, and 150 for the
        // username.
        emailInput.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(100)});
        confirmUsernameInput = (EditText) findViewById(ViewIds.password_reset_confirm_username_input);
        confirmUsernameInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(150)});
        confirmCodeInput = (EditText) findViewById(ViewIds.password_reset_confirm_verification_code_input);
        // The token becomes the verification-code text, so step 2 can be submitted after entering
        // only the username.
        if ((token != null) && (step == 2)) {
            confirmCodeInput.setText(token, TextView.BufferType.EDITABLE);
        }
        newPasswordInput = (EditText) findViewById(ViewIds.password_reset_set_password_input);
        newPasswordInput.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(100)});
        newPasswordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newValue = PasswordResetActivity.this.newPassword;
                PasswordResetActivity.this.newPassword = newPasswordInput.getText().toString();
                // Strength is rechecked only when the text differs from the last value seen, and
                // the confirm field is then cleared so an earlier matching confirmation cannot
                // survive an edit. For example, changing "abc1" to "abc12" clears the confirm
                // field and rechecks.
                if ((newValue == null) || (!newValue.equals(PasswordResetActivity.this.newPassword))) {
                    PasswordResetActivity.this.updatePasswordStrength(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        passwordStrength = (CCPasswordStrength) findViewById(ViewIds.password_reset_set_password_strength);
        passwordStrength.setListener(this);
        confirmPasswordInput = (EditText) findViewById(ViewIds.password_reset_set_confirm_password_input);
        confirmPasswordInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(100)});
        // Starts with inProgress false and no HUD before the first resume.
        setLoading(false);

        // Set up the submit button
        Button button = (Button) findViewById(ViewIds.password_reset_submit_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View focusView = null;
                boolean cancel = false;
                if (step == 1) {
                    // Both email checks below always run. An empty email also fails the pattern,
                    // and because the emptiness check runs last, its "required" error replaces the
                    // "not valid" one.
                    emailInput.setError(null);

                    // Store values at the time of the reset attempt.
                    PasswordResetActivity.this.email = emailInput.getText().toString();

                    // Check for a valid email address.
                    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        emailInput.setError(getString(StringRes.error_email_not_valid));
                        focusView = emailInput;
                        cancel = true;
                    }
                    // Check for a required email
                    if (TextUtils.isEmpty(email)) {
                        emailInput.setError(getString(StringRes.error_field_required));
                        focusView = emailInput;
                        cancel = true;
                    }
                    if (cancel) {
                        // There was an error; don't submit and focus the first form field with an error.
                        focusView.requestFocus();
                    } else {
                        // Any earlier task is cancelled before a new one starts, so the activity
                        // keeps a reference only to the latest request.
                        setLoading(true);
                        if (resetTask != null) {
                            resetTask.cancel(true);
                            resetTask = null;
                        }
                        resetTask = new PasswordResetTask(PasswordResetActivity.this, PasswordResetActivity.this.email);
                        resetTask.execute((Void[]) null);
                    }

                } else if (step == 2) {
                    // Both values are trimmed before validation, so whitespace-only input counts
                    // as empty. The username check runs last, so when both are empty the username
                    // field takes focus.
                    confirmUsernameInput.setError(null);
                    confirmCodeInput.setError(null);

                    // Store values at the time of the reset attempt.
                    PasswordResetActivity.this.resetUsername = PasswordResetActivity.this.confirmUsernameInput.getText().toString().trim();
                    PasswordResetActivity.this.verificationCode = PasswordResetActivity.this.confirmCodeInput.getText().toString().trim();

                    // Check for a verification code
                    if (TextUtils.isEmpty(PasswordResetActivity.this.verificationCode)) {
                        confirmCodeInput.setError(getString(StringRes.error_field_required));
                        focusView = confirmCodeInput;
                        cancel = true;
                    }
                    // Check for a valid username
                    if (TextUtils.isEmpty(PasswordResetActivity.this.resetUsername)) {
                        confirmUsernameInput.setError(getString(StringRes.error_field_required));
                        focusView = confirmUsernameInput;
                        cancel = true;
                    }
                    if (cancel) {
                        // There was an error; don't submit and focus the first form field with an error.
                        focusView.requestFocus();
                    } else {
                        setLoading(true);
                        if (resetTask != null) {
                            resetTask.cancel(true);
                            resetTask = null;
                        }
                        resetTask = new PasswordResetTask(PasswordResetActivity.this,
                                PasswordResetActivity.this.resetUsername,
                                PasswordResetActivity.this.verificationCode);
                        resetTask.execute((Void[]) null);
                    }


                } else if (step == 3) {
                    newPasswordInput.setError(null);
                    confirmPasswordInput.setError(null);

                    // Passwords are trimmed before comparing, so "secret " and "secret" match. The
                    // checks then run in this order: mismatch, confirm required, new required,
                    // strength. Each later failure takes focus, so a weak password focuses the
                    // new-password field even when other errors were also set.
                    PasswordResetActivity.this.newPassword = PasswordResetActivity.this.newPasswordInput.getText().toString().trim();
                    PasswordResetActivity.this.confirmPassword = PasswordResetActivity.this.confirmPasswordInput.getText().toString().trim();
                    if (!PasswordResetActivity.this.newPassword.equals(PasswordResetActivity.this.confirmPassword)) {
                        newPasswordInput.setError(getString(StringRes.error_fields_must_match));
                        confirmPasswordInput.setError(getString(StringRes.error_fields_must_match));
                        focusView = newPasswordInput;
                        cancel = true;
                    }
                    // Check for a confirmed password
                    if (TextUtils.isEmpty(PasswordResetActivity.this.confirmPassword)) {
                        confirmPasswordInput.setError(getString(StringRes.error_field_required));
                        focusView = confirmPasswordInput;
                        cancel = true;
                    }
                    // Check for a new password
                    if (TextUtils.isEmpty(PasswordResetActivity.this.newPassword)) {
                        newPasswordInput.setError(getString(StringRes.error_field_required));
                        focusView = newPasswordInput;
                        cancel = true;
                    }
                    // Strength is enforced only once a result has arrived. A failing result's
                    // message replaces any error already set on the new-password field above.
                    if (passwordCheck != null) {
                        if (!passwordCheck.success) {
                            newPasswordInput.setError(passwordCheck.message);
                            focusView = newPasswordInput;
                            cancel = true;
                        }
                    }
                    if (cancel) {
                        // There was an error; don't submit and focus the first form field with an error.
                        focusView.requestFocus();
                    } else {
                        setLoading(true);
                        if (resetTask != null) {
                            resetTask.cancel(true);
                            resetTask = null;
                        }
                        // Step 3 sends resetUsername and resetToken as currently held in their
                        // fields, along with both passwords.
                        resetTask = new PasswordResetTask(PasswordResetActivity.this,
                                PasswordResetActivity.this.resetUsername,
                                PasswordResetActivity.this.resetToken,
                                PasswordResetActivity.this.newPassword,
                                PasswordResetActivity.this.confirmPassword);
                        resetTask.execute((Void[]) null);
                    }
                }
            }
        });

        // Set up our action bar
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // set the title
        setTitle(" " + getResources().getString(StringRes.password_reset_title));
        // update the step view
        updateStep();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        AppUtils.log(this, TAG, "onCreateOptionsMenu");
        // Unlike the login screen, the close item is always shown here. Both it and the up arrow
        // leave through onBackPressed.
        getMenuInflater().inflate(MenuRes.close_activity_menu, menu);
        AppUtils.INSTANCE.setMenuItemIcon(this, getResources(), menu, ViewIds.action_close, StringRes.CLOSE_VIEW_FA_ICON, StringRes.MENU_CLOSE_IMAGE_NAME);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppUtils.log(this, TAG, "onOptionsItemSelected");
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case ViewIds.action_close: {
                onBackPressed();
                break;
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the loading state when the activity returns to the foreground, showing the HUD
        // again if a request is still marked in progress.
        setLoading(inProgress);
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask does not run onPostExecute, so a task still running cannot finish
        // into a destroyed activity.
        if (resetTask != null) {
            resetTask.cancel(true);
            resetTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);
    }

    //
    // UI Methods
    //

    public final void setLoading(boolean show) {
        // inProgress is recorded before the HUD changes, so onResume can reapply whichever state
        // was last requested.
        inProgress = show;
        if (show) {
            showHud(getString(StringRes.label_add_camera_processing), null, true);
        } else {
            showMessage(null, null);
        }
    }

    public void updateStep() {
        switch (step) {
            case 1: {
                messageLabel.setText(StringRes.password_reset_message);
                break;
            }
            case 2: {
                messageLabel.setText(StringRes.password_reset_confirm_message);
                break;
            }
            case 3: {
                messageLabel.setText(StringRes.password_reset_set_message);
                break;
            }
        }
        // Exactly one of the three layouts is visible and enabled for steps 1 to 3. For any other
        // step all three are hidden and the message label keeps its previous text.
        emailLayout.setVisibility((step == 1) ? View.VISIBLE : View.GONE);
        emailLayout.setEnabled((step == 1));
        confirmLayout.setVisibility((step == 2) ? View.VISIBLE : View.GONE);
        confirmLayout.setEnabled((step == 2));
        setPasswordLayout.setVisibility((step == 3) ? View.VISIBLE : View.GONE);
        setPasswordLayout.setEnabled((step == 3));
        // layoutMeterViews runs later through AppUtils.postTask, with 100 as its delay argument,
        // rather than inline after the visibility changes above.
        AppUtils.INSTANCE.postTask(new AppUtils.Task() {
            @Override
            public void run() {
                PasswordResetActivity.this.passwordStrength.layoutMeterViews();
            }
        }, 100);
    }

    public final void updatePasswordStrength(boolean clearOnMismatch) {
        if (passwordStrength != null) {
            // The strength view is given the field's current text, with an empty array as its
            // second argument.
            String nextPassword = newPasswordInput.getText().toString();
            String [] empty = new ArrayList<String>().toArray(new String[0]);
            passwordStrength.checkPassword(nextPassword, empty);
        }
        // When true, the confirmation is wiped and must be retyped to match the new text.
        if (clearOnMismatch) {
            confirmPasswordInput.setText("");
        }
    }

    //
    // PasswordStrengthListener Methods
    //

    @Override
    public void onStrengthReady() {
        // A fresh meter holds no result, so any earlier verdict is dropped and step 3 is not
        // blocked until a new result arrives.
        passwordCheck = null;
    }

    @Override
    public void onStrengthResult(PasswordStrengthResult check, boolean onInitialFocus) {
        // A result produced on initial focus may belong to older text. If it does not match the
        // field, the check is rerun, the confirm field is cleared, and the stale result is
        // discarded without updating passwordCheck.
        if (onInitialFocus) {
            String nextPassword = newPasswordInput.getText().toString();
            if (!check.password.equals(nextPassword)) {
                updatePasswordStrength(true);
                return;
            }
        }
        passwordCheck = check;
    }
}
