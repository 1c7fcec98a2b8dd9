/*
 * Requests a username reminder for an email address, without authentication. The email is
 * Base64-encoded, then URL-encoded into the reminder URL, which is sent by PUT. toResultCode maps
 * the status to a ResultCode. onPostExecute treats the listener as the recovery activity.
 * Depending on the result's ordinal, it either shows a toast and returns to login, or shows a
 * dialog with an error message.
 */
package app.api.task;

import android.content.Intent;
import android.util.Base64;
import android.widget.Toast;

import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;
import app.camera.config.CameraSessionController;
import app.dialog.OkDialog;
import app.view.ids.AnimRes;
import app.view.ids.StringRes;

import com.fenvotor.android.controller.activity.welcome.LoginActivity;
import com.fenvotor.android.controller.activity.welcome.UsernameRecoveryActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UsernameRecoveryTask extends HttpRequestTask {

    /**
     * Must be a UsernameRecoveryActivity, because onPostExecute casts it.
     */
    public UsernameRecoveryListener listener = null;
    
    /**
     * Callback type for the username recovery task.
     * An object implementing this interface is passed to the constructor.
     */
    public static interface UsernameRecoveryListener {
        // No methods to implement
    }
    
    public String email = null;
    
    /**
     * Constructor
     */
    public UsernameRecoveryTask(UsernameRecoveryListener listener, String email) {
        // One retry for this request.
        super(1);
        this.listener = listener;
        this.email = email;
    }

    @Override
    public String getUrl() {
        String url = null;
        try {
            // The template takes three values: host name, encoded email and app description.
            // Base64.DEFAULT wraps its output with a trailing newline, and URL-encoding escapes
            // that newline along with "+", "/" and "=". A null email throws here.
            url = String.format(
                    CameraSessionController.instance.context.getResources().getString(StringRes.api_url_users_username_remind),
                    CameraSessionController.instance.context.getString(StringRes.api_url_host_name),
                    URLEncoder.encode(Base64.encodeToString(email.getBytes(), Base64.DEFAULT), "UTF-8"),
                    CameraSessionController.instance.context.getString(StringRes.app_descr)
                );
        }
        catch (UnsupportedEncodingException e) {
            // Returning null leaves the request without a URL.
            return(null);
        }
        return(url);
    }

    @Override
    public boolean requiresAuth() {
        // The request is sent without authentication, because the user cannot sign in yet.
        return false;
    }
    
    @Override
    public String getTag() {
        return UsernameRecoveryTask.class.getSimpleName();
    }

    @Override
    public ApiResponse createResponse() {
        return new ApiResponse();
    }
    
    @Override
    public ResultCode toResultCode(int responseCode) {
        // Unlisted statuses stay FAILURE, and 403 falls through to share the 401 result.
        ResultCode resultCode = ResultCode.FAILURE;
        switch (responseCode) {
            case 200: resultCode = ResultCode.SUCCESS; break;
            case 426: resultCode = ResultCode.UPGRADE_REQUIRED; break;
            case 404: resultCode = ResultCode.USER_NOT_FOUND; break; // user not found
            case 403:
            case 401: resultCode = ResultCode.AUTH_FAILURE; break; // Authentication failure
        }
        return resultCode;
    }

    @Override
    public void onPostExecute(Object result) {
        if (isCancelled() == false) {
            if (this.listener != null) {
                ApiResponse response = (ApiResponse) result;
                // A listener of any other type throws ClassCastException here.
                UsernameRecoveryActivity activity = (UsernameRecoveryActivity) this.listener;
                activity.showProgress(false);
                
                // result codes are compared by their ordinal position
                int ordinal = response.getResponseCode().ordinal();
                
                // success
                if (ordinal == 1) {
                    Toast.makeText(
                            activity.getApplicationContext(), 
                            activity.getResources().getString(StringRes.username_recovery_sent_message), 
                            Toast.LENGTH_LONG
                        ).show();
                    
                    Intent intent = new Intent(activity, LoginActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity in the back stack
                    // and removes the activities above it, including this one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);
                }
                else {
                    String message;
                    switch (ordinal) {
                        case 3: message = activity.getResources().getString(StringRes.username_recovery_not_authorized); break;
                        case 39: message = activity.getResources().getString(StringRes.username_recovery_not_registered); break;
                        // Every result ordinal not matched above gets the generic send-failed
                        // message.
                        default: message = activity.getResources().getString(StringRes.username_recovery_sent_failed); break;
                    }
                    OkDialog.show(activity, activity.getString(StringRes.username_recovery_title), message, null);
                }
            }
        }
    }

    @Override
    public String getMethod() {
        // Unlike registration, which uses GET, this request uses PUT with no body override.
        return "PUT";
    }
}
