/*
 * Drives one entry's periodic refresh on its Timer thread. On each tick, if the entry is ready and
 * has a token, it marks the entry busy and starts a SnapshotImageTask on that URL.
 */
package app.snapshot;

import android.content.Context;

import app.camera.config.CameraSessionController;

import java.util.TimerTask;

public class SnapshotRefreshTask extends TimerTask {

    public final SnapshotManager.SnapshotEntry entry;

    public SnapshotRefreshTask(SnapshotManager.SnapshotEntry entry) {
        this.entry = entry;
    }

    @Override
    public void run() {
        if (!entry.released) {
            if (entry.ready) {
                if (entry.token != null) {
                    entry.ready = false;
                    // An older download still running is cancelled, so at most one fetch per entry
                    // is in flight. Without a token, listeners get a null bitmap instead.
                    if (entry.imageTask != null) {
                        entry.imageTask.cancel(true);
                        entry.imageTask = null;
                    }
                    Context context = CameraSessionController.instance.context;
                    entry.imageTask = new SnapshotManager.SnapshotImageTask(
                            entry,
                            entry.token,
                            entry.user,
                            entry.password
                    );
                } else {
                    SnapshotManager.deliverBitmap(entry.manager, entry, null);
                }
            }
        } else {
            entry.release();
        }
    }
}
