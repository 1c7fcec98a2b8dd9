/*
 * Sends the device's notification token, together with the stored auth token and descriptive
 * device fields, to the login-update endpoint as a GET query, and maps the HTTP status to a
 * ResultCode. doInBackground takes a LoginUpdateRequest as its first parameter and returns a
 * LoginUpdateResult, which onPostExecute reads on the main thread. That handler acts only on an
 * auth failure or a required upgrade, asking the shared CameraSessionController instance to
 * refresh. No network, no auth token, an insecure URL and any exception each end in a result code
 * rather than a thrown error.
 */
package app.api.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import app.camera.config.CameraSessionController;
import app.net.request.ResultCode;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;
import app.util.AppUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class LoginUpdateTask extends AsyncTask {
    public Context context = null;
    /**
     * Only checked for null: onPostExecute skips its refresh step when no listener was given, and
     * no method is ever called on it.
     */
    public LoginUpdateListener listener = null;

    public interface LoginUpdateListener {
    }

    public static class LoginUpdateRequest {
        public String notifyToken = null;

        public LoginUpdateRequest(String _notifyToken) {
            this.notifyToken = _notifyToken;
        }
    }

    public static class LoginUpdateResult {
        /**
         * Starts as NULL; every LoginUpdateResult that doInBackground returns has this overwritten
         * first, and the constructor ignores its request.
         */
        public ResultCode result = ResultCode.NULL;

        public LoginUpdateResult(LoginUpdateRequest request) {
        }
    }

    public LoginUpdateTask(Context _context, LoginUpdateListener _listener) {
        this.context = _context;
        this.listener = _listener;
    }

    @Override
    public void onPostExecute(Object result) {
        LoginUpdateResult loginUpdateResult = (LoginUpdateResult) result;
        if (!isCancelled()) {
            if (this.listener != null) {
                ResultCode loginResult = loginUpdateResult.result;
                // Example: a 401 from the server becomes AUTH_FAILURE and a 426 becomes
                // UPGRADE_REQUIRED, and both trigger the refresh; success, network, insecure and
                // edit failures do nothing here.
                if (loginResult == ResultCode.AUTH_FAILURE || loginResult == ResultCode.UPGRADE_REQUIRED) {
                    CameraSessionController.instance.notifyRefresh();
                }
            }
        }
    }

    @Override
    public Object doInBackground(Object... params) {
        // Default for the missing-auth-token case and for any status not matched below, so for
        // example a 500 leaves EDIT_FAILURE.
        ResultCode result = ResultCode.EDIT_FAILURE;
        LoginUpdateRequest request = (LoginUpdateRequest) params[0];
        LoginUpdateResult loginUpdateResult = new LoginUpdateResult(request);
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A missing or disconnected active network stops here, before any token is read or logged.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            loginUpdateResult.result = ResultCode.NETWORK_FAILURE;
        } else {
            String authToken = AppUtils.getAuthToken(this.context);
            String deviceId = AppUtils.getDeviceId(this.context);
            // the token itself is kept out of the log
            AppUtils.log(this.context, "LoginUpdateTask", "auth_token: " + (authToken == null ? null : "<hidden>"));
            AppUtils.log(this.context, "LoginUpdateTask", "notify_token:" + request.notifyToken);
            AppUtils.log(this.context, "LoginUpdateTask", "app_descr: " + this.context.getResources().getString(StringRes.app_descr));
            AppUtils.log(this.context, "LoginUpdateTask", "device_id: " + deviceId);
            AppUtils.log(this.context, "LoginUpdateTask", "device_os: " + this.context.getResources().getString(StringRes.device_os));
            AppUtils.log(this.context, "LoginUpdateTask", "device_swver: " + Build.VERSION.RELEASE);
            AppUtils.log(this.context, "LoginUpdateTask", "device_brand: " + Build.BRAND);
            AppUtils.log(this.context, "LoginUpdateTask", "device_model: " + Build.MODEL);
            // Without an auth token no request is made and the result stays EDIT_FAILURE.
            if (authToken == null) {
                loginUpdateResult.result = result;
            } else {
                HttpURLConnection urlConnection = null;

                try {
                    // The base URL resource is formatted with the host name and each parameter is
                    // then appended after '&', so the base must already open a query string. A
                    // null notify token or device id makes URLEncoder.encode throw, which lands in
                    // the Exception catch as EDIT_FAILURE.
                    String urlString = String.format(this.context.getResources().getString(StringRes.api_url_login_update), this.context.getResources().getString(StringRes.api_url_host_name)) + "&auth_token=" + URLEncoder.encode(authToken, "UTF-8") + "&notify_token=" + URLEncoder.encode(request.notifyToken, "UTF-8") + "&app_descr=" + URLEncoder.encode(this.context.getResources().getString(StringRes.app_descr), "UTF-8") + "&device_id=" + URLEncoder.encode(deviceId, "UTF-8") + "&device_os=" + URLEncoder.encode(this.context.getResources().getString(StringRes.device_os), "UTF-8") + "&device_swver=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8") + "&device_brand=" + URLEncoder.encode(Build.BRAND, "UTF-8") + "&device_model=" + URLEncoder.encode(Build.MODEL, "UTF-8");
                    URL url = new URL(urlString);
                    // A plain http URL is refused unless ALLOW_INSECURE_CONNECTION is set, and
                    // this happens before any connection is opened.
                    if (url.getProtocol().equalsIgnoreCase("http") && !this.context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION)) {
                        loginUpdateResult.result = ResultCode.INSECURE_CONNECTION;
                        return loginUpdateResult;
                    }
                    // With insecure connections allowed, an https connection gets the platform
                    // default hostname verifier set explicitly; in every other case the connection
                    // from openConnection is used as returned.
                    if (this.context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https")) {
                        HttpsURLConnection urlConnection2 = (HttpsURLConnection) url.openConnection();
                        urlConnection2.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                        urlConnection = urlConnection2;
                    } else {
                        HttpURLConnection urlConnection3 = (HttpURLConnection) url.openConnection();
                        urlConnection = urlConnection3;
                    }
                    urlConnection.setReadTimeout(this.context.getResources().getInteger(IntegerResources.GENERAL_READ_TIMEOUT));
                    // The connect timeout is fixed at 15000 ms while the read timeout comes from a
                    // resource.
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();
                    // Checked once, after connecting: a cancelled task drops the connection and
                    // returns null instead of a result.
                    if (isCancelled()) {
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                        return null;
                    }
                    int responseCode = urlConnection.getResponseCode();
                    AppUtils.log(this.context, "LoginUpdateTask", "Response Code: " + responseCode);
                    switch (responseCode) {
                        case 200:
                            result = ResultCode.SUCCESS;
                            break;
                        case 401:
                            result = ResultCode.AUTH_FAILURE;
                            break;
                        case 426:
                            result = ResultCode.UPGRADE_REQUIRED;
                            break;
                    }
                    loginUpdateResult.result = result;
                    // There is no finally block, so the connection is released here on success and
                    // separately in each catch.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                } catch (Exception e) {
                    AppUtils.log(this.context, "LoginUpdateTask", "Exception: " + e);
                    loginUpdateResult.result = ResultCode.EDIT_FAILURE;
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                } catch (Throwable th)
                {
                    // Errors that are not Exceptions still release the connection before
                    // propagating.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    throw th;
                }
            }
        }
        return loginUpdateResult;
    }
}
