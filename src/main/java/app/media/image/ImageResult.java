/*
 * Response holder adding a bitmap, which stays null until a 200 reply is decoded.
 */
package app.media.image;

import android.graphics.Bitmap;

import app.net.request.ApiResponse;

public class ImageResult extends ApiResponse {

    public Bitmap bitmap = null;
}
