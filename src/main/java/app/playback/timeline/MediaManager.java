/*
 * Keeps the playback side of a timeline screen together: a small state machine over TimelineState
 * objects, the current PlaybackController, a per-media cache of snapshot, label and visibility
 * flags, and helpers for toasts and downloads. startState ends the running state, builds the next
 * one from its kind and starts it, while pauseState, resumeState and stopState move that same
 * currentState through its sub-states. The host screen is reached only through hostRef, a
 * WeakValue around the PlaybackHost given to the constructor. release uses the host to tear down
 * the player, background tasks and zoom before telling the host to stop. The set helpers pair a
 * view update with a write into entries, so the values are kept even when no view is passed.
 */
package app.playback.timeline;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraTasks;
import app.util.AppUtils;
import app.media.playback.PlaybackController;
import app.media.timeline.TimelineMediaManager;
import app.timeline.state.TimelineState;
import app.timeline.state.TimelineState2;
import app.timeline.state.TimelineStartState;
import app.timeline.state.TutorialState;
import app.timeline.state.VideoPlaybackState;
import app.util.WeakValue;
import app.view.ids.StringRes;

import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;

import java.util.Date;
import java.util.HashMap;

public class MediaManager {
    public TimelineState currentState = null;
    public int mode = 0;
    public boolean loading = false;
    public boolean paused = false;
    public boolean selected = false;
    public static final Date last = new Date();
    public Date createdAt = new Date();
    public Date updatedAt = new Date();
    public PlaybackController player = null;
    /**
     * Render buffers handed to every PlaybackController that createPlayer builds; release clears
     * their timelineItem before tearing the player down.
     */
    public PlaybackController.RenderBuffers playerConfig = new PlaybackController.RenderBuffers();
    public Date lastUpdate;
    public long position;
    public int retryCount = 0;
    public int errorCount = 0;
    /** Seconds of recording to ask for with the next VOD request; 0 asks for the default. */
    public int duration = 0;
    /**
     * Per-media-id state filled lazily by getEntry. Any getter or setter called with a new id adds
     * an entry, and nothing in this class removes entries.
     */
    public HashMap<String, LoadingSnapshot> entries = new HashMap();
    /**
     * Wrapper around the host passed to the constructor; every host call in this class goes
     * through hostRef.get().
     */
    public WeakValue<PlaybackHost> hostRef = null;

    public MediaManager(PlaybackHost host) {
        this.hostRef = new WeakValue<PlaybackHost>(host);
    }

