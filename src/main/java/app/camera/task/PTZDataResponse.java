package app.camera.task;

import app.camera.config.PtzDirection;
import app.net.request.ApiResponse;

/**
 * What PTZDataTask hands back: the result code with the camera and direction the request carried.
 */
public class PTZDataResponse extends ApiResponse {

    public String cameraHash = null;

    public PtzDirection ptzDirection = null;

    public PTZDataResponse(String cameraHash, PtzDirection ptzDirection) {
        this.cameraHash = cameraHash;
        this.ptzDirection = ptzDirection;
    }
}
