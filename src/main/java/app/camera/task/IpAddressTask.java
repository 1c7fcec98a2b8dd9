/*
 * Asks the app's server for a camera's local IP address in the background and tells the wireless
 * listeners the result. doInBackground checks the stored authorization and device ID, the network
 * and the protocol policy, then sends an authenticated GET. A 200 body is parsed into
 * responseData, which onPostExecute reads for localIpAddress. Other statuses and exceptions become
 * ResultCodes, and each listener gets onWirelessRetrieved or onWirelessSet depending on the code's
 * ordinal.
 */
package app.camera.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;

import app.camera.settings2.CameraTasks;
import app.net.request.ResultCode;
import app.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class IpAddressTask extends AsyncTask<Void, Void, Object> {

	public Context context;
	public CameraTasks cameraTasks;
	public String cameraIp;
	public String cameraId;
	public Resources resources;
	/**
	 * Flat map from top-level JSON keys to string values, filled only by parseResponseStream and
	 * null until then.
	 */
	public HashMap<String, Object> responseData;

	public IpAddressTask(CameraTasks cameraTasks, String cameraIp, String cameraId) {
		this.context = null;
		this.cameraTasks = null;
		this.cameraIp = null;
		this.cameraId = null;
		this.resources = null;
		this.responseData = null;
		this.cameraTasks = cameraTasks;
		this.cameraIp = cameraIp;
		this.cameraId = cameraId;
		this.context = cameraTasks.context;
		// cameraTasks must be non-null and have a context, since its resources are read here at
		// once.
		this.resources = this.context.getResources();
	}

	@Override
	public Object doInBackground(Void... params) {
		DefaultResponse response = new DefaultResponse();
		InputStream stream = null;
		HttpURLConnection connection = null;

		// A 401 keeps this value, because the status check below overwrites it only for other
		// codes.
		ResultCode responseCode = ResultCode.AUTH_FAILURE;
		ResultCode refreshCode = ResultCode.REFRESH_FAILURE;

		String authHeader = AppUtils.getAuthorization(context);
		String deviceIdHeader = AppUtils.getDeviceId(context);
		if (authHeader == null || deviceIdHeader == null) {

			// Authorization header or X-Device-ID header not present
			
			responseCode = ResultCode.AUTH_FAILURE;
			response.setResponseCode(responseCode);
			return response;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			responseCode = ResultCode.NETWORK_FAILURE;
			response.setResponseCode(responseCode);
			return response;
		}

		try {
			// The URL template takes the host name, the camera ID and the camera IP, in that
			// order.
			String urlString = String.format(resources.getString(app.view.ids.StringRes.api_url_camera_local_ip), resources.getString(app.view.ids.StringRes.api_url_host_name), cameraId, cameraIp);
			URL url = new URL((urlString));

			// Plain http is refused unless ALLOW_INSECURE_CONNECTION is set; when it is set, https
			// connections get a DelegatingHostnameVerifier built with this task.
			if (url.getProtocol().equalsIgnoreCase("http") && !context.getResources().getBoolean(app.view.ids.BoolRes.ALLOW_INSECURE_CONNECTION)) {
				responseCode = ResultCode.INSECURE_CONNECTION;
				response.setResponseCode(responseCode);	
				return response;
			}
			else if (context.getResources().getBoolean(app.view.ids.BoolRes.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https")) {
				connection = (HttpsURLConnection)url.openConnection();
				((HttpsURLConnection)connection).setHostnameVerifier(new DelegatingHostnameVerifier(this));
			}
			else {
				connection = (HttpURLConnection) url.openConnection();
			}

			connection.setReadTimeout(context.getResources().getInteger(app.view.ids.IntegerResources.GET_CAMERA_READ_TIMEOUT));
			// The connect timeout is fixed at 15000 ms, while the read timeout comes from a
			// resource.
			connection.setConnectTimeout(15000);
			connection.setRequestMethod("GET");
			connection.addRequestProperty("Authorization", authHeader);
			connection.addRequestProperty("X-Device-ID", deviceIdHeader);
			connection.connect();

			
			// When cancelled after connecting it returns null; AsyncTask then calls onCancelled
			// instead of onPostExecute, so the null is never cast.
			if (isCancelled()) {
				if (connection != null) {
					connection.disconnect();
				}
				connection = null;
				return null;
			}

			int responseCodeInt = connection.getResponseCode();
			// 401 keeps AUTH_FAILURE, 426 gives UPGRADE_REQUIRED, and any other non-200 status
			// gives REFRESH_FAILURE, for example 500.
			if (responseCodeInt != 200) {
				if (responseCodeInt != 401) {
					if (responseCodeInt != 426) {
						responseCode = refreshCode;
					}
					else {
						responseCode = ResultCode.UPGRADE_REQUIRED;
					}
				}
				response.setResponseCode(responseCode);
				return response;
			}

			stream = connection.getInputStream();
			// A body that fails to parse throws into the catch, giving REFRESH_FAILURE instead of
			// SUCCESS.
			parseResponseStream(stream);
			connection.disconnect();
			connection = null;
			response.setResponseCode(ResultCode.SUCCESS);
			return response;
		}

		catch(Exception exception) {
			AppUtils.logMessage(context, "RetrieveIPAddressDataTask", exception.toString());
			responseCode = refreshCode;
			response.setResponseCode(responseCode);
			return response;
		}

		finally {
			// A close failure here changes the returned response's code to REFRESH_FAILURE,
			// because the same object is returned.
			if (stream != null) {
				try {
					stream.close();
				}
				catch (IOException exception) {
					AppUtils.logMessage(context, "RetrieveIPAddressDataTask", exception.toString());
					responseCode = refreshCode;
					response.setResponseCode(responseCode);
				}

			}
			// Disconnects on the error paths; the success and cancel paths have already set
			// connection to null.
			if (connection != null) {
				connection.disconnect();
			}
		}

	}

	@Override
	public void onPostExecute(Object response) {
		
		DefaultResponse getCamerasResponse = (DefaultResponse)response;
		if (!isCancelled()) {

			// The result at ordinal 1 carries the parsed local IP address
			if (getCamerasResponse.getResponseCode().ordinal() != 1) {
				ResultCode resultCode = getCamerasResponse.getResponseCode();
				for (CameraTasks.WirelessListener listener : cameraTasks.wirelessListeners) {
					listener.onWirelessRetrieved(resultCode, cameraId);
				}
			}
			else {
				// responseData must hold localIpAddress here, because toString is called on the
				// value directly.
				String localIpAddress = responseData.get("localIpAddress").toString();
				ResultCode resultCode = getCamerasResponse.getResponseCode();
				for (CameraTasks.WirelessListener listener : cameraTasks.wirelessListeners) {
					listener.onWirelessSet(resultCode, localIpAddress, cameraId);
				}
			}

		}
	}

	/**
	 * Reads one JSON object: strings and numbers are stored as their text, booleans as "true" or
	 * "false", and nested arrays or objects are skipped; for example {"a":1,"b":[2]} yields only a
	 * -> "1".
	 */
	public final void parseResponseStream(InputStream inputstream) throws IOException, ParseException {	
		
		String key;
		String value;
		JsonReader reader = new JsonReader(new InputStreamReader(inputstream,"UTF-8"));
	
		HashMap<String, Object> data = new HashMap<String, Object>();
		try {
			if (reader.peek() == JsonToken.BEGIN_OBJECT) {
				reader.beginObject();
				while (reader.hasNext()) {
					key = reader.nextName();
					if ((reader.peek() == JsonToken.STRING) || (reader.peek() == JsonToken.NUMBER) || (reader.peek() == JsonToken.BOOLEAN)) {
						value = reader.peek() == JsonToken.BOOLEAN ? (Boolean.valueOf(reader.nextBoolean()).booleanValue() ? "true" : "false") : reader.nextString();
						data.put(key, value);
					}
					else {
						// Values other than strings, numbers and booleans are ignored
						reader.skipValue();
					}
					
				}
				// responseData is replaced only after the whole object has been read, so a parse
				// failure leaves the previous map.
				responseData = data;
			}
			else {
				// A top level that is not an object, such as an array, fails the parse.
				throw new ParseException("Token is not BEGIN_OBJECT", 0);
			}
		}
		finally {
			try {
				// The reader is closed whether parsing succeeds or fails, and a close error is
				// only logged.
				reader.close();
			} catch (IOException e) {
				if(e.getMessage() != null)
					AppUtils.logMessage(context, "RetrieveIPAddressDataTask", e.getMessage());
			}
		}
	}
}