    /**
     * The order matters: the old state is ended and logged before the new one is created. The old
     * state is ended only from START or PAUSE, in which case its subState becomes FINISH and its
     * start() is called.
     */
    public void startState(TimelineState.TimelineStateKind type, HashMap task) {
        // Finish the running state before switching to the new one
        if (currentState != null) {
            if ((currentState.subState == TimelineState.SubState.SUBSTATE_START) || (currentState.subState == TimelineState.SubState.SUBSTATE_PAUSE)) {
                currentState.subState = TimelineState.SubState.SUBSTATE_FINISH;
                AppUtils.log(currentState.logTag, new StringBuilder("TIMELINE FINISH:").append(currentState.getStateName()).toString());
                currentState.start();
            }
        }

        // States are always given a map, an empty one when the caller passes null.
        if (task == null)
            task = new HashMap();

        TimelineState state = null;

        // A kind with no case here leaves state null, so currentState is cleared after the old
        // state was ended and nothing new starts.
        switch (type) {
            case TIMELINESTATE_START:
                state = new TimelineStartState(type, this, hostRef,  task);
                break;
            case TIMELINESTATE_CAMERA_START:
                state = new TimelineState2.CameraStartState(type, this, hostRef,  task);
                break;
            case TIMELINESTATE_CAMERA_LOADING_DIALOG:
                state = new TimelineState2.CameraLoadingState.DialogState(type, this, hostRef,  task);
                break;
            case TIMELINESTATE_CAMERA_LOADING_SNAPSHOTS:
                state = new TimelineState2.CameraLoadingState.SnapshotState(type, this, hostRef,  task);
                break;
            case TIMELINESTATE_CAMERA_LOADING_SUCCESS:
                state = new TimelineState2.CameraLoadingState.CameraSuccessState(type, this, hostRef,  task);
                break;
            case TIMELINESTATE_CAMERA_LOADING_FAILURE:
                state = new TimelineState2.CameraLoadingState.CameraFailureState(type, this, hostRef,  task);
                break;
            case TIMELINESTATE_CAMERA_LOADING_PAUSE:
                state = new TimelineState2.CameraLoadingState.CameraPauseState(type, this, hostRef,  task);
                break;

            case TIMELINESTATE_VIDEO_START:
                state = new VideoPlaybackState.StartPlaybackState(type, this, hostRef,  task);
                break;
            case TIMELINESTATE_VIDEO_LOADING_DIALOG:
                state = new VideoPlaybackState.WaitingPlaybackState.DialogLoadingState(type, this, hostRef,  task);
                break;
            case TIMELINESTATE_VIDEO_LOADING_SNAPSHOTS:
                state = new VideoPlaybackState.WaitingPlaybackState.SnapshotLoadingState(type, this, hostRef,  task);
                break;
            case TIMELINESTATE_VIDEO_PLAYING:
                state = new VideoPlaybackState.PlayingPlaybackState(type, this, hostRef,  task);
                break;
            case TIMELINESTATE_VIDEO_STOP:
                state = new VideoPlaybackState.LoadingPlaybackState(type, this, hostRef,  task);
                break;

            case TIMELINESTATE_TUTORIAL:
                state = new TutorialState(type, this, hostRef,  task);
                break;
        }

        currentState = state;

        // A fresh state is started only if its subState is NONE or FINISH: it moves to START, is
        // logged, and its finish() is called. Example: switching from a state in START to
        // TIMELINESTATE_TUTORIAL calls start() on the old state, then finish() on the new
        // TutorialState.
        if (currentState != null) {
            if ((currentState.subState == TimelineState.SubState.SUBSTATE_NONE) || (currentState.subState == TimelineState.SubState.SUBSTATE_FINISH)) {
                currentState.subState = TimelineState.SubState.SUBSTATE_START;
                AppUtils.log(currentState.logTag, new StringBuilder("TIMELINE START:").append(currentState.getStateName()).toString());
                currentState.finish();
            }
        }

    }

    /**
     * Pausing leaves subState as it is. resumeState acts only once subState reads PAUSE.
     */
    public void pauseState() {
        if (currentState != null) {
            currentState.pause();
        }
    }

    public void resumeState() {
        if (currentState != null) {
            // Only a state whose subState is PAUSE is resumed: it moves to RESUME and its stop()
            // is called. From any other sub-state this call does nothing.
            if (currentState.subState == TimelineState.SubState.SUBSTATE_PAUSE) {
                currentState.subState = TimelineState.SubState.SUBSTATE_RESUME;
                AppUtils.log(currentState.logTag, new StringBuilder("TIMELINE RESUME:").append(currentState.getStateName()).toString());
                currentState.stop();
            }
        }
    }

    /**
     * currentState is cleared even when the state was not in START or PAUSE. After that, a later
     * startState has nothing to finish.
     */
    public void stopState() {
        if (currentState != null) {
            // From START or PAUSE the state moves to STOP, is logged, and has its release() called
            // before the reference is dropped.
            if ((currentState.subState == TimelineState.SubState.SUBSTATE_START) || (currentState.subState == TimelineState.SubState.SUBSTATE_PAUSE)) {
                currentState.subState = TimelineState.SubState.SUBSTATE_STOP;
                AppUtils.log(currentState.logTag, new StringBuilder("TIMELINE STOP:").append(currentState.getStateName()).toString());
                currentState.release();
            }

            currentState = null;
        }
    }




