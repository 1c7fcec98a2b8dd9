/*
 * Two buttons start LoginActivity or UserRegistrationActivity with a slide-up entry, and this
 * screen stays on the back stack. The forced-logout notice is decided in onCreate but shown in
 * onResume, once the window is active.
 */
package com.fenvotor.android.controller.activity.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.R;
import app.dialog.OkDialog;
import app.ui.base.BaseActivity;
import app.util.AppUtils;
import app.view.ids.AnimRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

/**
 * Landing screen for a signed-out user in builds that support sign-up: it leads to the sign-in
 * screen and to the registration form. After a forced logout (extra key_show_message) it tells
 * the user once that the session ended.
 */
public class WelcomeActivity extends BaseActivity {

    public boolean showForcedLogoutMessage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.log(this, "WelcomeActivity", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        setTitle(" " + getResources().getString(R.string.welcome_title));

        findViewById(ViewIds.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                // The animation override must follow startActivity to apply to that transition.
                overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
            }
        });
        findViewById(ViewIds.sign_up_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WelcomeActivity.this, UserRegistrationActivity.class));
                overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
            }
        });

        // Only a fresh launch can set the flag. When the activity is recreated with saved state,
        // for example after rotation, the flag stays false and the dialog is not shown again.
        showForcedLogoutMessage = savedInstanceState == null && getIntent().getBooleanExtra(getResources().getString(StringRes.key_show_message), false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (showForcedLogoutMessage) {
            // The flag is cleared before the dialog is shown, so a later resume doesn't repeat it.
            showForcedLogoutMessage = false;
            OkDialog.show(this, getString(StringRes.forced_logout_title), getString(StringRes.forced_logout_message), null);
        }
    }
}
