/*
 * Deferred task that asks the host's timeline media manager to load the media item of the
 * controller's current timeline entry, over that entry's range, for the host's camera source.
 * Whether or not loading happened, running it clears the retry handler and task of the owning
 * VideoPlaybackState.
 */
package app.timeline.state;

import app.camera.settings2.CameraItem;
import app.media.timeline.TimelineMediaManager;

import com.fenvotor.android.model.media.MediaItem;

public class MediaLoadRunnable implements Runnable {

    public final VideoPlaybackState owner;

    public MediaLoadRunnable(VideoPlaybackState owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Each link of the chain is checked for null: a missing host, media manager, camera
        // source, player config, timeline item or media item skips the load without error.
        if (owner.listener.get() != null) {
            TimelineMediaManager mediaManager = owner.listener.get().getTimelineModel();
            CameraItem item = owner.listener.get().getMediaSource();

            if (mediaManager != null && item != null) {
                if(owner.controller.playerConfig != null) {
                    if(owner.controller.playerConfig.timelineItem != null) {
                        MediaItem mediaItem = owner.controller.playerConfig.timelineItem.mediaItem;
                        if(mediaItem != null) {
                            mediaManager.loadMedia(mediaItem, owner.controller.playerConfig.timelineItem.range, item);
                        }
                    }
                }
            }
        }

        // These fields are cleared after every run, not only after a successful load, so the owner
        // sees no pending retry once this task has fired.
        owner.retryHandler = null;
        owner.retryTask = null;
    }
}
