/*
 * Shows the playback layout's low bandwidth banner while the timeline's controls are visible and
 * hides it otherwise. It does nothing when either the playback layout or the banner is missing.
 */
package app.playback.timeline;

import android.view.View;
import android.widget.RelativeLayout;

import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;

/**
     * Toggles MediaLayout container's visibility between VISIBLE/GONE
     */
    public class MediaLayoutVisibilityRunnable implements Runnable {
        /**
         * The TimelineFragment
         */
        public final TimelineFragment timeline;

        /**
         * Create a new instance
         *
         * @param timeline The {@code TimelineFragment}
         */

        public MediaLayoutVisibilityRunnable(TimelineFragment timeline) {
            this.timeline = timeline;
        }

        @Override
        public void run() {
            if(timeline.getPlaybackLayout() != null) {
                MediaPlaybackFrameLayout layout = timeline.getPlaybackLayout();
                // The flag is read when run() executes, so the banner follows the controls state
                // at that moment, not at the time the runnable was created.
                boolean visible = timeline.controlsVisible;
                RelativeLayout container = layout.lowBandwidthBanner;
                if (container != null) {
                    // GONE is used rather than INVISIBLE, so the hidden banner also gives up its
                    // space in the layout.
                    container.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        }
    }
