/*
 * Response that carries the label being deleted, so the handler knows which label the outcome
 * concerns.
 */
package app.api.task;

import app.net.request.ApiResponse;
import app.camera.settings2.CameraLabel;

public class DeleteCameraLabelResponse extends ApiResponse {
    
    public CameraLabel label = null;
    
    public DeleteCameraLabelResponse(CameraLabel label) {
        super();
        this.label = label;
    }
}
