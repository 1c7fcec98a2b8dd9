/*
 * Sends one camera management request to the server and applies its outcome to the shared
 * CameraTasks model. The request type string given at construction decides the retry count, the
 * HTTP method, the URL, whether a JSON body is built from the params map, and whether a secure
 * connection is required. readResponse turns the HTTP status and headers into a ResultCode, and
 * only on SUCCESS does readResponseBody copy the body into the StreamRequest. onPostExecute then
 * either merges pending edits into stored camera settings and notifies listeners, retries inside a
 * time window, shows a toast, or reports the result code to listeners.
 */
package app.camera.task;

import android.content.Context;
import android.widget.Toast;

import app.camera.config.ActionType;
import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraSettings2;
import app.camera.settings2.CameraTasks;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.util.json.JsonUtils;
import app.util.LogConfig;
import app.media.timeline.RecordingConfig;
import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;
import app.storage.config.StorageConfig;
import app.util.AppUtils;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * One instance serves one request; the request type string selects the branch taken in every
 * override below.
 */
public class ModifyCameraDataTask extends HttpRequestTask {
    public static final String TAG = ModifyCameraDataTask.class.getSimpleName();

    /**
     * Shared model that supplies the context, pending edit data, listener lists and retry timing
     * used in onPostExecute.
     */
    public CameraTasks       cameraModel   = null;
    public ActionType        actionType    = null;
    public String            requestType   = null;
    /**
     * Private copy of the caller's parameters, used both as the JSON body and as the source of URL
     * parts such as camera hash, type, token and IP address.
     */
    public HashMap<String, Object> params  = new HashMap<>();

    public ModifyCameraDataTask(CameraTasks cameraModel, ActionType actionType, String requestType, HashMap<String, Object> params) {
        // Only add, edit, skip and reconfig get the configured retry count; every other type,
        // including null, is tried once. cameraModel must be non-null, because its context is read
        // before any field is set.
        super(  "add".equals(requestType) ||
                "edit".equals(requestType) ||
                "skip".equals(requestType) ||
                "reconfig".equals(requestType) ?
                cameraModel.context.getResources().getInteger(IntegerResources.MAX_CONNECTION_RETRIES) : 1);

        this.cameraModel    = cameraModel;
        this.actionType     = actionType;
        // Copying the entries means later changes to the caller's map do not alter the body,
        // though the values themselves are shared.
        this.params.putAll(params);
        this.requestType    = requestType;
    }

    @Override
    public ApiResponse createResponse() {
        // The StreamRequest carries the action, request type and params so that onPostExecute can
        // tell which request produced the response.
        return new StreamRequest(actionType, requestType, params);
    }

    @Override
    public byte[] getBody() {
        byte[] b = null;

        // The two GET request types send no body and return null; all other types need a non-null
        // requestType here, since equals is called on it.
        if(requestType.equals("obtainIPAddress") == false && requestType.equals("doActivationCheck") == false) {
            JSONObject json = new JSONObject();

            // Only non-null values are sent
            Iterator<HashMap.Entry<String,Object>> itr = params.entrySet().iterator();
            while(itr.hasNext()) {
                HashMap.Entry<String,Object> entry = itr.next();
                if(entry.getValue() != null) {
                    JsonUtils.putValue(json, entry.getKey(), entry.getValue());
                }
            }

            AppUtils.log(CameraSessionController.instance.context, TAG, "Output: " + json.toString());
            // Uses the platform default charset for the bytes.
            b = json.toString().getBytes();
        }

        return b;
    }

    @Override
    public String getMethod() {
        // A type not listed in the switch also yields null, so callers must cope with a null
        // method.
        if(requestType == null)
            return null;

        String method = null;
        switch(requestType) {
            case "add":
            case "register":
            case "connected":
            case "skip":
                method = "POST";
                break;

            case "edit":
                method = "PUT";
                break;

            case "remove":
                method = "DELETE";
                break;

            case "test":
                method = "PUT";
                break;

            case "testDefaultCredentials":
                method = "PUT";
                break;

            case "reconfig":
                method = "PUT";
                break;

            case "obtainIPAddress":
                method = "GET";
                break;

            case "doActivationCheck":
                method = "GET";
                break;
        }

        return method;
    }

