package app.camera.task;

import app.camera.settings2.CameraList;
import app.net.request.ApiResponse;

/**
 * What CameraDataTask hands back: the result code and the cameras parsed from the response.
 */
public class TaskResult extends ApiResponse {

    /**
     * Starts empty, so the parser can add to it and a failed call delivers no cameras.
     */
    public CameraList cameras = new CameraList();
}
