/*
 * Registers a new user with one GET request whose query string carries the form fields.
 * doInBackground checks connectivity, builds the URL, and applies the insecure-connection setting
 * when picking the connection type. It then maps the HTTP status to a ResultCode. onPostExecute
 * runs on the UI thread and treats the listener as the registration activity's handler. On success
 * it starts a login with the activity's stored credentials; on failure it shows an error dialog.
 */
package app.api.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.fenvotor.android.FenvotorApplication;
import com.fenvotor.android.controller.activity.welcome.UserRegistrationActivity;

import app.net.request.ResultCode;
import app.dialog.OkDialog;
import app.view.ids.ArrayRes;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;
import app.util.AppUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class UserRegistrationTask extends AsyncTask<UserRegistrationTask.RegistrationParams, Void, UserRegistrationTask.RegistrationResult> {

    /**
     * Used to reach system services and resources; it must be non-null before execute.
     */
    public Context context = null;
    /**
     * Declares no methods, but onPostExecute casts it to
     * UserRegistrationActivity.RegistrationHandler, so any other implementation fails there.
     */
    public RegistrationListener listener = null;
    
    /**
     * Callback type for the User Registration task.
     * An object implementing this interface is passed to the constructor.
     */
    public static interface RegistrationListener {
        // No methods to implement
    }
    
    /**
     * Constructor
     * @param context Application context
     */
    public UserRegistrationTask(Context context, RegistrationListener listener) {
        super();
        this.context = context;
        this.listener = listener;
    } 
    
    @Override
    public RegistrationResult doInBackground(RegistrationParams... params) {
        // Only the first params element is used. Calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException.
        RegistrationResult result = new RegistrationResult(params[0]);
        RegistrationParams param = params[0];
        
        String urlStr;
        String paramsStr;
        
        // With no active connected network, the task returns NETWORK_FAILURE without building a
        // URL or opening a connection.
        ConnectivityManager cm = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = (activeNetwork != null) && activeNetwork.isConnected();
        
        if (isConnected == false) {
            result.result = ResultCode.NETWORK_FAILURE;
            return(result);
        }
        
        AppUtils.log(this.context, "UserRegistrationTask", "name: "+param.name);
        AppUtils.log(this.context, "UserRegistrationTask", "username: "+param.username);
        AppUtils.log(this.context, "UserRegistrationTask", "password: ******");
        AppUtils.log(this.context, "UserRegistrationTask", "password2: ******");
        AppUtils.log(this.context, "UserRegistrationTask", "email: "+param.email);
        AppUtils.log(this.context, "UserRegistrationTask", "email2: "+param.emailConfirm);
        AppUtils.log(this.context, "UserRegistrationTask", "app_descr: "+this.context.getResources().getString(StringRes.app_descr));

        HttpURLConnection conn = null;
        try {
            String timezoneParam = "";
            String[] timezone_values = this.context.getResources().getStringArray(ArrayRes.user_registration_timezones_values);
            // The default index of -1, or any out-of-range index, omits the timezone pair
            // entirely.
            if (param.timezoneIndex >= 0 && param.timezoneIndex < timezone_values.length){
                timezoneParam = "&timezone="+URLEncoder.encode(timezone_values[param.timezoneIndex], "UTF-8");
            }
            
            // Each pair starts with "&" and is appended straight to the formatted URL. A null
            // field makes URLEncoder.encode throw, and the catch below turns that into
            // USER_REGISTRATION_FAILURE.
            paramsStr = "&name="+URLEncoder.encode(param.name, "UTF-8") + 
                                    "&username="+URLEncoder.encode(param.username, "UTF-8") +
                                    "&password="+URLEncoder.encode(param.password, "UTF-8") +
                                    "&password2="+URLEncoder.encode(param.passwordConfirm, "UTF-8") +
                                    "&email="+URLEncoder.encode(param.email, "UTF-8") +
                                    "&email2="+URLEncoder.encode(param.emailConfirm, "UTF-8") +
                                    timezoneParam +
                                    "&app_descr="+URLEncoder.encode(this.context.getResources().getString(StringRes.app_descr), "UTF-8");
            urlStr = String.format(this.context.getResources().getString(StringRes.api_url_user_register), this.context.getResources().getString(StringRes.api_url_host_name));
            URL url = new URL(urlStr + paramsStr);
            
            // insecure connection that is not allowed
            if (url.getProtocol().equalsIgnoreCase("http") && this.context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) == false) {
                result.result = ResultCode.INSECURE_CONNECTION;
                return(result);
            }
            // if allowing insecure connection
            else if (this.context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https")) {
                // The HttpsURLConnection cast holds because this branch requires the https
                // protocol.
                HostnameVerifier hostnameVerifier = new AllowAllHostnameVerifier(this);
                conn = (HttpsURLConnection) url.openConnection();
                ((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
            }
            else {
                conn = (HttpURLConnection) url.openConnection();
            }
            
            conn.setReadTimeout(this.context.getResources().getInteger(IntegerResources.GENERAL_READ_TIMEOUT)); // milliseconds
            // The connect timeout is fixed at 15000 ms, while the read timeout comes from a
            // resource.
            conn.setConnectTimeout(15000); // milliseconds
            conn.setRequestMethod("GET");
            conn.connect();
            
            // A null result is fine here, because AsyncTask calls onCancelled rather than
            // onPostExecute for a cancelled task.
            if (isCancelled()) {
                return(null);
            }
            
            int responseCode = conn.getResponseCode();
            AppUtils.log(this.context, "UserRegistrationTask", "Response Code: "+responseCode);
            
            // Statuses not listed below, such as 500, keep this default. The 400 case sets the
            // same value explicitly.
            ResultCode resultCode = ResultCode.USER_REGISTRATION_FAILURE;
            switch (responseCode) {
                // success
                case 200: resultCode = ResultCode.SUCCESS; break;
                case 400: 
                    resultCode = ResultCode.USER_REGISTRATION_FAILURE;
                    break;
                case 426: resultCode = ResultCode.UPGRADE_REQUIRED; break;
                case 498: resultCode = ResultCode.WEAK_PASSWORD; break;
                case 430: resultCode = ResultCode.USER_REGISTRATION_USERNAME_IN_USE; break; // username not unique
                case 431: resultCode = ResultCode.USER_REGISTRATION_EMAIL_IN_USE; break; // email address not unique
            }
            result.result = resultCode;
            
        } catch (Exception e) {
            // Any exception, including a malformed URL, I/O failure or encoding error, is reported
            // as USER_REGISTRATION_FAILURE.
            AppUtils.log(this.context, "UserRegistrationTask", "Exception: "+e);
            result.result = ResultCode.USER_REGISTRATION_FAILURE;
        } finally {
            if (conn != null) {
                // The connection is closed on every path that opened it, including the early
                // insecure return, where conn is still null.
                conn.disconnect();
            }
        }
        
        return(result);
    }

    @Override
    public void onPostExecute(final RegistrationResult result) {

        // Without a listener there is no activity to update, so the result is dropped.
        if (isCancelled() || this.listener == null) {
            return;
        }
        UserRegistrationActivity.showProgress(((UserRegistrationActivity.RegistrationHandler)this.listener).activity, false, null);

        // On success, the login uses the activity's username (trimmed) and password, not the
        // values sent for registration. It also passes the rememberLogin flag and the registration
        // id from the application object.
        if (result.result == ResultCode.SUCCESS) {
            ((UserRegistrationActivity.RegistrationHandler)this.listener).activity.showProgressDialog(((UserRegistrationActivity.RegistrationHandler)this.listener).activity.getString(StringRes.login_progress_signing_in), null, true);
            LoginTask.LoginRequest[] loginRequest = new LoginTask.LoginRequest[] {
                    new LoginTask.LoginRequest(((UserRegistrationActivity.RegistrationHandler)this.listener).activity.username.trim(), ((UserRegistrationActivity.RegistrationHandler)this.listener).activity.password, ((UserRegistrationActivity.RegistrationHandler)this.listener).activity.rememberLogin,
                    ((FenvotorApplication)((UserRegistrationActivity.RegistrationHandler)this.listener).activity.getApplication()).getRegistrationId(((UserRegistrationActivity.RegistrationHandler)this.listener).activity.getApplicationContext())) };
            new LoginTask(((UserRegistrationActivity.RegistrationHandler)this.listener).activity, ((UserRegistrationActivity.RegistrationHandler)this.listener).activity.new LoginHandler(null)).execute(loginRequest);
        }
        else {
            ((UserRegistrationActivity.RegistrationHandler)this.listener).activity.nameView.requestFocus();
            OkDialog.show(((UserRegistrationActivity.RegistrationHandler)this.listener).activity, ((UserRegistrationActivity.RegistrationHandler)this.listener).activity.getString(StringRes.title_user_registration_failed), result.result.getLocalizedName(((UserRegistrationActivity.RegistrationHandler)this.listener).activity), null);
        }
    }

    /**
     * Represents a set of Registration parameters.
     */
    public static class RegistrationParams {
        public String name = null;
        public String username = null;
        public String password = null;
        public String passwordConfirm = null;
        public String email = null;
        public String emailConfirm = null;
        /**
         * -1 means no timezone; the constructor resets it, so callers set it afterwards.
         */
        public Integer timezoneIndex = -1;
        /**
         * Constructor
         * @param name Full name of user
         */
        public RegistrationParams(String name, String username, String password, String passwordConfirm, String email, String emailConfirm) {
            this.name = name;
            this.username = username;
            this.password = password;
            this.passwordConfirm = passwordConfirm;
            this.email = email;
            this.emailConfirm = emailConfirm;
            this.timezoneIndex = -1;
        }
    }
    
    /**
     * Represents the results for a registration task
     */
    public static class RegistrationResult {
        /**
         * Stays NULL only when no branch assigns it. The constructor ignores its argument.
         */
        public ResultCode result = ResultCode.NULL;
        
        public RegistrationResult(RegistrationParams params) {
        }
    }
}
