/*
 * Coordinates timeline loading for cameras by starting and tracking AsyncTasks, each constructed
 * with this manager: GetMediaDataTask for time-range or cursor loads, LoadMediaTask for one media
 * item, JobStatusTask for download jobs and EventImageTask for event images. Per-camera results
 * live in mediaCache, keyed by camera id, and are read through findMediaItem, getEvents and
 * getMedia. Range loads are ordered through pendingRangeTask: while it is set, queueRange holds
 * ranges back and startLoad does nothing. requestEvents sets targetTime and itemType, which
 * findClosestEventIndex, collectEvents and containsEvent then read. clearState cancels four of the
 * tasks and empties the cache, cursors and ranges.
 */
package app.media.timeline;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraList;
import app.event.model.EventListStore;
import app.media.download.DeleteMediaDataTask;
import app.media.download.GetMediaDataTask;
import app.media.download.ImageUrlTask;
import app.media.download.LoadEventsTask;
import app.media.download.LoadMediaTask;
import app.media.image.EventImageTask;
import app.media.image.ImageCallback;
import app.media.task.JobStatusTask;
import app.net.request.ResultCode;
import app.playback.timeline.EventListBinder;
import app.playback.timeline.TimelineFragment;
import app.util.AppUtils;
import app.util.LongRange;
import app.view.ids.StringRes;

import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.model.media.EventItem;
import com.fenvotor.android.model.media.MediaItem;
import com.fenvotor.android.obfuscation.viewholders.GalreRoFilterItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Controller for managing (fetching) media.
 */
public class TimelineMediaManager {
    /**
     * Its user is checked in requestEvents for the viewer sub-user gate.
     */
    public CameraSessionController appContext = null;
    public Context context = null;

    /**
     * requestEvents casts this to EventListBinder, so whatever is assigned must implement it
     * before the no-loaded-events path runs.
     */
    public ImageCallback view;
    public String filterType = null;

    /**
     * These are sets, so each observer or callback is held once; iteration order is unspecified.
     */
    public HashSet<ItemObserver> observers = new HashSet<>();
    public HashSet<BitmapCallback> bitmapCallbacks = new HashSet<>();
    public HashSet<MediaListener> listeners = new HashSet<>();
    /**
     * This is the cursor load started by startLoad. While it is non-null, queueRange only queues
     * and startLoad returns at once; within this class only clearState sets it back to null.
     */
    public GetMediaDataTask pendingRangeTask = null;
    /**
     * This is the one time-range load. startLoad and loadRange cancel it before replacing it, so
     * only the newest range's load keeps running.
     */
    public GetMediaDataTask loadTask = null;
    /**
     * Holds the ranges that queueRange held back while pendingRangeTask was set.
     */
    public ArrayList<LongRange> pendingRanges = new ArrayList<>();

    /**
     * Cancelled and cleared by clearState along with the other loads.
     */
    public DeleteMediaDataTask downloadTask = null;
    public LoadEventsTask eventsTask = null;

    public ImageUrlTask fetchTask = null;
    /**
     * At most one LoadMediaTask is tracked; loadMedia cancels the previous one first.
     */
    public LoadMediaTask mediaTask = null;

    /**
     * Reset to the current time by clearState and startLoad.
     */
    public Date lastRequestTime = new Date();
    /**
     * When both cursors are null, startLoad loads the last hour by time; otherwise it loads
     * between them.
     */
    public String startCursor = null;
    public String endCursor = null;
    /**
     * Keyed by camera id; each MediaCache holds the mediaItems map and the eventQueue and
     * mediaQueue sparse arrays.
     */
    public HashMap<String, MediaCache> mediaCache = new HashMap<>();
    /**
     * copyRanges hands out copies of these; clearState empties the list.
     */
    public ArrayList<LongRange> ranges = new ArrayList<>();

    public MessageCallback messageCallback;
    /**
     * Storage location of the latest time-range load, paired with itemType.
     */
    public String requestKey = null;

    /**
     * Camera hash of the latest time-range load or requestEvents call. The event methods only
     * accept events whose cameraHash matches it, ignoring case.
     */
    public String itemType = null;
    public CameraList cameraList;

    public String requestId;

