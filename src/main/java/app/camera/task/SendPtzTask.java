package app.camera.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import app.camera.settings2.CameraTasks;
import app.net.request.ResultCode;
import app.util.AppUtils;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;
import org.json.JSONObject;

public class SendPtzTask extends AsyncTask<Void, Void, CameraHashResponse> {
	
	//Owning camera model
    public CameraTasks cameraModel = null;

	//Internal vars
	public String cameraHash = null;
    public Context context = null;
    public Resources resources = null;

	public static int maxRetries;

	public SendPtzTask(CameraTasks cameraModel, String cameraHash) {
		
		this.cameraModel = cameraModel;
		this.cameraHash = cameraHash;
		this.context = this.cameraModel.context;
        this.resources = this.context.getResources();

		//Get number of retries from config
		maxRetries = this.resources.getInteger(IntegerResources.MAX_CONNECTION_RETRIES);
		
	}
	
	//Background task to send the PTZ request
	@Override
	public CameraHashResponse doInBackground(Void... value) {
		
		//Cached data
		String authKey = AppUtils.getAuthToken(this.context);
		String appKey = AppUtils.getDeviceId(this.context);
		
		//Return object
		CameraHashResponse result = new CameraHashResponse(this.cameraHash);
		
		//Ensure cached login data exists
		if(authKey == null || appKey == null) {
			
			//Return error
			result.setResponseCode(ResultCode.AUTH_FAILURE);
			return result;
			
		}
		
		//Check for network connection
		ConnectivityManager connMgr = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo currentNetwork = connMgr.getActiveNetworkInfo();
		
		if(currentNetwork == null || currentNetwork.isConnected() == false) {
			
			//Return error
			result.setResponseCode(ResultCode.NETWORK_FAILURE);
			return result;
			
		}
		
		//Send request
		result.setResponseCode(this.sendRequest(authKey, appKey, 0));
		
		AppUtils.log(this.context, "SendPTZTask", "RESPONSE : " + result.getResponseCode().toString());

		//Return on complete
		return result;
		
	}
	
	//Handle result and notify listeners
	@Override
	public void onPostExecute(CameraHashResponse result) {
		
		//Do nothing if cancelled
		if(this.isCancelled()) {
			
			return;
			
		}

        //Cancel existing I/O task
        if(this.cameraModel.ioTask != null) {

            this.cameraModel.ioTask.cancel(true);
            this.cameraModel.ioTask = null;

        }

		//Response codes at ordinals 3 and 20 reset camera I/O
		int ordinal = result.getResponseCode().ordinal();

		if(ordinal == 3 || ordinal == 20) {

			//Cancel Cameras I/O
			this.cameraModel.cancelAll();

			//Notify main model
			this.cameraModel.model.notifyRefresh();

		}

        //Send callback
        ResultCode responseCode = result.getResponseCode();
        String cameraHash = result.cameraHash;

        for(CameraTasks.ScanListener listener : this.cameraModel.scanListeners) {

            listener.onScanStarted(responseCode, cameraHash);

        }
		
	}
	
