/*
 * Runnable that SnapshotState.onBitmapReady posts onto an image view. When it runs it builds the
 * snapshot entry's URI and starts ImageLoader loading into that view, with a SnapshotCallback
 * reporting the result back.
 */
package app.timeline.state;

import android.net.Uri;
import android.widget.ImageView;

import app.cache.ImageLoader;
import app.snapshot.SnapshotManager;

public class SnapshotLoader implements Runnable {

    public final TimelineState2.CameraLoadingState.SnapshotState snapshotState;
    public final ImageView view;
    public final SnapshotManager.SnapshotEntry entry;

    public SnapshotLoader(TimelineState2.CameraLoadingState.SnapshotState snapshotState, ImageView view, SnapshotManager.SnapshotEntry entry) {
        this.snapshotState = snapshotState;
        this.view = view;
        this.entry = entry;
    }

    @Override
    public void run() {
        Uri uri = entry.buildUri();
        SnapshotCallback callback = new SnapshotCallback(this);
        // With no view nothing is loaded, so neither the callback nor the entry is notified.
        if (view != null) {
            ImageLoader.instance.load(uri, view, 0, 0, callback);
        }
    }
}
