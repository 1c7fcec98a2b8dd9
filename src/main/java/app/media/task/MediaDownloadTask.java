package app.media.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import app.camera.config.CameraSessionController;
import app.media.timeline.TimelineMediaManager;
import app.util.AppUtils;
import app.view.ids.StringRes;

import h.a.a.a.h0.d;
import h.a.a.a.h0.n.i_2;
import h.a.a.a.o0.h.g_2;
import h.a.a.a.o0.h.j_2;
import h.a.a.a.r;

import o.b.b_2;
import o.b.c;

import java.io.IOException;

/**
 * Sends the camera hash with the start and end times as the request body. Returns the response
 * text only on status 200, and null otherwise or when a request error is caught.
 */
public class MediaDownloadTask extends AsyncTask<String, Void, String> {

    public String cameraHash ;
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
        // Stays null when one of the catch blocks below runs, so errors and non-200 statuses look
        // the same to onPostExecute.
        String responseString = null;
        g_2 client = new j_2();
        String URL =String.format(CameraSessionController.instance.context.getString(StringRes.DOWN_MEDIA_URL),CameraSessionController.instance.context.getString(StringRes.api_url_host_name));
        i_2 postMethod=new i_2(URL);
        try {
            c body=new c();
            body.p("cameraHash",cameraHash);
            body.o("start",startTime);
            body.o("end",endTime);
            Log.e("downloadTimeDiff=>",startTime+"=>"+endTime+"=>"+(endTime-startTime));
            String authorization= AppUtils.getAuthorization(CameraSessionController.instance.context);
            String deviceId= AppUtils.getDeviceId(CameraSessionController.instance.context);
            postMethod.F("Authorization", authorization);
            postMethod.F("X-Device-Id",deviceId);
            // The body is the string form of the object built above.
            postMethod.i = new h.a.a.a.m0.h_2(body.toString(), h.a.a.a.m0.e.i);
            r httpResp = client.j(postMethod);
            Log.e("responseCode=>",""+httpResp.y0().a());
            // Only exactly 200 counts as success; any other status gives a null result.
            if(httpResp.y0().a()==200){
                //Use the content from the response
                responseString = h.a.a.a.v0.c.d(httpResp.j());
            }else{
                responseString=null;
            }
        } catch(d e) {
            Log.e("exception",e.getMessage());
        } catch(IOException e) {
            Log.e("exception",e.getMessage());
        } catch (b_2 e) {
            e.printStackTrace();
        }

        return responseString;
    }

    @Override
    public void onPostExecute(String result) {
        if(result!=null){
            // A successful response reaches the listener only after 14000 ms. A null result goes
            // straight through, so downloadFile must accept null. The Handler is built on the
            // thread that runs onPostExecute, which is the main thread, so the delayed call also
            // runs there.
            new Handler().postDelayed(new DelayedCallbackTask(this, result), 14000);
        }else {
            listener.downloadFile(result);
        }
    }

    @Override
    public void onProgressUpdate(Void... values) {
    }
}
