/*
 * Downloads a reseller logo over HTTPS on a background thread and hands the decoded bitmap to a
 * ResellerInfoModel on the main thread. doInBackground builds a GetLogoFromUrlDataResponse that
 * carries the URL, the bitmap and a ResultCode. onPostExecute passes the bitmap to setLogoImage,
 * which stores and saves it and then notifies the model's listeners.
 */
package com.fenvotor.android.model.reseller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import app.net.request.ResultCode;

import app.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class GetLogoFromUrlDataTask extends AsyncTask<Void, Void, GetLogoFromUrlDataResponse> {
	public static final String TAG = "GetLogoFromUrlDataTask";
	
    public String logoUrl;
    public Context mContext;
    public ResellerInfoModel resellerModel;
    public Bitmap logoBitmap;
    
	public GetLogoFromUrlDataTask() {
	}
	
    public GetLogoFromUrlDataTask(Context context, String url, ResellerInfoModel resellerModel) {
    	this();
    	this.logoUrl = url;
    	this.resellerModel = resellerModel;
    	this.mContext = context;
    }

    @Override
    public GetLogoFromUrlDataResponse doInBackground(Void... parms) {
		// The response starts from the fields, so even the early failure returns carry the
		// requested URL.
		GetLogoFromUrlDataResponse response = new GetLogoFromUrlDataResponse(this.logoUrl, this.logoBitmap);
       
		InputStream inputStream = null;
		HttpsURLConnection urlConnection = null;
		try {
			URL url = new URL(this.logoUrl);

			urlConnection = (HttpsURLConnection) url.openConnection();

			urlConnection.setDoInput(true);
			/* connect */
			urlConnection.connect();
			
			int statusCode = urlConnection.getResponseCode();
			
			/* 200 represents HTTP OK */
			if (statusCode == 200) {
				inputStream = urlConnection.getInputStream();
				
				// decodeStream returns null when the body is not a decodable image; that null
				// still ends in SUCCESS, and setLogoImage then keeps the current logo.
				this.logoBitmap = BitmapFactory.decodeStream(inputStream);
				response.setLogoBitmap(this.logoBitmap);
				response.setLogoUrl(this.logoUrl);								
			} else if (statusCode == 426) {
	            // upgrade needed
	            response.setResponseCode(ResultCode.UPGRADE_REQUIRED);
	            // Returning from inside try still runs the finally block, so the stream and
	            // connection are released on every path, including this one and the IOException
	            // path.
	            return response;
	        } else {
	            response.setResponseCode(ResultCode.FAILURE);
	            return response;
	        }
	        
		} catch (IOException e) {
			if (e != null && e.getMessage() != null) {
				AppUtils.logError(this.mContext, TAG, e.getMessage());
			}
			response.setResponseCode(ResultCode.FAILURE);
			return response;
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Exception e) {
				if (e != null && e.getMessage() != null) {
					AppUtils.logError(this.mContext, TAG, e.getMessage());
				}
			}
			if (urlConnection != null)
				urlConnection.disconnect();
		}		
        
        // Reached only after a 200 response, because every other branch returns early.
        response.setResponseCode(ResultCode.SUCCESS);
        
		return response;
	}

	@Override
	public void onPostExecute(GetLogoFromUrlDataResponse result) {
		// Without a model the downloaded bitmap is dropped. Each path that doInBackground handles
		// returns a response object, so result is not null here.
		if (this.resellerModel != null)
			resellerModel.setLogoImage(this.mContext, result.getLogoBitmap());
	}
}
