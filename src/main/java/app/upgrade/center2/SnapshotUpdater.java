/*
 * Pushes a camera snapshot into the matching row of every upgrade center page. The fragment passes
 * a decoded bitmap when an image loads, and null when a load fails or a thumbnail is reset, which
 * clears the row's image. It touches only pages whose first section holds a camera with the given
 * id and whose row is found in the recycler view.
 */
package app.upgrade.center2;

import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.upgrade.UpgradeCenterAdapter;
import app.pager.HolderVisitor;
import app.pager.RecyclerPageAdapter;
import app.pager.SettingViewHolder;
import app.upgrade.camera.UpgradeCenterItem;
import app.view.ids.ViewIds;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_UpgradeCenterScreen;

public class SnapshotUpdater implements HolderVisitor {
    public final Bitmap snapshot;
    public final String cameraHash;
    public SnapshotUpdater(UpgradeCenterFragment.UpgradeCenterPager pager, String cameraHash, Bitmap snapshot) {
        this.cameraHash = cameraHash;
        this.snapshot = snapshot;
    }

    @Override public void visit(CCIndexPath page, SettingViewHolder holder) {
        if (holder instanceof UpgradeCenterFragment.UpgradeCenterPage) {
            UpgradeCenterFragment.UpgradeCenterPage ucp = (UpgradeCenterFragment.UpgradeCenterPage) holder;
            String cameraHash = this.cameraHash;
            Bitmap bitmap = snapshot;
            final RecyclerView recyclerView = (RecyclerView) ucp.findView(ViewIds.recyclerView);
            UpgradeCenterAdapter adapter = ucp.cellAdapter;
            if (adapter != null) {
                // make sure camera is on this page
                UpgradeCenterItem item = null;

                // This is a linear search of section 0 only, and it stops at the first camera
                // whose id equals the hash. For example, with ids [a, b, c] and hash b, the loop
                // ends after the second item. Pages without that camera leave item null and are
                // skipped.
                if (adapter.getSectionCount() > 0) {
                    RecyclerPageAdapter.BaseSection section = (RecyclerPageAdapter.BaseSection) adapter.getSectionForPosition(0);
                    boolean found = false;
                    for (int n = 0; !found && n < section.getContentItemsTotal(); n++) {
                        UpgradeCenterItem camera = (UpgradeCenterItem) section.get(n);
                        if (camera.getId().equals(cameraHash)) {
                            item = camera;
                            found = true;
                        }
                    }
                }

                if (item != null) {
                    ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell row = adapter.findCellForItem(recyclerView, item);
                    if (row != null) {
                        row.updateSnapshotImage(bitmap, true);
                    }
                }
            }
        }
    }
}
