/*
 * Fetches recordings and events for one or all cameras over a time window and merges them into a
 * TimelineMediaManager's caches. getUrl builds the GET query and records the requested camera
 * hashes, which parseResponse then uses to walk the body, so getUrl must run before the body is
 * parsed. Without a storage location the body is rebuilt into a flat JSON shape and bound with
 * LoganSquare into GetMediaData on the MediaItem2 response; with one, the body is bound as it
 * arrives. onPostExecute then frees the owner's task slot, files items into per-camera MediaCache
 * queues, moves cursors, merges loaded ranges and notifies observers.
 */
package app.media.download;

import android.util.Log;

import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraItem;
import app.event.model.EventListStore;
import app.media.timeline.MediaCache;
import app.media.timeline.TimelineMediaManager;
import app.net.request.ApiResponse;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;
import app.playback.timeline.TimelineFragment;
import app.util.AppUtils;
import app.util.LongRange;
import app.view.ids.IntegerResources;
import app.view.ids.StringRes;

import com.bluelinelabs.logansquare.LoganSquare;
import com.fenvotor.android.model.media.EventItem;
import com.fenvotor.android.model.media.GetMediaData;
import com.fenvotor.android.model.media.MediaItem;
import com.fenvotor.android.model.user.UserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Each instance serves one request: cameraIndex 0 is tracked as owner.pendingRangeTask and 1 as
 * owner.loadTask, and onPostExecute clears the matching slot.
 */
public class GetMediaDataTask extends HttpRequestTask
{
    /**
     * Manager whose caches, ranges, cursors and task slots onPostExecute updates; a null owner
     * makes onPostExecute do nothing.
     */
    public TimelineMediaManager owner = null;
    /**
     * Request kind, copied into the response's position: 0 carries startHash and endHash, 1
     * carries startTime and endTime and is the only kind getUrl builds a URL for.
     */
    public Integer cameraIndex=-1;
    /**
     * Window bounds in epoch seconds; they go into the URL as they are and are multiplied by 1000
     * when a range is requeued.
     */
    public Long startTime = 0l;
    public Long endTime = 0l;
    /**
     * Media ids placed in the response's label and fileName for index 0; onPostExecute looks them
     * up to pick the earlier of the two known items.
     */
    public String startHash=null;
    public String endHash=null;
    /**
     * When set, getUrl switches to the older media endpoint with a storage parameter and
     * parseResponse binds the body directly instead of rebuilding it.
     */
    public String storageLocation=null;
    /**
     * Limits the request to one camera; when null every camera in the repository is queried.
     */
    public String cameraHash =null;

    /**
     * Hashes named in the last built URL, in query order; parseResponse reads only these keys from
     * the media and events objects.
     */
    public ArrayList<String> cameraHashes = new ArrayList<String>();

    /**
     * The retry count comes from an integer resource, and owner must be non-null here because its
     * context is read.
     */
    public GetMediaDataTask(TimelineMediaManager owner, Integer cameraIndex)
    {
        super(owner.context.getResources().getInteger(IntegerResources.MAX_CONNECTION_RETRIES));
        this.owner = owner;
        this.cameraIndex = cameraIndex;
    }



    @Override
    public String getTag()
    {
        return "GetMediaDataTask";
    }

    /**
     * Seeds the response with the request's bounds so onPostExecute can read them back; any other
     * index gets a bare response, and its position makes onPostExecute return early.
     */
    @Override
    public ApiResponse createResponse()
    {
        MediaItem2 response = new MediaItem2(cameraIndex);
        if(cameraIndex==0)
        {
            response.label=startHash;
            response.fileName=endHash;
        }
        else  if(cameraIndex==1)
        {
            response.setTimestamp(startTime);
            response.endTime=endTime;
        }
        return response;
    }

