package app.playback.timeline;

import app.camera.settings2.CameraItem;

/**
     * Loads the media of a camera
     *
     */
    public class MediaLoadRunnable implements Runnable {
        /**
         * The TimelineFragment
         */
        public final TimelineFragment timeline;
        public final CameraItem item;

        /**
         * Create a new instance
         *
         * @param timelineFragment The {@code TimelineFragment}
         * @param cameraItem The camera to load the media for
         */


        public MediaLoadRunnable(TimelineFragment timelineFragment,CameraItem cameraItem) {
            this.timeline = timelineFragment;
            this.item = cameraItem;
        }

        @Override
        public void run() {
            // The URL result is stored first, so it is already in place when loadMedia runs.
            timeline.mediaLoadResult = timeline.resolveMediaUrl(item);
            timeline.loadMedia(item);
        }
    }
