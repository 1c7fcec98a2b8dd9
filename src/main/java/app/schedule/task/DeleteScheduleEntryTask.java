/*
 * Deletes one schedule entry on the server in the background and reports the outcome to the owning
 * ScheduleManager. doInBackground checks that an auth token and a device id exist and that a
 * network is connected, then calls sendDeleteRequest. That method sends an HTTP DELETE, maps the
 * status to a ResultCode and calls itself again on EOFException. The code is wrapped in a
 * ScheduleResponse, which onPostExecute reads on the UI thread to clear the manager's saving flag
 * and choose a follow-up. The context and resources are taken from the manager at construction, so
 * the manager must already hold a context.
 */
package app.schedule.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import app.data.schedule.ScheduleManager;
import app.net.request.ApiResponse;
import app.net.request.ResultCode;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;
import app.util.AppUtils;

public class DeleteScheduleEntryTask extends AsyncTask<Void, Void, ApiResponse> {

    /**
     * Static, so each new task overwrites this limit for every instance with the resource value.
     */
    public static int maxRetries;
    public ScheduleManager scheduleEntry = null;
    public String entryId = null;
    public Context context = null;
    public Resources resources = null;

    public DeleteScheduleEntryTask(ScheduleManager scheduleEntry, String entryId) {
        this.entryId = entryId;
        this.scheduleEntry = scheduleEntry;
        // The manager's context must be non-null here, or getResources below throws.
        this.context = this.scheduleEntry.context;
        this.resources = this.context.getResources();
        maxRetries = resources.getInteger(IntegerResources.MAX_CONNECTION_RETRIES);
    }

    @Override
    public ApiResponse doInBackground(Void... params) {

        ResultCode resultCode;

        String authToken    = AppUtils.getAuthToken(context);
        String deviceToken  = AppUtils.getDeviceId(context);
        // The response always carries the entry id; only its result code depends on the outcome.
        ApiResponse apiResponse = new ScheduleResponse(this.entryId);

        // Missing tokens give AUTH_FAILURE before any network check, and no connected network
        // gives NETWORK_FAILURE without sending a request.
        if(authToken != null && deviceToken != null) {

            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            if(networkInfo != null && networkInfo.isConnected()) {

                // The retry count starts at 0; sendDeleteRequest raises it itself when it
                // recurses.
                resultCode = this.sendDeleteRequest(authToken, deviceToken, 0);
            } else {
                resultCode = ResultCode.NETWORK_FAILURE;
            }
        } else {
            resultCode = ResultCode.AUTH_FAILURE;
        }
        apiResponse.setResponseCode(resultCode);

        return apiResponse;
    }

    @Override
    public void onPostExecute(ApiResponse apiResponse) {

        // A cancelled task leaves the manager untouched, including its saving flag.
        if(!isCancelled()) {

            if (scheduleEntry.schedulingEnabled) {
                ScheduleResponse sendResult = (ScheduleResponse) apiResponse;

                ResultCode result = sendResult.getResponseCode();
                // Cleared before branching, so every finished, uncancelled delete ends the saving
                // state.
                scheduleEntry.saving = false;

                // branches on the position of the result in ResultCode
                int ordinal = result.ordinal();
                // Ordinal 1 leads only to the listener notification, ordinals 3 and 20 cancel the
                // manager's tasks and request a refresh, and any other ordinal marks the owner
                // stale. This depends on the declaration order of ResultCode.
                if (ordinal != 1) {
                    if (ordinal != 3 && ordinal != 20) {
                        scheduleEntry.api.markOwnerStale();
                    } else {
                        scheduleEntry.cancelTasks();
                        scheduleEntry.api.notifyRefresh();
                    }
                }

                // Listeners are notified in all three branches.
                scheduleEntry.notifyRefreshListeners();
            }
        }
    }

    public final ResultCode sendDeleteRequest(String authToken, String deviceToken,  int retryCount) {

        ResultCode resultCode = ResultCode.FAILURE;

        // With maxRetries 2, attempts run at counts 0, 1 and 2; this guard only trips if a caller
        // passes a count above the limit.
        if(retryCount > maxRetries) {

            resultCode = ResultCode.DELETE_FAILURE;
            return resultCode;
        }

        HttpURLConnection httpCon = null;

        try {

            if (entryId == null) {
                resultCode = ResultCode.DELETE_FAILURE;
                return resultCode;
            }

            // The host name fills the entries URL pattern and the entry id is appended directly,
            // so the pattern must end exactly where the id begins.
            String apiUrl = String.format(resources.getString(StringRes.api_url_entries), resources.getString(StringRes.api_url_host_name));
            apiUrl = apiUrl + entryId;

            URL url = new URL(apiUrl);
            // Plain HTTP gives INSECURE_CONNECTION and no request unless the resource flag allows
            // insecure connections.
            if(url.getProtocol().equalsIgnoreCase("http") && !context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION)) {
                resultCode = ResultCode.INSECURE_CONNECTION;
                return resultCode;
            }

            // When that flag is set and the URL is HTTPS, a verifier that delegates to the default
            // hostname verifier is installed on the connection.
            if (context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https")) {
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                };

                httpCon = (HttpsURLConnection) url.openConnection();
                ((HttpsURLConnection) httpCon).setHostnameVerifier(hostnameVerifier);
            } else {
                httpCon = (HttpURLConnection) url.openConnection();
            }

            httpCon.setReadTimeout(context.getResources().getInteger(IntegerResources.GENERAL_READ_TIMEOUT));//milliseconds

            // Retries ask the server to close the connection rather than keep it open for reuse.
            if (retryCount > 0) {

                httpCon.setRequestProperty("Connection", "close");
            }

            httpCon.setConnectTimeout(15000);
            httpCon.setRequestMethod("DELETE");
            httpCon.addRequestProperty("Authorization", authToken);
            httpCon.addRequestProperty("X-Device-ID", deviceToken);

            httpCon.connect();

            // A task cancelled during connect returns null instead of a result code.
            if (this.isCancelled()) {

                return null;
            } else {

                int responseCode = httpCon.getResponseCode();

                // The status is read before disconnecting; the finally block disconnects again.
                httpCon.disconnect();

                // Only 200, 401 and 426 are mapped; any other status keeps FAILURE.
                switch (responseCode) {

                    case HttpURLConnection.HTTP_OK:

                        resultCode = ResultCode.SUCCESS;
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:

                        resultCode = ResultCode.AUTH_FAILURE;
                        break;
                    case 426:

                        resultCode = ResultCode.UPGRADE_REQUIRED;
                        break;
                }
            }
            return resultCode;
        } catch (EOFException e) {
            AppUtils.logError(context, "DeleteScheduleEntryDataTask", e.toString());
            // EOF retries while the count is below maxRetries; with a limit of 2, EOF at counts 0
            // and 1 retries, and EOF at 2 gives DELETE_FAILURE.
            if (retryCount < maxRetries) {
                if (httpCon != null) {
                    httpCon.disconnect();
                }
                return sendDeleteRequest(authToken, deviceToken, retryCount + 1);
            }
            if (httpCon != null) {
                httpCon.disconnect();
            }
            resultCode = ResultCode.DELETE_FAILURE;
            return resultCode;
        } catch (IOException e) {
            // Other I/O errors are logged and return FAILURE without a retry.
            AppUtils.logError(context, "DeleteScheduleEntryDataTask", e.toString());
            return resultCode;
        } finally {

            if (httpCon != null) {

                httpCon.disconnect();
            }
        }
    }

}