    /**
     * Builds the request URL and, as a side effect, the cameraHashes list that parseResponse
     * depends on.
     */
    @Override
    public String getUrl()
    {
        // Reset on every call so repeated builds do not accumulate hashes.
        cameraHashes = new ArrayList<String>();
        String query = "?camera_hashes[]=";
        String mediaUrl = null;

        if (cameraHash == null)
        {
            ArrayList<CameraItem> cameras = this.owner.appContext.cameraRepository.cameras;
            Log.e("single1=>", "" + cameras.size());
            // Each pass appends one hash to the growing query, so hashes A and B give
            // ?camera_hashes[]=A&camera_hashes[]=B; the loop's cameraIndex is local and leaves the
            // field untouched. An empty camera list leaves the bare prefix and no hashes to parse.
            for (int cameraIndex = 0; cameraIndex < cameras.size(); cameraIndex++)
            {
                StringBuilder sb = new StringBuilder();
                // From the second camera on, the previous query is copied in first and the
                // separator switches to &.
                if (cameraIndex != 0)
                {
                    sb.append(query);
                    query = "&camera_hashes[]=";
                }
                sb.append(query).append(cameras.get(cameraIndex).getHash());
                query = sb.toString();
                cameraHashes.add(cameras.get(cameraIndex).getHash());
            }
        }
        else
        {
            cameraHashes.add(cameraHash);
            query = "?camera_hashes[]=" + cameraHash;
        }

        if (cameraIndex==1)
        {
            // The media endpoint template is filled with an empty string, then the camera query
            // and the window are appended.
            mediaUrl = String.format(
                    CameraSessionController.instance.context.getString(StringRes.api_url_media),
                    ""
            );
            mediaUrl+=query +"&start="+startTime.toString()
                    +"&end="+endTime.toString();
            // A storage location replaces the URL built above and drops the camera_hashes list;
            // only a single cameraHash is passed on, together with the auth token.
            if(storageLocation!=null)
            {
              mediaUrl = String.format(CameraSessionController.instance.context.getString(StringRes.api_url_old_media),
                CameraSessionController.instance.context.getString(StringRes.api_url_host_name))
                +"?timeline=y&get_vod=y&start="+startTime.toString()
                        +"&end="+endTime.toString();
              mediaUrl+="&storage="+storageLocation;
              Log.e("storageLocation=>",storageLocation);
            if(cameraHash!=null)
               mediaUrl+="&camera_hash="+cameraHash+"&auth_token="+
                       AppUtils.getAuthToken(CameraSessionController.instance.context);
            Log.e("mediaUrl1=",""+maskAuthToken(mediaUrl));

            }
        }

        Log.e("mediaUrl=",""+maskAuthToken(mediaUrl));
        // Every space is dropped, including any inside appended hashes, times or storage values.
        // Index 0 builds no URL, and null makes the request fail as an unsupported task.
        return mediaUrl == null ? null : mediaUrl.replace(" ","");
    }

    // Hides the auth token before a URL is logged
    private static String maskAuthToken(String url)
    {
        // Replaces everything from auth_token= up to the next & or the end, so
        // a=1&auth_token=xyz&b=2 is logged as a=1&auth_token=***&b=2.
        return url == null ? null : url.replaceAll("auth_token=[^&]*", "auth_token=***");
    }

    @Override
    public String getMethod()
    {
        return "GET";
    }

    @Override
    public ResultCode readResponse(HttpURLConnection urlConnection)
            throws IOException, JSONException
    {
        // The base class sets the result code first; a ParseException from the body downgrades it
        // to FAILURE, while an IOException from reading propagates.
        ResultCode resultCode = super.readResponse(urlConnection);

        try
        {
            parseResponse(urlConnection.getInputStream());
        }
        catch (ParseException e)
        {
            resultCode = ResultCode.FAILURE;
        }

        return resultCode;
    }

    /**
     * Stores the bound GetMediaData on this.response, which is cast to MediaItem2 and so must be
     * the object createResponse built.
     */
    public final void parseResponse(InputStream inputStream)
            throws IOException, ParseException
    {

        // Without a storage location the body is read fully into a string and rebuilt below under
        // the key names GetMediaData binds.
        if(storageLocation==null)
        {
            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(inputStream));

            StringBuilder json_string = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null)
            {
                json_string.append(line);
            }

