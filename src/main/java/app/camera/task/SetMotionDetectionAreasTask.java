/*
 * Uploads a list of motion detection areas to a camera endpoint on a background thread and reports
 * the outcome to the owning CameraTasks. doInBackground checks for a stored auth token, a device
 * ID and an active network, then calls uploadAreas. That method serialises the areas into one JSON
 * body, sends it with an HTTP PUT and maps the status code to a ResultCode; only an EOFException
 * makes it call itself again with a higher retry count. The result travels inside a
 * CameraResponse2 to onPostExecute on the UI thread, which clears the owner's task reference,
 * updates the matching CameraItem on success and notifies the registered load listeners.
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
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraTasks;
import app.camera.settings2.JsonParamMap;
import app.net.request.ResultCode;
import app.util.AppUtils;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;

/**
 * Set Motion Detection Areas Task
 * Allows the user to update the motion detection areas on the Camera
 *
 */
public class SetMotionDetectionAreasTask extends AsyncTask<Void, Void, Object> {

    public CameraTasks owner = null;
    public Context context = null;
    public Resources resources = null;
    /**
     * Static, so each constructor call overwrites the value seen by every instance; uploadAreas
     * compares retryCount against it.
     */
    public static int MAX_CONNECTION_RETRIES;
    public String urlSuffix;
    public ArrayList<JsonParamMap> areas;

    /**
     * Constructor
     *
     * @param owner Task owner
     */
    public SetMotionDetectionAreasTask(CameraTasks owner, String urlSuffix, ArrayList<JsonParamMap> areas) {
        this.owner = owner;
        this.urlSuffix = urlSuffix;
        this.areas = areas;
        context = owner.context;
        resources = context.getResources();
        MAX_CONNECTION_RETRIES = resources.getInteger(IntegerResources.MAX_CONNECTION_RETRIES);
    }



    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    public CameraResponse2 doInBackground(Void... parameters) {
        // The response carries the suffix and areas so onPostExecute can locate the camera; its
        // result code is set below on every path through this method.
        CameraResponse2 response = new CameraResponse2(urlSuffix,areas);
        ResultCode responseCode;
        String authtoken = AppUtils.getAuthToken(context);
        String deviceId = AppUtils.getDeviceId(context);
        // A missing token or device ID short-circuits to AUTH_FAILURE without touching the
        // network.
        if (authtoken != null && deviceId != null) {

            //------------------------------------------------------------
            //Upload the motion detection areas to the camera
            //------------------------------------------------------------

            // First check for a valid data or wifi connection
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // retryCount starts at 0; without an active connected network, NETWORK_FAILURE is
            // reported and no request is made.
            if (ni != null && ni.isConnected()) {
                responseCode = uploadAreas(authtoken, deviceId,response,0);
            } else {
                responseCode = ResultCode.NETWORK_FAILURE;
            }
        } else {
            responseCode = ResultCode.AUTH_FAILURE;
        }
        response.setResponseCode(responseCode);
        return response;
    }

    /*
      * Uploads a list areas to the camera. If a connection problem occurs then it will retry.
      */
    public final ResultCode uploadAreas(String authorizationString, String deviceId,CameraResponse2 response, int retryCount) {
        // Remains the result when the retry limit is exceeded, when an IOException other than
        // EOFException occurs, or when an EOF arrives with no retries left.
        ResultCode code = ResultCode.EDIT_FAILURE;

        // With MAX_CONNECTION_RETRIES of 2, attempts run with retryCount 0, 1 and 2, so at most
        // three requests are sent; an EOF on the third returns EDIT_FAILURE.
        if (retryCount <= MAX_CONNECTION_RETRIES) {
            HttpURLConnection urlConnection = null;
            BufferedOutputStream out = null;
            try {
                String areaString = "";
                // Joins each area's toString into a comma-separated list; with areas A and B the
                // body becomes {"areas":[A,B]}, and an empty list yields {"areas":[]}.
                for (JsonParamMap area : areas) {
                    if(areaString.length() > 1){
                        areaString += ",";
                    }
                    areaString += area.toString();
                }
                String json = "{\"areas\":["+areaString+"]}";
                AppUtils.log(context, "SetMotionDetectionAreasDataTask", json);

                // The length of this array is what the fixed-length streaming mode below declares,
                // so the body must be written from this same array.
                byte[] bytes = json.getBytes();

                //Set up the request. Optionally allow https
                URL url = new URL(String.format(resources.getString(StringRes.api_url_cameras_mdarea),resources.getString(StringRes.api_url_host_name)) + urlSuffix);
                // Plain http is refused with INSECURE_CONNECTION unless insecure connections are
                // allowed; this return happens before any connection opens and is not retried.
                if (url.getProtocol().equalsIgnoreCase("http") && !resources.getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION)) {
                    return ResultCode.INSECURE_CONNECTION;
                }
                // A custom verifier is installed only when insecure connections are allowed and
                // the URL is https; it delegates every check to the platform default verifier.
                if (context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https")) {
                    // Create host name verifier backed by the default verifier
                    HostnameVerifier allHostsValid = new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        }
                    };
                    HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                    urlConnection = https;
                    https.setHostnameVerifier(allHostsValid);
                } else {
                    urlConnection = (HttpURLConnection) url.openConnection();
                }

