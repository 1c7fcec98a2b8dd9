/*
 * Response that also records which camera hash a request concerned; the no-argument form leaves it
 * null.
 */
package app.camera.task;

import app.net.request.ApiResponse;

public class CameraHashResponse extends ApiResponse {

    //Params
    public String cameraHash = null;

    public CameraHashResponse(String cameraHash) {

        this.cameraHash = cameraHash;

    }

    public CameraHashResponse() {

    }
}