            inputStream.close();
            // The rebuilt object always reports completed as 1, so onPostExecute treats data bound
            // on this path as complete and does not requeue it.
            JSONObject response = new JSONObject();
            JSONArray mediaArray = new JSONArray();
            JSONArray eventArray = new JSONArray();
            try
            {
                response.put("completed", 1);
                // The VOD host is a setting: the system property api.url.host, when set, names the
                // service that serves the playlists (under /vod/) in place of this host.
                String vodHost = System.getProperty("api.url.host");
                response.put("vod_hostname", vodHost == null ? "https://vod.streaming.example/" : "https://" + vodHost + "/vod/");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        /*
        Set_camera_info_in_jsonobject_media+++++++++++++++++++++++++++++++++++++++++++++
         */
            try
            {
                // A missing media or events key throws JSONException, caught below, which leaves
                // mediaData null instead of failing the request.
                JSONObject json_object = new JSONObject(json_string.toString());

                JSONObject mediaObject = json_object.getJSONObject("media");
                JSONObject eventObject = json_object.getJSONObject("events");

                // An empty media object adds nothing; otherwise only hashes requested in getUrl
                // are read, and items under any other key are ignored.
                if (!mediaObject.toString().equalsIgnoreCase("{}"))
                {
                    for (int i = 0; i < cameraHashes.size(); i++)
                    {
                        ArrayList<MediaItem> mediaItems = new ArrayList<>();
                        if (mediaObject.has(cameraHashes.get(i)))
                        {

                            JSONArray mediaItemArray = mediaObject.getJSONArray(cameraHashes.get(i));
                            HashMap<String, MediaItem> mediaItemids = new HashMap<>();
                            if (mediaItemArray.length() >= 1)
                            {
                                for (int j = 0; j < mediaItemArray.length(); j++)
                                {
                                    // Each server item becomes a flat object carrying its camera
                                    // hash, because the server groups items under hash keys.
                                    JSONObject mediaItemJson = new JSONObject();
                                    mediaItemJson.put("camera_hash", cameraHashes.get(i));
                                    JSONObject jsonObject = mediaItemArray.getJSONObject(j);
                                    // start and end are read as epoch seconds; a value of zero or
                                    // less leaves the matching date string empty.
                                    Long media_timestamp = jsonObject.getLong("start");
                                    String dateTime_media = "";
                                    if (media_timestamp > 0)
                                    {
                                        dateTime_media = formatUtcDateTime(media_timestamp.longValue());
                                        Log.e("startTime=>", dateTime_media);
                                    }

                                    Long media_end_timestamp = jsonObject.getLong("end");
                                    String dateTime_end = "";
                                    if (media_end_timestamp > 0)
                                    {
                                        dateTime_end = formatUtcDateTime(media_end_timestamp.longValue());

                                        Log.e("endTime=>", dateTime_media);
                                    }
                                    // Length is end minus start as text, so start 100 and end 160
                                    // give "60"; it is written even when a date was left empty.
                                    mediaItemJson.put("video_length", (media_end_timestamp - media_timestamp) + "");
                                    String type = jsonObject.getString("type");
                                    mediaItemJson.put("type", type);
                                    // The recording's id, which a delete names; a segment without one is named by its start.
                                    mediaItemJson.put("media_id", jsonObject.optString("media_id", String.valueOf(media_timestamp)));
                                    // Continuous or triggered recording, which a delete tells the service.
                                    mediaItemJson.put("record_mode", jsonObject.optString("record_mode", null));
                                    mediaItemJson.put("datetime", dateTime_media);
                                    mediaItemJson.put("end_date", dateTime_end);
                                    mediaArray.put(mediaItemJson);
                                    Log.e("media=>", dateTime_media + "=>" + dateTime_end + "=>" + type);
                                }
                            }
                        }
                    }
                }

                response.put("media", mediaArray);

        /*
        Set_camera_info_in_jsonobject_events++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
         */
                if (!eventObject.toString().equalsIgnoreCase("{}"))
                {
                    for (int i = 0; i < cameraHashes.size(); i++)
                    {

                        ArrayList<EventItem> eventItems = new ArrayList<>();
                        if (eventObject.has(cameraHashes.get(i)))
                        {

                            JSONArray events = eventObject.getJSONArray(cameraHashes.get(i));
                            HashMap<String, EventItem> mediaItemids = new HashMap<>();

                            if (events.length() >= 1)
                            {
                                for (int j = 0; j < events.length(); j++)
                                {
                                    JSONObject eventTimeObject = new JSONObject();
                                    eventTimeObject.put("camera_hash", cameraHashes.get(i));

                                    JSONObject eventTypeObject = events.getJSONObject(j);
                                    Log.e("eventArrayItem=>", eventTypeObject.toString());

                                    // Event times follow the same rules as media times: seconds,
                                    // formatted in UTC, empty when zero or less.
                                    Long media_timestamp = eventTypeObject.getLong("start");
                                    String dateTime_media = "";
                                    if (media_timestamp > 0)
                                    {
                                        dateTime_media = formatUtcDateTime(media_timestamp.longValue());
                                    }
                                    Long media_end_timestamp = eventTypeObject.getLong("end");
                                    String dateTime_end = "";
                                    if (media_end_timestamp > 0)
                                    {
                                        dateTime_end = formatUtcDateTime(media_end_timestamp.longValue());
                                    }

                                    // types is required and a missing one throws, dropping the
                                    // whole parse; a missing cloudAi falls back to an empty
                                    // object.
                                    JSONObject types = eventTypeObject.getJSONObject("types");
                                    JSONObject cloudAiObject = null;
                                    try
                                    {
                                        cloudAiObject = eventTypeObject.getJSONObject("cloudAi");
                                    }
                                    catch (Exception E)
                                    {
                                        cloudAiObject = new JSONObject();
                                    }

                                    // Events are wrapped as version 1 event_data holding the raw
                                    // types and cloudAi objects.
                                    JSONObject event_data = new JSONObject();

                                    event_data.put("version", 1);
                                    event_data.put("event_data", types);
                                    event_data.put("cloudAi", cloudAiObject);
                                    eventTimeObject.put("event_data", event_data);
                                    // Events use "date" and "end", while media use "datetime" and
                                    // "end_date". The keys written here are the only input to the
                                    // GetMediaData parse below.
                                    // The event's id, which the timeline keys its events by; an event without one is named by its start.
                                    eventTimeObject.put("event_id", eventTypeObject.optString("event_id", String.valueOf(media_timestamp)));
                                    // Computed the same way as video_length, so start 100 and end
                                    // 160 give "60".
                                    eventTimeObject.put("event_length", (media_end_timestamp - media_timestamp) + "");
                                    eventTimeObject.put("date", dateTime_media);
                                    eventTimeObject.put("end", dateTime_end);
                                    Log.e("eventTimeObject=>", eventTimeObject.toString());
                                    eventArray.put(eventTimeObject);

                                }
                            }
                        }
                    }
                }
                response.put("cr_events", eventArray);

                // Binding goes through the rebuilt JSON text, so GetMediaData sees the key names
                // written above rather than the server's.
                GetMediaData data = LoganSquare.parse(new ByteArrayInputStream(response.toString().getBytes()), GetMediaData.class);
                Log.e("sizee1=", data.crEvents.size() + "==>" + data.media.size());
                ((MediaItem2) this.response).mediaData = data;
            }
            catch (JSONException e)
            {
                ((MediaItem2) this.response).mediaData = null;
                // Any JSON error here drops all media and events for this response while the
                // result code stays as the base class set it.
                e.printStackTrace();
            }
        }
        else
        {
            // Any binding error is logged and rethrown as a ParseException, so readResponse
            // returns FAILURE.
            if (inputStream != null)
            {
                // A null stream leaves mediaData as it was.
                try
                {
                    GetMediaData data = LoganSquare.parse(inputStream, GetMediaData.class);
                    ((MediaItem2) this.response).mediaData = data;
                }
                catch (Exception e)
                {
                    Log.e("exception111=>",e.toString());
                    throw new ParseException(e.toString(), 0);
                }
            }
        }
    }

    /**
     * Formats epoch seconds as a yyyy-MM-dd date in the given user's time zone; any exception,
     * such as from a null user, yields an empty string.
     */
    public static String formatLocalDate(long timeStamp, UserModel userObj)
    {
        String localDate = "";
        try
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeStamp * 1000);
            TimeZone tz = TimeZone.getTimeZone(userObj.getUser().getTimezone());
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            formatter.setTimeZone(tz);
            localDate = formatter.format(calendar.getTime());
            return localDate;
        }
        catch (Exception e)
        {
            localDate = "";
        }
        return localDate;
    }

    /**
     * Same conversion with the time of day, using the signed-in user held by
     * CameraSessionController; any exception yields an empty string.
     */
    public static String formatLocalDateTime(long timeStamp)
    {
        try
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeStamp * 1000);
            TimeZone tz = TimeZone.getTimeZone(CameraSessionController.instance.user.getUser().getTimezone());
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            formatter.setTimeZone(tz);
            String localDateTime = formatter.format(calendar.getTime());
            return localDateTime;
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Formats epoch seconds in UTC, so 0 gives 1970-01-01 00:00:00 and 86400 gives 1970-01-02
     * 00:00:00; parseResponse uses it for every media and event date.
     */
    public static String formatUtcDateTime(long timeStamp)
    {
        try
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeStamp * 1000);
            TimeZone tz = TimeZone.getTimeZone("UTC");
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            formatter.setTimeZone(tz);
            String localDateTime = formatter.format(calendar.getTime());
            return localDateTime;
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Applies a finished response to the owner; a cancelled task, a null owner or a null response
     * changes nothing and notifies no one.
     */
    @Override
    public void onPostExecute(Object result)
    {
        MediaItem2 response = (MediaItem2) result;
        // If it's been cancelled, ignore the response
        if (isCancelled() || this.owner == null)
        {
            return;
        }

        if (response != null)
        {
            // Freeing the slot first lets the owner start another request of the same kind; a
            // position other than 0 or 1 returns before observers are notified.
            switch (response.position)
            {
                case 0:
                    this.owner.pendingRangeTask = null;
                    break;
                case 1:
                    this.owner.loadTask = null;
                    break;
                default:
                    return;
            }

            ResultCode resultCode = response.getResponseCode();
            switch (resultCode)
            {
                case SUCCESS:
                    GetMediaData data = null;
                    if (response.mediaData != null)
                    {
                        data = response.mediaData;
                    }
                    // The VOD host from the data is kept in the owner's filterType.
                    if (data != null && data.vodHostname != null)
                    {
                        this.owner.filterType = response.mediaData.vodHostname;
                    }
                    // For index 0 the start becomes the earlier of the two hinted items already
                    // cached: if the label item starts at 10:05 and the fileName item at 10:00,
                    // 10:00 in seconds is used. label is looked up with buildPrefixedId(false,
                    // ...) and fileName with true.
                    if (response.position == 0)
                    {
                        // With no start known, only the data's timestamp is set to now in seconds;
                        // the response's own timestamp stays null.
                        if (response.getTimestamp() == null)
                        {
                            long nextSeconds =
                                    AppUtils.INSTANCE.millisToSeconds(new Date().getTime());

                            if (response.mediaData != null)
                                response.mediaData.timestamp = nextSeconds;
                        }

                        MediaItem firstMediaItem = null;
                        MediaItem lastMediaItem = null;
                        if (response.label != null)
                        {
                            firstMediaItem = this.owner.findMediaItem(MediaItem.buildPrefixedId(false,
                                    response.label));
                        }
                        if (response.fileName != null)
                        {
                            lastMediaItem = this.owner.findMediaItem(MediaItem.buildPrefixedId(true,
                                    response.fileName));
                            if (lastMediaItem != null && (firstMediaItem == null || (lastMediaItem.datetime.getTime() < firstMediaItem.datetime.getTime())))
                            {
                                firstMediaItem = lastMediaItem;
                            }
                        }

                        if (firstMediaItem == null)
                        {
                            if (response.getTimestamp() != null)
                                response.setTimestamp(response.getTimestamp().longValue());
                        }
                        else
                        {
                            response.setTimestamp(AppUtils.INSTANCE.millisToSeconds(firstMediaItem.datetime.getTime()));
                        }
                    }

                    // Applies to both kinds: a start still missing after the lookup stamps the
                    // data, not the response, with the current time.
                    if (response.getTimestamp() == null)
                    {
                        long nextSeconds =
                                AppUtils.INSTANCE.millisToSeconds(new Date().getTime());

                        if (response.mediaData != null)
                            response.mediaData.timestamp = nextSeconds;
                    }

                    // start reads the timestamp field while end uses the requested endTime, or
                    // getTimestamp() for a cursor load, which has none. A null in either counts as 0.
                    Long start = (response.timestamp == null ? 0 : response.timestamp);
                    Long end = (response.endTime != null ? response.endTime : response.getTimestamp() == null ? 0 : response.getTimestamp());

                    // end now holds JSONArray span, not an end point, and a negative span clamps to 0.
                    // Start 100 and end 160 give 60, and the range below is built with 61.
                    end = Long.valueOf(Math.max(end - start, 0));
                    ArrayList<MediaItem> mediaItems = new ArrayList<>();

                    if(response.mediaData!=null)
                    mediaItems = response.mediaData.media;


                    LongRange fetchedRange = new LongRange(start, end + 1);

                    // Range merging below runs only when a media list exists; the fetched range is
                    // added afterwards either way.
                    if (mediaItems != null)
                    {
                        for (MediaItem mediaItem : mediaItems)
                        {
                            // Without a visible timeline, items lacking a camera hash or start are
                            // skipped; with one, items lacking a camera hash are skipped, and so
                            // are items missing a start or id unless they carry storage.
                            if ((TimelineFragment.current==null &&  (mediaItem.cameraHash == null || mediaItem.datetime == null)) ||
                                    (TimelineFragment.current!=null &&  (mediaItem.cameraHash == null || (mediaItem.datetime == null || mediaItem.mediaId == null) &&
                                            mediaItem.storage==null)))
                                continue;

                            /***************** Get Media Cache and Add MediaItem to it *******************/
                            MediaCache cache = this.owner.mediaCache.get(mediaItem.cameraHash);
                            // Each camera hash gets its MediaCache on first use.
                            if (cache == null)
                            {
                                cache = new MediaCache();
                                this.owner.mediaCache.put(mediaItem.cameraHash, cache);
                            }

                            // Storage items take their start from startDate and their id from name
                            // before the id is used for caching and cursors.
                            if (mediaItem.storage!=null)
                            {
                                mediaItem.datetime= mediaItem.startDate;
                                mediaItem.mediaId= mediaItem.name;
                            }
                            // With a visible timeline, items are kept once per prefixed id: a
                            // storage item always replaces the entry and any other repeat is
                            // skipped before cursors or queues change. Without one, repeats are
                            // queued again.
                            if(TimelineFragment.current!=null)
                            {
                                if (cache.mediaItems.get(mediaItem.getPrefixedMediaId()) == null || mediaItem.storage!=null)
                                    cache.mediaItems.put(mediaItem.getPrefixedMediaId(), mediaItem);
                                else
                                    continue;
                            }

                            // recordMode false advances startCursor and true advances endCursor;
                            // each keeps the greatest id under compareStrings, and a null
                            // recordMode moves neither.
                            if (mediaItem.recordMode != null)
                            {
                                if (!mediaItem.recordMode)
                                {   // If start cursor is null, save new cursor, else, compare cursor with existing
                                    if (this.owner.startCursor == null)
                                    {
                                        this.owner.startCursor = mediaItem.mediaId;
                                    }
                                    else
                                    {

                                        int comparison =
                                                AppUtils.INSTANCE.compareStrings(mediaItem.mediaId, this.owner.startCursor);
                                        if (comparison == AppUtils.GREATER)
                                        {
                                            this.owner.startCursor = mediaItem.mediaId;
                                        }
                                    }
                                }
                                else
                                {   // If end cursor is null, save new cursor, else, compare cursor with existing
                                    if (this.owner.endCursor == null)
                                    {
                                        this.owner.endCursor = mediaItem.mediaId;
                                    }
                                    else
                                    {
                                        int comparison =
                                                AppUtils.INSTANCE.compareStrings(mediaItem.mediaId, this.owner.endCursor);
                                        if (comparison == AppUtils.GREATER)
                                        {
                                            this.owner.endCursor = mediaItem.mediaId;
                                        }
                                    }
                                }
                            }

                            // Add item to cache
                            long timestamp = mediaItem.datetime.getTime();
                            // Items are queued per camera by start time in milliseconds, so items
                            // at the same instant share one list.
                            ArrayList<MediaItem> queue = cache.mediaQueue.get(timestamp);
                            if (queue == null)
                            {
                                queue = new ArrayList<>(1);
                                cache.mediaQueue.put(timestamp, queue);
                            }
                            queue.add(mediaItem);
                        }

                        // Remove overlapping ranges, as we now have fresher data
                        // Copy to avoid modifying original List
                        ArrayList<LongRange> loadedRanges = new ArrayList<>(this.owner.ranges);
                        // Each loaded range that overlaps the fetched one is removed and replaced
                        // by their union, which becomes the new fetchedRange, so later loaded
                        // ranges merge into the grown range.
                        for (LongRange loadedRange : loadedRanges)
                        {
                            LongRange overlappedRange = new LongRange(0L, 0L);
                            // First case: a loaded range starting inside the fetched one. Fetched
                            // (100, 61) and loaded (150, 50) give start 100 and length 200 - 100 =
                            // 100, since the loaded end 200 passes the fetched end 161. A loaded
                            // range starting at 160 only touches the last point and is not merged.
                            if (loadedRange.start > fetchedRange.start &&
                                    loadedRange.start < fetchedRange.start + fetchedRange.length - 1)
                            {
                                overlappedRange.start = fetchedRange.start;
                                overlappedRange.length = (loadedRange.start + loadedRange.length <= fetchedRange.start + fetchedRange.length ? fetchedRange.length : loadedRange.start + loadedRange.length - fetchedRange.start);
                            }
                            else if (fetchedRange.start >= loadedRange.start &&
                                    fetchedRange.start < loadedRange.start + loadedRange.length - 1)
                            {
                                // Second case: the fetched range starts inside a loaded one.
                                // Loaded (80, 30) and fetched (100, 61) give start 80 and length
                                // 161 - 80 = 81.
                                overlappedRange.start = loadedRange.start;
                                overlappedRange.length = (fetchedRange.start + fetchedRange.length <= loadedRange.start + loadedRange.length ? loadedRange.length : fetchedRange.start + fetchedRange.length - loadedRange.start);
                            }
                            // If we found an overlapping range, fill the overlap and remove the loaded range
                            overlappedRange =
                                    (overlappedRange.length > 0 ? overlappedRange : null);
                            // A zero length means no overlap; a match removes the loaded range so
                            // that only the union is added below.
                            if (overlappedRange != null)
                            {
                                this.owner.ranges.remove(loadedRange);
                                fetchedRange = overlappedRange;
                            }
                        }
                    }

                    // The fetched or merged range is always recorded, even when the parse produced
                    // no items.
                    this.owner.ranges.add(fetchedRange);


                    GetMediaData eventResponse =null;
                    if(response.mediaData!=null)
                    eventResponse =  response.mediaData;
                    Log.e("eventResponse=>",""+(eventResponse != null ? eventResponse.crEvents : new ArrayList<EventItem>()).size());

                    ArrayList<EventItem> eventItems = new ArrayList<>();

                    if (eventResponse!=null)
                    eventItems = eventResponse.crEvents;

                    // A non-null event list replaces owner.events and
                    // EventListStore.pendingEvents, so both hold only this response's events; with
                    // a visible timeline, events already cached by id are skipped and left out of
                    // both lists.
                    if (eventItems != null)
                    {
                        this.owner.events = new ArrayList<>();
                        EventListStore.pendingEvents = new ArrayList<>();

                        int positionvalue=0;
                        for (EventItem newItem : eventItems)
                        {
                            positionvalue=eventItems.indexOf(newItem);
                            // Same filtering as for media, with eventId required only when a
                            // timeline is visible.
                            if ((TimelineFragment.current==null &&  (newItem.cameraHash == null || newItem.date == null)) ||
                                    (TimelineFragment.current!=null &&  (newItem.cameraHash == null || newItem.date == null || newItem.eventId == null)))
                                continue;

                            /***************** Get Media Cache and Add EventItem to it *******************/
                            MediaCache cache = this.owner.mediaCache.get(newItem.cameraHash);
                            if (cache == null)
                            {
                                cache = new MediaCache();
                                this.owner.mediaCache.put(newItem.cameraHash, cache);
                            }

                            if(TimelineFragment.current!=null)
                            {
                                if(cache.eventItems.get(newItem.eventId)==null)
                                    cache.eventItems.put(newItem.eventId, newItem);
                                else
                                    continue;
                            }
                            // Add item to cache
                            long timestamp = newItem.date.getTime();
                            // Events are queued per camera by date in milliseconds.
                            ArrayList<EventItem> queue = cache.eventQueue.get(timestamp);
                            if (queue == null)
                            {
                                queue = new ArrayList<>(1);
                                cache.eventQueue.put(timestamp, queue);
                            }

                            Log.e("eventImages=>","api calling");
                            this.owner.events.add(newItem);
                            EventListStore.pendingEvents.add(newItem);
                            queue.add(newItem);

                        }
                    }
                    // Data counts as fetched only when completed is 1; otherwise, including null
                    // data, the window is requeued in milliseconds when both bounds are known.
                    boolean mediaDataFetched = false;
                    if(response.mediaData!=null)
                     mediaDataFetched = response.mediaData.completed == 1;
                    if (!mediaDataFetched && response.getTimestamp()!=null && response.endTime!=null)
                    {
                        this.owner.queueRange(response.getTimestamp() * 1000, response.endTime * 1000,  this.owner.requestKey, this.owner.itemType);
                    }

                    // After a range load, the oldest pending range is taken off the front of the
                    // queue and loaded next with the owner's current request key and item type.
                    if (response.position == 1 && this.owner.pendingRanges.size() > 0)
                    {
                        LongRange pendingRange = this.owner.pendingRanges.get(0);
                        this.owner.pendingRanges.remove(0);
                        this.owner.loadRange(pendingRange,  this.owner.requestKey,  this.owner.itemType);
                    }
                    break;

                // An auth failure or a no-media result clears the owner's state and asks the app
                // context to refresh.
                case AUTH_FAILURE:
                case NO_MEDIA_EVENTS:

                    // Reset data
                    this.owner.clearState();
                    this.owner.appContext.refreshStale();
                    break;

                // Any other code is reported to each observer without touching caches, cursors or
                // ranges.
                default:    // An error occurred
                    // Notify the Observers of the error
                    for (TimelineMediaManager.ItemObserver observer : this.owner.observers)
                    {
                        observer.onItemFailed(resultCode);
                    }
                    break;
            }

            boolean isActiveMediaRequest = (this.owner.pendingRangeTask != null ||  this.owner.loadTask != null);
            if (!isActiveMediaRequest)
            {
                this.owner.pendingRanges.size();
            }

            // Update the Observers
            this.owner.notifyObservers();
        }

    }


}