    public void release() {

        // Does nothing when hostRef is null or when the host returns no task holder. In that
        // second case host.stop() is not called either.
        if (hostRef != null) {

            PlaybackHost host = hostRef.get();
            CameraTasks tasks = host.getTaskHolder();

            if (tasks != null) {
                MediaPlaybackFrameLayout playbackLayout = hostRef.get().getPlaybackLayout();

                this.playerConfig.timelineItem = null;

                // A null source and listener make createPlayer stop and release the current player
                // without building a new one.
                createPlayer(null, null, playbackLayout, hostRef.get().getPlayerConfig());

                // Each of the eight background tasks is cancelled with true and its field set to
                // null, so later null checks on the holder treat it as gone.
                if (tasks.audioTask != null) {
                    tasks.audioTask.cancel(true);
                    tasks.audioTask = null;
                }

                if (tasks.recordTask != null) {
                    tasks.recordTask.cancel(true);
                    tasks.recordTask = null;
                }

                if (tasks.eventTask != null) {
                    tasks.eventTask.cancel(true);
                    tasks.eventTask = null;
                }

                if (tasks.ptzTask != null) {
                    tasks.ptzTask.cancel(true);
                    tasks.ptzTask = null;
                }

                if (tasks.zoneTask != null) {
                    tasks.zoneTask.cancel(true);
                    tasks.zoneTask = null;
                }

                if (tasks.privacyTask != null) {
                    tasks.privacyTask.cancel(true);
                    tasks.privacyTask = null;
                }

                if (tasks.sirenTask != null) {
                    tasks.sirenTask.cancel(true);
                    tasks.sirenTask = null;
                }

                if (tasks.ioTask != null) {
                    tasks.ioTask.cancel(true);
                    tasks.ioTask = null;
                }

                // The playback layout may be null. When it is present, its zoom is applied,
                // lockRequested is cleared and its visibility is refreshed.
                if (playbackLayout != null) {
                    playbackLayout.applyZoom();
                    playbackLayout.lockRequested = false;
                    playbackLayout.updateVisibility();
                }

                // The host is told to stop only after the player and the tasks are torn down.
                hostRef.get().stop();
            }
        }
    }

    public String getLocalizedString(int stringId) {
        // Strings are resolved through the context held by the shared CameraSessionController
        // instance, so that instance must be set up before any toast or download call.
        return CameraSessionController.instance.context.getString(stringId);
    }

