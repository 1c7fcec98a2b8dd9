/*
 * Holds an edge storage request's response code and a CameraList.
 */
package app.camera.task;

import app.net.request.ApiResponse;
import app.camera.settings2.CameraList;

public class EdgeStorageResult extends ApiResponse {
    public CameraList model = new CameraList();
}
