/*
 * Holds an API response code plus the camera types parsed in one load; the list starts empty so
 * callers can add or clear without a null check.
 */
package app.camera.task2;

import app.net.request.ApiResponse;

import com.fenvotor.android.model.camera.field.CameraType;

import java.util.ArrayList;
import java.util.List;

public class CameraListResult extends ApiResponse {

    public List<CameraType> cameraTypes;

    public CameraListResult(){
        this.cameraTypes = new ArrayList<>();
    }
}
