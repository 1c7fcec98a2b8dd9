/*
 * API response that carries a URL and a list of JsonParamMap entries; the no-argument constructor
 * leaves both null.
 */
package app.camera.task;

import java.util.ArrayList;

import app.camera.settings2.JsonParamMap;
import app.net.request.ApiResponse;

public class CameraResponse2 extends ApiResponse{

	public String url; 
	public ArrayList<JsonParamMap> cameras;
	
	public CameraResponse2(String url, ArrayList<JsonParamMap> cameras) {
		super();
		this.url = url;
		this.cameras = cameras;
	}

	public CameraResponse2() {
		super();
	}
}