    @Override
    public String getUrl() {
        if(requestType == null)
            return null;

        String url = null;

        switch(requestType) {
            case "add":
            case "register":
            case "connected":
            case "skip":
                // The host name is formatted into the cameras endpoint template; the request type
                // is then passed on as a query parameter, e.g. a skip request ends in
                // "?request_type=skip".
                url  = String.format(CameraSessionController.instance.context.getString(StringRes.api_url_cameras), CameraSessionController.instance.context.getString(StringRes.api_url_host_name));
                url += "?" + "request_type" + "=" + requestType;
                break;
            case "edit":
                url  = String.format(CameraSessionController.instance.context.getString(StringRes.api_url_cameras), CameraSessionController.instance.context.getString(StringRes.api_url_host_name));

                // Adding request for test results
                url += "?" +  "include_test_results" + "=y";
                break;

            case "remove":
                url = String.format(CameraSessionController.instance.context.getString(StringRes.api_url_cameras), CameraSessionController.instance.context.getString(StringRes.api_url_host_name));
                break;

            case "test":
            case "testDefaultCredentials":
                url = String.format(CameraSessionController.instance.context.getString(StringRes.api_url_cameras_test), CameraSessionController.instance.context.getString(StringRes.api_url_host_name));
                break;

            case "reconfig":
                // If the camera hash is missing from params, reconfig returns a null URL.
                if(params != null) {

                    String cameraHash = (String)params.get(CameraSessionController.instance.context.getString(StringRes.json_field_camera_hash));

                    if(cameraHash != null) {
                        url = String.format(CameraSessionController.instance.context.getString(StringRes.api_url_cameras_reconfig),
                                CameraSessionController.instance.context.getString(StringRes.api_url_host_name));

                        // The hash is appended directly after the formatted template, so the
                        // reconfig template must end where the hash belongs.
                        url += cameraHash;
                    }
                }

                break;

            case "obtainIPAddress":
                if(params != null) {
                    // Both camera_type and camera_token must be present strings; a value of
                    // another type would throw ClassCastException on these casts.
                    String cameraType = (String) params.get("camera_type");
                    String cameraToken = (String) params.get("camera_token");

                    if(cameraType != null && cameraToken != null) {
                        url = String.format(CameraSessionController.instance.context.getString(StringRes.api_url_camera_local_ip),
                                CameraSessionController.instance.context.getString(StringRes.api_url_host_name),
                                cameraType,
                                cameraToken);
                    }
                }
                break;

            case "doActivationCheck":
                if(params != null) {
                    String ipAddress = (String) params.get("ip_address");

                    if(ipAddress != null) {
                        // This URL is built from the camera's IP address alone, without the API
                        // host name used by the other types.
                        url = String.format(CameraSessionController.instance.context.getString(StringRes.HIK_ACTIVATION_CHECK), ipAddress);
                    }
                }
                break;
        }

        return url;
    }

    @Override
    public boolean requiresSecure() {

        // Unlike getUrl and getMethod, this dereferences requestType, so requestType must be
        // set.
        if(requestType.equals("doActivationCheck")) {
            // Returning false lets the activation check go over a non-secure connection; every
            // other type requires a secure one.
            return false;
        }

        return true;
    }

