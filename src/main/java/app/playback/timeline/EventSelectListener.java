package app.playback.timeline;

import com.fenvotor.android.model.media.EventItem;
import com.fenvotor.android.view.timeline.TimelineView;

import app.media.image.ImageLoadListener;

import java.lang.ref.WeakReference;

/**
 * Responds to events that are selected in the timeline and updates the current position
 *
 */
public class EventSelectListener implements ImageLoadListener {

    /**
     * Create a new instance
     *
     * @param timeline The TimelineFragment
     */
    public EventSelectListener(TimelineFragment timeline) {
        super();

        this.timeline = timeline;
    }

    /**
     * The TimelineFragment
     */
    public final TimelineFragment timeline;

    /**
     * Updates the current time in the application state after an event is selected
     *
     * @param event    The selected event
     * @param seekable {@code true}, to seek only while playback is active, {@code false}, to
     *                 seek and restart playback
     */
    public void onEventSelected(EventItem event, boolean seekable) {
        WeakReference reference;
        // A seekable select does nothing unless playback is active. When it is, the timeline seeks
        // and resumes.
        if (seekable) {
            if (timeline.isPlaybackActive) {
                timeline.timelineState.currentDate = (event.date);
                this.timeline.seekTo(this.timeline.timelineState.currentDate.getTime());
                TimelineFragment.resumePlayback(timeline);
            }
        } else {
            // Otherwise it seeks, records the time in milliseconds as the last played date, and
            // resets the range start, end and count to 0 before restarting.
            timeline.timelineState.currentDate = (event.date);
            timeline.seekTo(timeline.timelineState.currentDate.getTime());
            reference = new WeakReference<>(timeline.timelineState.currentDate.getTime());
            timeline.timelineView.setlastMediaPlayDate(timeline.timelineState.currentDate.getTime());
            // shouldRefresh is static, so this setting affects every TimelineView.
            TimelineView.shouldRefresh = false;
            timeline.rangeStart = 0L;
            timeline.rangeEnd = 0L;
            timeline.rangeCount = 0L;
            TimelineFragment.restartPlayback(timeline);
        }
    }
}
