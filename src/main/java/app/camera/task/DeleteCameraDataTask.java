package app.camera.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraTasks;
import app.net.request.ResultCode;
import app.util.AppUtils;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;

/*
 * Deletes a camera's data on the server in a background thread.
 */
public class DeleteCameraDataTask extends AsyncTask<Void, Void, DeleteCameraResult>
{
	public static int maxRetries = 0;
	public CameraTasks host = null;
	public CameraItem camera = null;
	public Context context = null;
	public Resources resources = null;

	public DeleteCameraDataTask(CameraTasks host, CameraItem camera)
	{
		this.host = host;
		this.camera = camera;
		this.context = host.context;
		this.resources = this.context.getResources();
		DeleteCameraDataTask.maxRetries = this.resources.getInteger(IntegerResources.MAX_CONNECTION_RETRIES);
	}
	
	/*
	 * Make a DELETE HTTP request to reset a camera on the server.
	 */
	public final ResultCode deleteCamera(String authToken, String deviceToken, int currentRetry)
	{
		ResultCode result = ResultCode.FAILURE;
		ResultCode deleteFailure = ResultCode.DELETE_FAILURE;
		
		// Stop if we exceeded the max number of retries
		if (currentRetry > DeleteCameraDataTask.maxRetries) return deleteFailure;
		
		// Delete the camera by its ID
		HttpURLConnection connection = null;
													
		try
		{
			// Prepare the request
			String cameraId = this.camera.data.getCameraHash();
			if (cameraId == null) return ResultCode.DELETE_FAILURE;
			String urlForm = this.resources.getString(StringRes.api_url_cameras_reset);
			URL url = new URL(String.format(urlForm, this.resources.getString(StringRes.api_url_host_name)) + cameraId);
			
			// Prevent HTTP calls if SSL is mandatory
			if (url.getProtocol().equalsIgnoreCase("http") && !this.context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION))
				return ResultCode.INSECURE_CONNECTION;
			
			// Use the default host name checks for HTTPS when insecure connections are allowed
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
			connection.setRequestMethod("DELETE");
			connection.addRequestProperty("Authorization", authToken);
			connection.addRequestProperty("X-Device-ID", deviceToken);
			connection.connect();
			
			// Cancel processing if necessary
			if (this.isCancelled()) return null;
			
			// Retrieve the response code
			int responseCode = connection.getResponseCode();
			connection.disconnect();
			connection = null;
			
			// Return a success code
			if (responseCode == 200 || responseCode == 450) result = ResultCode.SUCCESS;
			
			// At this point we identify errors. Track what happened
			else if (responseCode == 401) result = ResultCode.AUTH_FAILURE; 
			else if (responseCode == 426) result = ResultCode.UPGRADE_REQUIRED; 
		}
		catch (EOFException exception)
		{
			AppUtils.log(this.context, "DeleteAllMediaCameraDataTask", exception.toString());
			if (currentRetry < DeleteCameraDataTask.maxRetries)
			{
				if (connection != null) connection.disconnect();
				connection = null;
				result = this.deleteCamera(authToken, deviceToken, currentRetry + 1);
			}
			else
			{
				result = deleteFailure;
			}
		}
		catch (IOException exception)
		{
			AppUtils.log(this.context, "DeleteAllMediaCameraDataTask", exception.toString());
		}
		finally
		{
			if (connection != null) connection.disconnect();
		}
		
		return result;	
	}

	@Override
	public DeleteCameraResult doInBackground(Void... nothing)
	{
		// Retrieve information needed to perform requests
		String authToken = AppUtils.getAuthToken(this.context);
		String deviceToken = AppUtils.getDeviceId(this.context);
		
		// Prepare the response structure
		DeleteCameraResult result = new DeleteCameraResult();
		result.id = this.camera.data.getCameraHash();
		
		if (authToken == null || deviceToken == null) 
		{
			// Note when authentication data is missing
			result.setResponseCode(ResultCode.AUTH_FAILURE);
			return result;
		}
		else
		{
			// Ensure we have an access to the network
			ConnectivityManager cMgr = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cMgr.getActiveNetworkInfo();
			if (networkInfo == null || !networkInfo.isConnected())
			{
				result.setResponseCode(ResultCode.NETWORK_FAILURE);
			}
			else
			{
				// Delete the current camera item
				result.setResponseCode(this.deleteCamera(authToken, deviceToken, 0));
			}
			return result;
		}
	}
	
	@Override
	public void onPostExecute(DeleteCameraResult response)
	{
		if (!this.isCancelled())
		{
			CameraTasks timeline = this.host;
			
			// Handle failures by the result code's ordinal. Different errors have different solutions
			ResultCode result = response.getResponseCode();
			switch (result.ordinal())
			{
				case 3:
				case 20:
					// Cancel pending work and reset the model, then keep processing below
					timeline.cancelAll();
					timeline.model.notifyRefresh();
					break;
				default:
					// Keep processing below
					break;
			}
			
			// Remove the camera from the media cache
			String id = response.id;
			timeline.model.streamController.mediaCache.remove(id);
			timeline.model.streamController.notifyObservers();
			
			result = response.getResponseCode();
			id = response.id;
			for (CameraTasks.ActionListener listener : timeline.labelListeners)
				listener.onActionDone(result, id);
		}
	}
}