    /**
     * Shows a toast first. Then, when the download service is available, it queues a download of
     * url under a file name guessed from the URL. The MIME type comes from the URL's extension.
     * Example: a URL ending in /clip.mp4 gives the name clip.mp4 and the type video/mp4, which is
     * sent unchanged.
     */
    public void downloadMedia(String url, String timeZone) {
        Toast.makeText(CameraSessionController.instance.context,
                getLocalizedString(StringRes.label_camera_media_downloading),
                Toast.LENGTH_SHORT).show();


        String jobFileName = URLUtil.guessFileName(url, null, null);

        String fileName = jobFileName;

        DownloadManager downloadManager = (DownloadManager) CameraSessionController.instance.context.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri uri = Uri.parse(url);

        Log.e("jobFileUrl=>", url);
        String jobFileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        Log.e("jobFileType=>", "" + jobFileType);
        // extension starts as the MIME type, or empty when none was found, and is later replaced
        // by the destination folder name.
        String extension = jobFileType == null ? "" : jobFileType;

        DownloadManager.Request request = new DownloadManager.Request(uri);
        Log.e("jobrequest=>", uri.toString());
        // Any type containing zip is sent as application/zip. Other types are sent as found, which
        // may be null.
        if (jobFileType != null && jobFileType.contains("zip")) {
            request.setMimeType("application/zip");
        } else {
            request.setMimeType(jobFileType);
        }
        request.setDescription(getLocalizedString(StringRes.label_camera_media_downloading_file));


        // Without the download service, only the toast is shown.
        if (downloadManager != null) {

            // Every file type is saved to the public downloads folder
            if (extension.contains("zip")) {
                extension = Environment.DIRECTORY_DOWNLOADS;
            } else if (extension.contains("mp4")) {
                extension = Environment.DIRECTORY_DOWNLOADS;
            } else {
                extension = Environment.DIRECTORY_DOWNLOADS;
            }

            // The download may use Wi-Fi or mobile data but not roaming, and its notification
            // stays visible after it completes.
            downloadManager.enqueue(request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false)
                    .setDestinationInExternalPublicDir(extension, fileName)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED));
        }

    }

    public Bitmap getBitmap(String mediaId) {
        // Like isVisible and isSelected, this reads through getEntry. Asking about an unknown id
        // therefore adds a new LoadingSnapshot and returns its initial value.
        LoadingSnapshot state = getEntry(mediaId);
        return state.snapshot;
    }

    public boolean isVisible(String mediaId) {
        LoadingSnapshot state = getEntry(mediaId);
        return state.ready;
    }

    public boolean isSelected(String mediaId) {
        LoadingSnapshot state = getEntry(mediaId);
        // Returns the entry's failed flag, the one that setVisibility writes.
        return state.failed;
    }

    /**
     * The parent view, when given, and the selected field are both set to the same value.
     */
    public void setSelected(boolean selected, View parent) {
        if (parent != null) {
            parent.setSelected(selected);
        }

        if (this.selected != selected) {
            this.selected = selected;
        }
    }

    /**
     * Any existing player is stopped and released first, so this field holds at most one
     * PlaybackController. A new one is built only when both mediaSource and listener are non-null.
     * It is given the shared render buffers and the scaling mode passed in (the parameter named
     * playerConfig, not the field).
     */
    public void createPlayer(PlaybackController.MediaSource mediaSource, PlaybackController.PlaybackListener listener, MediaPlaybackFrameLayout playbackLayout, PlaybackController.ScalingMode playerConfig) {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        if ((mediaSource != null) && (listener != null)) {
            player = new PlaybackController(mediaSource, listener, playbackLayout, this.playerConfig, playerConfig);
        }
    }

    /**
     * This setter and the next three follow one pattern: update the view if one is given, then
     * always record the value in the media id's entry.
     */
    public void setBitmap(Bitmap snapshot, ImageView imageView, String mediaId) {
        if (imageView != null) {
            imageView.setImageBitmap(snapshot);
        }

        LoadingSnapshot state = getEntry(mediaId);
        state.snapshot = snapshot;
    }

    public void setVisible(boolean ready, ImageView imageView, String mediaId) {
        if (imageView != null) {
            // GONE rather than INVISIBLE, so a hidden image gives up its layout space.
            imageView.setVisibility(ready ? View.VISIBLE : View.GONE);
        }

        LoadingSnapshot state = getEntry(mediaId);
        state.ready = ready;
    }

    public void setText(String text, TextView labelView, String mediaId) {
        if (labelView != null) {
            labelView.setText(text);
        }

        LoadingSnapshot state = getEntry(mediaId);
        state.label = text;
    }

    public void setVisibility(boolean failed, View failureLayout, String mediaId) {
        if (failureLayout != null) {
            failureLayout.setVisibility(failed ? View.VISIBLE : View.GONE);
        }

        LoadingSnapshot state = getEntry(mediaId);
        state.failed = failed;
    }

    /**
     * Creates and stores an empty LoadingSnapshot the first time an id is used, then returns the
     * stored one, so every caller for an id shares one object. A null id is accepted, because
     * HashMap allows a null key.
     */
    public LoadingSnapshot getEntry(String mediaId) {
        LoadingSnapshot entry = entries.get(mediaId);

        if (entry == null) {
            entries.put(mediaId, new LoadingSnapshot());
            entry = entries.get(mediaId);
        }

        return entry;
    }

    /**
     * Operations the owning screen provides. release calls getTaskHolder, getPlaybackLayout,
     * getPlayerConfig and stop, and the onState methods each receive a TimelineState and a
     * parameter map.
     */
    public interface PlaybackHost {
        View getRootView();
        ImageView getImageView();
        boolean checkMediaAccess(String siteId, String hash, boolean allowInMemory);
        CameraItem getMediaSource();
        void stop();
        boolean isActive();
        TimelineMediaManager getTimelineModel();

        View getLoadingView();
        void onStateStart(TimelineState state, HashMap params);
        void onStateFinish(TimelineState state, HashMap params);
        void onStatePause(TimelineState state, HashMap params);
        void onStateResume(TimelineState state, HashMap params);
        void onStateStop(TimelineState state, HashMap params);

        TextView getTitleView();
        PlaybackController.ScalingMode getPlayerConfig();

        void setControlsVisible(boolean playbackVisible, boolean force);

        /**
         * A null result makes release skip all teardown.
         */
        CameraTasks getTaskHolder();

        /**
         * May be null; release checks it before touching zoom and lock.
         */
        MediaPlaybackFrameLayout getPlaybackLayout();
    }
}
