/*
 * Implements the video playback states of the timeline: a start state that builds a media source
 * and player, a playing state, a stop state that shows alerts or schedules retries, and two
 * waiting states showing a loading dialog or a cached snapshot. States hand over by calling
 * controller.startState with a kind and an extras map, which the next state reads in finish. The
 * controller carries shared state: errorCount caps retries at 15, loading marks a pending
 * download, and playerConfig.timelineItem holds the media in play. Retry, poster and loading tasks
 * are cancelled in start and release.
 */
package app.timeline.state;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraSettings2;
import org.json.JSONObject;
import app.media.playback.PlaybackController.FisheyeSource;
import app.media.playback.PlaybackController.IjkSource;
import app.media.playback.PlaybackController.MediaSource;
import app.media.playback.PlaybackController.MjpegSource;
import app.media.playback.PlaybackController.PlaybackListener;
import app.media.timeline.TimelineMediaManager;
import app.net.request.ResultCode;
import app.playback.timeline.MediaManager;
import app.playback.timeline.TimelineFragment;
import app.snapshot.SnapshotManager;
import app.util.AppUtils;
import app.util.JsonHelper;
import app.util.WeakValue;
import app.view.ids.StringRes;

import com.fenvotor.android.controller.activity.IVE.DemoGLSurfaceView;
import com.fenvotor.android.model.media.MediaItem;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;
import com.fenvotor.android.view.timeline.TimelineView;

import java.util.Date;
import java.util.HashMap;

/**
 * Base of every playback state here; it listens to the player and the timeline media manager, and
 * owns the stream-listener removal and edge-storage retry tasks that cancelPending manages.
 */
