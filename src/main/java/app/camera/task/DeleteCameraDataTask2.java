/*
 * Sends an authenticated HTTP DELETE for one camera's hash on a background thread, then reports
 * the outcome to the CameraTasks presenter. doInBackground reads the token and device ID and
 * checks connectivity before calling deleteWithRetry. deleteWithRetry maps the HTTP status to a
 * ResultCode and calls itself again only when the read ends early. onPostExecute clears the
 * presenter's deleting flag, picks a stale or refresh path by ordinal, and passes the code to
 * every completion listener.
 */
package app.camera.task;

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


import app.util.AppUtils;
import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraTasks;
import app.net.request.ResultCode;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;

public class DeleteCameraDataTask2 extends AsyncTask<Void, Void, DefaultResponse> {
    public CameraTasks presenter = null;
    public CameraItem camera = null;
    public Context context = null;
    public Resources r = null;
    /**
     * Static, so it is shared by all instances, and each constructor call overwrites it with the
     * resource value.
     */
    public static int maxRetries;
    /**
     * Sent as the opt_in_reset query value, Y when true and N when false.
     */
    public boolean optInReset = false;

    public DeleteCameraDataTask2(CameraTasks presenter, CameraItem camera, boolean optInReset) {
        this.presenter = presenter;
        this.camera = camera;
        this.context = presenter.context;
        this.r = context.getResources();
        this.optInReset = optInReset;
        this.maxRetries = r.getInteger(IntegerResources.MAX_CONNECTION_RETRIES);
    }

    /**
     * The first call passes retries 0. With maxRetries 2, attempts run at retries 0, 1 and 2, so
     * there are at most three connections before DELETE_FAILURE.
     */
    public final ResultCode deleteWithRetry(final String auth, final String deviceId, final int retries) {
        ResultCode result = ResultCode.FAILURE;
        if(retries > maxRetries) {
            return ResultCode.DELETE_FAILURE;
        }
        HostnameVerifier hostnameVerifier = null;
        HttpURLConnection httpClient = null;
        try {
            if(null != camera && null != camera.data) {
                String body = camera.data.getCameraHash();
                if(null != body) {
                    // The camera hash goes straight after the formatted base URL, followed by the
                    // opt_in_reset query.
                    URL url = new URL(String.format(r.getString(StringRes.api_url_cameras), r.getString(StringRes.api_url_host_name)) +
                            body + "?opt_in_reset=" + (optInReset ? "Y" : "N"));
                    // A plain http URL is refused unless the insecure-connection flag is set.
                    if(url.getProtocol().equalsIgnoreCase("http") && !context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION)) return ResultCode.INSECURE_CONNECTION;
                    // With that flag set, an https URL gets the platform default hostname verifier
                    // set on it explicitly.
                    if(context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https")) {
                        hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                        HttpsURLConnection ssl = (HttpsURLConnection) url.openConnection();
                        ssl.setHostnameVerifier(hostnameVerifier);
                        httpClient = ssl;
                    } else {
                        httpClient = (HttpURLConnection) url.openConnection();
                    }
                    httpClient.setReadTimeout(context.getResources().getInteger(IntegerResources.GENERAL_READ_TIMEOUT));
                    // Retries ask the server to close the connection rather than reuse the one
                    // that ended early.
                    if(retries > 0) httpClient.setRequestProperty("Connection", "close");
                    // set timeout for connection
                    httpClient.setConnectTimeout(15000);
                    // set method to DELETE
                    httpClient.setRequestMethod("DELETE");
                    // set authorization
                    httpClient.addRequestProperty("Authorization", auth);
                    httpClient.addRequestProperty("X-Device-ID", deviceId);
                    // connect
                    httpClient.connect();
                    // A task cancelled after connecting returns null without reading the status.
                    if(isCancelled()) return null;
                    int responseCode = httpClient.getResponseCode();
                    httpClient.disconnect();
                    // Any status not listed here falls through to FAILURE.
                    if (responseCode == 200 || responseCode == 450) {
                        return ResultCode.SUCCESS;
                    } else if (responseCode == 401) {
                        return ResultCode.AUTH_FAILURE;
                    } else if (responseCode == 426) {
                        return ResultCode.UPGRADE_REQUIRED;
                    }
                    return result;
                }
                // A camera with data but no hash cannot form a URL. A null camera or null data
                // skips this block and ends at the final FAILURE.
                return ResultCode.DELETE_FAILURE;
            }
        } catch (EOFException e) {
            AppUtils.logError(context, "DeleteCameraDataTask", e.toString());
            // The connection is dropped before the recursive call, so each attempt opens a fresh
            // one.
            if(retries < maxRetries) {
                if(null != httpClient) {
                    httpClient.disconnect();
                    httpClient = null;
                }
                return deleteWithRetry(auth, deviceId, retries + 1);
            } else {
                if(null != httpClient) {
                    httpClient.disconnect();
                    httpClient = null;
                }
                return ResultCode.DELETE_FAILURE;
            }
        } catch (IOException e) {
            // Other I/O errors are logged and return FAILURE without a retry.
            AppUtils.logError(context, "DeleteCameraDataTask", e.toString());
            return result;
        } finally {
            // Runs on every return path, including the early returns inside the try.
            if(null != httpClient) {
                httpClient.disconnect();
            }
        }
        return result;
    }

    @Override
    public DefaultResponse doInBackground(Void... params) {
        String sToken = AppUtils.getAuthToken(context);
        String deviceId = AppUtils.getDeviceId(context);
        DefaultResponse deleteResponse = new DefaultResponse();
        ResultCode result;
        // A missing token or device ID is reported as AUTH_FAILURE without any network check.
        if(null == sToken || null == deviceId) {
            result = ResultCode.AUTH_FAILURE;
        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // The request is made only when an active network reports itself connected.
            if(null != ni && ni.isConnected()) {
                result = deleteWithRetry(sToken, deviceId, 0);
            } else {
                result = ResultCode.NETWORK_FAILURE;
            }
        }
        deleteResponse.setResponseCode(result);
        return deleteResponse;
    }

    @Override
    public void onPostExecute(final DefaultResponse result) {
        // notify if the task was not cancelled
        if(!isCancelled()) {
            ResultCode responseCode = result.getResponseCode();
            presenter.deleting = false;
            int ordinal = responseCode.ordinal();
            // Ordinals 3 and 20 cancel all presenter tasks and request a refresh. Every other code
            // only marks the camera data stale.
            if(ordinal != 3 && ordinal != 20) {
                presenter.model.markCameraStale();
            } else {
                presenter.cancelAll();
                presenter.model.notifyRefresh();
            }
            // Listeners hear the same code whichever branch ran.
            for(CameraTasks.CompletionListener listener : presenter.completionListeners) {
                listener.onComplete(responseCode);
            }
        }
    }
}
