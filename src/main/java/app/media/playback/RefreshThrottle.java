package app.media.playback;

import app.timeline.state.VideoPlaybackState;

/**
 * Counts its runs and notifies the playback listener on every fifth one.
 */
public class RefreshThrottle implements Runnable {
	@Override
	public void run() {
		PlaybackController session;
		PlaybackController.PlaybackListener cb;
		session = this.session;
		// Pre-increment, so runs 5, 10 and 15 notify. The counter then resets to 0 and stays below
		// 5.
		if (++session.rotation >= 5) {
			session.rotation = 0;
			cb = session.timelineListener;
			if (cb != null) {
				((VideoPlaybackState) cb).retryPlayback();
			}
		}
	}

	public final PlaybackController session;

	public RefreshThrottle(PlaybackController session) {
		this.session = session;
	}
}
