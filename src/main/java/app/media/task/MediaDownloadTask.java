/*
 * Asks the server to prepare media for one camera and time range, then hands the reply to the
 * manager's downloadFile. doInBackground posts a JSON body and returns the response body only for
 * status 200, otherwise null. onPostExecute delivers a non-null body 14 seconds later through
 * DelayedCallbackTask and a null one at once.
 */
package app.media.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import app.camera.config.CameraSessionController;
import app.media.timeline.TimelineMediaManager;
import app.util.AppUtils;
import app.view.ids.StringRes;

import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class MediaDownloadTask extends AsyncTask<String, Void, String> {

    public String cameraHash ;
    /**
     * Start and end go into the request body exactly as given, with no unit conversion here.
     */
    public long startTime;
    public long endTime;

    public TimelineMediaManager listener = null;
    public MediaDownloadTask(String cameraHash,long startTime,long endTime,TimelineMediaManager listener){
        this.cameraHash=cameraHash;
        this.startTime=startTime;
        this.endTime=endTime;
        this.listener=listener;
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public String doInBackground(String... params) {
        String responseString = null;
        CloseableHttpClient client = new DefaultHttpClient();
        String URL =String.format(CameraSessionController.instance.context.getString(StringRes.DOWN_MEDIA_URL),CameraSessionController.instance.context.getString(StringRes.api_url_host_name));
        HttpPost postMethod=new HttpPost(URL);
        try {
            JSONObject body=new JSONObject();
            body.put("cameraHash",cameraHash);
            body.put("start",startTime);
            body.put("end",endTime);
            Log.e("downloadTimeDiff=>",startTime+"=>"+endTime+"=>"+(endTime-startTime));
            String authorization= AppUtils.getAuthorization(CameraSessionController.instance.context);
            String deviceId= AppUtils.getDeviceId(CameraSessionController.instance.context);
            postMethod.setHeader("Authorization", authorization);
            postMethod.setHeader("X-Device-Id",deviceId);
            // The JSON is sent as a plain text entity (ContentType.DEFAULT_TEXT), alongside the
            // Authorization and X-Device-Id headers set above.
            postMethod.setEntity(new cz.msebera.android.httpclient.entity.StringEntity(body.toString(), cz.msebera.android.httpclient.entity.ContentType.DEFAULT_TEXT));
            HttpResponse httpResp = client.execute(postMethod);
            Log.e("responseCode=>",""+httpResp.getStatusLine().getStatusCode());
            // Any status other than 200, and any protocol, I/O or JSON exception, leaves the
            // result null.
            if(httpResp.getStatusLine().getStatusCode()==200){
                //Use the content from the response
                responseString = cz.msebera.android.httpclient.util.EntityUtils.toString(httpResp.getEntity());
            }else{
                responseString=null;
            }
        } catch(ClientProtocolException e) {
            Log.e("exception",String.valueOf(e.getMessage()));
        } catch(IOException e) {
            Log.e("exception",String.valueOf(e.getMessage()));
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            try {
                // The client is closed on every path; a close failure is only printed.
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return responseString;
    }

    @Override
    public void onPostExecute(String result) {
        if(result!=null){
            // The Handler is created here on the UI thread, so the delayed downloadFile call also
            // runs there, 14000 ms after the reply arrives.
            new Handler().postDelayed(new DelayedCallbackTask(this, result), 14000);
        }else {
            // A failed request reaches downloadFile immediately with null.
            listener.downloadFile(result);
        }
    }

    @Override
    public void onProgressUpdate(Void... values) {
    }
}
