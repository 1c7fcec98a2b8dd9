package app.media.download;

import android.graphics.Bitmap;

import app.net.request.ApiResponse;

/**
 * What ImageUrlTask delivers to the timeline: the result code and the decoded image, null until
 * one is loaded.
 */
public class DownloadResult extends ApiResponse {

    public Bitmap bitmap = null;
}
