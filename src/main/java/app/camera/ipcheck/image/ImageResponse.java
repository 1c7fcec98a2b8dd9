/*
 * API response that carries raw image bytes, which stay null until set.
 */
package app.camera.ipcheck.image;

import app.net.request.ApiResponse;

public class ImageResponse extends ApiResponse {

	public byte[] imageData;
	
    public ImageResponse() {
        imageData = null;
    }
}
