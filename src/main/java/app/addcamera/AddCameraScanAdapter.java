/*
 * Shows one section of upgrade-center items for a camera id and routes taps on those items by
 * sub-state. reloadItems fetches matching items from the upgrade manager and rebuilds the section.
 * Binding a row refreshes its cell and, for upgradable items, queues a snapshot request.
 * updateThumbnail caches a bitmap and redraws the matching row. didSelectItem opens the activity's
 * password dialog with a filtered list, toggles an item's check state, or reschedules the item.
 */
package app.addcamera;

import android.graphics.Bitmap;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.ImageLoader;
import app.snapshot.SnapshotManager;
import app.snapshot.SnapshotManager.SnapshotSize;
import app.upgrade.center.UpgradeCenterManager;
import app.upgrade.camera.UpgradeCenterItem;
import app.pager.EntryGroupList;
import app.pager.RecyclerPageAdapter;
import app.view.ids.LayoutRes;
import app.ui.cameraupgrade.UpgradeItemTask;
import app.ui.cameraupgrade.UpgradeState;
import app.cell.CellType;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.controller.activity.add_camera_scan.AddCameraScanActivity;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_AddCameraScan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AddCameraScanAdapter extends RecyclerPageAdapter  {
    /**
     * The only cell type, used by every row.
     */
    public static CellType upgradeCenterCellType   = new CellType(ViewHolder_AddCameraScan.Cell.class, LayoutRes.upgrade_center_item_cell);

    /**
     * Held weakly so the adapter does not keep the activity reachable; get() returns null once the
     * activity is gone.
     */
    public WeakReference <AddCameraScanActivity> activityRef;
    /**
     * The camera id handed to the manager's filter in reloadItems.
     */
    public String cameraId;

    public static class UpgradeSection extends TitledSection {
        public UpgradeSection(RecyclerPageAdapter adapter, String title) {
            super(adapter, title);
        }

        @Override
        public BaseSection makeCopy() { return new UpgradeSection(weakReferenceAdapter.get(), title); }

        @Override
        public CellType getCustomViewTypeAtPosition(int position) { return upgradeCenterCellType; }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindItemViewHolder(holder, position);

            UpgradeCenterItem item = (UpgradeCenterItem) entries.get(position);
            ViewHolder_AddCameraScan.Cell upgradeCenterCell = (ViewHolder_AddCameraScan.Cell)holder;

            upgradeCenterCell.refreshWithItem(item, false);
            // Only upgradable items get a snapshot request, at maximum resolution and with the
            // item's stored user name and password.
            if (item.isUpgradable()) {
                SnapshotManager.instance.addEntry(item.getId(), item.getQuality(SnapshotSize.MAX_RESOLUTION),
                                         item.getSnapshotUrl(), item.getUserName(), item.getPassword());
            }
        }
    }

    /**
     * Looks up the item by id in section 0, the only section reloadItems builds. It acts only when
     * the item is found and either found is false or a bitmap is given. With found=false and a
     * null bitmap, it redraws the row without caching. With a bitmap, it caches first and then
     * redraws. With found=true and a null bitmap, it does nothing.
     */
    public void updateThumbnail(String itemId, Bitmap snapshot, boolean found) {
        UpgradeCenterItem fleetItem = null;

        for (Object obj : entriesForSection(0)) {
            UpgradeCenterItem testItem = (UpgradeCenterItem)obj;
            if (testItem.getId().equals(itemId)) {
                fleetItem = testItem;
                break;
            }
        }

        if (fleetItem != null && (found == false || snapshot != null)) {
            String snapshotUrl = fleetItem.buildSnapshotUrl(SnapshotSize.THUMBNAIL);
            ImageLoader imageLoader = ImageLoader.instance;
            // Cached bitmaps are keyed by the snapshot URL followed by a newline
            if (snapshot != null) {
                imageLoader.bitmapsByKey.put(snapshotUrl + "\n", snapshot);
            }

            // The item may no longer be on screen; if there is no index path, the redraw is
            // skipped.
            CCIndexPath position = positionForItem(fleetItem);
            if (position != null) {
                updateItemAtIndexPath(position);
            }
        }
    }

    @Override
    public void didSelectItem(Object objectRef, CCIndexPath indexPath)
    {
        UpgradeCenterItem item = (UpgradeCenterItem)objectRef;
        if (item != null) {
            // Dispatch on the ordinal of the item's add-camera sub-state
            int substate = item.getAddSubState().ordinal();
            boolean isDefaultPasswordList = true;
            AddCameraScanActivity activity;
            switch (substate) {
                case 1:
                    activity = activityRef.get();
                    break;
                case 2:
                case 3:
                    activity = activityRef.get();
                    // Ordinals 2 and 3 list items with an incorrect upgrade password instead of
                    // items using the default password.
                    isDefaultPasswordList = false;
                    break;
                case 4:
                case 5:
                case 6:
                    // Passes the inverse of the item's enabled flag to the manager and returns
                    // without showing a dialog.
                    UpgradeCenterManager.getInstance().markChecked(item, !item.enabled);
                    return;
                case 8:
                {
                    UpgradeItemTask task = (UpgradeItemTask) item.bulkAdd;
                    // The bulkAdd task's owner, not the tapped item, is rescheduled, and only when
                    // the task is in the unknown-failure state.
                    if (task.state == UpgradeState.UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_UNKNOWN) {
                        UpgradeCenterManager.getInstance().rescheduleItem(task.ownerRef.get());
                    }
                    return;
                }
                case 9:
                    UpgradeCenterManager.getInstance().rescheduleItem(item);
                    return;
                default:
                    return;
            }
            // The filter and the dialog flag come from the same boolean, so the list shown always
            // matches the kind of dialog.
            activity.showPasswordDialog(item, filterItems(isDefaultPasswordList), isDefaultPasswordList);
        }
    }

    /**
     * Scans only section 0. With true it keeps items whose isDefaultPassword holds; with false it
     * keeps items in the incorrect firmware-upgrade password state. It returns a new list, which
     * is empty when nothing matches.
     */
    public final List<UpgradeCenterItem> filterItems(boolean defaultPassword) {
        List<UpgradeCenterItem> filteredItems = new ArrayList<UpgradeCenterItem>();
        if (defaultPassword) {
            for (UpgradeCenterItem item : (List<UpgradeCenterItem>) (List) entriesForSection(0)) {
                if (item.isDefaultPassword()) {
                    filteredItems.add(item);
                }
            }
        } else {
            for (UpgradeCenterItem item : (List<UpgradeCenterItem>) (List) entriesForSection(0)) {
                boolean isUpgradePassword = item.properties.state ==
                        UpgradeCenterItem.ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_PASSWORD_INCORRECT;
                if (isUpgradePassword) {
                    filteredItems.add(item);
                }
            }
        }

        return filteredItems;
    }

    // Constructor
    public AddCameraScanAdapter(RecyclerView recyclerView, AddCameraScanActivity activity, String cameraId)
    {
        // The constructor loads no items; reloadItems must be called before any rows appear.
        super(recyclerView, upgradeCenterCellType);
        this.cameraId = cameraId;
        activityRef = new WeakReference<>(activity);
    }

    public void reloadItems()
    {
        List<UpgradeCenterItem> upgradeItems =
                UpgradeCenterManager.getInstance().filterItems( UpgradeCenterItem.PageType.UpgradeCenterPageType_NONE, null, cameraId, UpgradeCenterManager.ItemFilter.USER_DOES_NOT_HAVE_CAMERA );

        EntryGroupList sectionList = new EntryGroupList();

        UpgradeSection section = new UpgradeSection(this, null);
        List<Object> upgradeCenterItems = new ArrayList<Object>();
        // A null result gives an empty section, and null items are dropped, so [a, null, b]
        // becomes [a, b].
        if (upgradeItems != null) {
            for (UpgradeCenterItem item : upgradeItems) {
                if (item != null) {
                    upgradeCenterItems.add(item);
                }
            }
        }

        section.addEntries(upgradeCenterItems);
        sectionList.add(new SectionWrapper(section));

        // Each call builds a fresh section list from scratch before handing it over.
        reloadSections(sectionList);
    }
}