    @Override
    public ResultCode readResponse(HttpURLConnection connection) throws IOException {

        // A cancelled task returns null without reading the status, so no result code is produced.
        if(isCancelled()) {
            return null;
        }

        InputStream inputStream = null;
        ResultCode  resultCode;
        int         responseCode = connection.getResponseCode();
        String      headerField = null;

        // A 426 carries its detail in the Upgrade header; other non-200 statuses carry it in the
        // Warning header, and a 200 reads no header.
        if(responseCode == 426) {
            headerField = connection.getHeaderField("Upgrade");
        } else if(responseCode != HttpURLConnection.HTTP_OK) {
            headerField = connection.getHeaderField("Warning");
        }

        AppUtils.debug("DEBUG_LOG", "ModifyCameraDataTask Response : " + responseCode);

        // A 426 whose Upgrade header is capture_mode gets its own code; any other 426 falls into
        // the switch below and becomes UPGRADE_REQUIRED.
        if((responseCode == 426) && ("capture_mode".equals(headerField)) ) {
            resultCode = ResultCode.CAPTURE_MODE_FIRMWARE_UPGRADE_REQUIRED;
            inputStream = connection.getErrorStream();
        } else if (responseCode == HttpURLConnection.HTTP_OK) {
            resultCode  = ResultCode.SUCCESS;
            inputStream = connection.getInputStream();
            // A 200 without a readable stream is downgraded to FAILURE, which also skips body
            // parsing below.
            if(inputStream == null)
                resultCode = ResultCode.FAILURE;
        } else {
            switch(responseCode) {
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    resultCode = ResultCode.AUTH_FAILURE;
                    break;

                case HttpURLConnection.HTTP_FORBIDDEN:
                    resultCode = ResultCode.LIMIT_REACHED;
                    break;

                case 426:
                    resultCode = ResultCode.UPGRADE_REQUIRED;
                    break;

                case 450:
                    // A 450 maps to NOT_CONNECTED_REBOOT only when the Warning header says so; any
                    // other 450 is CAMERA_NOT_FOUND.
                    if("NOT_CONNECTED_REBOOT".equals(headerField)) {
                        resultCode = ResultCode.NOT_CONNECTED_REBOOT;
                    }
                    else {
                        resultCode = ResultCode.CAMERA_NOT_FOUND;
                    }
                    break;

                case 451:
                    resultCode = ResultCode.CAMERA_IN_USE;
                    break;

                default:
                    resultCode = ResultCode.FAILURE;
                    break;
            }

            // The error stream is opened only when the Warning header is test_failure.
            if("test_failure".equals(headerField)) {
                inputStream = connection.getErrorStream();
            }
        }

        // On success, we have to set the response data/parameters
        if( resultCode == ResultCode.SUCCESS) {
            try {
                readResponseBody(inputStream);
            } catch(JSONException e) {
                resultCode = ResultCode.FAILURE;
            }
        }

        return resultCode;
    }

    /**
     * Fills the response object's params from the body; requestType must be set and the stream
     * non-null.
     */
    public final void readResponseBody(InputStream inputStream) throws JSONException, IOException {
        String data;

        InputStreamReader reader = new InputStreamReader(inputStream);
        StringBuilder builder = new StringBuilder();

        BufferedReader    bufferedReader;
        String            line;

        bufferedReader = new BufferedReader(reader);

        // Lines are joined with no separator, so line breaks in the body are dropped before
        // parsing.
        while((line = bufferedReader.readLine()) != null) {
            builder.append(line);
        }

        data = builder.toString();

        // An empty body leaves the response with no added params and counts as success.
        if(data.length() == 0) {
            return;
        }

        // The activation check body is not parsed as JSON; the whole text is stored under the key
        // data.
        if(requestType.equals("doActivationCheck")) {
            ((StreamRequest)response).putParam("data", data);
        } else {
            // Only top-level keys are copied, one param per key.
            JSONObject json = new JSONObject(data);

            Iterator<String> i = json.keys();
            while (i.hasNext()) {
                String key = i.next();
                Object object = json.get(key);
                // Nested objects and arrays are stored as parsed objects; scalars are stored as
                // strings, so a number 5 becomes "5" and true becomes "true".
                if (object instanceof JSONObject || object instanceof JSONArray) {
                    ((StreamRequest) response).putParam(key, object);
                } else {
                    ((StreamRequest) response).putParam(key, object.toString());
                }
            }
        }
    }