	//General purpose POST request
	public final ResultCode sendRequest(String userToken, String deviceKey, int retryCount) {
		
		//Loop retry count
		if(retryCount <= maxRetries) {

			//Build request URL
			String url = String.format(this.resources.getString(StringRes.api_url_cameras_ptz),

                    this.resources.getString(StringRes.api_url_host_name));

	        HttpURLConnection urlConnection = null;
	        BufferedOutputStream outStream = null;

			try{

				URL requestUrl = new URL(url);

				//Create JSON object
				JSONObject jsonObj = new JSONObject();
					
				try {
							
					jsonObj.put(resources.getString(StringRes.json_field_camera_hash), this.cameraHash);
							
				} catch (Exception e) {
							
					if(e.getMessage() != null) {

                        AppUtils.log(this.context, "SendPTZTask", e.getMessage());

                    }

					//Set object to null if we couldn't create it
					jsonObj = null;
					
				}


				//Ensure valid
				if(jsonObj == null) {
					
					return ResultCode.FAILURE;
					
				}

                AppUtils.log(this.context, "SendPTZTask", "Data: " + jsonObj.toString());
		
				//Convert to bytes for sending
				byte[] data = jsonObj.toString().getBytes();

				if(requestUrl.getProtocol().equalsIgnoreCase("http") && this.resources.getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) == false) {
					
					return ResultCode.INSECURE_CONNECTION;
					
				}


				//Use an explicit host name verifier if insecure connections are allowed
				if(this.context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) && requestUrl.getProtocol().equalsIgnoreCase("https")) {

		    		// Create host name verifier backed by the platform default
		            HostnameVerifier allHostsValid = new HostnameVerifier() {
		                
		            	public boolean verify(String hostname, SSLSession session) {

		                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		                    
		                }

		            };

		            //Create https connection
		            HttpsURLConnection secureConnection = (HttpsURLConnection)requestUrl.openConnection();
		            urlConnection = secureConnection;

		            //Install the host verifier on this connection
		            secureConnection.setHostnameVerifier(allHostsValid);

				} else {

					//Create http connection
		            urlConnection = (HttpURLConnection)requestUrl.openConnection();
					
				}

				//Configure output.
		    	urlConnection.setDoOutput(true);
				urlConnection.setReadTimeout(this.context.getResources().getInteger(IntegerResources.GENERAL_READ_TIMEOUT));

				//Close connection after request on retries
				if(retryCount > 0) {
					
					urlConnection.setRequestProperty("Connection", "close");
					
				}
				
				urlConnection.setConnectTimeout(15000);
		    	urlConnection.setRequestMethod("POST");
		    	urlConnection.setFixedLengthStreamingMode(data.length);
		    	
		    	//Set user & device IDs
		    	urlConnection.addRequestProperty("Authorization", userToken);
		    	urlConnection.addRequestProperty("X-Device-ID", deviceKey);
		    	
				//Connect to request server
				urlConnection.connect();
		    	outStream = new BufferedOutputStream(urlConnection.getOutputStream());
		    	
		    	//Write data to the connection
		    	outStream.write(data);
		    	outStream.flush();
		    	outStream.close();
		    	outStream = null;

				//Ensure not cancelled before reading the response
                if (isCancelled()) {

                	return null;

                }

                //Return response
		    	int readResponse = urlConnection.getResponseCode();

				//End connection
				urlConnection.disconnect();
				urlConnection = null;

                AppUtils.log(this.context, "SendPTZTask", "Response Code: " + readResponse);

				switch(readResponse) {
					
					case HttpURLConnection.HTTP_OK:

						//PTZ request was acknowledged.
						return ResultCode.SUCCESS;

					case 426:

						//Application upgrade is required.
						return ResultCode.UPGRADE_REQUIRED;

					case HttpURLConnection.HTTP_BAD_REQUEST:
					case HttpURLConnection.HTTP_UNAUTHORIZED:

						//Authentication failure
						return ResultCode.AUTH_FAILURE;
					
					default:

						//Generic failure
						return ResultCode.EDIT_FAILURE;
						
				}
				
		    } catch(EOFException e) {

		    	//Update in log
		    	AppUtils.log(this.context, "SendPTZTask", e.toString());
		    	
		    	//Check retry count
				if(retryCount >= maxRetries) {

					return ResultCode.FAILURE;
					
				} else {
					
					//Close stream
			    	if(outStream != null) {
			    		
			    		try {
			    			
			    			outStream.close();
			    			outStream = null;
			    			
			    		} catch(IOException e1) {
			    			
			    			AppUtils.log(this.context, "SendPTZTask", e1.toString());
			    			
			    		}
			    		
			    	}
			    	
			    	//Close connection
			    	if(urlConnection != null) {
			    		
			    		urlConnection.disconnect();
			    		urlConnection = null;
			    		
			    	}
				
					//Send request
					return this.sendRequest(userToken, deviceKey, retryCount + 1);
					
				}

		    } catch(IOException e) {

		    	//Update in log
		    	AppUtils.log(this.context, "SendPTZTask", e.toString());
		    	
		    	//Close stream
		    	if(outStream != null) {
		    		
		    		try {
		    			
		    			outStream.close();
		    			
		    		} catch(IOException e1) {
		    			
		    			AppUtils.log(this.context, "SendPTZTask", e1.toString());
		    			
		    		}

					outStream = null;
		    		
		    	}
		    	
		    	//Close connection
		    	if(urlConnection != null) {
		    		
		    		urlConnection.disconnect();
		    		urlConnection = null;
		    		
		    	}
		    	
		    	return ResultCode.FAILURE;
		    	
		    } finally {

				if(outStream != null) {

					try {

						outStream.close();

					} catch(IOException e) {

						AppUtils.log(this.context, "SendPTZTask", e.toString());

					}

				}

				if(urlConnection != null) {

					urlConnection.disconnect();

				}

		    }

		} else {
			
			//Return failure
			return ResultCode.FAILURE;
			
		}
		
	}
	
}
