/*
 * Holds a result code, initially NULL, and an autoStart flag, initially false.
 */
package app.camera.task;

import app.net.request.ApiResponse;
import app.net.request.ResultCode;

public class PtzResponse extends ApiResponse {
	
	//Response codes
	public ResultCode responseCode = ResultCode.NULL;
	public boolean autoStart = false;

}
