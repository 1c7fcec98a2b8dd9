/*
 * An API response that also carries the label and camera ids a SetCameraLabelDataTask sent, so the
 * response handler can match them.
 */
package app.api.task;

import app.camera.settings2.CameraLabel;
import app.net.request.ApiResponse;

import java.util.List;

public class SetCameraLabelResult extends ApiResponse {
    public CameraLabel labelData = null;
    public List<String> cameraIds = null;

    public SetCameraLabelResult(CameraLabel labelData, List<String> cameraIds) {
        super();
        this.labelData = labelData;
        this.cameraIds = cameraIds;
    }
}
