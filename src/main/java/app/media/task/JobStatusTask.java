/*
 * Polls the media job list with a GET request and reports the URL for one job id to a callback.
 * doInBackground returns the raw response body, or null after a network error. onPostExecute, on
 * the UI thread, parses that body and calls onUrlResult at most once.
 */
package app.media.task;

import android.os.AsyncTask;
import android.util.Log;

import app.camera.config.CameraSessionController;
import app.media.timeline.TimelineMediaManager;
import app.util.AppUtils;
import app.view.ids.StringRes;

import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class JobStatusTask extends AsyncTask<String, Void, String> {

    public TimelineMediaManager.UrlCallback listener = null;
    public String jobId;
    /**
     * The manager argument is not stored; only the job id and the callback are kept.
     */
    public JobStatusTask(TimelineMediaManager timelineMediaManager, String jobId,TimelineMediaManager.UrlCallback listener){
        this.jobId=jobId;
        this.listener=listener;
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public String doInBackground(String... params) {
        String responseString = null;
        CloseableHttpClient client = new DefaultHttpClient();
        // The same endpoint template that MediaDownloadTask posts to, here read with GET; the body
        // is returned whatever the status code.
        String URL =String.format(CameraSessionController.instance.context.getString(StringRes.DOWN_MEDIA_URL),CameraSessionController.instance.context.getString(StringRes.api_url_host_name));
        cz.msebera.android.httpclient.client.methods.HttpGet getMethod=new cz.msebera.android.httpclient.client.methods.HttpGet(URL);
        try {
            String authorization= AppUtils.getAuthorization(CameraSessionController.instance.context);
            String deviceId= AppUtils.getDeviceId(CameraSessionController.instance.context);
            getMethod.setHeader("Authorization", authorization);
            getMethod.setHeader("X-Device-Id",deviceId);
            HttpResponse httpResp = client.execute(getMethod);
            responseString = cz.msebera.android.httpclient.util.EntityUtils.toString(httpResp.getEntity());
        } catch(ClientProtocolException e) {
            Log.e("exception",String.valueOf(e.getMessage()));
        } catch(IOException e) {
            Log.e("exception",String.valueOf(e.getMessage()));
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                Log.e("exception",e.toString());
            }
        }
        return responseString;
    }

    @Override
    public void onPostExecute(String result) {
        // A null body, an empty jobs array or a JSON error leaves the callback uncalled; a job
        // missing jobId or jobStatus, or a complete job without url, throws JSONException into the
        // catch.
        if(result!=null){
            Log.e("result22=>",result);
            try {
                JSONObject resPonse=new JSONObject(result);
                JSONArray jobs=resPonse.getJSONArray("jobs");
                if(jobs.length()>0){
                    String url = "";
                    String jId="";
                    // The loop stops at the matching job; with no match, jId ends as the last
                    // job's id and the else branch reports two empty strings.
                    for (int i = 0; i >=0 && i < jobs.length(); i++) {
                        // the url only counts for the job it belongs to
                        url = "";
                        JSONObject job = jobs.getJSONObject(i);
                        jId = job.getString("jobId");
                        String status = job.getString("jobStatus");
                        if (status.equalsIgnoreCase("complete")) {
                            url = job.getString("url");
                        }
                        if (jobId!=null&&jobId.equals(jId)) {
                            break;
                        }
                    }
                    // Example: for jobs [{A, pending}, {B, complete, u}], jobId B gives
                    // onUrlResult(u, B), while jobId A gives an empty url and A because A is not
                    // complete.
                    if (jobId!=null&&jobId.equals(jId)) {
                        listener.onUrlResult(url, jId);
                    } else {
                        listener.onUrlResult("", "");
                    }
                }


            } catch (JSONException e) {
                Log.e("exception->",String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProgressUpdate(Void... values) {
    }
}
