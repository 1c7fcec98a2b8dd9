/*
 * Runnable that moves its LoadingPlaybackState's controller into TIMELINESTATE_VIDEO_START with no
 * extras whenever it runs, so that transition can be deferred by posting it.
 */
package app.timeline.state;

import app.timeline.state.TimelineState.TimelineStateKind;

public class VideoStartRunnable implements Runnable {

    public final VideoPlaybackState.LoadingPlaybackState owner;

    public VideoStartRunnable(VideoPlaybackState.LoadingPlaybackState owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.controller.startState(TimelineStateKind.TIMELINESTATE_VIDEO_START, null);
    }
}
