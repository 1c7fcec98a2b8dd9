/*
 * Sends a camera label, plus the ids of the cameras it applies to when given, as a JSON body in a
 * PUT request, then hands the result back to the owning UserModel. createResponse copies the same
 * label and id list into a SetCameraLabelResult, so processSetCameraLabelDataResponse gets back
 * exactly what was sent along with the response code.
 */
package app.api.task;

import android.content.Context;

import app.R;
import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraLabel;
import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;

import com.fenvotor.android.model.user.UserModel;

import app.util.AppUtils;
import app.util.json.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetCameraLabelDataTask extends HttpRequestTask {

    public UserModel user = null;
    public CameraLabel labelData = null;
    public List<String> cameraIds = null;

    public SetCameraLabelDataTask(UserModel user, CameraLabel labelData, List<String> cameraIds) {
        // user must be non-null here, since its context supplies the retry setting before any
        // field is assigned.
        super(user.getContext().getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES));
        this.user = user;
        this.labelData = labelData;
        this.cameraIds = cameraIds;
    }

    @Override
    public String getTag() {
        return "SetCameraLabelDataTask";
    }

    @Override
    public ApiResponse createResponse() {
        return new SetCameraLabelResult(labelData, cameraIds);
    }

    @Override
    public byte[] getBody() {
        // The camera list is added under "cameras" only when given; the body is logged and sent as
        // bytes in the platform default charset.
        JSONObject jsonData = new JSONObject(labelData);
        if (cameraIds != null) {
            JsonUtils.putValue(jsonData, "cameras", new JSONArray(cameraIds));
        }
        AppUtils.log(CameraSessionController.instance.context, "SetCameraLabelDataTask", "Output: " + jsonData.toString());
        return jsonData.toString().getBytes();
    }

    @Override
    public String getMethod() {
        return "PUT";
    }

    @Override
    public String getUrl() {
        Context context = CameraSessionController.instance.context;
        return String.format(context.getString(R.string.api_url_camera_labels), context.getString(R.string.api_url_host_name));
    }

    @Override
    public void onPostExecute(Object obj) {
        SetCameraLabelResult response = (SetCameraLabelResult) obj;
        // A cancelled task skips both the log and the UserModel callback.
        if (!isCancelled()) {
            AppUtils.log(CameraSessionController.instance.context, "SetCameraLabelDataTask", "Response Code: " + response.getResponseCode().toString());
            user.processSetCameraLabelDataResponse(response);
        }
    }
}
