package app.camera.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraList;
import app.camera.settings2.CameraTasks;
import app.net.request.ApiResponse;
import app.net.request.ResultCode;
import app.util.AppUtils;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;

public class UpdateCamerasDataTask extends AsyncTask<Void, Void, DefaultResponse2>
{
	public static int maxRetries = 0;
	public CameraTasks host = null;	
	public CameraList cameras = null;
	public Context context = null;
	public Resources resources = null;

	public UpdateCamerasDataTask(CameraTasks host, CameraList cameras)
	{
		this.host = host;
		this.cameras = cameras;
		this.context = host.context;
		this.resources = this.context.getResources();
		UpdateCamerasDataTask.maxRetries = this.resources.getInteger(IntegerResources.MAX_CONNECTION_RETRIES);	
	}
	
	/**
	* Make a PUT HTTP request to synchronize a camera on the server.
	*/
	public final ResultCode putCameras(String authToken, String deviceToken, CameraItem camera, int currentRetry)
	{
		ResultCode resultCode = ResultCode.EDIT_FAILURE;
		
		// Stop if we exceeded the max number of retries
		if (currentRetry > UpdateCamerasDataTask.maxRetries) return resultCode;
		
		// Make the PUT request to update the data
		HttpURLConnection connection = null;
		BufferedOutputStream writer = null;
	
		try
		{
			// Convert the camera data to json
			String cameraJson = camera.data.buildHashJson();
			
            // Debug the json data
			AppUtils.log(this.context, "UpdateCamerasDataTask", cameraJson);
			if (cameraJson == null) return resultCode;
			byte[] cameraStr = cameraJson.getBytes();

			// Prepare a new URL
			URL url = new URL(String.format(this.resources.getString(StringRes.api_url_cameras), this.resources.getString(StringRes.api_url_host_name)));
			
			// Prevent HTTP calls if SSL is mandatory
			if (url.getProtocol().equalsIgnoreCase("http") && !this.resources.getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION))
				return ResultCode.INSECURE_CONNECTION;
			
			// Use an explicit host name verifier, backed by the default one, when insecure connections are allowed
    		if (this.context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https"))
    		{
	    	    HostnameVerifier hostnameVerifier = new HostnameVerifier()
				{
	    	        @Override
	    	        public boolean verify(String hostname, SSLSession session)
					{
	    	            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	    	        }
	    	    };
	    	    
	    	    HttpsURLConnection httpsConnection = (HttpsURLConnection)url.openConnection();
	    	    httpsConnection.setHostnameVerifier(hostnameVerifier);
	    	    connection = httpsConnection;
    		} 
    		// Proceed normally otherwise
    		else
    		{
    			connection = (HttpURLConnection)url.openConnection();
    		}
			
			// Read with a timeout
			connection.setReadTimeout(this.context.getResources().getInteger(IntegerResources.GENERAL_READ_TIMEOUT));
			
			// Allow closing connection if this is not our first time
			if (currentRetry > 0) connection.setRequestProperty("Connection", "close");	
			
			// Connect with a timeout
			connection.setConnectTimeout(15000);
			
			// Prepare the PUT request
			connection.setDoOutput(true);
			connection.setRequestMethod("PUT");
			connection.setFixedLengthStreamingMode(cameraStr.length);
			connection.addRequestProperty("Authorization", authToken);
			connection.addRequestProperty("X-Device-ID", deviceToken);
			connection.connect();
			
			// Write the outgoing PUT data buffer
			writer = new BufferedOutputStream(connection.getOutputStream());				
			writer.write(cameraStr);
			writer.flush();
			writer.close();
			writer = null;
			
			// Cancel processing if necessary
			if (this.isCancelled()) return null;
			
			// Retrieve the response code
			int responseCode = connection.getResponseCode();
			connection.disconnect();
			connection = null;
			AppUtils.log(this.context, "UpdateCamerasDataTask", "Response Code: " + responseCode);
			
			// Return a success code
			if (responseCode == 200) resultCode = ResultCode.SUCCESS; 
			
			// At this point we identify errors. Track what happened
			else if (responseCode == 401) resultCode = ResultCode.AUTH_FAILURE; 
			else if (responseCode == 426) resultCode = ResultCode.UPGRADE_REQUIRED; 
		}
		catch (EOFException exception)
		{
			AppUtils.log(this.context, "UpdateCamerasDataTask", exception.toString());
			if (currentRetry < UpdateCamerasDataTask.maxRetries)
			{
				if (writer != null)
				{
					try { writer.close(); writer = null; }
					catch (IOException ioException) { AppUtils.log(this.context, "UpdateCamerasDataTask", ioException.toString()); }
				}
				if (connection != null) connection.disconnect();
				connection = null;
				resultCode = this.putCameras(authToken, deviceToken, camera, currentRetry + 1);
			}
		}
		catch (IOException exception)
		{
			AppUtils.log(this.context, "UpdateCamerasDataTask", exception.toString());
		}
		finally
		{
			if (writer != null)
			{
				try { writer.close(); writer = null; }
				catch (IOException exception) { AppUtils.log(this.context, "UpdateCamerasDataTask", exception.toString()); }
			}
			if (connection != null) connection.disconnect();
		}
		
		return resultCode;	
	}

	@Override
	public DefaultResponse2 doInBackground(Void... params)
	{
		ApiResponse response = new DefaultResponse2(this.cameras);
		
		// Retrieve information needed to perform requests
		String authToken = AppUtils.getAuthToken(this.context);
		String deviceToken = AppUtils.getDeviceId(this.context);
		if (authToken == null || deviceToken == null)
		{
			response.setResponseCode(ResultCode.AUTH_FAILURE);
			return (DefaultResponse2)response;
		}
		
		// Ensure we have an access to the network
		ConnectivityManager cMgr = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cMgr.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected())
		{
			response.setResponseCode(ResultCode.NETWORK_FAILURE);
			return (DefaultResponse2)response;
		}
		
		for (CameraItem camera : this.cameras)
		{			
			// Update each camera and stop at the first failure
			response.setResponseCode(this.putCameras(authToken, deviceToken, camera, 0));
			if (response.getResponseCode() != ResultCode.SUCCESS) return (DefaultResponse2)response;
		}
		return (DefaultResponse2)response;
	}

	@Override
	public void onPostExecute(DefaultResponse2 response)
	{
		if (!this.isCancelled())
		{
			// Inform the host that we are done
			this.host.updateCamerasTask = null;
			this.host.connecting = false;
			
			// Handle success or failures by the result code's ordinal. Different errors have different solutions
			ResultCode result = response.getResponseCode();
			switch (result.ordinal())
			{
				case 1:
					// Nothing extra to do. Keep processing below
					break;
				case 3:
				case 20:
					// Cancel pending work and reset the model
					this.host.cancelAll();
					this.host.model.notifyRefresh();
					return;
				default:
					Context context = this.host.context;
					Toast.makeText(context, result.getLocalizedName(context), Toast.LENGTH_LONG).show();
					this.host.notifyCameraUpdated(result);
					break;
			}
			
			// Rebuild the camera groups
			this.host.rebuildCameraGroups();
		}
	}
}
