package app.media.task;

import android.os.AsyncTask;
import android.util.Log;

import app.camera.config.CameraSessionController;
import app.media.timeline.TimelineMediaManager;
import app.util.AppUtils;
import app.view.ids.StringRes;

import h.a.a.a.h0.d;
import h.a.a.a.o0.h.g_2;
import h.a.a.a.o0.h.j_2;
import h.a.a.a.r;

import o.b.a;
import o.b.b_2;
import o.b.c;

import java.io.IOException;

/**
 * Fetches the job list and reports the url for jobId to the listener. The listener is not called
 * on a null response, a parse error or an empty job list.
 */
public class JobStatusTask extends AsyncTask<String, Void, String> {

    public TimelineMediaManager.UrlCallback listener = null;
    public String jobId;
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
        g_2 client = new j_2();
        String URL =String.format(CameraSessionController.instance.context.getString(StringRes.DOWN_MEDIA_URL),CameraSessionController.instance.context.getString(StringRes.api_url_host_name));
        h.a.a.a.h0.n.g_2 getMethod=new h.a.a.a.h0.n.g_2(URL);
        try {
            String authorization= AppUtils.getAuthorization(CameraSessionController.instance.context);
            String deviceId= AppUtils.getDeviceId(CameraSessionController.instance.context);
            getMethod.F("Authorization", authorization);
            getMethod.F("X-Device-Id",deviceId);
            r httpResp = client.j(getMethod);
            // The status code is not checked, so whatever body comes back is parsed in
            // onPostExecute.
            responseString = h.a.a.a.v0.c.d(httpResp.j());
        } catch(d e) {
            Log.e("exception",e.getMessage());
        } catch(IOException e) {
            Log.e("exception",e.getMessage());
        }
        return responseString;
    }

    @Override
    public void onPostExecute(String result) {
        if(result!=null){
            Log.e("result22=>",result);
            try {
                c resPonse=new c(result);
                a jobs=resPonse.e("jobs");
                // With zero jobs nothing is reported, not even empty strings.
                if(jobs.f()>0){
                    String url = "";
                    String jId="";
                    // Stops at the first entry whose id equals jobId. With no match, jId ends up
                    // holding the last entry's id.
                    for (int i = 0; i >=0 && i < jobs.f(); i++) {
                        // the url only counts for the job it belongs to
                        url = "";
                        c job = jobs.c(i);
                        jId = job.h("jobId");
                        String status = job.h("jobStatus");
                        // A matching job that is not "complete" (any case) reports an empty url.
                        if (status.equalsIgnoreCase("complete")) {
                            url = job.h("url");
                        }
                        if (jobId!=null&&jobId.equals(jId)) {
                            break;
                        }
                    }
                    // Checked again because jId alone cannot tell a match from the last unmatched
                    // entry. No match reports an empty url and an empty id.
                    if (jobId!=null&&jobId.equals(jId)) {
                        listener.onUrlResult(url, jId);
                    } else {
                        listener.onUrlResult("", "");
                    }
                }


            } catch (b_2 e) {
                Log.e("exception->",e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onProgressUpdate(Void... values) {
    }
}
