/*
 * Runs on a background thread to ask the server to start a camera stream, then reports the outcome
 * on the UI thread. doInBackground checks the stored auth token, device id and active network
 * before calling sendStartRequest. sendStartRequest PUTs a JSON body naming the camera hash and
 * keeps polling while the server answers 250. Each HTTP status is mapped to a ResultCode, and an
 * EOFException triggers a recursive retry on a fresh connection. onPostExecute, unless the task
 * was cancelled, clears the owner's startTask and either clears the camera list or hands the
 * result to every registered add listener.
 */
package app.camera.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraTasks;
import app.net.request.ApiResponse;
import app.net.request.ResultCode;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;
import app.util.AppUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamStarterTask extends AsyncTask<Void, Void, ApiResponse> {

    public CameraTasks cameraModel = null;

    public Context context = null;
    public CameraItem camera = null;

    /**
     * Static, so each new task overwrites the value that every other instance reads; it is loaded
     * in the constructor and bounds the EOF retry recursion.
     */
    public static int maxConnectionRetries;

    public Resources resources = null;

    /**
     * Parallel to publishProgressFlags and indexed by the loop counter: 14 entries allow at most
     * 14 attempts and, if every reply is 250, 4000+4000+12×2000 = 32000 ms of sleep before giving
     * up.
     */
    public final int[] retryDelays = new int[]       {4000, 4000, 2000, 2000, 2000, 2000, 2000,2000, 2000, 2000, 2000, 2000, 2000, 2000};
    /**
     * Entry i decides whether the sleep after the i-th 250 reply also calls publishProgress; a
     * shorter array would throw inside the loop, and that exception ends as FAILURE.
     */
    public final boolean[] publishProgressFlags = new boolean[]{true, true, false, true, false, true, false, true, false, true, false, true, false, true};

    /**
     * cameraTasks.context must already be set, since resources and the retry limit are read from
     * it here.
     */
    public StreamStarterTask(CameraTasks cameraTasks, CameraItem camera) {
        this.cameraModel = cameraTasks;
        this.context = cameraModel.context;
        resources = context.getResources();
        maxConnectionRetries = resources.getInteger(IntegerResources.MAX_CONNECTION_RETRIES);
        this.camera = camera;
    }

    @Override
    public ApiResponse doInBackground(Void... params) {
        ApiResponse response = new CameraResponse(camera);

        String cameraHash = camera.data.getCameraHash();
        String authToken = AppUtils.getAuthToken(context);
        String deviceId = AppUtils.getDeviceId(context);

        // Missing credentials end the task before any network check or request.
        if (authToken == null || deviceId == null) {
            response.setResponseCode(ResultCode.AUTH_FAILURE);

        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // No active network, or one that is not connected, gives NETWORK_FAILURE without
            // opening a connection.
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnected();

            if (!isConnected) {
                response.setResponseCode(ResultCode.NETWORK_FAILURE);

            } else {
                // Starts at retry number 0; NULL comes back when all 14 polling attempts were
                // answered with 250, and is reported as STREAM_TIMEOUT.
                response.setResponseCode(sendStartRequest(authToken, deviceId, cameraHash, 0));

                if (response.getResponseCode() == ResultCode.NULL) {
                    response.setResponseCode(ResultCode.STREAM_TIMEOUT);
                }
                AppUtils.log(context, "Response: ", response.getResponseCode().toString());
            }
        }
        return response;
    }

    @Override
    public void onPostExecute(ApiResponse response) {
        // The cast holds because doInBackground only ever returns the CameraResponse it builds.
        CameraResponse cameraResponse = (CameraResponse) response;
        AppUtils.log(context, "StartCameraTask", "onPostExecute");
        if (!isCancelled()) {
            // Clears the owner's reference to this task before the result is dispatched.
            cameraModel.startTask = null;
            ResultCode responseCode = cameraResponse.getResponseCode();
            // result codes with ordinals 3 and 20 clear the camera list instead of notifying listeners
            switch (responseCode.ordinal()) {
                // Ordinals follow ResultCode's declaration order, so reordering that enum changes
                // which results take this branch.
                case 3:
                case 20:
                    cameraModel.cameras.clear();
                    cameraModel.model.notifyRefresh();
                    break;
                default:
                    AppUtils.log(cameraModel.context, "CameraModel", "InvokeStartListeners");
                    CameraItem startedCamera = cameraResponse.camera;
                    // Every listener receives the camera carried by the response together with the
                    // code, failures included.
                    for (CameraTasks.CameraAddListener listener : cameraModel.addListeners) {
                        listener.onCameraAdded(startedCamera, responseCode);
                    }
                    break;
            }
        }
    }

    /**
     * The body is a one-field JSON object keyed by a string resource; if put throws, the empty
     * object {} is sent instead.
     */
    public final byte[] buildPayload(String cameraHash){
        JSONObject JSONobj = new JSONObject();
        try {
            String fieldCamera = resources.getString(StringRes.json_field_camera_hash);
            JSONobj.put(fieldCamera, cameraHash);
        }
        catch (JSONException e) {
            AppUtils.log(context, "StreamStarterTask", "Exception: " + e.toString());
        }
        return JSONobj.toString().getBytes();
    }

    public final ResultCode sendStartRequest(String authToken, String deviceUuid, String cameraHash, int retryNumber){
        BufferedOutputStream bufferedOutputStr = null;
        HttpURLConnection urlConnection = null;

        ResultCode result = ResultCode.DELETE_FAILURE;
        // The EOF handler only recurses while retryNumber < maxConnectionRetries, so with a limit
        // of 2 the calls run with 0, 1 and 2 and this guard is not reached by recursion.
        if(retryNumber > maxConnectionRetries) return ResultCode.FAILURE;
        // NULL remains the result when the loop runs out after only 250 replies.
        result = ResultCode.NULL;
        try{
            String apiUrlStart = resources.getString(StringRes.api_url_cameras_start);
            String apiUrlRoot = resources.getString(StringRes.api_url_host_name);
            String format = "RTSP";
            // The start-URL template receives the host first and the stream format second.
            String urlStartString = String.format(apiUrlStart, apiUrlRoot, format);

            // Built once and reused on every iteration; its length is declared to each connection.
            byte[] byteArr = buildPayload(cameraHash);

            int numRetries = retryDelays.length;
            String response_code = "";
            // A new URL and connection are opened per iteration; final statuses set iii to
            // numRetries so the loop's increment ends it.
            for(int iii=0; iii<numRetries; iii++){
                final URL startUrl = new URL(urlStartString);

                // Plain http proceeds only when ALLOW_INSECURE_CONNECTION is true.
                if (startUrl.getProtocol().equalsIgnoreCase("http")) {
                    boolean allow = context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION);
                    if(!allow)  return ResultCode.INSECURE_CONNECTION; // Reject insecure connection, exit
                }
                if(context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) && (startUrl.getProtocol().equalsIgnoreCase("https"))) {
                    // Install the platform's hostname verifier. Requires https and a matching host name.
                    HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                    urlConnection =  (HttpsURLConnection) startUrl.openConnection();
                    ((HttpsURLConnection) urlConnection).setHostnameVerifier(hostnameVerifier);

                }else {
                    urlConnection = (HttpURLConnection) startUrl.openConnection();
                }

                urlConnection.setReadTimeout(context.getResources().getInteger(IntegerResources.GENERAL_READ_TIMEOUT));
                // Only recursive calls made after an EOFException ask for a non-persistent
                // connection.
                if(retryNumber > 0) {
                    urlConnection.setRequestProperty("Connection", "close");
                }
                urlConnection.setConnectTimeout(15000 /* milliseconds */);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("PUT");
                // Must be set before connect; the declared length equals the payload size.
                urlConnection.setFixedLengthStreamingMode(byteArr.length);
                urlConnection.addRequestProperty("Authorization", authToken);
                urlConnection.addRequestProperty("X-Device-ID", deviceUuid);
                urlConnection.connect();

                bufferedOutputStr = new BufferedOutputStream(urlConnection.getOutputStream());
                bufferedOutputStr.write(byteArr);
                bufferedOutputStr.flush();
                bufferedOutputStr.close();
                // Nulling the closed stream keeps the finally block and the EOF handler from
                // closing it again.
                bufferedOutputStr = null;


                // Cancellation is checked after the upload and before the blocking response read.
                // A cancelled task's result reaches no listener.
                if(isCancelled()){
                    return ResultCode.ABORTED;
                }

                int responseCode = urlConnection.getResponseCode();
                // Disconnected as soon as the status is read; nulling it marks it released for the
                // exception paths.
                urlConnection.disconnect();
                urlConnection = null;

                response_code = "Response Code: " + responseCode;
                AppUtils.log(context, "StreamStarterTask",response_code);
                switch(responseCode) {
                    case 200:
                        return ResultCode.SUCCESS;
                    case 250:
                        // On 250 the thread sleeps this attempt's delay, then the loop reconnects
                        // and sends the same request.
                        AppUtils.log(context, "StreamStarterTask", "Sleep: " + retryDelays[iii]);
                        Thread.sleep(retryDelays[iii]);
                        result = ResultCode.NULL;
                        if(publishProgressFlags[iii]) {
                            publishProgress();
                        }
                        break;
                    case 251:
                        result = ResultCode.ABORTED;
                        iii = numRetries;
                        break;
                    case 450:
                        result = ResultCode.CAMERA_NOT_FOUND;
                        iii = numRetries;
                        break;
                    case 401:
                        result = ResultCode.AUTH_FAILURE;
                        iii = numRetries;
                        break;
                    case 550:
                        result = ResultCode.STREAM_ERROR;
                        iii = numRetries;
                        break;
                    case 460:
                        result = ResultCode.OVER_VIEWING_LIMIT;
                        iii = numRetries;
                        break;
                    case 426:
                        result = ResultCode.UPGRADE_REQUIRED;
                        iii = numRetries;
                        break;
                    default:
                        result = ResultCode.FAILURE;
                        iii = numRetries;
                }

            }
        }
        catch (EOFException e) {
            // The EOF may come from connect, write or status read; it becomes FAILURE unless
            // another recursive attempt is allowed.
            AppUtils.log(context, "StartCameraTask", e.toString());
            result = ResultCode.FAILURE;
            if (retryNumber < maxConnectionRetries) {
                // Release this attempt's resources and retry with a new connection
                if (bufferedOutputStr != null) {
                    try {
                        bufferedOutputStr.close();
                        bufferedOutputStr = null;
                    } catch (IOException closeError) {
                        AppUtils.log(context, "StartCameraTask", closeError.toString());
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                    urlConnection = null;
                }
                // The recursive result is returned directly; this call's finally then finds both
                // resources nulled and does nothing.
                return sendStartRequest(authToken, deviceUuid, cameraHash, retryNumber + 1);
            }
        }
        catch (Exception e) {
            // Other errors, such as an interrupted sleep or a malformed URL, end with FAILURE and
            // no retry.
            AppUtils.log(context, "StreamStarterTask", e.toString());
            result = ResultCode.FAILURE;
        }
        finally {

            // Non-null only when an exception interrupted the write; a failed close then sets
            // FAILURE.
            if(bufferedOutputStr != null){
                try {
                    bufferedOutputStr.close();
                } catch (IOException e) {
                    AppUtils.log(context, "RecordingDeleteTask", e.toString());
                    result = ResultCode.FAILURE;
                }
            }
            // Releases the connection after the ABORTED return on cancellation and after
            // exceptions thrown before the status was read.
            if(urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }

    /**
     * Receives, on the UI thread, the publishProgress calls made during 250 polling; the body is
     * empty.
     */
    @Override
    public void onProgressUpdate(Void... values) {

    }

}
