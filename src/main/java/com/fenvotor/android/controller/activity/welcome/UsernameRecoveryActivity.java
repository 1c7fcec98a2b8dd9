/*
 * Checks the typed e-mail address before any request is made. Blank or malformed input only sets
 * an error on the field and moves focus to it. A valid address shows progress, disables the button
 * and starts a new UsernameRecoveryTask with this activity as its listener. recoveryTask holds at
 * most one task: it is cancelled when another submit replaces it or when the activity is
 * destroyed.
 */
package com.fenvotor.android.controller.activity.welcome;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.R;
import app.api.task.UsernameRecoveryTask;
import app.ui.base.BaseActivity;
import app.util.AppUtils;
import app.view.ids.AnimRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

/**
 * Asks for the account's e-mail address and has the service send the user name there.
 * UsernameRecoveryTask reports back to this activity: on success it opens the sign-in screen.
 */
public class UsernameRecoveryActivity extends BaseActivity implements UsernameRecoveryTask.UsernameRecoveryListener {

    public EditText emailInput = null;
    public View submitButton = null;
    /**
     * The current request, or null. It is replaced on each valid submit and cleared in onDestroy.
     */
    public UsernameRecoveryTask recoveryTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.log(this, "UsernameRecoveryActivity", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_username_recovery);
        ((TextView) findViewById(ViewIds.username_recovery_message_label)).setText(R.string.username_recovery_message);
        emailInput = (EditText) findViewById(ViewIds.username_recovery_input);
        submitButton = findViewById(ViewIds.username_recovery_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the earlier error first, so a corrected address doesn't keep showing the
                // old message.
                emailInput.setError(null);
                String email = emailInput.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    emailInput.setError(getString(StringRes.error_field_required));
                    emailInput.requestFocus();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailInput.setError(getString(StringRes.error_email_not_valid));
                    emailInput.requestFocus();
                } else {
                    // Progress goes on before the task starts, which disables the button and
                    // blocks a second submit while this one runs.
                    showProgress(true);
                    // An earlier task is cancelled, with interruption, before its reference is
                    // overwritten.
                    if (recoveryTask != null) {
                        recoveryTask.cancel(true);
                    }
                    recoveryTask = new UsernameRecoveryTask(UsernameRecoveryActivity.this, email);
                    // The address is passed in the constructor, so execute gets no parameters.
                    recoveryTask.execute((Void[]) null);
                }
            }
        });

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(" " + getResources().getString(StringRes.username_recovery_title));
    }

    /**
     * Shows the progress HUD and disables the button while the request runs, or the reverse.
     */
    public void showProgress(boolean show) {
        if (show) {
            showHud(getString(R.string.username_recovery_progress), null, true);
        } else {
            showMessage(null, null);
        }
        // The button's enabled state is always the opposite of show.
        submitButton.setEnabled(!show);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // The task is cancelled and dropped here so it doesn't outlive the activity that is its
        // listener.
        if (recoveryTask != null) {
            recoveryTask.cancel(true);
            recoveryTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the fade and push-down apply to this screen's closing
        // transition.
        overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);
    }
}
