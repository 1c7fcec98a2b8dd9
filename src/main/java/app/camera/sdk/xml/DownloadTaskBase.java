/*
 * Fixes AsyncTask to take no parameters or progress values and to return an ApiResponse subtype.
 */
package app.camera.sdk.xml;

import android.os.AsyncTask;

import app.net.request.ApiResponse;

public abstract class DownloadTaskBase<Response extends ApiResponse> extends AsyncTask<Void, Void, Response> {
}
