/*
 * Registers one camera with the server by POSTing its details and reports the outcome to a
 * listener. The constructor builds a single parameter map from the camera's properties and then
 * starts the task on the thread pool, so creating an instance is enough to send the request.
 * HttpRequestTask then calls getUrl, getBody and readResponse on a background thread. readResponse
 * checks that the server echoes back the same MAC and fills the shared response object, which
 * onPostExecute hands to the listener on the UI thread.
 */
package app.camera.task;

import android.content.res.Resources;
import android.os.AsyncTask;

import app.util.AppUtils;
import app.util.json.JsonUtils;
import app.upgrade.camera.UpgradeCenterItem;
import app.ui.base.BaseActivity;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;
import app.view.ids.StringRes;
import app.camera.config.CameraSessionController;
import com.fenvotor.android.FenvotorApplication;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class AddCameraTask extends HttpRequestTask<PtzResponse>
{

	/**
	 * Callback that receives the camera, whether it should auto-start, and the response code held
	 * in the shared response object.
	 */
	public static interface AddCameraListener
	{
		void onResult(UpgradeCenterItem camera, boolean autoStart, ResultCode rc);
	}
	
	public static final String TAG = AddCameraTask.class.getSimpleName();
	public UpgradeCenterItem camera;
	/**
	 * Held weakly, so a listener that is no longer referenced elsewhere is not called;
	 * onPostExecute checks for null first.
	 */
	public WeakReference<AddCameraListener> listener;
	/**
	 * One map per camera, and getBody turns each map into one JSON object in the cameras array;
	 * the constructor adds exactly one.
	 */
	public ArrayList<HashMap<String, Object>> cameraParams = new ArrayList<HashMap<String, Object>>();
	
	public AddCameraTask(UpgradeCenterItem camera, AddCameraListener listener) {
		// Zero retries, so an EOFException on the first attempt returns MAX_RETRIES_REACHED
		// instead of trying again.
		super(0);

		this.camera = camera;
		this.listener = new WeakReference<AddCameraListener>(listener);

		HashMap<String, Object> params = new HashMap<String, Object>();
		// Keys come from string resources, so the JSON field names are whatever those resources
		// hold.
		Resources res = CameraSessionController.instance.context.getResources();
		params.put(res.getString(StringRes.json_field_camera_type), camera.getCameraType());
		params.put(res.getString(StringRes.json_field_camera_manufacturer), (String) camera.properties.getValue("MANUFACTURER", true));
		params.put(res.getString(StringRes.json_field_camera_token), (String) camera.properties.getValue("SERIAL_NUMBER", true));
		params.put(res.getString(StringRes.json_field_camera_mac), (String) camera.properties.getValue("MAC", true));
		params.put(res.getString(StringRes.json_field_camera_model), (String) camera.properties.getValue("MODEL", true));
		params.put(res.getString(StringRes.json_field_camera_username), camera.getUserName());
		params.put(res.getString(StringRes.json_field_camera_password), camera.getPassword());
		params.put(res.getString(StringRes.json_field_camera_name), camera.getCameraName());
		params.put(res.getString(StringRes.json_field_camera_capabilities_fish_eye_camera_position),
				res.getString(StringRes.json_field_camera_capabilities_fish_eye_camera_position_ground));
		params.put(res.getString(StringRes.json_field_record_mode), "CONTINUOUS");
		this.cameraParams.add(params);

		// Runs last so every field and parameter is set before the background thread reads them;
		// constructing the task starts the request.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}

	@Override
	public PtzResponse createResponse() {
		return new PtzResponse();
	}

	@Override
	public byte[] getBody() {
		org.json.JSONArray cameras = new org.json.JSONArray();
		for (HashMap<String, Object> param : cameraParams)
		{
			org.json.JSONObject cameraObject = new org.json.JSONObject();
			Iterator<Entry<String, Object>> itr = param.entrySet().iterator();
			while (itr.hasNext())
			{
				Entry<String, Object> entry = itr.next();

				// Null values, such as a property the camera lacks, are left out of the JSON
				// object rather than sent as null.
				if (entry.getValue() != null)
				{
					JsonUtils.putValue(cameraObject, (String) entry.getKey(), entry.getValue());
				}
			}

			cameras.put(cameraObject);
		}

		org.json.JSONObject values = new org.json.JSONObject();
		// The resulting body has the shape {"cameras":[{...}]}, with one object per entry in
		// cameraParams.
		JsonUtils.putValue(values, "cameras", cameras);

		// The body carries camera credentials, so only its size is logged
		AppUtils.log(CameraSessionController.instance.context, TAG, "Output: " + cameraParams.size() + " camera(s)");
		return values.toString().getBytes();
	}

	@Override
	public String getUrl()
	{
		// The cameras URL resource is a format pattern filled with the host name, and the add
		// request type is appended as a query string.
		return String.format(CameraSessionController.instance.context.getString(StringRes.api_url_cameras),
				CameraSessionController.instance.context.getString(StringRes.api_url_host_name)) + "?request_type=add";
	}

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	public String getMethod() {
		return "POST";
	}

	@Override
	public ResultCode readResponse(HttpURLConnection connection) throws IOException {
		ResultCode rc = ResultCode.FAILURE;
		if (!isCancelled()) {
			int response = connection.getResponseCode();
			AppUtils.log(CameraSessionController.instance.context, TAG, "Response : " + response);
			// Any status other than these four leaves FAILURE.
			switch (response) {
				case 200:
					rc = ResultCode.SUCCESS;
					break;
				case 401:
					rc = ResultCode.AUTH_FAILURE;
					break;
				case 426:
					rc = ResultCode.UPGRADE_REQUIRED;
					break;
				case 403:
					rc = ResultCode.LIMIT_REACHED;
					break;
			}

			if (response == 200) {
				String result = AppUtils.INSTANCE.readStreamToString(connection.getInputStream());

				// A body shorter than two characters makes substring throw, and executeRequest
				// catches that and returns FAILURE.
				result = result.substring(1, result.length() - 1);  //Remove characters at index 0 and last index
				org.json.JSONObject rootObject = AppUtils.INSTANCE.parseResponseBody(result);

				// For a 200 status the outcome depends on the body alone: it is FAILURE unless the
				// returned camera matches and its http_status is accepted.
				rc = ResultCode.FAILURE;
				org.json.JSONObject camera = AppUtils.getJsonObject(rootObject, "camera");
				if (camera != null) {
					String cameraMac = AppUtils.getJsonString(camera, "camera_mac");

					boolean match = false;
					if (cameraMac != null) {
						String mac = (String) this.camera.properties.getValue("MAC", true);
						// Success requires the server to report the same MAC that was sent; a
						// missing or different camera_mac leaves FAILURE.
						if (mac.equals(cameraMac)) {
							match = true;
						}
					}

					if (match) {
						Integer returnCode = AppUtils.getJsonInteger(rootObject, "http_status");
						if (returnCode != null) {
							// For example, an http_status of 201 counts as SUCCESS, 451 becomes
							// CAMERA_IN_USE, 403 becomes LIMIT_REACHED, and 500 stays FAILURE.
							boolean isSuccess = returnCode >= 200 && returnCode < 300;
							if (isSuccess) {
								rc = ResultCode.SUCCESS;
							} else if (returnCode == 451) {
								rc = ResultCode.CAMERA_IN_USE;
							} else if (returnCode == 403) {
								rc = ResultCode.LIMIT_REACHED;
							}
						}
					}
				}

				// Only the 200 path writes autoStart and responseCode here. doInBackground
				// afterwards passes the returned rc to setResponseCode for every status.
				if (rc == ResultCode.SUCCESS) {
					this.response.autoStart = true;
				} else {
					this.response.autoStart = false;
					this.response.responseCode = rc;
				}
			}
		} else {
			// A cancelled task returns null, which doInBackground passes on to setResponseCode.
			return null;
		}
		return rc;
	}

	@Override
	public void onPostExecute(PtzResponse response)
	{
		if (listener.get() != null)
		{
			listener.get().onResult(camera, response.autoStart, response.responseCode);
			// Cached camera data is marked stale only after a successful add, and only when the
			// request manager exists and has logging enabled.
			if (response.isSuccess()) {
				BaseActivity baseActivity = FenvotorApplication.instance.requestManager;
				if (baseActivity != null && baseActivity.isLoggingEnabled()) {
					CameraSessionController.instance.markCameraStale();
				}
			}
		}
	}

}
