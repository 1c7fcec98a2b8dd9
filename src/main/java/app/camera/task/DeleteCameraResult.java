package app.camera.task;

import app.net.request.ApiResponse;

/**
 * What DeleteCameraDataTask hands back: the result code and the id of the camera it deleted.
 */
public class DeleteCameraResult extends ApiResponse {

    public String id = null;
}