    @Override
    public void onPostExecute(Object data) {
        // The argument must be the StreamRequest created by createResponse; a cancelled task does
        // nothing, not even clearing editData.
        StreamRequest streamRequest = (StreamRequest)data;

        if(!isCancelled()) {
            CameraTasks cameraModel = this.cameraModel;
            ResultCode responseCode = streamRequest.getResponseCode();
            AppUtils.log(cameraModel.context, "CameraModel", "processModifyCameraDataResponse : " + responseCode.toString());

            int ordinal = responseCode.ordinal();
            // Ordinal 1 of the result code selects this path; it applies edits, notifies listeners
            // and marks the camera list stale.
            if(ordinal == 1) {
                // The edit is merged only when the model still holds editData and a camera matches
                // the camera hash stored in it.
                if("edit".equals(streamRequest.url)) {
                    HashMap<String, Object> editData = cameraModel.editData;
                    if(editData != null) {
                        CameraItem camera = cameraModel.findCameraByToken((String) editData.get(cameraModel.context.getResources()
                                .getString(StringRes.json_field_camera_hash)));
                        if(camera != null) {
                            CameraSettings2 settings = camera.data;
                            HashMap<String, Object> changes = cameraModel.editData;

                            // Apply the edited values to the stored camera settings
                            for(String key : changes.keySet()) {
                                Object value = changes.get(key);
                                HashMap<String, Object> values = settings.values;
                                // A null value in the edit data deletes that setting instead of
                                // storing null.
                                if(value == null) {
                                    values.remove(key);
                                } else {
                                    values.put(key, changes.get(key));
                                    RecordingConfig recordingConfig;
                                    // Only record_mode and camera_quality changes rebuild the
                                    // recording configuration; any other key is stored and the
                                    // loop moves on.
                                    if(key.equalsIgnoreCase("record_mode")) {
                                        // With a cloud_event in the edits, the configuration
                                        // starts from that string and only the record mode is
                                        // replaced from the edit.
                                        if(changes.get("cloud_event") != null) {
                                            recordingConfig = new RecordingConfig((String) changes.get("cloud_event"), RecordingConfig.StorageLocation.STORAGE_CLOUD);
                                            recordingConfig.recordMode = RecordingConfig.parseRecordMode((String) changes.get(key));
                                        } else {
                                            // Without a cloud_event, the configuration starts
                                            // empty and takes record mode, quality and capture
                                            // mode from the edits. If no capture mode is given and
                                            // the parsed record mode is continuous, capture mode
                                            // is forced to video.
                                            recordingConfig = new RecordingConfig("", RecordingConfig.StorageLocation.STORAGE_CLOUD);
                                            if(changes.get("record_mode") != null) {
                                                recordingConfig.recordMode = RecordingConfig.parseRecordMode((String) changes.get("record_mode"));
                                            }
                                            if(changes.get("camera_quality") != null) {
                                                recordingConfig.quality = RecordingConfig.parseQuality((String) changes.get("camera_quality"));
                                            }
                                            if(changes.get("capture_mode") == null) {
                                                if(recordingConfig.recordMode == RecordingConfig.RecordMode.RECORD_MODE_CONTINUOUS) {
                                                    recordingConfig.captureMode = RecordingConfig.CaptureMode.CAPTURE_MODE_VIDEO;
                                                }
                                            } else {
                                                recordingConfig.captureMode = RecordingConfig.parseCaptureMode((String) changes.get("capture_mode"));
                                            }
                                        }
                                    } else {
                                        // Mirrors the record_mode branch, but from a cloud_event
                                        // it replaces the quality rather than the record mode.
                                        if(!key.equalsIgnoreCase("camera_quality")) {
                                            continue;
                                        }
                                        if(changes.get("cloud_event") != null) {
                                            recordingConfig = new RecordingConfig((String) changes.get("cloud_event"), RecordingConfig.StorageLocation.STORAGE_CLOUD);
                                            recordingConfig.quality = RecordingConfig.parseQuality((String) changes.get(key));
                                        } else {
                                            recordingConfig = new RecordingConfig("", RecordingConfig.StorageLocation.STORAGE_CLOUD);
                                            if(changes.get("record_mode") != null) {
                                                recordingConfig.recordMode = RecordingConfig.parseRecordMode((String) changes.get("record_mode"));
                                            }
                                            if(changes.get("camera_quality") != null) {
                                                recordingConfig.quality = RecordingConfig.parseQuality((String) changes.get("camera_quality"));
                                            }
                                            if(changes.get("capture_mode") == null) {
                                                if(recordingConfig.recordMode == RecordingConfig.RecordMode.RECORD_MODE_CONTINUOUS) {
                                                    recordingConfig.captureMode = RecordingConfig.CaptureMode.CAPTURE_MODE_VIDEO;
                                                }
                                            } else {
                                                recordingConfig.captureMode = RecordingConfig.parseCaptureMode((String) changes.get("capture_mode"));
                                            }
                                        }
                                    }
                                    // The rebuilt configuration is written back as a JSON string
                                    // under cloud_event, replacing any earlier value for that key.
                                    settings.values.put("cloud_event", recordingConfig.toJson().toString());
                                }
                            }
                            // The storage config is rebuilt from the updated values before saving,
                            // so it reflects the merged edits.
                            settings.provider = new StorageConfig(settings.values);
                            settings.save();
                        }
                    }
                }

                ActionType resultActionType = streamRequest.source;
                String resultRequestType = streamRequest.url;
                HashMap<String, Object> resultParams = streamRequest.params;
                // ADD results go to actionCallbacks and EDIT results to errorCallbacks; other
                // action types notify no listener.
                if(resultActionType == ActionType.ADD) {
                    LogConfig.instance.log(LogConfig.LogType.CC_LOG_TYPE_ADD_CAMERA, "addCameraSuccess : %s", resultParams.toString());
                    for(CameraTasks.CameraActionListener listener : cameraModel.actionCallbacks) {
                        listener.onFailure(resultActionType, resultRequestType, resultParams);
                    }
                } else if(resultActionType == ActionType.EDIT) {
                    for(CameraTasks.CameraActionListener listener : cameraModel.errorCallbacks) {
                        listener.onFailure(resultActionType, resultRequestType, resultParams);
                    }
                }

                // These four request types mark the camera list stale; test, register, connected
                // and the others do not.
                if("add".equals(streamRequest.url) || "edit".equals(streamRequest.url)
                        || "remove".equals(streamRequest.url) || "skip".equals(streamRequest.url)) {
                    cameraModel.model.markCameraStale();
                }
            } else if(ordinal == 21) {
                // Ordinal 21 only shows the code's localized name as a long toast and neither
                // retries nor notifies listeners.
                Context context = cameraModel.context;
                Toast.makeText(context, responseCode.getLocalizedName(context), Toast.LENGTH_LONG).show();
            } else {
                // Retry while still inside the retry window
                if(cameraModel.retryDelay > 0L && (System.currentTimeMillis() - cameraModel.actionTimestamp) / 1000L < cameraModel.retryDelay) {
                    // Retries while whole seconds elapsed since actionTimestamp stay below
                    // retryDelay: with retryDelay 5 and 4500 ms elapsed, 4500 / 1000 is 4, and 4 <
                    // 5 retries. A retryDelay of 0 never retries.
                    cameraModel.executeAction(streamRequest.source, streamRequest.url, streamRequest.extras, false);
                } else {
                    ActionType resultActionType = streamRequest.source;
                    String resultRequestType = streamRequest.url;
                    HashMap<String, Object> resultParams = streamRequest.params;
                    // Once the window has passed, the failing code is reported through onResult to
                    // the same listener lists chosen by action type as on success.
                    if(resultActionType == ActionType.ADD) {
                        LogConfig.instance.log(LogConfig.LogType.CC_LOG_TYPE_ADD_CAMERA, "addCameraFailure : %s", resultParams.toString());
                        for(CameraTasks.CameraActionListener listener : cameraModel.actionCallbacks) {
                            listener.onResult(resultActionType, responseCode, resultRequestType, resultParams);
                        }
                    } else if(resultActionType == ActionType.EDIT) {
                        for(CameraTasks.CameraActionListener listener : cameraModel.errorCallbacks) {
                            listener.onResult(resultActionType, responseCode, resultRequestType, resultParams);
                        }
                    }
                }
            }

            // Cleared after every non-cancelled response, including when a retry has just been
            // started.
            cameraModel.editData = null;
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
