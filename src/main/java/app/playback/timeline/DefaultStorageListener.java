/*
 * Dialog OK action that switches timeline playback back to the default storage source and reloads
 * the timeline from scratch.
 */
package app.playback.timeline;

import android.content.DialogInterface;

/**
     * Updates default storage
     */
    public class DefaultStorageListener implements DialogInterface.OnClickListener {
        /**
         * The timeline
         */
        public final TimelineFragment timeline;

        /**
         * Create a new instance
         * @param timeline The {@code TimelineFragment}
         */
        public DefaultStorageListener(TimelineFragment timeline) {
            this.timeline = timeline;
        }

        /**
         * Executes an AlertDialog OK action.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {

            timeline.setDefaultStorage(true);
            // A null storageType is what the storage dialog reads as the default choice, which
            // makes it bold its negative button.
            timeline.storageType = null;
            timeline.timelineState.mediaState.selectedItem = null;
            // The selection and the cached timeline data are dropped before the rebuild, so
            // nothing from the previous source is shown.
            timeline.timelineData.cache.clear();
            timeline.setLoadingState(true);
            timeline.timelineView.rebuildTimeline(true);
            timeline.refreshMedia();
            // The source is reloaded last, after the view has been rebuilt and the media
            // refreshed.
            timeline.reloadSource(timeline.getSourceKey());
        }
    }
