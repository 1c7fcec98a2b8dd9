/*
 * Asks the server to start one camera: a PUT whose JSON body holds the camera hash, sent to a URL
 * built from the host name and "RTSP". The constructor runs the task on the shared thread pool
 * straight away, so cameraHash is set before that call because getBody reads it.
 */
package app.camera.task;

import android.os.AsyncTask;

import java.util.Arrays;

import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.util.LogConfig;
import app.view.ids.StringRes;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONException;
import org.json.JSONObject;

public final class AutoStartTask extends HttpRequestTask {

	public final String cameraHash;

	@Override
	public ApiResponse createResponse() {

		return new DefaultResponse();

	}

	@Override
	public byte[] getBody() {

		//Create JSON object
		JSONObject jsonObj = new JSONObject();

		try {

			jsonObj.put(getString2(StringRes.json_field_camera_hash), this.cameraHash);

		} catch(JSONException e) {

			// If the put fails, the error is only logged and the request still goes out with an
			// empty JSON object.
			LogConfig.INSTANCE.logMessage("Exception: " + e);

		}

		return jsonObj.toString().getBytes(kotlin.text.Charsets.UTF_8);

	}

	public AutoStartTask(String cameraHash) {

		super(0);

		this.cameraHash = cameraHash;

		//Execute AsyncTask
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });

	}

	@Override
	public String getTag() {

		return "AutoStartTask";

	}

	@Override
	public String getMethod() {

		return "PUT";

	}

	@Override
	public String getUrl() {
		final String format = getString2(StringRes.api_url_cameras_start);
		Intrinsics.checkExpressionValueIsNotNull(format, "getString(R.string.api_url_cameras_start)");
		// The format gets the host name as its first argument and "RTSP" as its second.
		Object[] args = new Object[] {getString2(StringRes.api_url_host_name), "RTSP"};
		String url = String.format(format, Arrays.copyOf(args, args.length));
		Intrinsics.checkExpressionValueIsNotNull(url, "java.lang.String.format(format, *args)");
		return url;
	}

}
