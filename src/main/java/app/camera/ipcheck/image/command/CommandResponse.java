/*
 * Command result: the response text and the index echoed from the task's value.
 */
package app.camera.ipcheck.image.command;

import app.net.request.ApiResponse;

public class CommandResponse extends ApiResponse{

	public String text;
	public int index;
	
    public CommandResponse() {
        text = null;
        index = 0;
    }
}
