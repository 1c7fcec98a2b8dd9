/*
 * Performs one HTTP call for a two-way audio command on top of HttpRequestTask. The command type
 * picks the URL, the method and the body. The response is parsed as a JSON object into a
 * TaskResult, and onPostExecute hands the success flag, command type and JSON to a TaskListener.
 * The caller sets camera, requestData, commandType and callback before the task executes. Create
 * and status commands are GETs without a body; connect and disconnect are PUTs to the same notify
 * URL with requestData as the body.
 */
package app.audio.twoway;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import app.audio.twoway.TwoWayAudioController.CommandType;
import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraItem;
import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;
import app.util.json.JsonUtils;
import app.view.ids.StringRes;
import app.util.AppUtils;

public class TwoWayAudioTask extends HttpRequestTask {
    public CameraItem camera;
    public org.json.JSONObject requestData;
    public CommandType commandType;
    /**
     * Invoked at most once; onPostExecute nulls it after the call.
     */
    public TaskListener callback = null;

    public TwoWayAudioTask(Integer id) {
        super(id);
    }

    @Override
    public String getTag() {
        return "TwoWayAudioServerController_BackgroundTask";

    }

    @Override
    public String getUrl() {
        return this.buildUrl(this.commandType,this.requestData);
    }
    /**
     * Fills a format string resource with the API host and, depending on the command, the camera
     * hash and a uuid. Any exception is swallowed and yields null, such as a status request whose
     * requestData lacks a data object with a uuid. A null commandtyepe also returns null, because
     * the switch throws inside the try.
     */
    public final String buildUrl(CommandType commandtyepe, org.json.JSONObject requestData) {

        String urlString = null;
        try {

            switch (commandtyepe) {
                case TwoWayAudioServerControllerCommandType_Camera_CreateStreamFromServer:
                    urlString = String.format(CameraSessionController.instance.context.getString(StringRes.CREATE_AUDIO_URL),CameraSessionController.instance.context.getString(StringRes.api_url_host_name), camera.data.getCameraHash());
                    break;
                case TwoWayAudioServerControllerCommandType_Camera_ConnecToToServer:
                case TwoWayAudioServerControllerCommandType_Camera_DisconnectFromServer:
                    urlString = String.format(CameraSessionController.instance.context.getString(StringRes.NOTIFY_CAMERA_AUDIO_URL),CameraSessionController.instance.context.getString(StringRes.api_url_host_name));
                    break;
                case TwoWayAudioServerControllerCommandType_Camera_ServerConnectionStatus:

                    // Status expects requestData shaped like {"data":{"uuid":"…"}}; the uuid
                    // becomes the last format argument after host and camera hash.
                    String cameraid = camera.data.getCameraHash();
                    org.json.JSONObject data=requestData.getJSONObject("data");
                    String uuid = data.getString("uuid");
                    urlString = String.format(CameraSessionController.instance.context.getString(StringRes.CHECK_CAMERA_AUDIO_URL),CameraSessionController.instance.context.getString(StringRes.api_url_host_name),cameraid,uuid);
                    break;
            }
        } catch ( Exception ignored ) {
        }
        return urlString;

    }


    /**
     * Readable command label used by the start and finish log lines.
     */
    public String getCommandName(CommandType commandType) {
        String commandName = null;
        switch (commandType) {
            case TwoWayAudioServerControllerCommandType_Camera_CreateStreamFromServer:
                commandName = "CreateStreamFromServer";
                break;
            case TwoWayAudioServerControllerCommandType_Camera_ConnecToToServer:
                commandName = "ConnecToToServer";
                break;
            case TwoWayAudioServerControllerCommandType_Camera_ServerConnectionStatus:
                commandName = "ServerConnectionStatus";
                break;
            case TwoWayAudioServerControllerCommandType_Camera_DisconnectFromServer:
                commandName = "DisconnectFromServer";
                break;
        }
        return commandName;
    }

