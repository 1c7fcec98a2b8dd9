/*
 * Fetches user account data over HTTP on a background thread and hands the parsed result back to a
 * UserModel. The constructor captures the model with its Context and Resources. doInBackground
 * checks the auth and device headers, connectivity and the URL scheme, sends an authenticated GET,
 * and maps the HTTP status to a ResultCode, calling parseUserData only on 200. parseUserData
 * streams the JSON object into local variables and copies them onto the response's user in one
 * pass at the end. onPostExecute passes the UserResponse to UserModel.processGetUserDataResponse
 * unless the task was cancelled.
 */
package app.api.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;

import com.fenvotor.android.model.user.UserModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.HashMap;

import app.camera.config.FeatureToggle;
import app.camera.config.RecordingMode;
import app.camera.config.UserRole;
import app.util.AppUtils;
import app.net.request.ResultCode;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;

public class GetUserDataTask extends AsyncTask<Void, Void, UserResponse>
{
	/**
	 * Set once in the constructor; resources is read on the worker thread for the URL and for
	 * every JSON field name.
	 */
	public UserModel userModel = null;
	public Context context = null;
	public Resources resources = null;

	/**
	 * userModel must be non-null and return a Context, since its Resources are fetched right away.
	 */
	public GetUserDataTask(UserModel userModel)
	{
		super();
		
		this.userModel = userModel;
		this.context = userModel.getContext();
		this.resources = context.getResources();
	}

	@Override
	public UserResponse doInBackground(Void... args)
	{
		// The status narrows as each check passes: AUTH_FAILURE if either header is missing,
		// NETWORK_FAILURE if offline, and REFRESH_FAILURE once a request is attempted, so an early
		// exit reports the last stage reached.
		ResultCode status = ResultCode.AUTH_FAILURE;
    	
    	// Get authorization header
    	String authHeader = AppUtils.getAuthToken(context);
    	String deviceHeader = AppUtils.getDeviceId(context);
		UserResponse result = new UserResponse();
    	
    	if ((authHeader != null) && (deviceHeader != null))
		{
			// Check for connectivity
			status = ResultCode.NETWORK_FAILURE;
	        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	        
	        // getActiveNetworkInfo returns null when no network is active, so both null and
	        // not-connected skip the request and keep NETWORK_FAILURE.
	        if ((networkInfo != null) && (networkInfo.isConnected()))
	        {
	    	    InputStream is = null;
	    	    HttpURLConnection conn = null;
	    	    status = ResultCode.REFRESH_FAILURE;
	    	    
	    	    try 
	    	    {
	    	        // The users URL resource is a format string whose placeholder takes the host
	    	        // name resource.
	    	        URL url = new URL(String.format(resources.getString(StringRes.api_url_users), resources.getString(StringRes.api_url_host_name)));
	    	        
	    	        // A plain http URL is refused unless the ALLOW_INSECURE_CONNECTION boolean
	    	        // resource is true; the finally block still runs on this return but has
	    	        // nothing to close yet.
	    	        if (url.getProtocol().equalsIgnoreCase("http") && (!context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION)))
	    	        {
	    	        	status = ResultCode.INSECURE_CONNECTION;
	    	        	result.setResponseCode(status);
	    	        	return result;
	    	        }

	    	        conn = (HttpURLConnection) url.openConnection();
	    	        
	    	        // The read timeout comes from a resource, while the connect timeout is fixed
	    	        // at 15 seconds.
	    	        conn.setReadTimeout(context.getResources().getInteger(IntegerResources.GENERAL_READ_TIMEOUT) /* milliseconds */);
	    	        conn.setConnectTimeout(15000 /* milliseconds */);
	    	        // Starts the query
	    			conn.setRequestMethod("GET");
	    			conn.addRequestProperty("Authorization", authHeader);
	    			conn.addRequestProperty("X-Device-ID", deviceHeader);
	    			conn.connect();

	    			// A cancelled task returns null, and AsyncTask then calls onCancelled instead
	    			// of onPostExecute, so the null never reaches the model; nulling conn stops
	    			// the finally block from disconnecting again.
	    			if (isCancelled() == true)
	    			{
	    				conn.disconnect();
	    				// Already disconnected
	    				conn = null;
	    				return null;
	    			}

	    			// Only 200 reads the body; 401 and 426 get their own codes, and any other
	    			// status, e.g. 404 or 500, becomes REFRESH_FAILURE.
	    			int response = conn.getResponseCode();
	    			switch (response)
	    			{
	    			case 200:
		    	        is = conn.getInputStream();
		    	        
		    	        // Parse the JSON response into the result
		    	        parseUserData(is, result);
		    			// Nulling conn after this disconnect keeps the finally block from
		    			// repeating it. If parseUserData throws, these lines are skipped and the
		    			// catch sets REFRESH_FAILURE.
		    			conn.disconnect();
		    			// Already disconnected
		    			conn = null;
		    			
		    			status = ResultCode.SUCCESS;
		    			break;
	    			case 401:
		    			status = ResultCode.AUTH_FAILURE;
	    				break;
	    				
	    			case 426:
		    			status = ResultCode.UPGRADE_REQUIRED;
	    				break;
	    				
	    			default:
		    			status = ResultCode.REFRESH_FAILURE;
	    				break;
	    			}
	    	        
	    	    }
	    	    catch (Exception ex) 
	    	    {
	    	    	// Any exception, such as a bad URL, an IOException or a ParseException from
	    	    	// parsing, is logged and reported as REFRESH_FAILURE instead of being thrown.
	    	    	AppUtils.logError(context, "GetUserDataTask", ex.toString());
	    	    	status = ResultCode.REFRESH_FAILURE;
	    	    }
	    	    finally 
	    	    {
	    	        if (is != null) 
	    	        {
	    	            try 
	    	            {
	    	                is.close();
	    	            } 
	    	            catch (IOException ex) 
	    	            {
	        	    	    	AppUtils.logError(context, "GetUserDataTask", ex.toString());
	    	            	// A failed close replaces even a SUCCESS status, so the caller then
	    	            	// sees REFRESH_FAILURE.
	    	            	status = ResultCode.REFRESH_FAILURE;
	    	            }
	    	        }
	    	        
	    	        if (conn != null)
	    	        {
	    	        	conn.disconnect();
	    	        }
	    	    }

	        }
		}
    	
