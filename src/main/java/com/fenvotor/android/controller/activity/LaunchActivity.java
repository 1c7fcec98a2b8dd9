/*
 * Startup router that first checks Google Play services. When they are available, it requests a
 * push token if the stored registration id is empty, and below API 26 it starts three message
 * services. A VIEW intent is then routed by its URI host, with one set of hosts for a missing
 * access token and another for a present one. If no route has finished the activity, it falls back
 * to Welcome or Login without a token and to Cameras with one, forwarding notification extras.
 * onResume repeats the Play services check.
 */
package com.fenvotor.android.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import app.ui.base.TokenCompleteListener;
import app.api.task.LoginUpdateTask;
import app.view.ids.BoolRes;
import app.view.ids.StringRes;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;

import com.fenvotor.android.FenvotorApplication;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.settings.SettingsActivity;
import com.fenvotor.android.controller.activity.welcome.LoginActivity;
import com.fenvotor.android.controller.activity.welcome.PasswordResetActivity;
import com.fenvotor.android.controller.activity.welcome.UserRegistrationActivity;
import com.fenvotor.android.controller.activity.welcome.UsernameRecoveryActivity;
import com.fenvotor.android.controller.activity.welcome.WelcomeActivity;
import com.fenvotor.android.notification.MessageReceivingService;
import com.google.firebase.messaging.FirebaseMessaging;

import androidx.fragment.app.FragmentActivity;

import app.util.AppUtils;

public class LaunchActivity extends FragmentActivity {
    public Context appContext;
    /**
     * Read from the application in onCreate; an empty value triggers a token request.
     */
    public String registrationId;

    public class TokenListener implements LoginUpdateTask.LoginUpdateListener {
        public TokenListener(TokenCompleteListener tokenCompleteListener) {
        }
    }

