/*
 * Image-loader callback for one SnapshotLoader. On success it shows the loader's image view, hides
 * the host's root view (both keyed by the source's hash), then passes the bitmap on to the
 * snapshot entry. On failure it drops the source's MAX_RESOLUTION thumbnail before passing the
 * error on.
 */
package app.timeline.state;

import android.graphics.Bitmap;

import app.cache.ImageLoader;
import app.snapshot.SnapshotManager;

public class SnapshotCallback implements ImageLoader.ImageCallback {

    public final SnapshotLoader loader;

    public SnapshotCallback(SnapshotLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        // When the host is gone the view changes are skipped, but the entry below is still told
        // about the bitmap.
        if (loader.snapshotState.listener.get() != null) {
            loader.snapshotState.controller.setVisible(true, loader.view, loader.snapshotState.listener.get().getMediaSource().getHash());
            loader.snapshotState.controller.setVisibility(false, loader.snapshotState.listener.get().getRootView(), loader.snapshotState.listener.get().getMediaSource().getHash());
        }
        loader.entry.onLoaded(bitmap);
    }

    @Override
    public long getRetryTime() {
        return 5;
    }

    @Override
    public void onFailed(Exception exception, long retryTime) {
        if (loader.snapshotState.listener.get() != null) {
            if (loader.snapshotState.listener.get().getMediaSource() != null) {
                // This is the same size that SnapshotState.finish reads back with loadThumbnail.
                loader.snapshotState.listener.get().getMediaSource().removeThumbnail(SnapshotManager.SnapshotSize.MAX_RESOLUTION);
            }
        }
        // The entry gets the error and the retry time whether or not the thumbnail could be
        // removed.
        loader.entry.onFailed(exception, retryTime);
    }
}
