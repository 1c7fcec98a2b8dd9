/*
 * Fetches the camera list from the server on a background thread and delivers it to a CameraTasks
 * presenter on the main thread. doInBackground checks for an auth token, a device id and a
 * connected network, then sends an authorized GET and maps the HTTP status to a ResultCode. On 200
 * it passes the parsed JSON array through addCameras, parseCamera and parsePropertiesList into a
 * TaskResult. onPostExecute then updates the presenter's cameras, stale flags and session
 * listeners according to that code. The presenter's context supplies every URL and JSON field-name
 * string, so the presenter must be set before the task runs.
 */
package app.camera.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.request.ResultCode;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;
import app.upgrade.center.UpgradeCenterManager;
import app.camera.config.CameraSessionController;
import app.camera.config.StateNotifier;
import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraSettings2;
import app.camera.settings2.CameraTasks;
import app.camera.settings2.JsonParamMap;
import app.util.json.JsonUtils;
import app.util.AppUtils;

public class CameraDataTask extends AsyncTask<Void, Void, TaskResult> {
    /**
     * Read by every method for its context and written back to in onPostExecute.
     */
    public CameraTasks presenter = null;

    public CameraDataTask(CameraTasks _adapter) {
        presenter = _adapter;
    }



    /**
     * Builds one CameraItem from a camera JSON object by copying its fields into a map, with the
     * md areas field parsed separately into a list of property maps.
     */
    public final CameraItem parseCamera(JSONObject cameraObject) {
        HashMap<String, Object> map = new HashMap<>();
        ArrayList<JsonParamMap> mdAreas = new ArrayList<>();
        Iterator<String> fields = cameraObject.keys();
        while(fields.hasNext()) {
            try {
                final String key = fields.next();
                // A JSON null comes back from the parser as the JSONObject.NULL sentinel rather
                // than Java null, so it is detected here before the value is used.
                final boolean isNullValue = JSONObject.NULL.equals(cameraObject.opt(key));
                final Object value = cameraObject.get(key);
                // Null fields are dropped, except the IR mode field, which is stored as a key
                // mapped to null so that the key is still present in the map.
                if (!isNullValue) {
                    // Only the md areas field is converted; every other non-null value goes into
                    // the map as the raw parsed JSON value.
                    if (key.equals(presenter.context.getString(StringRes.json_field_md_areas)))
                        mdAreas = parsePropertiesList(value);
                    else
                        map.put(key, value);

                } else if (key.equals(presenter.context.getString(StringRes.json_field_ir_mode)))
                    map.put(key, null);

            } catch (JSONException e) {
                // A key that fails is logged and skipped, and the loop goes on with the remaining
                // keys.
                AppUtils.debugLog("DEBUG_LOG", e.getMessage());
            }
        }
        final Object cameraType = map.get(presenter.context.getString(StringRes.json_field_camera_type));
        // An object with no camera type field returns null, which addCameras drops. For example,
        // an object holding only the md areas field parses its areas but still yields null.
        return (cameraType == null) ? null : new CameraItem(new CameraSettings2(map, mdAreas));
    }

    /**
     * Appends parsed cameras to result.cameras in array order. A null array leaves the list
     * untouched.
     */
    public final void addCameras(JSONArray cameraArray, TaskResult result) {
        if (cameraArray != null) {
            final ArrayList cameraList = result.cameras;
            Log.e("cameraSize=>", cameraArray.length()+"");
            for (int i = 0; i < cameraArray.length(); i++)
                try {
                    // A non-object element throws JSONException and is skipped by the catch below,
                    // as are objects that parseCamera rejects.
                    final CameraItem cameraItem = parseCamera(cameraArray.getJSONObject(i));
                    if (cameraItem != null) {
                        cameraList.add(cameraItem);
                        AppUtils.log(presenter.context, "GetCameraDataTask", cameraItem.data.toString());
                    }
                } catch (Exception e) {
                    AppUtils.debugLog("DEBUG_LOG", e.getMessage());
                }
        }
    }



