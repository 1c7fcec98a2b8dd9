/*
 * Fetches a preview image for one event on a background thread and merges it into the shared event
 * lists on the UI thread. doInBackground checks connectivity and credentials, requests frames for
 * a window around the event, and decodes a 200 reply into the ImageResult bitmap. onPostExecute
 * reads the result code. Two codes reset the manager and refresh its app context. Otherwise a
 * bitmap is attached to the event, the event is added to EventListStore.events and to the
 * manager's list, and the manager's view is told to show events.
 */
package app.media.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import app.event.model.EventListStore;
import app.net.request.ResultCode;
import app.playback.timeline.EventListBinder;
import app.media.timeline.TimelineMediaManager;
import app.util.AppUtils;
import app.view.ids.BoolRes;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;

import com.fenvotor.android.model.media.EventItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class EventImageTask extends AsyncTask<Void, Void, ImageResult> {

    /**
     * Manager that supplies the context and receives results; it must be non-null at construction
     * because the constructor reads its context.
     */
    public TimelineMediaManager listener = null;
    public Context context = null;

    public String cameraHash;
    public EventItem eventItem;

    public EventImageTask(TimelineMediaManager timelineMediaManager,String cameraHash,EventItem eventItem) {
        super();
        listener = timelineMediaManager;
        context = listener.context;
        this.cameraHash=cameraHash;
        this.eventItem=eventItem;
    }

	@Override
	public ImageResult doInBackground(Void... searcheslist) {

        // Stays FAILURE unless the switch below recognizes the status code, so any reply other
        // than 200 or 426 ends as FAILURE.
        ResultCode responseCode = ResultCode.FAILURE;
        ImageResult result = new ImageResult();
		String authToken=AppUtils.getAuthorization(context);
        String deviceId=AppUtils.getDeviceId(context);
        InputStream stream = null;
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        HttpURLConnection urlConnection = null;

		// Without an active connected network no request is made and the result carries
		// NETWORK_FAILURE.
		if(networkInfo!=null && networkInfo.isConnected()){

            // Missing credentials end the task with AUTH_FAILURE before any connection is opened.
            if(authToken==null || deviceId==null) {
                result.setResponseCode(ResultCode.AUTH_FAILURE);
                return result;
            }

            try {

                long st = eventItem.date.getTime()/1000;
                long en = eventItem.date.getTime()/1000;

                // widen the requested range to at least 10 seconds around the event
                long diff = en-st;
                // Both ends start at the event's second, so diff is 0 and seconds is 10; each side
                // moves by 10%2 + 10/2 = 5, giving the range t-5 to t+5. A gap of 3 would give 7
                // and move each side by 4.
                int seconds = (int) (10-diff);
                if(diff<10){

                    st = st - (seconds%2 + seconds/2);
                    en = en + (seconds%2 + seconds/2);
                }

                // The host name is formatted into the endpoint template, and the query asks for 10
                // frames at width 300 for this camera.
                URL eventImageUrl = new URL(String.format(context.getResources().getString(StringRes.api_url_event_image_gen_url), context.getResources().getString(StringRes.api_url_host_name)) + "?camera_hash="+cameraHash+"&start="+st+"&end="+en+"&frames=10&width=300");
                Log.e("eventImageUrl=>",eventImageUrl.toString());
                // The custom verifier is installed only when the resource flag is on and the URL
                // uses https; plain http goes through HttpURLConnection as is.
                if(context.getResources().getBoolean(BoolRes.ALLOW_INSECURE_CONNECTION) && eventImageUrl.getProtocol().equalsIgnoreCase("https")){
                    HostnameVerifier hostnameVerifier = new AllowAllHostnameVerifier(this);
                    urlConnection = (HttpsURLConnection)eventImageUrl.openConnection();;
                    HttpsURLConnection httpsConnection = (HttpsURLConnection)urlConnection;
                    httpsConnection.setHostnameVerifier(hostnameVerifier);
                }else {
                    urlConnection = (HttpURLConnection)eventImageUrl.openConnection();
                }
                urlConnection.setReadTimeout(context.getResources().getInteger(IntegerResources.GENERAL_READ_TIMEOUT));
                // Read timeout comes from resources while the connect timeout is fixed at 10000
                // ms; a timeout raises an IOException and takes the FAILURE path.
                urlConnection.setConnectTimeout(10000);
                urlConnection.setRequestMethod("GET");
                urlConnection.addRequestProperty("Authorization", authToken);
                urlConnection.addRequestProperty("X-Device-ID", deviceId);
                AppUtils.logMessage(context, "ImageDownloadTask","Connecting");
                urlConnection.connect();
                // Returning null here still runs the finally block, so the connection is
                // disconnected; a cancelled AsyncTask calls onCancelled, not onPostExecute.
                if (isCancelled())
                    return null;

                int responseCd = urlConnection.getResponseCode();
                AppUtils.logMessage(context, "ImageDownloadTask","Response Code: "+ responseCd);
                switch (responseCd) {

                    case HttpURLConnection.HTTP_OK:{
                        stream = urlConnection.getInputStream();
                        // decodeStream yields null for a body it cannot decode, so SUCCESS can
                        // come with a null bitmap, which onPostExecute treats as no image.
                        result.bitmap = BitmapFactory.decodeStream(stream);
                        responseCode = ResultCode.SUCCESS;
                        break;
                    }
                    case 426:{
                        responseCode = ResultCode.UPGRADE_REQUIRED;
                        break;
                    }
                }

            } catch (IOException e) {

                Log.e("eventImageData=>",String.valueOf(e.getMessage()));
                result.setResponseCode(ResultCode.FAILURE);

            }finally{

                // The stream and connection are released on every path, the early cancellation
                // return included; a close failure is only logged.
                if(stream!=null){

                    try {
                        stream.close();
                    } catch (IOException e) {
                        if(e.getMessage() != null){
                            AppUtils.logMessage(context, "ImageDownloadTask",e.getMessage());
                        }
                    }
                }
                if(urlConnection != null){
                    urlConnection.disconnect();
                }
            }
        }else {
            responseCode = ResultCode.NETWORK_FAILURE;
        }
        result.setResponseCode(responseCode);
        return result;
	}

    @Override
    public void onPostExecute(ImageResult result) {

        // Runs on the UI thread after doInBackground; a task cancelled in the meantime changes
        // nothing.
        if (!isCancelled()) {

            // result codes at ordinals 3 and 20 go to the manager's failure handling
            int ordinal = result.getResponseCode().ordinal();
            if (ordinal != 3 && ordinal != 20) {
                Bitmap bitmap = result.bitmap;
                if (bitmap != null) {
                    eventItem.imageCarousel = bitmap;
                    boolean alreadyListed = false;
                    // An event counts as listed when some stored item has the same timestamp and
                    // the same camera hash, ignoring case.
                    for (int i = 0; i < EventListStore.events.size(); i++) {
                        EventItem item = EventListStore.events.get(i);
                        if (eventItem.date.getTime() == item.date.getTime() && eventItem.cameraHash.equalsIgnoreCase(item.cameraHash)) {
                            alreadyListed = true;
                        }
                    }
                    // New events go to the front of the shared list. The manager's list, which a
                    // later load replaces, gets the event at its end unless it holds it already.
                    if (!alreadyListed) {
                        EventListStore.events.add(0, eventItem);
                    }
                    // contains uses EventItem.equals, not the timestamp-and-camera test used for
                    // the shared list.
                    if (!listener.events.contains(eventItem)) {
                        listener.events.add(eventItem);
                    }
                    // The callback must be an EventListBinder or the cast throws. It is null once
                    // the timeline that set it is destroyed.
                    ImageCallback callback = listener.view;
                    if (callback != null) {
                        ((EventListBinder) callback).showEvents(result.bitmap, true);
                    }
                } else if (listener.events.size() == 0) {
                    // With no bitmap and an empty manager list, the view is told there is nothing
                    // to show; with a non-empty list nothing happens.
                    ImageCallback callback = listener.view;
                    if (callback != null) {
                        ((EventListBinder) callback).showEvents(null, false);
                    }
                }
            } else {
                // For the two codes above, the manager's state is cleared before its app context
                // is asked to refresh.
                listener.clearState();
                listener.appContext.notifyRefresh();
            }
        }
    }
}
