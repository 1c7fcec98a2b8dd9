/*
 * Response holder for one camera label; the label stays null until parsing succeeds.
 */
package app.api.task;

import app.net.request.ApiResponse;
import app.camera.settings2.CameraLabel;

public class CameraLabelResponse extends ApiResponse {
    
    public CameraLabelResponse() {
        super();
    }
    
    public CameraLabel label = null;
}