    @Override
    public String getMethod() {

        String method = null;
        switch (commandType) {
            case TwoWayAudioServerControllerCommandType_Camera_CreateStreamFromServer:
            case TwoWayAudioServerControllerCommandType_Camera_ServerConnectionStatus:
                method = "GET";
                break;
            case TwoWayAudioServerControllerCommandType_Camera_ConnecToToServer:
            case TwoWayAudioServerControllerCommandType_Camera_DisconnectFromServer:
                method = "PUT";
                break;
        }
        return method;
    }

    @Override
    public byte[] getBody() {
        byte[] body = null;
        String requestBodyString = null;

        // Only connect and disconnect send a body; for the GET commands null is returned.
        switch (commandType) {
            case TwoWayAudioServerControllerCommandType_Camera_CreateStreamFromServer:
            case TwoWayAudioServerControllerCommandType_Camera_ServerConnectionStatus:
                break;
            case TwoWayAudioServerControllerCommandType_Camera_ConnecToToServer:
            case TwoWayAudioServerControllerCommandType_Camera_DisconnectFromServer:
                requestBodyString = this.requestData.toString();
                break;
        }

        if (null != requestBodyString) {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            body = requestBodyString.getBytes();
        }
        return body;
    }

    @Override
    public ResultCode readResponse(HttpURLConnection conn) throws IOException, org.json.JSONException {
        // Stays FAILURE unless a response stream is obtained and parsed as a JSON object.
        ResultCode result = ResultCode.FAILURE;

        super.readResponse(conn);

        InputStream inputStream = null;

        try {
            // HttpURLConnection throws here for error statuses such as 4xx or 5xx, so those
            // replies end as FAILURE after the exception message is logged.
            inputStream = conn.getInputStream();
        } catch (Exception e) {
            AppUtils.log("DEBUG_LOG", e.getMessage());
            inputStream = null;
        }

        if (null != inputStream) {
            try {
                org.json.JSONObject json = JsonUtils.readJsonObject(inputStream);

                // Assumes this.response is the TaskResult made by createResponse; the parsed JSON
                // is stored on it for onPostExecute.
                TaskResult taskResult = (TaskResult) this.response;
                taskResult.result = json;

                result = ResultCode.SUCCESS;
            } catch (Exception e) {
            }
        }

        return result;
    }

    @Override
    public ApiResponse createResponse() {
        return new TaskResult();
    }

    @Override
    public void onPostExecute(Object resp) {
        // On failure null is passed as the result, so callers should read the JSON only when
        // success is true.
        TaskResult taskResult = (TaskResult) resp;

        if (null != this.callback) {
            if (taskResult.isSuccess()) {
                this.logResult(true, taskResult.result);
                this.callback.onTaskComplete(true, this.commandType, taskResult.result);
            } else {
                this.logResult(false, null);
                this.callback.onTaskComplete(false, this.commandType, null);
            }
            this.callback = null;
        }
    }

    public interface TaskListener {
        void onTaskComplete(boolean success, CommandType commandType, org.json.JSONObject result);
    }

    /**
     * Prints the finish banner; the data line is added only when there is a JSON result.
     */
    public void logResult(boolean success, org.json.JSONObject resutData) {

        AppUtils.log("DEBUG_LOG", "------------------TwoWayAudioCommand FINISH------------------");
        AppUtils.log("DEBUG_LOG", "COMMAND : " + getCommandName(this.commandType));
        AppUtils.log("DEBUG_LOG", "SUCCESS : " + (success ? "Yes" : "No"));
        if (null != resutData) {
            AppUtils.log("DEBUG_LOG", "DATA : " + resutData.toString());
        }
    }

    /**
     * Carries the parsed JSON from readResponse to onPostExecute; left null when no JSON was
     * parsed.
     */
    public class TaskResult extends ApiResponse {
        public org.json.JSONObject result;
    }
}
