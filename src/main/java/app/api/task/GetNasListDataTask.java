/*
 * Downloads the NAS list on a background thread and returns it, with a result code, to the user
 * model. The constructor caches the model's context and resources, which the later steps read.
 * doInBackground checks credentials and connectivity, then opens a GET connection carrying the
 * auth token and device id headers. On HTTP 200 it passes the body to readNasList, which expects a
 * top-level object and lets parseNasList turn each array it meets into NasConfig entries. Other
 * status codes and any thrown exception are mapped to result codes, and onPostExecute hands the
 * response to the user model unless the task was cancelled.
 */
package app.api.task;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;

import app.camera.settings2.NasConfig;
import app.camera.settings2.NasConfigList;
import app.net.request.ResultCode;
import app.util.AppUtils;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;

import com.fenvotor.android.model.user.UserModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * This tasks gets NAS list and details.
 */
public class GetNasListDataTask extends AsyncTask
{
	/**
	 * Set from the constructor argument. onPostExecute calls it without a null check.
	 */
	public UserModel userModel = null;
	/**
	 * The context and resources are derived from the user model in the constructor. They are used
	 * for logging, the connectivity check, endpoint strings and JSON field names.
	 */
	public Context context = null;
	public Resources resources = null;
	
    /**
     * This method parses NAS list json text to NAS list and details.
     *
     * @param jsonReader is NAS list json text.
     */
    public final NasConfigList parseNasList(JsonReader jsonReader)
    	throws IOException, ParseException
    {
    	// Returns a fresh list. The caller replaces the response's list with it rather than
    	// filling the existing one.
    	NasConfigList nasList = new NasConfigList();
    	while (jsonReader.hasNext()) {
    		// Each array met while walking the outer object is read as a list of NAS objects, so
    		// entries from several arrays end up in one list. Any other token is skipped.
    		if (jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
    			jsonReader.beginArray();
    	        while (jsonReader.hasNext()) {
    	        	// A new map per element keeps keys from one NAS entry out of the next.
    	        	HashMap nasData = new HashMap();
    	        	if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
    	                // Every array element must be an object; a string or number element aborts
    	                // the parse.
    	                throw new ParseException("Token is not BEGIN_OBJECT", 0);
    	            }
    	            jsonReader.beginObject();
    	            while (jsonReader.hasNext()) {
    	                String key = jsonReader.nextName();
    	                String value = null;
    	                if (jsonReader.peek() == JsonToken.NULL) {
    	                	// Null values are dropped, except under the IR mode key, which is
    	                	// stored with a null value. For an object whose IR mode and name are
    	                	// both null, the map holds only the IR mode key.
    	                	jsonReader.skipValue();
    	                	// Only the IR mode keeps an explicit null value
    	                	if(!key.equals(resources.getString(StringRes.json_field_ir_mode))) {
    	                		continue;
    	                	}
    	                }
    	                else if (jsonReader.peek() != JsonToken.STRING && jsonReader.peek() != JsonToken.NUMBER) {
    	                	jsonReader.skipValue();
    	                	continue;
    	                }
    	                else {
    	                	// nextString returns numbers as their text, so every stored value is a
    	                	// String or null.
    	                	value = jsonReader.nextString();
    	                }
    	                
    	                nasData.put(key, value);
    	            }
    	            jsonReader.endObject();
    	            // The raw map is converted by NasConfig.fromMap once the object closes.
    	            nasList.add(NasConfig.fromMap(nasData));
    	        }
    	        jsonReader.endArray();
    		}
    		else {
    			jsonReader.skipValue();
    		}
        }
        return nasList;
    }

    /**
     * This method reads response from server.
     *
     * @param inputStream is NAS list json text.
     */
    public final void readNasList(InputStream inputStream, NasListResponse response) 
    	throws IOException, ParseException
    {
        JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
        // Guarantees an empty list before parsing. If parsing throws, the response keeps this
        // empty list instead of stale entries.
        if (response.nasList == null) {
        	response.nasList = new NasConfigList();
        }
        response.nasList.clear();
        try {
            // We're expecting an object that holds the NAS list.
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                // Parse object's properties.
            	reader.beginObject();
            	response.nasList = this.parseNasList(reader);
            	reader.endObject();
            }
            else {
        		// Any top-level value other than an object is rejected.
        		throw new ParseException("Token is not BEGIN_ARRAY", 0);
            }
        }
        finally {
        	// Close failures are logged, not rethrown, so they cannot replace an exception raised
        	// by the parse.
        	try {
	            reader.close();
	        }
	        catch (IOException e) {
	            if (e.getMessage() != null) {
	                AppUtils.log(this.context, "GetNasListDataTask", e.getMessage());
	            }
	        }
        }
    }
    
    @Override
	public Object doInBackground(Object[] parametersPtr)
	{
		Void[] parameters = (Void[])parametersPtr;

    	// Stays AUTH_FAILURE when either the auth token or the device id is missing, since no
    	// request is made then.
    	ResultCode resultCode = ResultCode.AUTH_FAILURE;
		String authToken = AppUtils.getAuthToken(this.context);
		String deviceUniqueId = AppUtils.getDeviceId(this.context);
		NasListResponse response = new NasListResponse();
		
    	if (authToken != null && deviceUniqueId != null) {
	    	// Get the device's current network status
	        NetworkInfo networkInfo = ((ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	        // Check for network connectivity
	        if (networkInfo == null || !networkInfo.isConnected()) {
	        	// No active network, or one that is not connected, gives NETWORK_FAILURE without
	        	// opening a connection.
	        	resultCode = ResultCode.NETWORK_FAILURE;
	        }
	        else {
	        	HttpURLConnection urlConnection = null;
	            InputStream inputStream = null;
	            try {
	            	// Get the endpoint
	            	URL url = new URL(String.format(this.resources.getString(StringRes.api_url_nas_retrieval), this.resources.getString(StringRes.api_url_host_name)));

	            	// Check if we are allowing an insecure connection
	            	if (url.getProtocol().equalsIgnoreCase("http") && context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) == false) {
	            		// A plain http endpoint is refused unless the boolean resource allows
	            		// insecure connections. The response is returned early with
	            		// INSECURE_CONNECTION, and the finally block finds no connection to close.
	            		response.setResponseCode(ResultCode.INSECURE_CONNECTION);
	            		return response;
	            	}

	            	// Prepare the connection
	                if (context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https")) {
	                	// AllowAllHostnameVerifier2 is set only when insecure connections are
	                	// allowed and the URL is https. Otherwise the connection keeps its default
	                	// verifier.
	                	HostnameVerifier hostnameVerifier = new AllowAllHostnameVerifier2(this);
	                	HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
	                    urlConnection = connection;
	                    connection.setHostnameVerifier(hostnameVerifier);
	                }
	                else {
	                	urlConnection = (HttpURLConnection)url.openConnection();
	                }
	                // Setup Http connection
	                urlConnection.setReadTimeout(this.context.getResources().getInteger(IntegerResources.GET_CAMERA_READ_TIMEOUT));
	                // The connect timeout is fixed at 15000 ms, while the read timeout comes from
	                // an integer resource.
	                urlConnection.setConnectTimeout(15000);
	                urlConnection.setRequestMethod("GET");
	                urlConnection.addRequestProperty("Authorization", authToken);
	                urlConnection.addRequestProperty("X-Device-ID", deviceUniqueId);
	                // Open the connection
	                urlConnection.connect();
	                if (this.isCancelled()) {
	                	// A task cancelled after connecting returns null. AsyncTask does not call
	                	// onPostExecute for a cancelled task.
	                	return null;
	                }
	                // Make request and get response
	                int responseCode = urlConnection.getResponseCode();
	                // Status mapping: 200 reads the body and gives SUCCESS, 426 gives
	                // UPGRADE_REQUIRED and 401 gives AUTH_FAILURE. Any other code, such as 500,
	                // gives REFRESH_FAILURE.
	                if (responseCode == 200) {
	                	inputStream = urlConnection.getInputStream();
		                this.readNasList(inputStream, response);
	                	urlConnection.disconnect();
	                	resultCode = ResultCode.SUCCESS;
	                }
	                else if (responseCode == 426) {
	            		resultCode = ResultCode.UPGRADE_REQUIRED;
	                }
	                else if (responseCode == 401) {
	                	resultCode = ResultCode.AUTH_FAILURE;
		            }
	                else {
	                	resultCode = ResultCode.REFRESH_FAILURE;
	                }
	            }
	            catch (Exception e) {
	                // Exception during connection
	                AppUtils.log(this.context, "GetNasListDataTask", e.toString());
	                // Any exception, including a ParseException from readNasList or an
	                // IOException, becomes REFRESH_FAILURE. The response may then hold an empty
	                // list.
	                resultCode = ResultCode.REFRESH_FAILURE;
	            }
	            finally {
	                if (inputStream != null) {
	                    try {
							inputStream.close();
	                	}
	                	catch (IOException e) {
	                		// Error closing
	                		AppUtils.log(this.context, "GetNasListDataTask", e.toString());
			                // A failure closing the stream overrides even a SUCCESS result with
			                // REFRESH_FAILURE.
			                resultCode = ResultCode.REFRESH_FAILURE;
	                	}
	                }

	                if (urlConnection != null) {
	                    urlConnection.disconnect();
	                }
	            }
	        }
    	}
       
        // The two early returns above skip this step. Every other path stores its result code on
        // the response here.
        response.setResponseCode(resultCode);
        return response;
	}

    /**
     * Sends NAS list to caller after request completed.
     */
    @Override
    public void onPostExecute(Object responsePtr)
    {
        NasListResponse response = (NasListResponse)responsePtr;
        // A cancelled task delivers nothing to the user model.
        if (isCancelled() == false) {
            this.userModel.processGetNasListDataResponse(response);
        }
    }
    
    public GetNasListDataTask(UserModel userModel)
    {
        super();
        this.userModel = userModel;
        // The user model must be non-null and must return a context, since both are dereferenced
        // right away.
        this.context = this.userModel.getContext();
        this.resources = this.context.getResources();
    }
}
