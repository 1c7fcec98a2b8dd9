/*
 * Fetches a list of email addresses for a UserModel through the HttpRequestTask request flow,
 * which gets its URL, GET method, response type and log tag from the overrides. readResponse takes
 * the status from the base class, then parses the body as a JSON array of strings into a
 * UserEmailsResponse. onPostExecute passes that response to
 * UserModel.processGetUserEmailsDataResponse unless the task was cancelled.
 */
package app.api.task;

import android.util.JsonReader;
import android.util.JsonToken;

import com.fenvotor.android.model.user.UserModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import app.camera.config.CameraSessionController;
import app.util.AppUtils;
import org.json.JSONException;
import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;

public class GetUserEmailsDataTask extends HttpRequestTask
{
	public UserModel userModel = null;

	public GetUserEmailsDataTask(UserModel userModel) 
	{
		// The retry limit passed to the base class comes from the MAX_CONNECTION_RETRIES integer
		// resource.
		super(userModel.getContext().getResources().getInteger(IntegerResources.MAX_CONNECTION_RETRIES));

		this.userModel = userModel;
	}
	
	@Override
	public String getUrl() 
	{
		// Reads resources through the CameraSessionController singleton's context rather than the
		// model's, so CameraSessionController.instance must be set before this runs.
		return String.format(CameraSessionController.instance.context.getString(StringRes.api_url_user_emails), CameraSessionController.instance.context.getString(StringRes.api_url_host_name));
	}

	@Override
    public void onPostExecute(Object result) 
	{
		UserEmailsResponse response = (UserEmailsResponse) result;
		
        if (!isCancelled()) 
        {
    		// Call back to the user model object with the result of the API call
        	userModel.processGetUserEmailsDataResponse(response);
        }
    }

	@Override
	public String getMethod() 
	{
		return "GET";
	}

	@Override
	public ApiResponse createResponse() 
	{
		return new UserEmailsResponse();
	}

	@Override
	public String getTag() 
	{
		return "GetUserEmailsDataTask";
	}

	@Override
	public ResultCode readResponse(HttpURLConnection conn) throws IOException, JSONException 
	{
        // The body is parsed whatever status the base class returns. For an error status,
        // HttpURLConnection.getInputStream throws IOException, which propagates; only a
        // ParseException becomes FAILURE.
        ResultCode status = super.readResponse(conn);    			

        InputStream inputStream = conn.getInputStream();
        
        try
        {
        	parseEmails(inputStream);
        }
        catch (ParseException ex)
        {
        	status = ResultCode.FAILURE;
        }
		
		return status;
	}

    /**
     * The top-level value must be an array. Non-string elements are skipped, so ["a", 5] yields
     * one entry and [] an empty list, stored on response cast to UserEmailsResponse.
     */
    public final void parseEmails(InputStream inputStream) throws IOException, ParseException 
    {
        JsonReader json = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
        List<String> emailList = new ArrayList<String>();

        try
        {         
	        if (json.peek() != JsonToken.BEGIN_ARRAY) 
	        {
	        	throw new ParseException("Token is not BEGIN_ARRAY", 0);
	        }
	
	        // Parse the JSON in the InputStream
	        json.beginArray();
	        
	        while (json.hasNext()) 
	        {         	
	           	if (json.peek() == JsonToken.STRING)
	        	{
	           		emailList.add(json.nextString());
	        	}
	           	else
	           	{
	        	    json.skipValue();
	           	}
	        }
	        
	        json.endArray();
	        
	        ((UserEmailsResponse) response).emails = emailList;
        }
        finally
        {
		    try
		    {
		    	json.close();
		    }
		    catch (Exception e)
		    {
		    	if (e.getMessage() != null)
		    	{
			    	AppUtils.logError(CameraSessionController.instance.context, "GetUserEmailsDataTask", e.getMessage());
		    	}
		    }
        }
    }

}
