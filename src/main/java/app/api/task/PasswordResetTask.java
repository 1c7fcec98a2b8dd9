/*
 * Runs a three-step password reset against the server as unauthenticated PUT requests, with the
 * step chosen by which constructor built the task. Step 1 sends the username or email, step 2
 * sends the token and a code and reads an activation code from the reply, and step 3 sends the
 * token, activation code and both password fields. getUrl builds the request address from string
 * resources, toResultCode and readResponse turn the reply into a ResultCode, and onPostExecute
 * moves the PasswordResetActivity passed as callback to its next step or shows an error dialog.
 * The step-2 activation code travels on this task's activationCode field, not in the response
 * object.
 */
package app.api.task;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.Toast;

import app.R;
import app.camera.config.CameraSessionController;
import app.dialog.OkDialog;
import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;

import com.fenvotor.android.controller.activity.welcome.LoginActivity;
import com.fenvotor.android.controller.activity.welcome.PasswordResetActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordResetTask extends HttpRequestTask {

    public Callback callback = null;
    public String username = null;
    public String token = null;
    public String code = null;
    public String activationCode = null;
    public String password = null;
    public String confirmPassword = null;
    /**
     * Selects the step: the username constructor sets 1, the token-and-code constructor sets 2 and
     * the password constructor sets 3; getUrl, readResponse and onPostExecute all branch on it.
     */
    public int requestType = 0;

    public interface Callback {
    }

    /**
     * Step-2 request: token and code are sent, and activationCode stays null until readResponse
     * fills it from the reply.
     */
    public PasswordResetTask(Callback callback, String token, String code) {
        // Passes 1 to the base task, where SetCameraLabelDataTask passes the
        // MAX_CONNECTION_RETRIES resource instead.
        super(1);
        this.callback = callback;
        this.token = token;
        this.code = code;
        this.requestType = 2;
    }

    /**
     * Step-3 request: all four strings must be non-null, since getUrl calls getBytes on each of
     * them.
     */
    public PasswordResetTask(Callback callback, String token, String activationCode, String password, String confirmPassword) {
        super(1);
        this.callback = callback;
        this.token = token;
        this.activationCode = activationCode;
        this.password = password;
        this.confirmPassword = confirmPassword;
        this.requestType = 3;
    }

    /**
     * Step-1 request: only username is set, so only getUrl's first branch can build a URL for this
     * task.
     */
    public PasswordResetTask(Callback callback, String usernameOrEmail) {
        super(1);
        this.callback = callback;
        username = usernameOrEmail;
        this.requestType = 1;
    }

    @Override
    public String getTag() {
        return PasswordResetTask.class.getSimpleName();
    }

    @Override
    public ApiResponse createResponse() {
        return new ApiResponse();
    }

    @Override
    public String getMethod() {
        return "PUT";
    }

    /**
     * Fills the step's format string with the host name first, then the step's encoded values, and
     * app_descr last, so the placeholders in each resource must follow that order. Values are
     * Base64-encoded with Base64.DEFAULT, which appends a line break, and then URL-encoded; for
     * username "ab" this gives "YWI=\n" and then "YWI%3D%0A".
     */
    @Override
    public String getUrl() {
        String url = null;
        // Requires CameraSessionController.instance to exist with its context set before the task
        // runs.
        Context context = CameraSessionController.instance.context;
        try {
            switch (requestType) {
                case 1:
                    url = String.format(context.getResources().getString(R.string.api_url_users_password_reset), context.getString(R.string.api_url_host_name), URLEncoder.encode(Base64.encodeToString(username.getBytes(), Base64.DEFAULT), "UTF-8"), context.getString(R.string.app_descr));
                    break;

                case 2:
                    // Unlike the token, the code is only URL-encoded and not Base64-encoded.
                    url = String.format(context.getResources().getString(R.string.api_url_users_password_reset_confirm), context.getString(R.string.api_url_host_name), URLEncoder.encode(Base64.encodeToString(token.getBytes(), Base64.DEFAULT), "UTF-8"), URLEncoder.encode(code, "UTF-8"), context.getString(R.string.app_descr));
                    break;

                case 3:
                    // getBytes uses the platform default charset, so non-ASCII passwords are
                    // turned into bytes by that charset before Base64.
                    url = String.format(context.getResources().getString(R.string.api_url_users_password_reset_set), context.getString(R.string.api_url_host_name), URLEncoder.encode(Base64.encodeToString(token.getBytes(), Base64.DEFAULT), "UTF-8"), URLEncoder.encode(Base64.encodeToString(activationCode.getBytes(), Base64.DEFAULT), "UTF-8"), URLEncoder.encode(Base64.encodeToString(password.getBytes(), Base64.DEFAULT), "UTF-8"), URLEncoder.encode(Base64.encodeToString(confirmPassword.getBytes(), Base64.DEFAULT), "UTF-8"), context.getString(R.string.app_descr));
                    break;

            }
        } catch (UnsupportedEncodingException e) {
        }
        return url;
    }

    @Override
    public ResultCode readResponse(HttpURLConnection conn) throws IOException, JSONException {
        ResultCode code = super.readResponse(conn);
        if (requestType == 2 && code == ResultCode.SUCCESS) {
            // Read the activation code from the response JSON
            InputStream inStream = conn.getInputStream();
            try {
                // Malformed JSON turns success into FAILURE, but the null check below then
                // overrides it with BAD_REQUEST, because a failed parse leaves activationCode at
                // its constructor value of null.
                readActivation(inStream);
            } catch (JSONException je) {
                code = ResultCode.FAILURE;
            }
            // An empty body, or a JSON object without an "activation" key, leaves the code null,
            // so a 200 reply with body {} ends as BAD_REQUEST.
            if (this.activationCode == null) {
                code = ResultCode.BAD_REQUEST;
            }
        }
        return code;
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    @Override
    public ResultCode toResultCode(int status) {
        switch (status) {
            case HttpURLConnection.HTTP_OK:
                return ResultCode.SUCCESS;
            case 426:
                return ResultCode.UPGRADE_REQUIRED;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_FORBIDDEN:
                return ResultCode.AUTH_FAILURE;
            case HttpURLConnection.HTTP_NOT_FOUND:
                return ResultCode.USER_NOT_FOUND;
            case 498:
                return ResultCode.WEAK_PASSWORD;
            default:
                return ResultCode.FAILURE;
        }
    }

    @Override
    public void onPostExecute(Object obj) {
        ApiResponse response = (ApiResponse) obj;
        if (!isCancelled() && callback != null) {
            String message = null;
            switch (requestType) {
                case 1:
                    PasswordResetActivity passwordResetActivity = (PasswordResetActivity) callback;
                    // Clear the active task
                    passwordResetActivity.resetTask = null;

                    // Switch on the response code's ordinal
                    switch (response.getResponseCode().ordinal()) {
                        // Ordinal 1 moves the activity to step 2 and leaves message null, so no
                        // dialog appears; ordinals 3 and 39 and all others pick their own
                        // messages.
                        case 1:
                            passwordResetActivity.step = 2;
                            passwordResetActivity.updateStep();
                            break;
                        case 3:
                            message = passwordResetActivity.getResources().getString(R.string.username_recovery_not_authorized);
                            break;
                        case 39:
                            message = passwordResetActivity.getResources().getString(R.string.username_recovery_not_registered);
                            break;
                        default:
                            message = passwordResetActivity.getResources().getString(R.string.username_recovery_sent_failed);
                            break;
                    }
                    if (message != null) {
                        OkDialog.show(passwordResetActivity, passwordResetActivity.getString(R.string.password_reset_title), message, null);
                    }

                    passwordResetActivity.setLoading(false);
                    break;
                case 2:
                    // Copied before the switch so the step-3 screen receives the code that
                    // readResponse parsed for this request.
                    String activationCode = this.activationCode;
                    passwordResetActivity = (PasswordResetActivity) callback;
                    // Clear the active task
                    passwordResetActivity.resetTask = null;

                    // Switch on the response code's ordinal
                    switch (response.getResponseCode().ordinal()) {
                        case 1:
                            // The parsed activation code becomes the activity's resetToken, ready
                            // for the step-3 request.
                            passwordResetActivity.resetToken = activationCode;
                            passwordResetActivity.step = 3;
                            passwordResetActivity.updateStep();
                            break;
                        case 3:
                            message = passwordResetActivity.getResources().getString(R.string.username_recovery_not_authorized);
                            break;
                        case 39:
                            message = passwordResetActivity.getResources().getString(R.string.username_recovery_not_registered);
                            break;
                        default:
                            message = passwordResetActivity.getResources().getString(R.string.username_recovery_sent_failed);
                            break;
                    }
                    if (message != null) {
                        OkDialog.show(passwordResetActivity, passwordResetActivity.getString(R.string.password_reset_title), message, null);
                    }

                    passwordResetActivity.setLoading(false);
                    break;

                case 3:
                    passwordResetActivity = (PasswordResetActivity) callback;
                    // Clear the active task
                    passwordResetActivity.resetTask = null;

                    // Switch on the response code's ordinal
                    switch (response.getResponseCode().ordinal()) {
                        case 1:
                            // On ordinal 1 the reset is finished: a toast confirms it and the
                            // login screen is brought forward.
                            Toast toast = Toast.makeText(passwordResetActivity.getApplicationContext(), passwordResetActivity.getResources().getString(R.string.password_reset_set_complete), Toast.LENGTH_LONG);
                            toast.show();
                            Intent intent = new Intent(passwordResetActivity, LoginActivity.class);
                            // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing
                            // LoginActivity and hands this intent to that instance instead of
                            // creating a new one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            passwordResetActivity.startActivity(intent);
                            passwordResetActivity.overridePendingTransition(R.anim.fadein, R.anim.push_down_out);
                            // Returns before the dialog check and setLoading(false), so the reset
                            // screen is left as it is while login takes over.
                            return;

                        // Ordinal 31 is handled only in step 3 and reuses WEAK_PASSWORD's
                        // localized name as the message.
                        case 31:
                            message = ResultCode.WEAK_PASSWORD.getLocalizedName(passwordResetActivity);
                            break;
                        case 3:
                            message = passwordResetActivity.getResources().getString(R.string.username_recovery_not_authorized);
                            break;
                        case 39:
                            message = passwordResetActivity.getResources().getString(R.string.username_recovery_not_registered);
                            break;
                        default:
                            message = passwordResetActivity.getResources().getString(R.string.username_recovery_sent_failed);
                            break;
                    }
                    if (message != null) {
                        OkDialog.show(passwordResetActivity, passwordResetActivity.getString(R.string.password_reset_title), message, null);
                    }

                    passwordResetActivity.setLoading(false);
                    break;

            }
        }
    }

    /**
     * Reads the whole body and stores the value of its "activation" key in activationCode,
     * converted with toString, so a numeric 12345 becomes "12345".
     */
    public final void readActivation(InputStream inStream) throws IOException, JSONException {
        InputStreamReader inStreamReader = new InputStreamReader(inStream);
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(inStreamReader);
        String line;
        // readLine drops line breaks, so the lines are joined without separators before parsing.
        while ((line = bufferedReader.readLine()) != null) {
            sb.append(line);
        }

        // Bail if we have no data
        if (sb.length() == 0) {
            // An empty body returns without touching activationCode, so readResponse still sees it
            // null.
            return;
        }

        // Throws JSONException unless the text is a JSON object, leaving activationCode unchanged.
        JSONObject input = new JSONObject(sb.toString());
        // Cleared only after a successful parse, so an object lacking the key yields null.
        activationCode = null;

        Iterator keys = input.keys();
        while (keys.hasNext()) {
            String name = (String) keys.next();
            if ("activation".equals(name)) {
                // Stops at the first "activation" key found.
                activationCode = input.get(name).toString();
                break;
            }
        }
    }
}