    /**
     * Keeps only String and Number values, so booleans, nested objects, arrays and JSON nulls are
     * dropped. For example, {"x":10,"name":"a","on":true} yields {x=10, name=a}.
     */
    public final JsonParamMap parseProperties(final JSONObject property) {
        final JsonParamMap map = new JsonParamMap();
        final Iterator<String> fields = property.keys();
        Object value;
        while (fields.hasNext())
            try {
                final String key = fields.next();
                if ((value = property.get(key)) instanceof String || value instanceof Number)
                    map.put(key, value);
            } catch (Exception e) {
                AppUtils.debugLog("DEBUG_LOG", e.getMessage());
            }
        return map;
    }

    /**
     * An array gives one map per object element and skips any element that is not an object. A
     * single object gives a one-element list, and any other value gives an empty list.
     */
    public final ArrayList<JsonParamMap> parsePropertiesList(final Object mdAreas) {
        ArrayList<JsonParamMap> mdList = new ArrayList<>();
        if (mdAreas instanceof JSONArray) {
            final JSONArray array = (JSONArray) mdAreas;
            for (int i = 0; i < array.length(); i++)
                try {
                    mdList.add(parseProperties(array.getJSONObject(i)));
                } catch (Exception e) {
                    AppUtils.debugLog("DEBUG_LOG", e.getMessage());
                }
        } else if (mdAreas instanceof JSONObject)
            mdList.add(parseProperties((JSONObject) mdAreas));
        return mdList;
    }

