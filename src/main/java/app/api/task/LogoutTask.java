/*
 * Logs the user out: doInBackground sends an authenticated DELETE to the logout endpoint and
 * returns a ResultCode, and onPostExecute on the main thread either shows a toast or tears down
 * the whole session. Tear-down clears the CameraSessionController, cancels and forgets the running
 * requests, stops the request queue's executor, drops the data listener, releases the cached
 * session items and restarts the app at the welcome or login screen with the task stack cleared.
 * The owner's extraListener must be a SideMenuRefreshCallback, because both branches cast it to
 * reach the current activity.
 */
package app.api.task;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import app.camera.config.CameraSessionController;
import app.data.manager.DataManager;
import app.data.manager.cache.SessionRegistry;
import app.data.manager.queue.RequestQueue;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;
import app.ui.base.BaseSideMenuActivity;
import app.ui.base.SideMenuRefreshCallback;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;
import app.util.AppUtils;

import com.fenvotor.android.controller.activity.welcome.LoginActivity;
import com.fenvotor.android.controller.activity.welcome.WelcomeActivity;
import com.fenvotor.android.model.reseller.ResellerInfoModel;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class LogoutTask extends AsyncTask {
    /**
     * Supplies the context in the constructor and the extraListener that onPostExecute uses for
     * the UI.
     */
    public CameraSessionController owner;
    public Context context = null;

    @Override
    public void onPostExecute(Object result) {
        ResultCode logoutResult = (ResultCode) result;
        if (!isCancelled()) {
            CameraSessionController owner = this.owner;
            // Any result whose ordinal is not 1 only shows a toast and leaves the session in
            // place; the test relies on ResultCode's declaration order rather than a named
            // constant.
            if (logoutResult.ordinal() != 1) {
                Toast.makeText(((SideMenuRefreshCallback) owner.extraListener).activity, "Something went wrong", Toast.LENGTH_SHORT).show();
            } else {
                // tear down the session and go back to the login screen
                owner.clear();
                DataManager dataManager = DataManager.getInstance();
                // Running tasks are cancelled with interruption first and the list is emptied
                // afterwards, so requests from the old session are stopped before they are
                // forgotten.
                for (HttpRequestTask task : dataManager.runningTasks) {
                    task.cancel(true);
                }
                dataManager.runningTasks.clear();
                RequestQueue requestQueue = dataManager.requestQueue;
                RequestQueue.QueueExecutor executor = requestQueue.executor;
                // The executor is shut down immediately and set to null; a null executor means no
                // queue was running and is skipped.
                if (executor != null) {
                    executor.shutdownNow();
                    requestQueue.executor = null;
                }
                dataManager.listenerHolder.setListener(null);
                SessionRegistry registry = dataManager.sessionRegistry;
                // Null items are skipped and every other cached item is released, after which the
                // registry is marked inactive.
                for (Map.Entry<String, SessionRegistry.Item> entry : registry.items.entrySet()) {
                    SessionRegistry.Item item = entry.getValue();
                    if (item != null) {
                        item.release();
                    }
                }
                registry.active = false;
                SideMenuRefreshCallback callback = (SideMenuRefreshCallback) owner.extraListener;
                BaseSideMenuActivity activity = callback.activity;
                boolean showMessage = callback.forceReload;
                Intent intent;
                // When sign-up is supported the user lands on the welcome screen; otherwise on the
                // login screen, and a reseller app also removes its applied theme if reseller info
                // was loaded.
                if (activity.getResources().getBoolean(BoolRes.SIGNUP_SUPPORTED)) {
                    intent = new Intent(activity, WelcomeActivity.class);
                } else {
                    intent = new Intent(activity, LoginActivity.class);
                    if (activity.getResources().getBoolean(BoolRes.RESELLER_APP)) {
                        ResellerInfoModel model = activity.resellerInfo;
                        if (model != null) {
                            model.removeAppTheme(activity.getApplicationContext());
                        }
                    }
                }
                activity.menuAdapter.clear();
                // The callback's forceReload flag is passed on under the show-message key for the
                // next screen.
                intent.putExtra(activity.getResources().getString(StringRes.key_show_message), showMessage);
                // NEW_TASK together with CLEAR_TASK discards the existing activity stack, so back
                // navigation cannot return to the logged-in screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public Object doInBackground(Object... params) {
        // Returned for any status other than 200, 401 or 426, for example a 500.
        ResultCode result = ResultCode.LOGOUT_FAILURE;
        NetworkInfo nInfo = ((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (nInfo == null || !nInfo.isConnected()) {
            return ResultCode.NETWORK_FAILURE;
        }
        String token = AppUtils.getAuthToken(this.context);
        String deviceId = AppUtils.getDeviceId(this.context);
        // the token itself is kept out of the log
        AppUtils.log(this.context, "LogoutTask", "token: " + (token == null ? null : "<hidden>"));
        AppUtils.log(this.context, "LogoutTask", "deviceId: " + deviceId);
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(String.format(this.context.getResources().getString(StringRes.api_url_logout), this.context.getResources().getString(StringRes.api_url_host_name)));

            // A plain http URL is refused unless insecure connections are allowed; this return
            // comes before any connection exists, so finally has nothing to close.
            if (url.getProtocol().equalsIgnoreCase("http") && !this.context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION)) {
                return ResultCode.INSECURE_CONNECTION;
            }
            if (this.context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https")) {
                // This verifier delegates to the platform default, so https host checks still
                // apply when insecure connections are allowed.
                AcceptAllHostnameVerifier2 verifier = new AcceptAllHostnameVerifier2(this);
                HttpsURLConnection urlConnection2 = (HttpsURLConnection) url.openConnection();
                urlConnection2.setHostnameVerifier(verifier);
                urlConnection = urlConnection2;
            } else {
                HttpURLConnection urlConnection3 = (HttpURLConnection) url.openConnection();
                urlConnection = urlConnection3;
            }
            urlConnection.setReadTimeout(this.context.getResources().getInteger(IntegerResources.GENERAL_READ_TIMEOUT));
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("DELETE");
            // The auth token goes unchanged into the Authorization header and the device id into
            // X-Device-ID; nothing is sent in a body.
            urlConnection.addRequestProperty("Authorization", token);
            urlConnection.addRequestProperty("X-Device-ID", deviceId);
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            // The connection is released as soon as the status is read; finally also disconnects
            // on every path, including exceptions.
            urlConnection.disconnect();
            AppUtils.log(this.context, "LogoutTask", "Response: " + responseCode);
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
            // Only a 200, after which onPostExecute tears the session down, clears the token. Other
            // codes keep it, as do an exception or an early return.
            if (result == ResultCode.SUCCESS) {
                AppUtils.setAuthToken(this.context, null);
            }
            return result;
        } catch (Exception e) {
            // Any exception, such as a malformed URL or an I/O failure, reports LOGOUT_FAILURE and
            // keeps the stored token.
            AppUtils.log(this.context,"LoginTask", "Exception: " + e);
            return ResultCode.LOGOUT_FAILURE;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * owner must be non-null because its context is copied here and used for every resource
     * lookup.
     */
    public LogoutTask(CameraSessionController _owner) {
        this.owner = _owner;
        this.context = this.owner.context;
    }
}
