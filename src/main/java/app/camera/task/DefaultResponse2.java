/*
 * Extends ApiResponse with two constructors, one accepting a CameraList; adds no fields or
 * behavior.
 */
package app.camera.task;

import app.camera.settings2.CameraList;
import app.net.request.ApiResponse;

public class DefaultResponse2 extends ApiResponse {

    public DefaultResponse2(){
        super();
    }

    public DefaultResponse2(CameraList cameraList){
    }
}