    public final boolean checkPlayServices() {
        // 0 is ConnectionResult.SUCCESS, the only status for which this returns true.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != 0) {
            if (GooglePlayServicesUtilLight.isUserRecoverableError(status)) {
                if (GooglePlayServicesUtilLight.isPlayServicesPossiblyUpdating(this, status)) {
                    // 18 is ConnectionResult.SERVICE_UPDATING, so the dialog reports an update in
                    // progress instead of the raw error.
                    status = 18;
                }
                // 9000 is the request code the error dialog uses for its result.
                GooglePlayServicesUtil.getErrorDialog(status, this, 9000, null).show();
            } else {
                AppUtils.log(this.appContext, "LaunchActivity", "This device is not supported.");
                // A device that cannot recover is logged and the activity finishes, so the routing
                // in onCreate is skipped once isFinishing is checked.
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.log(this, "LaunchActivity", "onCreate");
        super.onCreate(savedInstanceState);
        this.appContext = getApplicationContext();
        boolean playServicesAvailable = checkPlayServices();
        Log.e("registerId11=>", "" + playServicesAvailable);
        if (playServicesAvailable) {
            this.registrationId = ((FenvotorApplication) getApplication()).getRegistrationId(this.appContext);
            Log.e("registerId=>", "" + this.registrationId);
            // An empty id asks Firebase Messaging for a token, and TokenCompleteListener gets the
            // result on the main thread.
            if (this.registrationId.isEmpty()) {
                FirebaseMessaging messaging = FirebaseMessaging.getInstance();
                com.google.firebase.iid.internal.FirebaseInstanceIdInternal instanceId = messaging.iid;
                Task tokenTask;
                if (instanceId != null) {
                    // When an instance id is present its token task is used. Otherwise
                    // GetTokenRunnable runs on the file I/O executor and completes tokenSource,
                    // whose task is then listened to.
                    tokenTask = instanceId.getTokenTask();
                } else {
                    TaskCompletionSource tokenSource = new TaskCompletionSource<>();
                    messaging.fileIoExecutor.execute(new FirebaseMessaging.GetTokenRunnable(messaging, tokenSource));
                    tokenTask = tokenSource.getTask();
                }
                tokenTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new TokenCompleteListener(this));
            }
            // The three notification services are started here only on API levels below 26.
            if (Build.VERSION.SDK_INT < 26) {
                startService(new Intent(this, MessageReceivingService.class));
                startService(new Intent(this, MessageReceivingService.CHCNotification.class));
                startService(new Intent(this, MessageReceivingService.MDNotification.class));
            }
        }
        AppUtils.log(this, "LaunchActivity", "Device: " + AppUtils.getDeviceInfo(this));
        String accessToken = AppUtils.getAccessToken(this);
        Intent intent = getIntent();
        if ("android.intent.action.VIEW".equals(intent.getAction())) {
            Uri data = intent.getData();
            // The query is cleared before logging, so query values such as a reset token do not
            // reach the log, and the access token is shown only as [hidden] or null.
            AppUtils.log(this, "LaunchActivity", "VIEW: " + data.buildUpon().clearQuery().build().toString() + "=>" + data.getHost() + "=>"
                    + (accessToken != null ? "[hidden]" : null));
            String host = data.getHost();
            // Hosts handled without a token are secure-login, sign-up (only when sign-up is
            // supported), username-request and password-reset. With a token only timeline and
            // settings are handled; any other host starts nothing here.
            if (accessToken == null) {
                if ("secure-login".equals(host)) {
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                } else if ("sign-up".equals(data.getHost())) {
                    if (getResources().getBoolean(BoolRes.SIGNUP_SUPPORTED)) {
                        startActivity(new Intent(this, UserRegistrationActivity.class));
                        finish();
                    }
                } else if ("username-request".equals(data.getHost())) {
                    startActivity(new Intent(this, UsernameRecoveryActivity.class));
                    finish();
                } else if ("password-reset".equals(data.getHost())) {
                    Intent intent2 = new Intent(this, PasswordResetActivity.class);
                    // The token is forwarded only when layout=confirm: for
                    // password-reset?layout=confirm&token=abc, PasswordResetActivity receives
                    // token "abc".
                    if ("confirm".equals(data.getQueryParameter("layout"))) {
                        intent2.putExtra("token", data.getQueryParameter("token"));
                    }
                    startActivity(intent2);
                    finish();
                }
            } else if ("timeline".equals(host)) {
                startActivity(new Intent(this, CamerasActivity.class));
                finish();
            } else if ("settings".equals(data.getHost())) {
                startActivity(new Intent(this, SettingsActivity.class));
                finish();
            }
        }
        // A deep link that started a screen, or an unsupported device, has already called finish,
        // so this default routing is skipped.
        if (!isFinishing()) {
            // Without a token, Welcome is chosen when sign-up is supported and Login when it is
            // not. With a token this stays null and is replaced by the Cameras intent below.
            Intent intent3 = accessToken == null ? getResources().getBoolean(BoolRes.SIGNUP_SUPPORTED) ? new Intent(this, WelcomeActivity.class) : new Intent(this, LoginActivity.class) : null;
            if (accessToken != null) {
                AppUtils.log(this, "LaunchActivity", "Access Token: [hidden]");
                intent3 = new Intent(this, CamerasActivity.class);
                // Only an intent with extras whose notification_received flag is true forwards the
                // camera hash, read from the literal extra "key_camera_hash", together with that
                // flag.
                if (!(getIntent().getExtras() == null || !getIntent().getExtras().getBoolean(getResources().getString(StringRes.notification_received)))) {
                    intent3.putExtra(getResources().getString(StringRes.key_camera_hash), getIntent().getExtras().getString("key_camera_hash"));
                    intent3.putExtra(getResources().getString(StringRes.notification_received), true);
                }
            }
            startActivity(intent3);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog is shown again on each resume while services remain unavailable.
        checkPlayServices();
    }
}