                int responseCode = 0;

                //Set the read timeout
                urlConnection.setReadTimeout(context.getResources().getInteger(IntegerResources.GENERAL_READ_TIMEOUT));
                // From the first retry onward, the request asks the server to close the connection
                // after responding, so that connection is not kept for reuse.
                if (retryCount > 0) urlConnection.setRequestProperty("Connection", "close");
                urlConnection.setConnectTimeout(15000);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("PUT");
                // Fixed-length mode must be configured before connect and sends exactly
                // bytes.length bytes without buffering the whole body.
                urlConnection.setFixedLengthStreamingMode(bytes.length);
                urlConnection.addRequestProperty("Authorization", authorizationString);
                urlConnection.addRequestProperty("X-Device-ID", deviceId);

                urlConnection.connect();
                out = new BufferedOutputStream(urlConnection.getOutputStream());
                out.write(bytes);
                out.flush();
                // out is nulled after closing so the finally block and the EOF handler do not
                // close it a second time.
                out.close();
                out = null;

                //ONLY Read the response if this task hasn't been cancelled
                if (!this.isCancelled()) {

                    // getResponseCode blocks until the server replies, bounded by the read timeout
                    // set above.
                    responseCode = urlConnection.getResponseCode();
                    AppUtils.log(context, "SetMotionDetectionAreasDataTask", "Response Code: " + responseCode);

                    //Handle iffy HTTP errors
                    if (responseCode == 200) {
                        code = ResultCode.SUCCESS;
                    } else if (responseCode == 401) {
                        code = ResultCode.AUTH_FAILURE;
                    } else if (responseCode == 426) {
                        code = ResultCode.UPGRADE_REQUIRED;
                    } else if (responseCode == 451) {
                        code = ResultCode.CAMERA_IN_USE;
                    } else if (responseCode == 450) {
                        // Check for a warning associated with this error
                        String warning = urlConnection.getHeaderField("Warning");
                        // A 450 counts as NOT_CONNECTED_REBOOT only when the Warning header equals
                        // that exact string; a missing or different header gives CAMERA_NOT_FOUND.
                        if ("NOT_CONNECTED_REBOOT".equals(warning)) {
                            code = ResultCode.NOT_CONNECTED_REBOOT;
                        } else {
                            code = ResultCode.CAMERA_NOT_FOUND;
                        }
                    } else {
                        // Any status not listed above, including other 2xx codes such as 204, maps
                        // to FAILURE.
                        code = ResultCode.FAILURE;
                    }
                    return code;
                }
                // Cancelled: no result
                return null;
            } catch (EOFException eofe) {
                AppUtils.log(context, "SetMotionDetectionAreasDataTask", eofe.toString());
                //Resend request if data dropped/jumbled in connection
                if (retryCount < MAX_CONNECTION_RETRIES) {
                    // Releases the stream and connection before recursing so they are not held
                    // open while the retry runs.
                    if (out != null) {
                        try {
                            out.close();
                            out = null;
                        } catch (IOException e) {
                            AppUtils.log(context, "SetMotionDetectionAreasDataTask", e.toString());
                        }
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    // The recursive call's result replaces the default EDIT_FAILURE and becomes
                    // this call's result.
                    code = uploadAreas(authorizationString, deviceId,response, ++retryCount);
                }
            } catch (IOException e) {
                // Other I/O errors are logged and not retried, leaving EDIT_FAILURE as the result.
                AppUtils.log(context, "SetMotionDetectionAreasDataTask", e.toString());
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        AppUtils.log(context, "SetMotionDetectionAreasDataTask", e.toString());
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return code;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    public void onPostExecute(Object result) {
        // doInBackground returns a CameraResponse2 on every path, so this cast matches what the
        // task produces.
        CameraResponse2 response = (CameraResponse2) result;
        if (!isCancelled()) {
            //Clean up and send payload to update the view
            owner.motionAreasTask = null;

            // Result codes that end the current session
            int ordinal = response.getResponseCode().ordinal();
            // Compares ResultCode ordinals rather than constants, so reordering the ResultCode
            // enum changes which results trigger this branch.
            if (ordinal == 3 || ordinal == 20) {
                owner.cancelAll();
                owner.model.notifyRefresh();
            }
            //maintain a bit of state
            CameraItem item = owner.findCameraByToken(response.url);
            // Only a successful upload copies response.cameras into the camera's stored entries;
            // otherwise the item keeps its previous data.
            if (response.getResponseCode() == ResultCode.SUCCESS) {
                item.data.entries = response.cameras;
            }
            // Return the result to any registered listeners
            ResultCode code = response.getResponseCode();
            // Each listener receives the code together with the item found above, whether the
            // upload succeeded or failed.
            for (CameraTasks.CameraLoadListener listener : owner.loadListeners) {
                listener.onCameraLoaded(code,item);
            }

        }
    }
}