   		// Every path sets the code here except the insecure-URL return, which sets it itself, and
   		// the cancellation return.
   		result.setResponseCode(status);
		return result;
	}
	
    public void onPostExecute(UserResponse result) 
	{
		// Keeps a result from reaching the model after the task has been cancelled.
		if (isCancelled() == false)
		{
			// Call back to the user model object with the result of the API call
			userModel.processGetUserDataResponse(result);
		}
    }
    
    /**
     * Expects the body to be a single JSON object and throws ParseException otherwise. Fields are
     * told apart by names read from string resources, and a value must be a JSON string to reach
     * the named branches, so a number sent for a field such as the camera limit falls through to
     * skipValue and its default stays. Unknown string fields go into capabilities.
     */
    public final void parseUserData(InputStream is, UserResponse response) throws IOException, ParseException {
        JsonReader json = null;

        // User data
        FeatureToggle userSystemStatus = FeatureToggle.ENABLED;
        boolean mediaRecycle = false;
        long mediaRetention = 0;
        RecordingMode storageBuffer = RecordingMode.CAPPED;
        String timezone = null;
        boolean emailOptIn = false;
        int cameraLimit = 0;
        boolean shardedUser = false;
        String supportEmail = null;
        UserRole subuserType = UserRole.UNKNOWN;
        String username = null;
        String email = null;

        HashMap<String, Boolean> supportedCameraFeatures = new HashMap<String, Boolean>();
        HashMap<String, Object> capabilities = new HashMap<String, Object>();
        HashMap<String, Object> liveStreamDescriptors = new HashMap<String, Object>();
        HashMap<String, Object> crLiveStreamDescriptors = new HashMap<String, Object>();

        try {
            json = new JsonReader(new InputStreamReader(is, "UTF-8"));

            if (json.peek() != JsonToken.BEGIN_OBJECT) {
                throw new ParseException("Token is not BEGIN_OBJECT", 0);
            }

            // Holds the parsed values until they all get set at once
            String name = null;
            String pkey = null;

            // Parse the JSON in the InputStream
            json.beginObject();

            while (json.hasNext()) {
                String jsonName = json.nextName();

                // A JSON null is skipped for every name, leaving that field's default.
                if (json.peek() != JsonToken.NULL) {
                    // Any name containing _supported is read with nextInt whatever its token type.
                    // JsonReader.nextInt also parses numeric strings, so 1 or "1" gives true and
                    // any other number false, while a non-numeric value throws.
                    if (jsonName.contains("_supported")) {
                        supportedCameraFeatures.put(jsonName, (json.nextInt() == 1) ? true : false);
                    }
                    else if (json.peek() == JsonToken.STRING) {
                        if (jsonName.equals(resources.getString(StringRes.json_field_system_status))) {
                            userSystemStatus = FeatureToggle.parse(json.nextString());
                        }
                        else if (jsonName.equals(resources.getString(StringRes.json_field_media_recycle))) {
                            // These flags arrive as strings and nextInt parses them, so "1" sets
                            // true and "0" false.
                            mediaRecycle = (json.nextInt() == 1) ? true : false;
                        }
                        else if (jsonName.equals(resources.getString(StringRes.json_field_media_retention))) {
                            mediaRetention = AppUtils.parseRetentionMillis(json.nextString());
                        }
                        else if (jsonName.equals(resources.getString(StringRes.json_field_sharded_user))) {
                            shardedUser = (json.nextInt() == 1) ? true : false;
                        }
                        else if (jsonName.equals(resources.getString(StringRes.json_field_storage_buffer))) {
                            storageBuffer = RecordingMode.parse(json.nextString());
                        }
                        else if (jsonName.equals(resources.getString(StringRes.json_field_timezone))) {
                            timezone = json.nextString();
                        }
                        else if (jsonName.equals(resources.getString(StringRes.json_field_email_opt_in))) {
                            emailOptIn = (json.nextInt() == 1) ? true : false;
                        }
                        else if (jsonName.equals(resources.getString(StringRes.json_field_camera_limit))) {
                            cameraLimit = json.nextInt();
                        }
                        else if (jsonName.equals(resources.getString(StringRes.json_field_support_email))) {
                            supportEmail = json.nextString();
                        }
                        else if (jsonName.equals(resources.getString(StringRes.json_field_subuser_type))) {
                            subuserType = UserRole.parse(json.nextString());
                        }
                        else if (jsonName.equals(resources.getString(StringRes.json_field_user_name))) {
                            name = json.nextString();
                        }
                        else if (jsonName.equals(resources.getString(StringRes.json_field_plan_key))) {
                            pkey = json.nextString();
                        }
                        else if (jsonName.equals(resources.getString(StringRes.json_field_user_username))) {
                            username = json.nextString();
                        }
                        else if (jsonName.equals(resources.getString(StringRes.json_field_user_email))) {
                            email = json.nextString();
                        }
                        else {
                            // Any other string field is kept verbatim in capabilities under its
                            // JSON name.
                            capabilities.put(jsonName, json.nextString());
                        }
                    }
                    else if (json.peek() == JsonToken.BEGIN_OBJECT && jsonName.equals(resources.getString(StringRes.json_field_live_stream_descriptors))) {
                        json.beginObject();
                        while(json.hasNext()) {
                            String livestreamName = json.nextName();

                            if (json.peek() != JsonToken.STRING) {
                                json.skipValue();
                            }
                            else {
                                liveStreamDescriptors.put(livestreamName, json.nextString());
                            }
                        }
                        json.endObject();
                    }
                    else if (json.peek() == JsonToken.BEGIN_OBJECT && jsonName.equals(resources.getString(StringRes.json_field_cr_live_stream_descriptors))) {
                        json.beginObject();
                        while(json.hasNext()) {
                            String livestreamName = json.nextName();

                            if (json.peek() != JsonToken.STRING) {
                                json.skipValue();
                            }
                            else {
                                crLiveStreamDescriptors.put(livestreamName, json.nextString());
                            }
                        }
                        json.endObject();
                    }
                    else {
                        // Numbers, booleans, arrays and other objects are skipped whole, so the
                        // reader stays aligned on the next name.
                        json.skipValue();
                    }
                }
                else {
                    json.skipValue();
                }
            }

            json.endObject();

            // Values reach response.user only here, after the whole object has parsed, so a
            // failure partway leaves the user unchanged. A null status from FeatureToggle.parse
            // throws IOException instead.
            if (userSystemStatus != null) {
                response.user.setSystemStatus(userSystemStatus);
                response.user.setMediaRecycle(mediaRecycle);
                response.user.setMediaRetention(mediaRetention);
                response.user.setStorageBuffer(storageBuffer);
                response.user.setTimezone(timezone);
                response.user.setEmailOptIn(emailOptIn);
                response.user.setCameraLimit(cameraLimit);
                response.user.setCapabilities(capabilities);
                response.user.setSupportedCameras(supportedCameraFeatures);
                response.user.setShardedUser(shardedUser);
                response.user.setSupportEmail(supportEmail);
                response.user.setSubuserType(subuserType);
                response.user.setLiveStreamDescriptors(liveStreamDescriptors);
                response.user.setCRLiveStreamDescriptors(crLiveStreamDescriptors);

                response.user.setName(name);
                response.user.setUsername(username);
                response.user.setEmail(email);
                response.user.setPlan_key(pkey);

            }
            else {
                throw new IOException();
            }
        }
        finally {
            try {
                // Closing the reader also closes the InputStreamReader and the stream beneath it.
                // Errors are logged only when they carry a message, and an exception already
                // propagating from the try block is kept.
                json.close();
            }
            catch (Exception e) {
                if (e.getMessage() != null) {
                    AppUtils.logError(context, "GetUserDataTask", e.getMessage());
                }
            }
        }
    }

}
