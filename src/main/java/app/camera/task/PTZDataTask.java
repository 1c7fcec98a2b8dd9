/*
 * Sends a pan-tilt-zoom command for one camera as a PUT with a JSON body holding the camera hash
 * and direction, and handles the server's reply. createResponse records the same hash and
 * direction so onPostExecute can act on them. On completion, the direction's ordinal selects which
 * pending task on the shared CameraTasks model is cancelled and cleared. Two result ordinals also
 * cancel all model work and trigger a refresh, and every registered PTZ listener then receives the
 * result code, direction and hash.
 */
package app.camera.task;

import android.os.AsyncTask;

import app.camera.config.CameraSessionController;
import app.camera.config.PtzDirection;
import app.camera.settings2.CameraTasks;
import org.json.JSONObject;
import app.util.json.JsonUtils;
import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;
import app.util.AppUtils;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;

/**
 * Always retried up to the configured retry count, unlike the single-try request types of
 * ModifyCameraDataTask.
 */
public class PTZDataTask extends HttpRequestTask {
    public CameraTasks  cameraModel  = null;
    public String       cameraHash   = null;
    public PtzDirection ptzDirection = null;

    public PTZDataTask(CameraTasks cameraModel, String cameraHash, PtzDirection ptzDirection) {
        super(cameraModel.context.getResources().getInteger(IntegerResources.MAX_CONNECTION_RETRIES));
        this.cameraModel  = cameraModel;
        this.cameraHash   = cameraHash;
        this.ptzDirection = ptzDirection;
    }

    @Override
    public String getMethod() {
        return "PUT";
    }

    @Override
    public String getUrl() {
        return String.format(CameraSessionController.instance.context.getString(StringRes.api_url_cameras_ptz),
                CameraSessionController.instance.context.getString(StringRes.api_url_host_name));
    }

    @Override
    public byte[] getBody() {
        JSONObject json = new JSONObject();
        JsonUtils.putValue(json, CameraSessionController.instance.context.getString(StringRes.json_field_camera_hash), cameraHash);
        // ptzDirection must be non-null; its toString value is what the server receives.
        JsonUtils.putValue(json, CameraSessionController.instance.context.getString(StringRes.json_field_ptz_direction), ptzDirection.toString());

        return json.toString().getBytes();
    }

    @Override
    public ApiResponse createResponse() {
        return new PTZDataResponse(cameraHash, ptzDirection);
    }

    @Override
    public void onPostExecute(Object object) {
        // A cancelled task does nothing, so none of the model's pending tasks are cleared.
        PTZDataResponse response = (PTZDataResponse)object;

        if(!isCancelled()) {
            AppUtils.log(CameraSessionController.instance.context, "PTZDataTask", "Response Code: " + response.getResponseCode().toString());

            CameraTasks cameraModel = this.cameraModel;

            // Cancel the pending task for the direction that was answered
            int ordinal = response.ptzDirection.ordinal();
            // Ordinals 0, 1, 2, 3 and 8 each map to one task slot on the model; the slot is
            // cancelled with interruption and set to null. Any other ordinal leaves all slots
            // alone.
            if(ordinal == 0) {
                AsyncTask task = cameraModel.ptzTask;
                if(task != null) {
                    task.cancel(true);
                    cameraModel.ptzTask = null;
                }
            } else if(ordinal == 1) {
                AsyncTask task = cameraModel.audioTask;
                if(task != null) {
                    task.cancel(true);
                    cameraModel.audioTask = null;
                }
            } else if(ordinal == 2) {
                AsyncTask task = cameraModel.recordTask;
                if(task != null) {
                    task.cancel(true);
                    cameraModel.recordTask = null;
                }
            } else if(ordinal == 3) {
                AsyncTask task = cameraModel.eventTask;
                if(task != null) {
                    task.cancel(true);
                    cameraModel.eventTask = null;
                }
            } else if(ordinal == 8) {
                AsyncTask task = cameraModel.zoneTask;
                if(task != null) {
                    task.cancel(true);
                    cameraModel.zoneTask = null;
                }
            }

            int resultOrdinal = response.getResponseCode().ordinal();
            // Result ordinals 3 and 20 stop all of the model's work before asking it to refresh;
            // the listeners below are still notified.
            if(resultOrdinal == 3 || resultOrdinal == 20) {
                cameraModel.cancelAll();
                cameraModel.model.notifyRefresh();
            }

            ResultCode responseCode = response.getResponseCode();
            PtzDirection direction = response.ptzDirection;
            String hash = response.cameraHash;
            // Listeners are notified for every result, including failures.
            for(CameraTasks.PtzListener listener : cameraModel.ptzListeners) {
                listener.onPtzResponse(responseCode, direction, hash);
            }
        }
    }

    @Override
    public String getTag() {
        return "PTZDataTask";
    }
}
