/*
 * Runs the sign-in screen. It collects a username and password, plus a one-time MFA code once the
 * server asks for one, and checks that the required fields are filled. It then hands the values to
 * a LoginTask, whose result comes back through the inner LoginResultListener. Reseller builds pass
 * through checkMediaWritePermissions between validation and startLogin, and after a successful
 * login they apply the reseller theme and load the logo before opening the camera list; other
 * builds open it at once. The fields username, password and mfaCode hold the last submitted values
 * and are read by startLogin, so the click handler must set them before it runs.
 */
package com.fenvotor.android.controller.activity.welcome;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.net.request.ResultCode;
import app.api.task.LoginTask;
import app.camera.config.CameraSessionController;
import app.dialog.OkDialog;
import app.view.ids.AnimRes;
import app.view.ids.BoolRes;
import app.view.ids.LayoutRes;
import app.view.ids.MenuRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;
import app.ui.base.BaseActivity;
import app.util.AppUtils;

import com.fenvotor.android.FenvotorApplication;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.model.reseller.GetLogoFromUrlDataTask;
import com.fenvotor.android.model.reseller.ResellerInfoModel;


/**
 * A login screen that offers login via username and password.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Input Views
     */
    public EditText usernameInput = null;
    public EditText passwordInput = null;
    /**
     * Kept hidden until a login result reports REQUIRES_MFA; its visibility decides whether a code
     * is sent at all.
     */
    public EditText mfaInput = null;

    /**
     * Data
     */
    public String username;
    public String password;
    public String mfaCode;
    /**
     * True only for a fresh launch whose intent carried the forced-logout extra; onResume shows
     * the dialog once and then clears it.
     */
    public boolean showForcedLogoutMessage = false;

    /**
     * Receives the reseller theme and logo after a successful reseller login, and notifies the
     * registered LoginResultListener when they are ready.
     */
    public ResellerInfoModel resellerInfo;

    /**
     * Views presented during login
     */

    public View loginForm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.log(this, "LoginActivity", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_login);

        usernameInput = (EditText) findViewById(ViewIds.login_username);
        passwordInput = (EditText) findViewById(ViewIds.login_password);

        mfaInput = (EditText) findViewById(ViewIds.login_MFA);
        mfaInput.setVisibility(View.GONE);

        loginForm = (View) findViewById(ViewIds.login_form);
        // The listener removes itself on its first call, so the logo is sized once from the form's
        // measured height; for example, an 800-pixel form gives a 400-pixel logo area. The cast
        // requires the logo layout to sit inside a LinearLayout.
        loginForm.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                loginForm.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = loginForm.getHeight();
                RelativeLayout logoLayout = (RelativeLayout) findViewById(ViewIds.logo_image_layout);
                LinearLayout.LayoutParams viewParams = (LinearLayout.LayoutParams) logoLayout.getLayoutParams();
                viewParams.height = height / 2;
                logoLayout.setLayoutParams(viewParams);
            }
        });

        View signInButton = findViewById(ViewIds.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // reset errors
                usernameInput.setError(null);
                passwordInput.setError(null);
                mfaInput.setError(null);
                username = usernameInput.getText().toString();
                password = passwordInput.getText().toString();

                // A hidden MFA field sends a null code rather than an empty string.
                if (mfaInput.getVisibility() != View.VISIBLE) {
                    mfaCode = null;
                } else {
                    mfaCode = mfaInput.getText().toString();
                }
                // Both checks below always run, so each empty field gets its own error. The
                // username check comes last, so when both are empty the username field takes
                // focus, not the password field.
                boolean cancel = false;
                View focusView = null;
                // Check for a valid password
                if (TextUtils.isEmpty(password)) {
                    passwordInput.setError(getString(StringRes.error_field_required));
                    focusView = passwordInput;
                    cancel = true;
                }
                // Check for a valid username
                if (TextUtils.isEmpty(username)) {
                    usernameInput.setError(getString(StringRes.error_field_required));
                    focusView = usernameInput;
                    cancel = true;
                }
                if (cancel) {
                    // There was an error; don't attempt login and focus the first form field with an error.
                    focusView.requestFocus();
                } else {
                    // Reseller builds need storage access before logging in, so they go through
                    // the permission check, which calls startLogin itself when access is already
                    // granted.
                    if (getResources().getBoolean(BoolRes.RESELLER_APP)) {
                        checkMediaWritePermissions();
                    } else {
                        startLogin();
                    }
                }
            }
        });
        // If a forgot username button is available
        Button forgotUsernameButton = (Button) findViewById(ViewIds.forgot_username_button);
        // findViewById returns null when the layout has no such button, so each recovery listener
        // is attached only when its view exists.
        if (forgotUsernameButton != null) {
            forgotUsernameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(LoginActivity.this,
                            UsernameRecoveryActivity.class);
                    startActivity(intent);
                    // Slides the recovery screen up over this one; the push-down exit in
                    // onBackPressed is the reverse of this pair.
                    LoginActivity.this.overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
                }
            });
        }
        // If a forgot password button is available
        Button forgotPasswordButton = (Button) findViewById(ViewIds.forgot_password_button);
        if (forgotPasswordButton != null) {
            forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(LoginActivity.this,
                            PasswordResetActivity.class);
                    startActivity(intent);
                    LoginActivity.this.overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
                }
            });
        }

        // set the title
        setTitle(" " + getResources().getString(StringRes.action_sign_in));

        // If signup is possible, present the action bar menu
        if (getResources().getBoolean(BoolRes.SIGNUP_SUPPORTED)) {
            // Up navigation is offered only when signup is supported, matching the close menu item
            // that onCreateOptionsMenu adds under the same flag.
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        resellerInfo = new ResellerInfoModel();
        // Set by whoever started this screen after a forced logout; it defaults to false when the
        // extra is missing, and a recreated screen does not read it again.
        showForcedLogoutMessage = savedInstanceState == null && getIntent().getBooleanExtra(getResources().getString(StringRes.key_show_message), false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        AppUtils.log(this, "LoginActivity", "onCreateOptionsMenu");
        // Inflate the signup activity menu if available
        if (getResources().getBoolean(BoolRes.SIGNUP_SUPPORTED)) {
            getMenuInflater().inflate(MenuRes.close_activity_menu, menu);
            AppUtils.INSTANCE.setMenuItemIcon(this, getResources(), menu, ViewIds.action_close, StringRes.CLOSE_VIEW_FA_ICON, StringRes.MENU_CLOSE_IMAGE_NAME);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppUtils.log(this, "LoginActivity", "onOptionsItemSelected");
        super.onOptionsItemSelected(item);
        // Both the up arrow and the close item leave through onBackPressed, so they share its exit
        // animation. The method returns true for every item, including ones it does not handle.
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
        // The flag is cleared once the dialog is shown, so later resumes do not show it again.
        if (showForcedLogoutMessage) {
            OkDialog.show(this, getString(StringRes.forced_logout_title), getString(StringRes.forced_logout_message), null);
            showForcedLogoutMessage = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);
    }

    /*
    Helper methods
     */

    @TargetApi(Build.VERSION_CODES.M)
    private void checkMediaWritePermissions() {
        AppUtils.log(this, "LoginActivity", "checkMediaWritePermissions");
        // Below API 23, storage permissions are granted at install time, so older devices go
        // straight to login.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only write access is checked, but read and write are requested together. Request
            // code 1 is matched in onRequestPermissionsResult, which continues the login.
            if (getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            } else {
                startLogin();
            }
        } else {
            startLogin();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is inspected, and it belongs to WRITE_EXTERNAL_STORAGE
        // because that permission is listed first in the request. On denial a toast is shown and
        // nothing else happens. The form stays visible because startLogin, which hides it, has not
        // run yet.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLogin();
                } else {
                    Context context = getApplicationContext();
                    String message = "Permission denied";
                    int duration = Toast.LENGTH_SHORT;
                    Toast toast = Toast.makeText(context, message, duration);
                    toast.show();
                }
                return;
            }
        }
    }

    public void startLogin() {
        AppUtils.log(this, "LoginActivity", "startLoginTask");
        // Progress is shown before the task starts and hides the form, so it cannot be submitted
        // again until onLoginResult turns progress off.
        toggleProgress(true);
        LoginTask loginTask = new LoginTask(this, new LoginResultListener());
        String pushToken = ((FenvotorApplication) getApplication()).getRegistrationId(getApplicationContext());
        // Only the username is trimmed; the password is sent exactly as typed. mfaCode is null
        // unless the MFA field was visible at submit.
        loginTask.execute(new LoginTask.LoginRequest(username.trim(), password, mfaCode, pushToken));
    }

    /**
     * Login progress methods and helpers
     */

    public static void setLoginProgress(LoginActivity loginActivity, boolean showProgress) {
        loginActivity.toggleProgress(showProgress);
    }

    public static void handleLoginSuccess(LoginActivity loginActivity, LoginTask.LoginResult result,
                                          LoginResultListener resultListener) {
        final boolean resellerApp = loginActivity.getResources().getBoolean(BoolRes.RESELLER_APP);
        // Reseller builds do not navigate here. The theme is stored, and the logo is fetched on
        // the thread-pool executor so it does not wait behind other AsyncTasks on the default
        // serial executor. Navigation happens later in onResellerUpdate, once resellerInfo
        // notifies the registered listener.
        if (resellerApp) {
            final String logoUrl = result.logoUrl;
            final String appTheme = result.appTheme;
            loginActivity.resellerInfo.setAppTheme(loginActivity.getApplicationContext(), appTheme);
            (new GetLogoFromUrlDataTask(loginActivity.getApplicationContext(),
                    logoUrl,
                    loginActivity.resellerInfo)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            if (loginActivity.resellerInfo != null) {
                loginActivity.resellerInfo.addListener(resultListener);
            }
        } else {
            Intent intent = new Intent(loginActivity, CamerasActivity.class);
            // CLEAR_TASK together with NEW_TASK replaces the whole task with the camera list, so
            // Back from there does not return to the login screen.
            // CameraSessionController.refreshStale is called after the launch.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            loginActivity.startActivity(intent);
            CameraSessionController.instance.refreshStale();
        }
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    public final void toggleProgress(final boolean show) {
        // Despite the doc comment, this works both ways: false calls showMessage with nulls in
        // place of the HUD and makes the form visible again.
        if (show) {
            showHud(getString(StringRes.login_progress_signing_in), null, true);
        } else {
            showMessage(null, null);
        }
        loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * LoginResultListener is responsible for handling login auth result and reseller listening/update
     */
    public class LoginResultListener implements LoginTask.LoginCallback, ResellerInfoModel.ResellerInfoListener {

        /**
         * Fired by resellerInfo once the reseller data is ready. It opens the camera list the same
         * way as the non-reseller path, then unregisters itself so a later update does not launch
         * the screen again.
         */
        @Override
        public void onResellerUpdate() {
            Intent intent = new Intent(LoginActivity.this, CamerasActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            LoginActivity.this.startActivity(intent);
            CameraSessionController.instance.refreshStale();
            if (LoginActivity.this.resellerInfo != null) {
                LoginActivity.this.resellerInfo.removeListener(this);
            }
        }

        @Override
        public void onLoginResult(LoginTask.LoginResult result) {
            // Progress is turned off first, which restores the form for every failure branch
            // below. On success the form is visible again while navigation or the reseller update
            // is pending.
            setLoginProgress(LoginActivity.this, false);
            if (result.status == ResultCode.SUCCESS) {
                handleLoginSuccess(LoginActivity.this, result, this);
            } else {
                // Bad credentials are flagged on the username field. REQUIRES_MFA reveals the
                // hidden code field, so the next submit sends a code. Any other status is shown as
                // a toast with its localized name.
                if (result.status == ResultCode.LOGIN_INVALID) {
                    usernameInput.setError(LoginActivity.this.getString(StringRes.LOGIN_INVALID));
                    usernameInput.requestFocus();
                } else if (result.status == ResultCode.REQUIRES_MFA) {
                    mfaInput.setVisibility(View.VISIBLE);
                    mfaInput.setError(LoginActivity.this.getString(StringRes.REQUIRES_MFA));
                    mfaInput.requestFocus();
                } else {
                    usernameInput.requestFocus();
                    Toast.makeText(LoginActivity.this.getApplicationContext(),
                            result.status.getLocalizedName(LoginActivity.this),
                            Toast.LENGTH_LONG).show();
                }
            }
            AppUtils handler = AppUtils.INSTANCE;
        }
    }
}
