/*
 * Sends a DELETE for one camera label, addressed by the label's id. createResponse attaches that
 * label to the response. onPostExecute passes the response to the user model unless the task was
 * cancelled.
 */
package app.api.task;

import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraLabel;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;
import app.util.AppUtils;

import com.fenvotor.android.model.user.UserModel;

public class DeleteCameraLabelTask extends HttpRequestTask {
    
    public UserModel userModel = null;
    public CameraLabel label = null;

    @Override
    public String getTag() {
        return "DeleteCameraLabelDataTask";
    }

    @Override
    public ApiResponse createResponse() {
        // The label is handed to the response now, because a DELETE reply needs no body parsing to
        // identify the target.
        return new DeleteCameraLabelResponse(label);
    }
    
    @Override
    public String getMethod() {
        return "DELETE";
    }
    
    @Override
    public String getUrl() {
        String url = String.format(CameraSessionController.instance.context.getString(StringRes.api_url_camera_labels), CameraSessionController.instance.context.getString(StringRes.api_url_host_name));
        // The id is appended with no separator, so it directly follows whatever the formatted
        // template ends with. For example, a template ending in "labels/" with id "12" gives
        // "labels/12". A null label would throw here.
        url += label.getLabelId();
        return url;
    }

    @Override
    public void onPostExecute(Object response) {
        // Cancellation skips the model callback entirely.
        if (this.isCancelled() == false) {
            DeleteCameraLabelResponse result = (DeleteCameraLabelResponse) response;
            AppUtils.log(CameraSessionController.instance.context, "DeleteCameraLabelDataTask", "Response Code: "+result.getResponseCode().toString());
            userModel.processDeleteCameraLabelDataResponse(result);
        }
    }

    public DeleteCameraLabelTask(UserModel userModel, CameraLabel label) {
        super(userModel.getContext().getResources().getInteger(IntegerResources.MAX_CONNECTION_RETRIES));
        this.userModel = userModel;
        this.label = label;
    }
}
