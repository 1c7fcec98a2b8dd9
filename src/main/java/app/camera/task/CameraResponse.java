/*
 * Response carrying one camera item; the no-argument constructor leaves camera null.
 */
package app.camera.task;

import app.camera.settings2.CameraItem;
import app.net.request.ApiResponse;

public class CameraResponse extends ApiResponse {

	//Response params
	public CameraItem camera = null;

	public CameraResponse(CameraItem camera) {

		this.camera = camera;

	}

	public CameraResponse() {

	}
	
}