    /**
     * Job url of the latest downloadFile call that had one.
     */
    public String fileUrl = "";
    /**
     * Attempt counter for downloadFile, shared by all downloads. Each empty url raises it while it
     * is at most 4, so one download makes up to five JobStatusTask requests; it goes back to 1 on
     * success or when giving up.
     */
    public int retryCount = 1;
    public long lastUpdateTime = 0L;

    /**
     * Only stores the controller and context; no task starts until a load method is called.
     */
    public TimelineMediaManager(CameraSessionController appContext, Context context) {
        this.appContext = appContext;
        this.context = context;
    }

    /**
     * Clear all state information from the manager.
     */
    public void clearState() {
        // cancel(true) may interrupt a running task, and nulling the field lets later checks treat
        // that load as absent.
        if (pendingRangeTask != null) {
            pendingRangeTask.cancel(true);
            pendingRangeTask = null;
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }

        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }

        // Only the four tasks above are cancelled; mediaTask, eventsTask and clipTask keep
        // running, and the event fields keep their values.
        mediaCache.clear();
        ranges.clear();
        startCursor = null;
        endCursor = null;
        pendingRanges.clear();
        lastRequestTime = new Date();
    }

    /**
     * Start loading a range of media for a camera.
     */
    public void queueRange(long startTime, long endTime, String storage, String cameraHash) {
        // Times arrive in milliseconds and are converted with AppUtils.millisToSeconds, matching
        // the seconds startLoad works in.
        long startSeconds = AppUtils.millisToSeconds(startTime);
        long endSeconds = AppUtils.millisToSeconds(endTime);

        // LongRange holds a start and an inclusive length. Start 1000 and end 1059 give length 60,
        // and loadRange turns that back into end 1000 + 60 - 1 = 1059.
        LongRange range = new LongRange(startSeconds, (endSeconds - startSeconds) + 1);
        // A cursor load is running, so the range waits in pendingRanges instead of cancelling
        // anything.
        if (pendingRangeTask != null) {
            pendingRanges.add(range);
            return;
        }

        loadRange(range, storage, cameraHash);
    }

    public void startLoad(String storage, String cameraName) {
        // A running cursor load blocks new loads entirely; this call is dropped, not queued.
        if (pendingRangeTask != null) {
            return;
        }
        lastRequestTime = new Date();
        if (startCursor == null && endCursor == null) {
            // No cursors yet: load the last hour by time range
            long startTime = AppUtils.millisToSeconds(new Date().getTime()) - 60 * 60;
            long endTime = startTime + 3600 - 1;

            // Replaces any earlier time-range load, as loadRange does.
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            // The second argument is 1 for time-range loads and 0 for cursor loads in this class.
            loadTask = new GetMediaDataTask(TimelineMediaManager.this, 1);
            loadTask.startTime = startTime;
            loadTask.endTime = endTime;
            loadTask.storageLocation = storage;
            loadTask.cameraHash = cameraName;
            // THREAD_POOL_EXECUTOR lets this run alongside the other tasks instead of on
            // AsyncTask's single serial executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
            // Records camera and storage as the target of the latest time-range load.
            itemType = cameraName;
            requestKey = storage;
        } else {
            // Load between the stored cursors
            pendingRangeTask = new GetMediaDataTask(TimelineMediaManager.this, 0);
            pendingRangeTask.startHash = startCursor;
            pendingRangeTask.endHash = endCursor;
            pendingRangeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
        }
    }

    /**
     * Load a specific range of data.
     */
    public final void loadRange(LongRange range, String storage, String cameraHash) {
        // Does not look at pendingRangeTask; queueRange checks it before calling.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new GetMediaDataTask(TimelineMediaManager.this, 1);
        loadTask.startTime = range.start;
        // Turns the inclusive length back into the last second of the range.
        loadTask.endTime = range.start + range.length - 1;
        loadTask.storageLocation = storage;
        loadTask.cameraHash = cameraHash;
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
        itemType = cameraHash;
        requestKey = storage;
    }

    /**
     * Copy the current ranges queued.
     */
    public ArrayList<LongRange> copyRanges() {
        // Each range is rebuilt, so changing the copies leaves ranges as it is.
        ArrayList<LongRange> output = new ArrayList<>(ranges.size());
        for (LongRange range : ranges) {
            output.add(new LongRange(range.start, range.length));
        }
        return output;
    }

    /**
     * The anonymous implementation in downloadFile names the second parameter itemType, which
     * hides the itemType field inside onUrlResult.
     */
    public interface UrlCallback {
        void onUrlResult(String url, String jobId);
    }

    /**
     * Ask for the job's file url and download it, retrying while no url is returned.
     */
    public void downloadFile(String jobUrl) {

        // messageCallback must be a TimelineFragment.MessageListener, because every message in
        // this method goes through that cast. The timeline clears it when it is destroyed; a
        // message after that is dropped.
        if (jobUrl == null) {
            // Without a job url, only the no-job message is shown and retryCount is left alone.
            if (messageCallback != null) ((TimelineFragment.MessageListener) messageCallback).showMessage(context.getString(StringRes.no_job_find));
            return;
        }

        this.fileUrl = jobUrl;

        // The status task gets the job url and reports through the callback below.
        JobStatusTask jobStatusTask = new JobStatusTask(TimelineMediaManager.this, fileUrl, new TimelineMediaManager.UrlCallback() {

            public void onUrlResult(String url, String itemType) {

                Log.e("fileUrl=>", url + "=>" + URLUtil.guessFileName(url, null, null));
                // An empty url means there is no file yet. The method asks again at once with the
                // same jobUrl, with no delay between attempts, until the retryCount limit is
                // reached.
                if (url.isEmpty()) {
                    if (retryCount <= 4) {
                        retryCount++;
                        downloadFile(jobUrl);
                    } else {
                        // Reset so the next download counts from 1 again.
                        retryCount = 1;
                        if (messageCallback != null) ((TimelineFragment.MessageListener) messageCallback).showMessage(context.getString(StringRes.no_job_find));
                    }
                } else {
                    // A non-empty url ends the retries, so the counter restarts for the next job.
                    retryCount = 1;

                    // This local context, taken from CameraSessionController.instance, hides the
                    // field for the rest of this branch.
                    Context context = CameraSessionController.instance.context;
                    // Any url containing http passes, which includes every https one.
                    if (url.contains("http") || url.contains("https")) {
                        if (messageCallback != null) ((TimelineFragment.MessageListener) messageCallback).showMessage(context.getString(StringRes.label_camera_media_downloading));

                        DownloadManager _downloadManager;
                        String fileName = URLUtil.guessFileName(url, null, null);

                        _downloadManager = (DownloadManager) CameraSessionController.instance.context.getSystemService(Context.DOWNLOAD_SERVICE);
                        Uri uri = Uri.parse(url);
                        Log.e("jobFileUrl=>", url);
                        // The MIME type comes from the url's extension and is null when
                        // MimeTypeMap does not know that extension.
                        String mimeType = MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                        Log.e("jobFileType=>", mimeType + "");

                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        // From Android 10 on, the looked-up type is used as is; on older versions
                        // a zip type is sent as the Android package archive type instead.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                            Log.e("androidVersion=>", android.os.Build.VERSION.SDK_INT + "");
                            request.setMimeType(mimeType);
                        } else {
                            Log.e("androidVersion1=>", android.os.Build.VERSION.SDK_INT + "");
                            if (mimeType != null && mimeType.contains("zip")) {
                                request.setMimeType("application/vnd.android.package-archive");
                            } else {
                                request.setMimeType(mimeType);
                            }
                        }
                        request.setDescription(TimelineMediaManager.this.context.getString(StringRes.label_camera_media_downloading_file));
                        // getSystemService can return null; then nothing is enqueued, although the
                        // downloading message was already shown.
                        if (_downloadManager != null) {
                            if (mimeType != null && !mimeType.contains("zip") && !mimeType.contains("mp4")) {
                            }

                            // Allows Wi-Fi and mobile data but not roaming, saves into the public
                            // Downloads folder under the guessed name, and keeps the notification
                            // while running and after completion.
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                                    .setAllowedOverRoaming(false).setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            // The id returned by enqueue is not kept, so this class does not
                            // follow the download afterwards.
                            _downloadManager.enqueue(request);
                        }
                    } else {
                        // A non-empty url without http is handled like a missing job.
                        if (messageCallback != null) ((TimelineFragment.MessageListener) messageCallback).showMessage(context.getString(StringRes.no_job_find));
                    }
                }
            }
        });
        // execute runs on AsyncTask's serial executor, unlike the other tasks here.
        jobStatusTask.execute("");
    }

    /**
     * Scans every camera cache and returns the first item with this id, or null when none matches.
     * If the same id sits in several caches, HashMap order decides which one is returned.
     */
    public MediaItem findMediaItem(String id) {
        for (String cameraId : mediaCache.keySet()) {
            MediaCache cache = mediaCache.get(cameraId);
            if (cache == null) {
                continue;
            }

            MediaItem item = cache.mediaItems.get(id);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * Load a specific media item, cancelling any pending load.
     */
    public void loadMedia(MediaItem item, int requestTag, CameraItem cameraItem) {
        // The old task is cancelled before the null check, so loadMedia(null) just stops the
        // current load.
        if (mediaTask != null) {
            mediaTask.cancel(true);
            mediaTask = null;
        }

        if (item == null) {
            return;
        }

        // Loads only when the item has a non-empty mediaId or a storage value; otherwise mediaTask
        // stays null.
        if ((item.mediaId != null && item.mediaId.length() != 0) || item.storage != null) {
            mediaTask = new LoadMediaTask(this, item, requestTag, cameraItem);
            mediaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
        }
    }

    /**
     * Notify the change listeners.
     */
    public final void notifyObservers() {
        // Runs on the caller's thread. Adding or removing observers from inside onChanged would
        // make the HashSet iterator throw ConcurrentModificationException.
        for (ItemObserver obs : observers) {
            obs.onChanged();
        }
    }

    /**
     * Returns the cached array itself, so changes to it show in the cache; null when the camera
     * has no cache yet.
     */
    public EventItemSparseArray getEvents(String cameraId) {
        MediaCache cache = mediaCache.get(cameraId);
        if (cache == null) {
            return null;
        }
        return cache.eventQueue;
    }

    /**
     * Like getEvents: returns the cached media array, or null for a camera with no cache.
     */
    public MediaItemSparseArray getMedia(String cameraId) {
        MediaCache cache = mediaCache.get(cameraId);
        if (cache == null) {
            return null;
        }
        return cache.mediaQueue;
    }

    /**
     * Set by requestEvents and read by findClosestEventIndex and collectEvents, which cannot run
     * while it is null.
     */
    public Date targetTime = null;
    public ArrayList<EventItem> filteredEvents = new ArrayList<EventItem>();
    /**
     * Searched by requestEvents; when it is empty, requestEvents falls back to
     * EventListStore.events.
     */
    public ArrayList<EventItem> events = new ArrayList<EventItem>();
    /**
     * Holds only the newest EventImageTask; earlier ones keep running without a reference here.
     */
    public EventImageTask clipTask = null;
    /**
     * Counts the image tasks started by the latest requestEvents, up to 5.
     */
    public int foundCount = 0;

    /**
     * Start image tasks for up to five matching events around the target time, or, without
     * loaded events, report to the view whether stored events match.
     */
    public void requestEvents(String cameraHash, Date targetTime, boolean callEventApi, List<GalreRoFilterItem> localEventDataList, List<GalreRoFilterItem> localAiList) {
        Log.e("callEventApi=>", "calll");
        // Stored before the permission check, so a call that is stopped still changes targetTime.
        this.targetTime = targetTime;

        // Viewer sub-users stop here unless TimelineActivity.permissionArray contains "Playback"; filteredEvents
        // then keeps its previous value.
        boolean isGranted = appContext.user.getUser().getSubuserType().name().equalsIgnoreCase("VIEWER");
        boolean isShow = !isGranted || TimelineActivity.permissionArray.contains("Playback");
        if (!isShow) {
            return;
        }
        // A fresh list on each call, filled only on the fallback path.
        this.filteredEvents = new ArrayList<EventItem>();
        // Sets the camera filter used by the loops below and by collectEvents.
        itemType = cameraHash;

        if (this.events.size() > 0) {
            foundCount = 0;
            // Finds the event nearest the target, and strict < keeps the first of equal distances.
            // Events at 10:00, 10:05 and 10:10 with target 10:06 are 6, 1 and 4 minutes away, so
            // closestIndex is 1.
            long diff = Math.abs(this.events.get(0).date.getTime() - this.targetTime.getTime());
            int closestIndex = 0;
            for (int i = 0; i < this.events.size(); i++) {
                EventItem event = this.events.get(i);
                long newDiff = Math.abs(event.date.getTime() - this.targetTime.getTime());
                if (newDiff < diff) {
                    closestIndex = i;
                    diff = newDiff;
                }
            }
            // Walking down from the closest event and then up reaches the nearest events first
            // only if events is in date order; this method does not sort it.
            if (closestIndex > 0) {
                for (int i = closestIndex; i >= 0; i--) {
                    EventItem event = this.events.get(i);
                    boolean ispresent = matchesFilter(event, localEventDataList, localAiList);
                    // An image task starts for each event on this camera that passes
                    // matchesFilter, until five have started.
                    if (foundCount < 5 &&
                            event.cameraHash.equalsIgnoreCase(itemType)
                            && ispresent) {
                        startClipTask(itemType, event);
                        foundCount++;
                    }
                }
            }
            // Continues upward from closestIndex only if fewer than five tasks started on the way
            // down.
            if (closestIndex > 0 && foundCount < 5) {
                for (int i = closestIndex; i < this.events.size(); i++) {
                    EventItem event = this.events.get(i);
                    boolean ispresent = matchesFilter(event, localEventDataList, localAiList);
                    if (foundCount < 5 &&
                            event.cameraHash.equalsIgnoreCase(itemType)
                            && ispresent) {
                        startClipTask(itemType, event);
                        foundCount++;
                    }
                }
            }
            // When the first event is the nearest, a single upward pass from the start covers the
            // list.
            if (closestIndex == 0) {
                for (int i = 0; i < this.events.size(); i++) {
                    EventItem event = this.events.get(i);
                    boolean ispresent = matchesFilter(event, localEventDataList, localAiList);
                    if (foundCount < 5 &&
                            event.cameraHash.equalsIgnoreCase(itemType)
                            && ispresent) {
                        startClipTask(itemType, event);
                        foundCount++;
                    }
                }
            }
        } else {
            // With no loaded events, this picks stored ones and tells the view only whether any
            // matched; the list passed to the view is null either way.
            filteredEvents = collectEvents(localEventDataList, localAiList);
            if (filteredEvents.size() > 0) {
                ((EventListBinder) view).showEvents(null, true);
            } else {
                ((EventListBinder) view).showEvents(null, false);
            }
        }
    }

    /**
     * Sort the stored events and return the index of the one nearest to the target time.
     */
    public int findClosestEventIndex() {

        // Sorts the shared EventListStore.events in place with EventDateComparator, so every
        // reader sees the new order. Requires a non-empty list and a set targetTime.
        Collections.sort(EventListStore.events, new EventDateComparator(this));

        long minDifference = Math.abs(EventListStore.events.get(0).date.getTime() - targetTime.getTime());

        int closestIndex = 0;

        for (int i = 0; i < EventListStore.events.size(); i++) {
            long difference = Math.abs(EventListStore.events.get(i).date.getTime() - targetTime.getTime());
            // Strict < keeps the earliest index among equal distances.
            if (difference < minDifference) {
                closestIndex = i;
                minDifference = difference;
            }
        }

        return closestIndex;
    }

    /**
     * True when any entry has the same millisecond timestamp and the given event's cameraHash
     * equals itemType; the entry's own camera is not compared. The whole list is scanned, and an
     * empty list gives false.
     */
    public boolean containsEvent(EventItem event, ArrayList<EventItem> filterEvents) {
        boolean alreadyPresent = false;
        if (filterEvents.size() > 0) {
            for (int j = 0; j < filterEvents.size(); j++) {
                EventItem filterEvent = filterEvents.get(j);
                if (event.date.getTime() == filterEvent.date.getTime() &&
                        event.cameraHash.equalsIgnoreCase(itemType)) {
                    alreadyPresent = true;
                }
            }
        }
        return alreadyPresent;
    }

    /**
     * Picks at most three stored events for camera itemType that have distinct timestamps and pass
     * matchesFilter. Only events at or after targetTime count, except that events before it can
     * fill free slots when the nearest event is the first one.
     */
    public ArrayList<EventItem> collectEvents(List<GalreRoFilterItem> localEventDataList, List<GalreRoFilterItem> localAiList) {
        ArrayList<EventItem> filterEvents = new ArrayList<EventItem>();

        if (EventListStore.events.size() > 0) {
            // Sorting EventListStore.events here is a side effect callers see.
            int closestIndex = findClosestEventIndex();

            Log.e("localList=>", closestIndex + "=>");
            // Downward walk from the nearest event; the date condition keeps only events at or
            // after the target.
            if (closestIndex > 0) {
                for (int i = closestIndex; i >= 0; i--) {
                    EventItem event = EventListStore.events.get(i);
                    boolean ispresent = matchesFilter(event, localEventDataList, localAiList);

                    if (filterEvents.size() < 3 &&  // Limit to 3 events
                            event.cameraHash.equalsIgnoreCase(itemType)
                            && this.targetTime.getTime() <= event.date.getTime()
                            && !containsEvent(event, filterEvents)
                            && ispresent) {
                        filterEvents.add(event);
                        Log.e("localList1=>", closestIndex + "=>" + filterEvents.size() + "=>" + ispresent);
                    }
                }
            }
            // Upward walk from the nearest event fills the remaining slots.
            if (closestIndex > 0 && filterEvents.size() < 3) {
                for (int i = closestIndex; i < EventListStore.events.size(); i++) {
                    EventItem event = EventListStore.events.get(i);
                    boolean ispresent = matchesFilter(event, localEventDataList, localAiList);
                    if (filterEvents.size() < 3 &&  // Limit to 3 events
                            event.cameraHash.equalsIgnoreCase(itemType)
                            && this.targetTime.getTime() <= event.date.getTime()
                            && !containsEvent(event, filterEvents)
                            && ispresent) {
                        filterEvents.add(event);
                        Log.e("localList2=>", closestIndex + "=>" + filterEvents.size() + "=>" + ispresent);
                    }
                }
            }

            // When the nearest event is first in the list, one pass takes events at or after the
            // target, then a second fills free slots with events at or before it. containsEvent
            // stops an event exactly at the target from being added twice.
            if (closestIndex == 0) {
                for (int i = 0; i < EventListStore.events.size(); i++) {
                    EventItem event = EventListStore.events.get(i);
                    boolean ispresent = matchesFilter(event, localEventDataList, localAiList);
                    if (filterEvents.size() < 3 &&  // Limit to 3 events
                            event.cameraHash.equalsIgnoreCase(itemType)
                            && this.targetTime.getTime() <= event.date.getTime()
                            && !containsEvent(event, filterEvents)
                            && ispresent) {
                        filterEvents.add(event);
                    }
                }
                for (int i = 0; i < EventListStore.events.size(); i++) {
                    EventItem event = EventListStore.events.get(i);
                    boolean ispresent = matchesFilter(event, localEventDataList, localAiList);
                    if (filterEvents.size() < 3 &&  // Limit to 3 events
                            event.cameraHash.equalsIgnoreCase(itemType)
                            && this.targetTime.getTime() >= event.date.getTime()
                            && !containsEvent(event, filterEvents)
                            && ispresent) {
                        filterEvents.add(event);
                    }
                }
            }

        }
        Log.e("localList4=>", "" + filterEvents.size());
        return filterEvents;
    }

    /**
     * The previous clipTask is replaced without being cancelled, so several image tasks can run at
     * once.
     */
    public void startClipTask(String cameraHash, EventItem event) {
        clipTask = new EventImageTask(this, cameraHash, event);
        clipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Both checks always run, and the event passes if it matches either the event-data list or the
     * cloud AI list.
     */
    public boolean matchesFilter(EventItem localEvent, List<GalreRoFilterItem> localEventDataList, List<GalreRoFilterItem> localAiList) {
        boolean eventData = localEvent.matchesEventData(localEventDataList);
        boolean aiData = localEvent.matchesCloudAi(localAiList);
        return eventData || aiData;
    }

    /**
     * notifyObservers calls only onChanged.
     */
    public interface ItemObserver {
        void onChanged();

        void onItemLoaded(ResultCode resultCode);

        void onItemFailed(ResultCode resultCode);
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bmp, ResultCode resultCode);
    }

    public interface MediaListener {
        void onUrlResolved(String mediaId, String url, String token, String urlPath, Boolean ready, ResultCode reason);

        void onPlaybackEvent(String evt, String data, ResultCode reason);
    }

    /**
     * A marker with no methods; downloadFile casts it to TimelineFragment.MessageListener to show
     * messages.
     */
    public interface MessageCallback {
    }
}
