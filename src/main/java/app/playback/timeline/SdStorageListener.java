/*
 * Dialog action that selects SD storage for timeline playback. It sets storageType to sd, drops
 * the selection and cached data, shows the loading state and reloads media from the new source.
 */
package app.playback.timeline;

import android.content.DialogInterface;

/**
     * Updates storage type SD
     */
    public class SdStorageListener implements DialogInterface.OnClickListener {
        /**
         * The timeline
         */
        public final TimelineFragment timeline;

        /**
         * Create a new instance
         * @param timeline The {@code TimelineFragment}
         */
        public SdStorageListener(TimelineFragment timeline) {
            this.timeline = timeline;
        }

        /**
         * Executes an AlertDialog OK action.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {

            timeline.setDefaultStorage(false);
            // The storage dialog bolds its positive button when this value is sd.
            timeline.storageType = "sd";
            timeline.timelineState.mediaState.selectedItem = null;
            // Cached data from the previous source is cleared, so the rebuilt timeline holds only
            // SD results.
            timeline.timelineData.cache.clear();
            timeline.setLoadingState(true);
            // The rebuild is skipped when the timeline view does not exist yet, but the refresh
            // and the reload still run.
            if(timeline.timelineView!=null) {
                timeline.timelineView.rebuildTimeline(true);
            }
            timeline.refreshMedia();
            timeline.reloadSource(timeline.getSourceKey());
        }
    }