public abstract class VideoPlaybackState
        extends TimelineState
        implements PlaybackListener,
                   TimelineMediaManager.MediaListener
{

    /**
     * Delayed task that removes this state from the stream controller's listeners; both fields are
     * set to null when it runs.
     */
    public Handler registerHandler;
    public Runnable registerTask;

    /**
     * Pending re-request posted when an edge-storage URL comes back not ready; cancelPending
     * removes it and clears both fields.
     */
    public Handler retryHandler;
    public Runnable retryTask;

    public VideoPlaybackState(TimelineStateKind kind, MediaManager controller, WeakValue<MediaManager.PlaybackHost> listener, HashMap<String, Object> data, Object argv)
    {
        super(kind, controller, listener, data);
    }

    @Override
    public void start()
    {
        super.start();
        // Starting cancels whatever an earlier run of this object left pending, including its
        // stream-listener registration and any edge-storage retry.
        cancelPending();
    }

    @Override
    public void resume()
    {
        super.resume();
        // Resuming never continues playback: with controller.selected set it moves to the
        // camera-loading-pause state, otherwise to the stop state with no extras.
        TimelineStateKind state = controller.selected ? TimelineStateKind.TIMELINESTATE_CAMERA_LOADING_PAUSE
                                                      : TimelineStateKind.TIMELINESTATE_VIDEO_STOP;
        controller.startState(state, null);
    }

    @Override
    public void release()
    {
        super.release();
        // Releasing cancels the same pending work as start, so no delayed task touches a state
        // that is no longer current.
        cancelPending();
    }

    public void onPlaybackError(HashMap<String, Object> data)
    {
        // Below 15 errors retryPlayback asks the stop state to restart; from 15 on, data becomes
        // an alert, with stream-error defaults for missing keys. Example: at errorCount 14 a retry
        // runs and the stop state raises the count to 15, so the next error shows the alert.
        boolean retry = controller.errorCount < 15;
        if (retry)
        {
            retryPlayback();
        }
        else
        {
            showAlert(data);
        }
    }

    @Override
    public void onPlaybackEvent(String evt, String data, ResultCode reason)
    {
    }

    @Override
    public void onUrlResolved(String mediaId, String url, String token, String urlPath, Boolean ready, ResultCode reason)
    {
        // Any non-success result marks the item's edge media not ready, ends a pending download
        // request and falls back to the default timed stream-error alert.
        if (reason != ResultCode.SUCCESS)
        {
            TimelineFragment.TimelineItem ti = controller.playerConfig.timelineItem;
            if (ti != null)
            {
                ti.mediaItem.edgeStorageMediaReady = false;
            }
            controller.loading = false;
            showAlert(null);
        }
        else
        {
            TimelineFragment.TimelineItem ti = controller.playerConfig.timelineItem;
            // Only a result for the current item's mediaId, and only for items with the type flag
            // set, is acted on; other results change nothing.
            if ((ti != null) && ti.mediaItem.mediaId.equals(mediaId) && controller.playerConfig.timelineItem.mediaItem.type)
            {
                if (ready)
                {
                    // The download URL is stored as given; the playback URL is filled into the
                    // localized template with the resolved URL, the app id and the token, in that
                    // order.
                    controller.playerConfig.timelineItem.mediaItem.edgeStorageDownloadUrl = urlPath;
                    controller.playerConfig.timelineItem.mediaItem.edgeStoragePlaybackUrl =
                            String.format(controller.getLocalizedString(StringRes.api_url_edge_storage_playback), url, AppUtils.getAppId(CameraSessionController.instance.context), token);
                    controller.playerConfig.timelineItem.mediaItem.edgeStorageMediaReady = true;
                    // A set loading flag means a download was requested, so the file is fetched
                    // instead of played; otherwise playback restarts as non-live media from the
                    // item's stored position.
                    if (controller.loading)
                    {
                        controller.downloadMedia(controller.playerConfig.timelineItem.mediaItem.edgeStorageDownloadUrl, controller.playerConfig.timelineItem.mediaItem.name);
                    }
                    else
                    {
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        data.put("PlaybackPosition", controller.playerConfig.timelineItem.position);
                        data.put("isLive", false);
                        controller.startState(TimelineStateKind.TIMELINESTATE_VIDEO_START, data);
                    }
                    // Clearing loading after either path means a later resolve for the same item
                    // starts playback instead of another download.
                    controller.loading = false;
                }
                else
                {
                    // media not ready yet, ask again later
                    retryHandler = new Handler();
                    // A new Handler is made for each not-ready answer; MediaLoadRunnable runs with
                    // this state after 2000 ms unless cancelPending removes it first.
                    retryTask = new MediaLoadRunnable(this);
                    retryHandler.postDelayed(retryTask, 2000L);
                }
                // Mirrors ready onto the item, so a not-ready answer leaves edgeStorageMediaReady
                // false and the next start asks for the URL again.
                if (controller.playerConfig.timelineItem != null)
                {
                    controller.playerConfig.timelineItem.mediaItem.edgeStorageMediaReady = ready;
                }
            }
        }
    }

    public void retryPlayback()
    {
        // Builds extras for the stop state: below 15 errors it holds retryPlayingMedia=true, so
        // showAlert adds no alert text and the stop state schedules a restart; at 15 or more the
        // map stays empty and showAlert fills in a timed stream-error alert.
        HashMap<String, Object> data = new HashMap<String, Object>();
        boolean retry = controller.errorCount < 15;
        if (retry)
        {
            data.put("retryPlayingMedia", retry);
        }
        showAlert(data);
    }

    public final void showAlert(HashMap<String, Object> dataArg)
    {
        // Always moves to the stop state. A non-null map is edited in place, and unless it asks
        // for a retry its missing title, description and timed flag get defaults; null gets a
        // fresh map holding all three defaults.
        TimelineStateKind cancelState = TimelineStateKind.TIMELINESTATE_VIDEO_STOP;
        try
        {
            HashMap<String, Object> data = dataArg;
            if (data != null)
            {
                // A retry request carries no title or description, so the stop state shows no
                // dialog for it.
                if (!data.containsKey("retryPlayingMedia"))
                {
                    if (!data.containsKey("DATA_KEY_ALERT_DLG_TITLE"))
                    {
                        data.put("DATA_KEY_ALERT_DLG_TITLE", controller.getLocalizedString(StringRes.STREAM_ERROR));
                    }
                    if (!data.containsKey("DATA_KEY_ALERT_DLG_DESCRIPTION"))
                    {
                        data.put("DATA_KEY_ALERT_DLG_DESCRIPTION", controller.getLocalizedString(StringRes.STREAM_ERROR));
                    }
                    if (!data.containsKey("DATA_KEY_ALERT_DLG_TIMED"))
                    {
                        data.put("DATA_KEY_ALERT_DLG_TIMED", true);
                    }
                }
            }
            else
            {
                data = new HashMap<String, Object>();
                data.put("DATA_KEY_ALERT_DLG_TITLE", controller.getLocalizedString(StringRes.STREAM_ERROR));
                data.put("DATA_KEY_ALERT_DLG_DESCRIPTION", controller.getLocalizedString(StringRes.STREAM_ERROR));
                data.put("DATA_KEY_ALERT_DLG_TIMED", true);
            }
            controller.startState(cancelState, data);
        }
        catch (Exception e)
        {
            // If building the alert throws, the stop state is still entered, only without extras,
            // so no dialog appears.
            controller.startState(cancelState, null);
        }
    }

    public final void cancelPending()
    {
        // Undoes the stream-controller registration made by WaitingPlaybackState.finish, deferring
        // removal by 100 ms and checking membership again when the task runs, then drops any
        // pending edge-storage retry.
        if (CameraSessionController.instance.streamController.listeners.contains(this))
        {
            // unregister from the stream controller after a short delay
            registerHandler = new Handler();
            registerTask = new Runnable()
            {
                @Override
                public void run()
                {
                    if (CameraSessionController.instance.streamController.listeners.contains(VideoPlaybackState.this))
                    {
                        CameraSessionController.instance.streamController.listeners.remove(VideoPlaybackState.this);
                    }
                    registerHandler = null;
                    registerTask = null;
                }
            };
            registerHandler.postDelayed(registerTask, 100);
        }
        if (retryHandler != null)
        {
            // Passing null clears every callback and message queued on this handler, not just
            // retryTask.
            retryHandler.removeCallbacksAndMessages(null);
            retryHandler = null;
            retryTask = null;
        }
    }

    /**
     * Entry state for playback: finish picks a stream URL for live or recorded media, creates the
     * player through dispatchRequest, then moves to a waiting state, or to the stop state with
     * alert data when nothing can be played.
     */
    public static class StartPlaybackState
            extends VideoPlaybackState
    {

        public StartPlaybackState(TimelineStateKind kind, MediaManager controller, WeakValue<MediaManager.PlaybackHost> listener, HashMap<String, Object> data)
        {
            super(kind, controller, listener, data, null);
        }

        @Override
        public void finish()
        {
            super.finish();

            // Extras may carry PlaybackPosition as an Integer and isLive as a Boolean; without a
            // position playback starts at 0.
            int position = 0;
            if (extras.containsKey("PlaybackPosition"))
            {
                position = (Integer) extras.get("PlaybackPosition");
            }

            if (extras.containsKey("isLive") && (listener.get() != null))
            {
                // isLive is handed to the controller first, and live is then read back from
                // controller.selected rather than from the extras.
                controller.setSelected((Boolean) extras.get("isLive"), listener.get().getLoadingView());
            }

            boolean live = controller.selected;
            String url = null;
            // stays set while the edge storage url is still being requested
            boolean awaitingUrl = true;
            // entry holds the next state and its extras, chosen below and entered once at the end
            // of finish.
            StateEntry entry = null;

            if (live)
            {
                CameraItem mediaSource = null;
                if ((listener.get() != null) && ((mediaSource = listener.get().getMediaSource()) != null))
                {
                    User mUser = CameraSessionController.instance.user.getUser();
                    CameraSettings2 cameraSettings = mediaSource.data;
                    String liveUrl;

                    // Three live URL forms: an MJPEG template on the live host; a publish-cr path
                    // for HIKVISION cameras with a non-empty camera_token; otherwise a path whose
                    // stream descriptor the user picks for this camera type.
                    if (cameraSettings.usesMjpeg())
                    {
                        liveUrl = String.format(controller.getLocalizedString(StringRes.api_url_play_mjpeg), cameraSettings.getLiveHostname());
                    }
                    else if (cameraSettings.copyValues().get("camera_type").equals("HIKVISION") && !cameraSettings.copyValues().get("camera_token").equals(""))
                    {
                        liveUrl = cameraSettings.getLiveHostname() + "/publish-cr/_definst_" + "/" + AppUtils.getAppId(CameraSessionController.instance.context) + "/" + cameraSettings.getCameraHash() + "?action=PLAY";
                    }
                    else
                    {
                        String recordMode = ((String) cameraSettings.values.get(CameraSessionController.instance.context.getResources().getString(StringRes.json_field_record_mode)));
                        // Record mode counts as continuous when its text contains CONTINUOUS,
                        // which switches to the continuous-record descriptor; a missing record
                        // mode uses the plain descriptor.
                        boolean usesContinuousRecord = ((recordMode != null) && recordMode.contains("CONTINUOUS"));
                        String streamType = usesContinuousRecord ? mUser.crLiveStreamDescriptorForCameraType(cameraSettings.getCameraType()) : mUser.liveStreamDescriptorForCameraType(cameraSettings.getCameraType());
                        liveUrl = cameraSettings.getLiveHostname() + "/" + streamType + "/_definst_" + "/" + AppUtils.getAppId(CameraSessionController.instance.context) + "/" + cameraSettings.getCameraHash() + "?action=PLAY";
                    }
                    // Live requests pass 0 as the duration argument and live=true, so the MJPEG
                    // choice follows the camera's own setting.
                    MediaSource playbackSource = createMediaRequest(liveUrl, 0, mediaSource, true);
                    if (playbackSource != null)
                    {
                        dispatchRequest(playbackSource);
                    }

                    // With controller.selected set the snapshot waiting state follows; otherwise
                    // the loading dialog.
                    entry = new StateEntry(!controller.selected ? TimelineStateKind.TIMELINESTATE_VIDEO_LOADING_DIALOG
                                                                : TimelineStateKind.TIMELINESTATE_VIDEO_LOADING_SNAPSHOTS,
                                           null);
                }
                // No host or no media source leaves entry null, so the stop state is entered with
                // no extras.
                if (entry == null)
                {
                    entry = new StateEntry(TimelineStateKind.TIMELINESTATE_VIDEO_STOP, null);
                }
            }
            else
            {
                // live is false in this branch, so this always starts as the loading dialog; the
                // checks below may replace it with the stop state.
                entry = new StateEntry((!live)
                                               ? TimelineStateKind.TIMELINESTATE_VIDEO_LOADING_DIALOG
                                               : TimelineStateKind.TIMELINESTATE_VIDEO_LOADING_SNAPSHOTS,
                                       null);
                controller.loading = false;

                if (listener.get() != null)
                {
                    CameraItem mediaSource = listener.get().getMediaSource();
                    TimelineMediaManager mediaManager = listener.get().getTimelineModel();

                    if ((mediaSource != null) && (mediaManager != null))
                    {
                        // make sure we have everything we need
                        TimelineFragment.TimelineItem ti = controller.playerConfig.timelineItem;
                        // Without a timeline item or its media item there is nothing to play, so
                        // the stop state follows with no extras.
                        if ((ti == null) || (ti.mediaItem == null))
                        {
                            entry.state = TimelineStateKind.TIMELINESTATE_VIDEO_STOP;
                        }
                        else
                        {
                            // The requested position is saved on the item; onUrlResolved reads it
                            // back when it restarts playback after the URL arrives.
                            ti.position = position;

                            // Items with type set play from storage URLs; the rest take the image
                            // path below, which requests an MJPEG source with no URL.
                            if (ti.mediaItem.type)
                            {
                                String storage = controller.playerConfig.timelineItem.mediaItem.storage;
                                // Non-null storage other than Cloud is treated as edge storage;
                                // null or Cloud storage uses the vod.m3u8 URL built further down.
                                if ((storage != null) && !storage.equals("Cloud"))
                                {
                                    // edge storage needs the camera to support the media's storage location
                                    boolean storageSupported = (controller.playerConfig.timelineItem.mediaItem.storage.equals(controller.getLocalizedString(StringRes.Storage_Location_sd_card))
                                                                && mediaSource.data.provider.sdCardSupported)
                                                               || (controller.playerConfig.timelineItem.mediaItem.storage.equals(controller.getLocalizedString(StringRes.Storage_Location_network_share))
                                                                   && mediaSource.data.provider.nasEnabled);
                                    // Unsupported storage clears awaitingUrl while url stays null,
                                    // which leads to the not-supported alert below.
                                    if (!storageSupported)
                                    {
                                        awaitingUrl = false;
                                    }
                                    else
                                    {
                                        MediaItem mediaItem = controller.playerConfig.timelineItem.mediaItem;
                                        // A playback URL cached by an earlier onUrlResolved is
                                        // reused; otherwise loadMedia is asked for one,
                                        // awaitingUrl stays true and the dialog state waits.
                                        if (mediaItem.edgeStorageMediaReady && (mediaItem.edgeStoragePlaybackUrl != null))
                                        {
                                            url = mediaItem.edgeStoragePlaybackUrl;
                                            awaitingUrl = false;
                                        }
                                        else
                                        {
                                            // For recordMode items the start date is reset to the
                                            // controller's createdAt before the request goes out.
                                            if (controller.playerConfig.timelineItem.mediaItem.recordMode)
                                            {
                                                controller.playerConfig.timelineItem.mediaItem.startDate = controller.createdAt;
                                            }
                                            mediaManager.loadMedia(controller.playerConfig.timelineItem.mediaItem, controller.playerConfig.timelineItem.position, mediaSource);
                                        }
                                    }
                                }
                                else
                                {
                                    // shouldRefresh is a static one-shot flag: it makes this
                                    // request use controller.position, then is cleared so the next
                                    // start uses updatedAt instead.
                                    if (TimelineView.shouldRefresh)
                                    {
                                        controller.playerConfig.timelineItem.mediaItem.startDate = new Date(controller.position / 1000L);
                                        url = mediaManager.filterType + controller.playerConfig.timelineItem.mediaItem.cameraHash + "/vod.m3u8?camera_hash" + "=" + controller.playerConfig.timelineItem.mediaItem.cameraHash + "&" + "timestamp" + "=" + controller.position / 1000L;
                                        Log.e("updateUrl1=>", url + "=>" + controller.playerConfig.timelineItem.mediaItem.recordMode + "");
                                        TimelineView.shouldRefresh = false;
                                    }
                                    else
                                    {
                                        controller.playerConfig.timelineItem.mediaItem.startDate = new Date(controller.updatedAt.getTime());
                                        // The timestamp is updatedAt in whole seconds, while
                                        // startDate keeps the milliseconds; for example 90,500 ms
                                        // gives timestamp=90.
                                        url = mediaManager.filterType + controller.playerConfig.timelineItem.mediaItem.cameraHash + "/vod.m3u8?camera_hash" + "=" + controller.playerConfig.timelineItem.mediaItem.cameraHash + "&" + "timestamp" + "=" + controller.updatedAt.getTime() / 1000L;
                                        Log.e("updateUrl=>", url + "=>" + controller.playerConfig.timelineItem.mediaItem.recordMode + "");
                                    }
                                    awaitingUrl = false;
                                }

                                // url null with awaitingUrl still set means the URL is being
                                // fetched, so entry stays on the loading dialog and no player is
                                // created yet.
                                if (url == null)
                                {
                                    if (!awaitingUrl)
                                    {
                                        // This alert is not timed, unlike the default stream-error
                                        // alert from showAlert.
                                        HashMap<String, Object> playbackData = new HashMap<String, Object>();
                                        playbackData.put("DATA_KEY_ALERT_DLG_TITLE", controller.getLocalizedString(StringRes.Storage_Playback_not_supported_title));
                                        playbackData.put("DATA_KEY_ALERT_DLG_DESCRIPTION", controller.getLocalizedString(StringRes.Storage_Playback_not_supported_message));
                                        playbackData.put("DATA_KEY_ALERT_DLG_TIMED", false);
                                        entry.state = TimelineStateKind.TIMELINESTATE_VIDEO_STOP;
                                        entry.data = playbackData;
                                    }
                                }
                                else
                                {
                                    // A pending duration is appended to one request only and then
                                    // reset to 0; for example duration 30 adds &duration=30 once.
                                    if (controller.duration > 0)
                                    {
                                        url = url + "&duration=" + controller.duration;
                                        controller.duration = 0;
                                    }
                                    controller.paused = true;
                                    Log.e("updateUserToken=>", "starting edge storage playback");
                                    // The position goes into createMediaRequest's duration
                                    // argument, which that method zeroes for edge storage.
                                    dispatchRequest(createMediaRequest(url, position, mediaSource, false));
                                }
                            }
                            else
                            {
                                // The image path clears shouldRefresh, sets
                                // TimelineView.debugEnabled and dispatches with url still null.
                                controller.paused = true;
                                TimelineView.shouldRefresh = false;
                                TimelineView.debugEnabled = true;
                                Log.e("typee=>", "Image");
                                dispatchRequest(createMediaRequest(url, position, mediaSource, false));
                            }
                        }
                    }
                }
            }

            // Every path above leaves entry non-null, so finish always hands over to another
            // state.
            controller.startState(entry.state, entry.data);
        }

        /**
         * Builds the player source for url: MJPEG when live and the camera uses MJPEG or when the
         * item's type is unset, a fisheye source when fisheye capabilities parse and the host is
         * active, otherwise an Ijk source. Returns null without a host or playback layout.
         * mediaSource must be non-null.
         */
        public MediaSource createMediaRequest(String url, int duration, CameraItem mediaSource, boolean live)
        {
            // mediaSourceStorage repeats the edge-storage support test from finish, but against
            // the host's current media source.
            boolean mediaSourceStorage = false;
            if (listener.get() != null)
            {
                CameraItem currentSource = listener.get().getMediaSource();
                if ((currentSource != null)
                        && (controller != null)
                        && (controller.playerConfig != null)
                        && (controller.playerConfig.timelineItem != null)
                        && (controller.playerConfig.timelineItem.mediaItem != null) &&
                        controller.playerConfig.timelineItem.mediaItem.storage != null &&
                        !controller.playerConfig.timelineItem.mediaItem.storage.equals("Cloud"))
                {
                    mediaSourceStorage = controller.playerConfig.timelineItem.mediaItem.storage.equals(controller.getLocalizedString(StringRes.Storage_Location_sd_card)) && currentSource.data.provider.sdCardSupported;
                    mediaSourceStorage = mediaSourceStorage || (controller.playerConfig.timelineItem.mediaItem.storage.equals(controller.getLocalizedString(StringRes.Storage_Location_network_share)) && currentSource.data.provider.nasEnabled);
                }
            }
            // disable duration (or seek) for edge storage.
            duration = mediaSourceStorage ? 0 : duration;

            MediaSource playbackSource = null;
            CameraItem.CameraInfoHolder fisheyeInfo = null;

            if (listener.get() != null)
            {
                FrameLayout playbackLayout = listener.get().getPlaybackLayout();
                if ((playbackLayout != null) && (controller != null))
                {
                    // The source is sized to the layout's current bounds, which are 0 by 0 before
                    // the layout has been measured.
                    Rect viewSize = new Rect(0, 0, playbackLayout.getWidth(), playbackLayout.getHeight());

                    CameraSettings2 cameraInfo = mediaSource.data;
                    boolean requestMjpeg = cameraInfo != null &&
                                           (live
                                                    ? cameraInfo.usesMjpeg()
                                                    : controller != null &&
                                                      controller.playerConfig != null &&
                                                      controller.playerConfig.timelineItem != null &&
                                                      (controller.playerConfig.timelineItem.mediaItem != null && !controller.playerConfig.timelineItem.mediaItem.type));

                    if (requestMjpeg)
                    {
                        if (controller != null)
                        {
                            // mimeType holds the item's media id, or null when no item is set.
                            String mimeType = controller.playerConfig == null || controller.playerConfig.timelineItem == null ||
                                              controller.playerConfig.timelineItem.mediaItem == null
                                                      ? null : controller.playerConfig.timelineItem.mediaItem.mediaId;
                            playbackSource = new MjpegSource(viewSize, null, controller.selected, url, listener.get().getMediaSource(), null, mimeType);
                        }
                    }
                    else
                    {
                        if (cameraInfo != null)
                        {
                            // Mount position starts as GROUND; only a WALL or CEILING match,
                            // compared without case, changes it.
                            CameraItem.MountPosition position = CameraItem.MountPosition.GROUND;

                            JSONObject capabilities = cameraInfo.getCapabilities();
                            if (capabilities != null)
                            {
                                String fisheyeProperty = CameraSessionController.instance.context.getResources().getString(StringRes.json_field_camera_capabilities_fish_eye);
                                String fisheyeFormat = cameraInfo.getStringField(capabilities, fisheyeProperty);
                                if (fisheyeFormat != null)
                                {
                                    // The fisheye capability is a JSON string inside the
                                    // capabilities object and is parsed separately; fisheyeInfo is
                                    // created whenever that parses to an object, so its presence
                                    // selects the fisheye source below.
                                    JSONObject fisheye = (JSONObject) JsonHelper.instance.parse(fisheyeFormat);
                                    if (fisheye != null)
                                    {
                                        String fisheyeSupportTag = CameraSessionController.instance.context.getResources().getString(StringRes.json_field_camera_capabilities_fish_eye_supported);
                                        String fisheyeSupport = cameraInfo.getStringField(fisheye, fisheyeSupportTag);
                                        boolean fisheyeSupported = Boolean.parseBoolean(fisheyeSupport);
                                        String fisheyeLabelTag = CameraSessionController.instance.context.getResources().getString(StringRes.json_field_camera_capabilities_fish_eye_rpl);
                                        String fisheyeLabel = cameraInfo.getStringField(fisheye, fisheyeLabelTag);
                                        fisheyeInfo = new CameraItem.CameraInfoHolder();
                                        fisheyeInfo.label = fisheyeLabel;
                                        fisheyeInfo.position = position;
                                        String fisheyePositionTag = CameraSessionController.instance.context.getResources().getString(StringRes.json_field_camera_capabilities_fish_eye_camera_position);
                                        // The mount position is read through getString3 on the
                                        // camera settings, not from the fisheye JSON.
                                        String fisheyePosition = cameraInfo.getString3(fisheyePositionTag);
                                        if (fisheyePosition != null)
                                        {
                                            if (fisheyePosition.equalsIgnoreCase(CameraSessionController.instance.context.getResources().getString(StringRes.json_field_camera_capabilities_fish_eye_camera_position_wall)))
                                            {
                                                position = CameraItem.MountPosition.WALL;
                                                fisheyeInfo.position = position;
                                            }
                                            else if (fisheyePosition.equalsIgnoreCase(CameraSessionController.instance.context.getResources().getString(StringRes.json_field_camera_capabilities_fish_eye_camera_position_ceiling)))
                                            {
                                                position = CameraItem.MountPosition.CEILING;
                                                fisheyeInfo.position = position;
                                            }
                                            else if (fisheyePosition.equalsIgnoreCase(CameraSessionController.instance.context.getResources().getString(StringRes.json_field_camera_capabilities_fish_eye_camera_position_ground)))
                                            {
                                                fisheyeInfo.position = position;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // handle custom rendering for fisheye cameras.
                        if ((fisheyeInfo != null) && listener.get().isActive())
                        {
                            // The renderer gets the label and the mount position as its enum
                            // ordinal, under DemoGLSurfaceView's keys.
                            HashMap<String, Object> extras = new HashMap<String, Object>();
                            extras.put(DemoGLSurfaceView.rplKey, fisheyeInfo.label);
                            extras.put(DemoGLSurfaceView.camPosKey, fisheyeInfo.position.ordinal());
                            playbackSource = new FisheyeSource(viewSize, extras, controller.selected, url, duration);
                        }
                        else
                        {
                            playbackSource = new IjkSource(viewSize, null, controller.selected, url, duration);
                        }
                    }
                }
            }
            return playbackSource;
        }

        @Override
        public String getStateName()
        {
            return "TIMELINESTATE_VIDEO_START";
        }

        public void dispatchRequest(MediaSource request)
        {
            // Creates the player with this state as its playback listener, in the host's playback
            // layout with the host's player config; with no host nothing happens.
            if (listener.get() != null)
            {
                controller.createPlayer(request, this, listener.get().getPlaybackLayout(), listener.get().getPlayerConfig());
            }
        }

    } // StartPlaybackState

    /**
     * State while media plays: finish resets the error budget, hides the loading layout at once
     * and the poster image 750 ms later.
     */
    public static class PlayingPlaybackState
            extends VideoPlaybackState
    {

        /**
         * Delayed task that hides the poster image; start and release both cancel it.
         */
        public Handler posterHandler;
        public Runnable posterTask;

        public PlayingPlaybackState(TimelineStateKind kind, MediaManager controller, WeakValue<MediaManager.PlaybackHost> listener, HashMap<String, Object> data)
        {
            super(kind, controller, listener, data, null);
        }

        @Override
        public void start()
        {
            super.start();
            // Drops a poster hide still pending from an earlier finish of this object.
            if (this.posterHandler != null)
            {
                this.posterHandler.removeCallbacks(this.posterTask);
                this.posterHandler = null;
                this.posterTask = null;
            }
        }

        @Override
        public void finish()
        {
            super.finish();
            // A successful start gives later failures the full 15 retries again.
            controller.errorCount = 0;

            if (listener.get() != null)
            {
                View loadingLayout = listener.get().getRootView();

                controller.setVisibility(false, loadingLayout, listener.get().getMediaSource().getHash());

                // The poster is hidden 750 ms after the loading layout; the task checks the weakly
                // held host again before touching it.
                posterHandler = new Handler();
                posterTask = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if ((controller != null) && (listener.get() != null))
                        {
                            ImageView posterView = listener.get().getImageView();

                            controller.setVisible(false, posterView, listener.get().getMediaSource().getHash());
                        }
                    }
                };
                posterHandler.postDelayed(posterTask, 750);
            }
        }

        @Override
        public void release()
        {
            super.release();
            if (posterHandler != null)
            {
                posterHandler.removeCallbacks(posterTask);
                posterHandler = null;
                posterTask = null;
            }
        }

        @Override
        public String getStateName()
        {
            return "TIMELINESTATE_VIDEO_PLAYING";
        }

    } // PlayingPlaybackState

    /**
     * Stop state: finish releases the player, asks the host to show an alert from the
     * DATA_KEY_ALERT_DLG_* extras, then either schedules a restart when retryPlayingMedia is true
     * or hides the playback views and moves to TIMELINESTATE_NONE.
     */
    public static class LoadingPlaybackState
            extends VideoPlaybackState
    {

        /**
         * Pending VideoStartRunnable for a retry; cancelRetry removes it and clears both fields.
         */
        public Handler loadingHandler;
        public Runnable loadingTask;

        /**
         * Holds what checkMediaAccess returned; when true the loading layout is left visible
         * behind the alert.
         */
        public boolean alertShown = false;

        public LoadingPlaybackState(TimelineStateKind kind, MediaManager controller, WeakValue<MediaManager.PlaybackHost> listener, HashMap<String, Object> data)
        {
            super(kind, controller, listener, data, null);
        }

        @Override
        public void start()
        {
            super.start();
            cancelRetry();
        }

        @Override
        public void finish()
        {
            super.finish();
            // The player is released first, before any alert or retry is handled.
            controller.release();

            String title = null;
            if ((extras != null) && extras.containsKey("DATA_KEY_ALERT_DLG_TITLE"))
            {
                title = (String) extras.get("DATA_KEY_ALERT_DLG_TITLE");
            }

            String description = null;
            if ((extras != null) && extras.containsKey("DATA_KEY_ALERT_DLG_DESCRIPTION"))
            {
                description = (String) extras.get("DATA_KEY_ALERT_DLG_DESCRIPTION");
            }

            // A missing timed flag means the alert is not timed.
            boolean timed = false;
            if ((extras != null) && extras.containsKey("DATA_KEY_ALERT_DLG_TIMED"))
            {
                timed = (boolean) extras.get("DATA_KEY_ALERT_DLG_TIMED");
            }

            // The host is asked for an alert only when both title and description are present; a
            // retry map from retryPlayback has neither.
            if ((title != null) && (description != null))
            {
                alertShown = (listener.get() != null) ? listener.get().checkMediaAccess(title, description, timed) : false;
            }

            boolean retry = false;
            if ((extras != null) && extras.containsKey("retryPlayingMedia"))
            {
                retry = (boolean) extras.get("retryPlayingMedia");
            }

            // Each retry counts toward the 15-error limit checked in onPlaybackError and
            // retryPlayback; VideoStartRunnable runs after 3000 ms and replaces any earlier
            // pending one.
            if (retry)
            {
                controller.errorCount++;
                cancelRetry();
                loadingHandler = new Handler();
                loadingTask = new VideoStartRunnable(this);
                loadingHandler.postDelayed(loadingTask, 3000L);
            }
            else
            {
                // Without a host, a controller or a media source the state stays here and no
                // further state is started.
                if ((listener.get() != null) && (controller != null))
                {
                    CameraItem mediaSource = listener.get().getMediaSource();
                    if (mediaSource != null)
                    {
                        MediaPlaybackFrameLayout controlsLayout = listener.get().getPlaybackLayout();
                        View loadingLayout = listener.get().getRootView();
                        View progressView = listener.get().getLoadingView();
                        ImageView imageView = listener.get().getImageView();

                        if (controlsLayout != null)
                        {
                            controlsLayout.hideControls();
                        }

                        if (!alertShown && (loadingLayout != null))
                        {
                            controller.setVisibility(false, loadingLayout, mediaSource.getHash());
                        }

                        if (progressView != null)
                        {
                            controller.setSelected(false, progressView);
                        }

                        if (imageView != null)
                        {
                            controller.setVisible(false, imageView, mediaSource.getHash());
                        }

                        // Ending without a retry resets the error count before leaving for
                        // TIMELINESTATE_NONE.
                        controller.errorCount = 0;

                        controller.startState(TimelineStateKind.TIMELINESTATE_NONE, null);
                    }
                }

            }
        }

        @Override
        public void release()
        {
            super.release();
            cancelRetry();
        }

        public final void cancelRetry()
        {
            // Removes only the pending loading task and does nothing when none is set.
            if (loadingHandler != null)
            {
                loadingHandler.removeCallbacks(loadingTask);
                loadingHandler = null;
                loadingTask = null;
            }
        }

        @Override
        public String getStateName()
        {
            return "TIMELINESTATE_VIDEO_STOP";
        }

    } // LoadingPlaybackState

    /**
     * Waiting states join the stream controller's listeners in finish; cancelPending in start and
     * release removes them again after 100 ms.
     */
    public static abstract class WaitingPlaybackState
            extends VideoPlaybackState
    {

        public WaitingPlaybackState(TimelineStateKind kind, MediaManager controller, WeakValue<MediaManager.PlaybackHost> listener, HashMap<String, Object> data)
        {
            super(kind, controller, listener, data, null);
        }

        @Override
        public void finish()
        {
            super.finish();

            // The contains check keeps this state from being added twice.
            if (!CameraSessionController.instance.streamController.listeners.contains(this))
            {
                CameraSessionController.instance.streamController.listeners.add(this);
            }
        }

        /**
         * Waiting state that shows the loading layout with a loading title and hides the image
         * view; release hides the layout again.
         */
        public static class DialogLoadingState
                extends WaitingPlaybackState
        {

            public DialogLoadingState(TimelineStateKind kind, MediaManager controller, WeakValue<MediaManager.PlaybackHost> listener, HashMap<String, Object> data)
            {
                super(kind, controller, listener, data);
            }

            @Override
            public void finish()
            {
                super.finish();

                if (listener.get() != null)
                {
                    TextView nameView = listener.get().getTitleView();
                    View loadingLayout = listener.get().getRootView();
                    ImageView imageView = listener.get().getImageView();

                    // Each view update passes the media source hash, so the host must have a media
                    // source when this runs.
                    controller.setText(controller.getLocalizedString(StringRes.label_loading), nameView, listener.get().getMediaSource().getHash());

                    controller.setVisibility(true, loadingLayout, listener.get().getMediaSource().getHash());
                    controller.setVisible(false, imageView, listener.get().getMediaSource().getHash());
                }
            }

            @Override
            public void release()
            {
                super.release();
                if (listener.get() != null)
                {
                    View loadingLayout = listener.get().getRootView();
                    controller.setVisibility(false, loadingLayout, listener.get().getMediaSource().getHash());
                }
            }

            @Override
            public String getStateName()
            {
                return "TIMELINESTATE_VIDEO_LOADING_DIALOG";
            }

        } // DialogLoadingState

        /**
         * Waiting state that shows the cached full-resolution thumbnail while SnapshotManager
         * fetches a fresh one; ready snapshots go to SnapshotLoadTask on the image view's thread,
         * and failures bring back the loading layout.
         */
        public static class SnapshotLoadingState
                extends WaitingPlaybackState
                implements SnapshotManager.SnapshotListener
        {

            public SnapshotLoadingState(TimelineStateKind kind, MediaManager controller, WeakValue<MediaManager.PlaybackHost> listener, HashMap<String, Object> data)
            {
                super(kind, controller, listener, data);
            }

            @Override
            public void start()
            {
                super.start();

                // Start and release both unregister and stop every snapshot request, so snapshot
                // callbacks stop arriving here until finish registers again.
                SnapshotManager.instance.listeners.remove(this);
                SnapshotManager.instance.stopAll(false);
            }

            @Override
            public void finish()
            {
                SnapshotManager.SnapshotSize size = SnapshotManager.SnapshotSize.MAX_RESOLUTION;
                super.finish();

                if (listener.get() != null)
                {
                    CameraItem mediaSource;

                    TextView titleView = listener.get().getTitleView();
                    ImageView imageView = listener.get().getImageView();
                    View progressLayout = listener.get().getRootView();

                    if (listener.get().getMediaSource() != null)
                    {
                        mediaSource = listener.get().getMediaSource();
                        controller.setText(controller.getLocalizedString(StringRes.label_loading), titleView, listener.get().getMediaSource().getHash());

                        Bitmap image = mediaSource.loadThumbnail(size, 0, 0);
                        // The bitmap is set even when it is null, before visibility is chosen from
                        // it.
                        controller.setBitmap(image, imageView, listener.get().getMediaSource().getHash());
                        // without a cached thumbnail the progress layout stays visible
                        boolean hide = image == null;
                        controller.setVisible(!hide, imageView, listener.get().getMediaSource().getHash());
                        controller.setVisibility(hide, progressLayout, listener.get().getMediaSource().getHash());

                        // Registration happens before the entry is added, so callbacks for the new
                        // request can reach this state.
                        if (!SnapshotManager.instance.listeners.contains(this))
                        {
                            SnapshotManager.instance.listeners.add(this);
                        }

                        String cameraHash = mediaSource.data.getCameraHash();
                        String streamUrl = mediaSource.getStreamUrl(size);
                        // The request is keyed by the camera hash and uses the stream URL for
                        // MAX_RESOLUTION.
                        SnapshotManager.instance.addEntry(cameraHash, streamUrl, null, null, null);
                    }
                }
            }

            @Override
            public void release()
            {
                super.release();
                SnapshotManager.instance.listeners.remove(this);
                SnapshotManager.instance.stopAll(false);
            }

            @Override
            public String getStateName()
            {
                return "TIMELINESTATE_VIDEO_LOADING_SNAPSHOTS";
            }

            @Override
            public void onBitmapReady(SnapshotManager.SnapshotEntry entry, Bitmap bitmap)
            {
                // Entries with no key or URI, or arriving after the host is gone, are ignored;
                // SnapshotLoadTask loads the image from the entry's URI.
                if ((entry.key != null) && (entry.buildUri() != null) && (listener.get() != null))
                {
                    ImageView imageView = listener.get().getImageView();
                    View progressLayout = listener.get().getRootView();

                    if (imageView != null)
                    {
                        // View.post queues the task on the view's UI thread.
                        imageView.post(new SnapshotLoadTask(this, imageView, entry, progressLayout));
                    }
                }
            }

            @Override
            public void onEntryFailed(SnapshotManager.SnapshotEntry entry)
            {
                // Failure hides the image, drops the cached thumbnail so the next finish does not
                // show it, and brings back the loading title and layout.
                if (listener.get() != null && listener.get().getMediaSource() != null)
                {
                    ImageView imageView = listener.get().getImageView();
                    controller.setVisible(false, imageView, listener.get().getMediaSource().getHash());

                    CameraItem mediaSource = listener.get().getMediaSource();
                    if (mediaSource != null)
                    {
                        mediaSource.removeThumbnail(SnapshotManager.SnapshotSize.MAX_RESOLUTION);
                    }

                    controller.setText(controller.getLocalizedString(StringRes.label_loading), listener.get().getTitleView(), listener.get().getMediaSource().getHash());
                    controller.setVisibility(true, listener.get().getRootView(), listener.get().getMediaSource().getHash());
                }
            }

        } // SnapshotLoadingState

    }

}