    @Override
    public TaskResult doInBackground(Void... v) {
        final ResultCode codeError = ResultCode.AUTH_FAILURE, codeServerError = ResultCode.REFRESH_FAILURE;
        final String bearerToken = AppUtils.getAuthToken(presenter.context),
        deviceId = AppUtils.getDeviceId(presenter.context);
        // Stays AUTH_FAILURE when the token or the device id is missing, because no request is
        // made in that case.
        ResultCode responseCode = codeError;
        final TaskResult taskResult = new TaskResult();
        if (bearerToken != null
                && deviceId != null) {
            final ConnectivityManager connMgr = (ConnectivityManager)
                    presenter.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // With no active connected network, nothing is sent and the result is NETWORK_FAILURE.
            if (networkInfo != null
                    && networkInfo.isConnected()) {
                HttpURLConnection urlConnection = null;InputStream inputStream = null;
                try {
                    // Fills the cameras URL template with the host name resource and the literal
                    // "RTSP".
                    final String cameraUrl = String.format(presenter.context.getString(StringRes.api_url_cameras_retrieve),
                            presenter.context.getString(StringRes.api_url_host_name), "RTSP");
                    URL url = new URL(cameraUrl);
                    // A plain http URL is refused unless the boolean resource allows it. No
                    // connection is opened, and the result is INSECURE_CONNECTION.
                    if (url.getProtocol().equalsIgnoreCase("http")
                            && !presenter.context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION))
                        responseCode = ResultCode.INSECURE_CONNECTION;
                    else {
                        // With insecure connections allowed, https hosts are still verified: PeerHostnameVerifier asks the default verifier
                        if (presenter.context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION)
                                && url.getProtocol().equalsIgnoreCase("https")) {
                            final PeerHostnameVerifier mInsecureHostnameVerifier
                                    = new PeerHostnameVerifier(this);
                            final HttpsURLConnection urlConnection_ = (HttpsURLConnection) url.openConnection();
                            urlConnection = urlConnection_;
                            urlConnection_.setHostnameVerifier(mInsecureHostnameVerifier);
                        } else urlConnection = (HttpURLConnection) url.openConnection();
                        // Both timeouts are in milliseconds: the read timeout comes from a
                        // resource, and the connect timeout is fixed at 15 seconds.
                        urlConnection.setReadTimeout(presenter.context.getResources().getInteger(IntegerResources.GET_CAMERA_READ_TIMEOUT));
                        urlConnection.setConnectTimeout(15000);
                        urlConnection.setRequestMethod("GET");
                        urlConnection.addRequestProperty("Authorization", bearerToken);
                        urlConnection.addRequestProperty("X-Device-ID", deviceId);
                        urlConnection.connect();
                        // Returning null still runs the finally block, so the connection is
                        // closed. A cancelled AsyncTask gets onCancelled rather than
                        // onPostExecute, so this null is never handled there.
                        if (isCancelled())
                            return null;
                        switch (urlConnection.getResponseCode()) {
                            case HttpURLConnection.HTTP_OK: {
                                inputStream = urlConnection.getInputStream();
                                final String data = JsonUtils.INSTANCE.readStream(inputStream);
                                // A null body reaches addCameras as null, which gives SUCCESS with
                                // an empty camera list.
                                addCameras((data != null) ? JsonUtils.INSTANCE.parseArray(data) : null, taskResult);
                                urlConnection.disconnect();
                                responseCode = ResultCode.SUCCESS;
                                break;
                            }
                            case HttpURLConnection.HTTP_UNAUTHORIZED: {
                                responseCode = codeError;
                                break;
                            }
                            // 426 is the HTTP Upgrade Required status.
                            case 426: {
                                responseCode = ResultCode.UPGRADE_REQUIRED;
                                break;
                            }
                            // Any other status, including other 2xx codes, is reported as
                            // REFRESH_FAILURE.
                            default: {
                                responseCode = codeServerError;
                                break;
                            }
                        }
                    }
                } catch (Exception connectionIssue) {
                    AppUtils.log(presenter.context, "GetCameraDataTask", connectionIssue.toString());
                    // Any failure in building the URL, connecting, reading or parsing ends as
                    // REFRESH_FAILURE.
                    responseCode = codeServerError;
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            AppUtils.log(presenter.context, "GetCameraDataTask", e.toString());
                            // A failed close overrides the code already set, even SUCCESS.
                            responseCode = codeServerError;
                        }
                    }
                    // Closing in finally covers every path, including the early return on cancel
                    // and thrown exceptions.
                    if (urlConnection != null)
                        urlConnection.disconnect();
                }
            } else responseCode = ResultCode.NETWORK_FAILURE;
        }
        taskResult.setResponseCode(responseCode);
        return taskResult;
    }

    @Override
    public void onPostExecute(final TaskResult taskResult) {
        // Checked again on the main thread, because the task can be cancelled after doInBackground
        // finishes.
        if (!isCancelled()) {
            this.presenter.refreshTask = null;
            final ResultCode responseCode = taskResult.getResponseCode();
            // Compared by ordinal: 1 delivers the cameras, 3 and 20 clear them
            switch (responseCode.ordinal()) {
                case 3:
                case 20: {
                    this.presenter.cameras.clear();
                    this.presenter.model.refreshStale();
                    break;
                }
                case 1: {
                    // Takes over the task's list reference rather than copying its items.
                    this.presenter.cameras = taskResult.cameras;
                    UpgradeCenterManager.getInstance().loadItems();
                    this.presenter.model.cameraStale = false;
                    this.presenter.loaded = true;
                    this.presenter.rebuildCameraGroups();
                    break;
                }
                default: {
                    this.presenter.notifyCameraUpdated(responseCode);
                    break;
                }

            }
            // Applies after every branch, so the flag is cleared whatever the outcome.
            this.presenter.model.cameraStale = false;
            this.presenter.model.sessionListeners.forEachLive(new StateNotifier(this.presenter.model, CameraSessionController.RefreshKind.CAMERA));
            // notifyIdle is called only when the model reports no pending work.
            if(!this.presenter.model.hasPendingWork())
                this.presenter.model.notifyIdle();
        }
    }
}
