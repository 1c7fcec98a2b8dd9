package app.playback.timeline;

import android.view.View;

import app.audio.twoway.TwoWayAudioManager;

public class TimelineClickListener implements View.OnClickListener {
        /**
         * Create a new instance
         * @param timeline The {@code TimelineFragment}
         */
        public TimelineClickListener(TimelineFragment timeline) {
            this.timeline = timeline;
        }

        /**
         * The TimelineFragment
         */
        public final TimelineFragment timeline;

        /**
         * Starts two-way audio, or stops it while it is busy.
         */
        @Override
        public void onClick(View view) {

        // The busy state of the shared audio manager decides the action, so the same button both
        // starts and stops audio.
        if (!TwoWayAudioManager.instance.isBusy()) {
            timeline.startTwoWayAudio();
        } else {
            timeline.stopTwoWayAudio(false);
        }
    }
}
