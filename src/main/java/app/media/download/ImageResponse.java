/*
 * Response type meant to hold a Bitmap; the constructor ignores its file name argument.
 */
package app.media.download;

import android.graphics.Bitmap;

import app.net.request.ApiResponse;

public class ImageResponse extends ApiResponse {
	public Bitmap bitmap = null;
	
	public ImageResponse(String fileName) {
		super();		
	}
}
