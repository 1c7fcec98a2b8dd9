package app.client.core.controller.activity.timeline;

import app.media.timeline.TimelineMediaManager;
import app.net.request.ResultCode;
import app.playback.timeline.MediaManager;

import app.camera.settings2.CameraItem;
import com.fenvotor.android.model.media.MediaItem;

/**
 * The timeline's media manager: the state machine and player of the camera shown, with the
 * selection and download calls the timeline screen makes on it.
 */
public class TimelineController extends MediaManager {

    public TimelineController(PlaybackHost host) {
        super(host);
    }

    /**
     * Whether the camera of this controller is the one selected in the pager.
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Edge media whose download address is not known yet: the address is asked for through the
     * media manager's edge storage query, and the file is downloaded once it arrives.
     */
    public void downloadEdgeMedia(final MediaItem media, int offsetMs, CameraItem camera) {
        final PlaybackHost host = hostRef.get();
        final TimelineMediaManager timelineMediaManager = host != null ? host.getTimelineModel() : null;
        if (timelineMediaManager == null || media == null) {
            loading = false;
            return;
        }
        timelineMediaManager.listeners.add(new TimelineMediaManager.MediaListener() {
            @Override
            public void onUrlResolved(String mediaId, String url, String token, String urlPath, Boolean ready, ResultCode reason) {
                if (mediaId == null || !mediaId.equals(media.mediaId)) {
                    return;
                }
                timelineMediaManager.listeners.remove(this);
                loading = false;
                if (reason == ResultCode.SUCCESS && url != null) {
                    media.edgeStorageDownloadUrl = url;
                    media.edgeStorageMediaReady = ready != null && ready;
                    downloadMedia(url, media.mediaId);
                }
            }

            @Override
            public void onPlaybackEvent(String evt, String data, ResultCode reason) {
            }
        });
        timelineMediaManager.loadMedia(media, offsetMs, camera);
    }
}
