package app.shared.lib.controller.activity.presenter;

import app.playback.timeline.MediaManager;

/**
 * The media manager of a screen that shows one camera's live video beside its own controls
 * (motion areas, edge analytics): the host gives the views, the camera and its tasks.
 */
public class TimelinePresenter extends MediaManager {

    public TimelinePresenter(PlaybackHost host) {
        super(host);
    }
}
