/*
 * Response holder for a list of camera labels; the list stays null until set.
 */
package app.api.task;

import app.net.request.ApiResponse;
import app.camera.settings2.CameraLabel;

import java.util.List;

public class CameraLabelListResponse extends ApiResponse {
    
    public CameraLabelListResponse() {
        super();
    }
    
    public List<CameraLabel> labels = null;
}
