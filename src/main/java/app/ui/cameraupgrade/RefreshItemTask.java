/*
 * When run, registers the snapshot source of an upgradable item with SnapshotManager and then
 * refreshes the scan activity's list. It either reloads every item or redraws only this item's
 * row, and in that second case it also updates the add button.
 */
package app.ui.cameraupgrade;

import app.addcamera.AddCameraScanAdapter;
import app.snapshot.SnapshotManager;
import app.snapshot.SnapshotManager.SnapshotSize;
import app.upgrade.camera.UpgradeCenterItem;
import app.util.AppUtils.Task;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.controller.activity.add_camera_scan.AddCameraScanActivity;

public class RefreshItemTask implements Task {
    public final AddCameraScanActivity activity;
    public final UpgradeCenterItem item;
    public final boolean refreshAll;

    @Override
    public void run() {
        // Only upgradable items get a snapshot entry, at maximum-resolution quality and with the
        // item's stored credentials.
        if (item.isUpgradable()) {
            SnapshotManager.instance.addEntry(
                item.getId(),
                item.getQuality(SnapshotSize.MAX_RESOLUTION),
                item.getSnapshotUrl(),
                item.getUserName(),
                item.getPassword());
        }

        final AddCameraScanAdapter adapter = activity.adapter;
        final UpgradeCenterItem item = this.item;

        if (refreshAll) {
            adapter.reloadItems();
        } else {
            final CCIndexPath indexPath = adapter.positionForItem(item);
            // A null index path means the adapter has no row for this item, so nothing is redrawn.
            if (indexPath != null) {
                adapter.updateItemAtIndexPath(indexPath);
            }
        }
        // The add button is refreshed only after a single-row update.
        if (!refreshAll) {
            activity.updateAddButton();
        }
    }

    public RefreshItemTask(final AddCameraScanActivity activity, final UpgradeCenterItem item, final boolean refreshAll) {
        this.activity = activity;
        this.item = item;
        this.refreshAll = refreshAll;
    }
}
