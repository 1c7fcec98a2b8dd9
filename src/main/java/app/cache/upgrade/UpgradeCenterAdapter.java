/*
 * Lists the upgrade center's items for one page type as a single section of cells. filter builds
 * that section through buildSection, which asks UpgradeCenterManager for the items of the user's
 * cameras and drops null and hidden ones, and then replaces the list with it. Each bound cell
 * toggles its item's mark through the manager. A cog on the cell opens the camera's screen. Row
 * taps toggle too, but only on the upgradable page. The static cellType is shared by the adapter
 * and every section, so all rows use one layout.
 */
package app.cache.upgrade;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.cell.CellType;
import app.pager.EntryGroupList;
import app.pager.RecyclerPageAdapter;
import app.upgrade.camera.UpgradeCenterItem;
import app.upgrade.center.UpgradeCenterManager;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;

import com.fenvotor.android.controller.activity.upgrade_center.UpgradeCenterItemActivity;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_UpgradeCenterScreen;

import java.util.ArrayList;

/**
 * The camera list of one upgrade center page: the manager's items of that page type (state) for
 * the cameras of the account, in one section. Tapping a camera, or its check box, marks it for
 * the upgrade or unmarks it; its cog opens the camera's settings.
 */
public class UpgradeCenterAdapter extends RecyclerPageAdapter {
    /**
     * Passed to the constructor and returned by every section for every position, so the list has
     * a single cell type.
     */
    public static CellType cellType = new CellType(ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell.class, LayoutRes.upgrade_center_item_cell);

    /**
     * The page filter always builds its section for; didSelectItem also reads it to decide whether
     * a tap may change a mark.
     */
    public UpgradeCenterItem.PageType state;

    public UpgradeCenterAdapter(RecyclerView recyclerView, UpgradeCenterItem.PageType state) {
        super(recyclerView, cellType);
        this.state = state;
    }

    public static class UpgradeCenterSection extends TitledSection {
        public UpgradeCenterSection(RecyclerPageAdapter adapter, String title) {
            super(adapter, title);
        }

        @Override
        public BaseSection makeCopy() {
            // The copy keeps the title and takes the adapter from weakReferenceAdapter, not from a
            // strong field of this section.
            return new UpgradeCenterSection(weakReferenceAdapter.get(), title);
        }

        @Override
        public CellType getCustomViewTypeAtPosition(int position) {
            return cellType;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindItemViewHolder(holder, position);
            // The cast relies on buildSection adding only UpgradeCenterItem entries to the
            // section.
            final UpgradeCenterItem item = (UpgradeCenterItem) entries.get(position);
            final ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell cell = (ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell) holder;
            cell.refreshWithItem(item, true);
            // Listeners are set again on every bind, because a recycled cell would otherwise keep
            // the listener of the item it showed before.
            cell.checkUpgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike a row tap in didSelectItem, this checks neither the page type nor the
                    // upgrading flag; it passes the negation of the item's current enabled flag,
                    // so an enabled item is asked to be unmarked.
                    UpgradeCenterManager.getInstance().markChecked(item, !item.enabled);
                }
            });
            // Cameras whose settings can be read get the cog
            if (item.getTaskMessage(UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Get_Capabilities, null) != null) {
                cell.cog.setVisibility(View.VISIBLE);
                cell.cog.setText(cell.itemView.getResources().getString(StringRes.fa_cog));
                cell.cog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(view.getContext(), UpgradeCenterItemActivity.class);
                        // The camera is named by the item's id under the camera-hash key; the
                        // second extra states the user has the camera, in line with the
                        // USER_DOES_HAVE_CAMERA filter in buildSection.
                        intent.putExtra(view.getContext().getString(StringRes.key_camera_hash), item.getId());
                        intent.putExtra(view.getContext().getString(StringRes.key_user_has_camera), true);
                        view.getContext().startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * A section of the items on the given page, of the cameras with the given label ("-1" or null
     * for all).
     */
    public TitledSection buildSection(UpgradeCenterItem.PageType pageType, String labelId) {
        UpgradeCenterSection section = new UpgradeCenterSection(this, null);
        // Only items of cameras the user has are asked for; the label id is passed on unchanged,
        // so its meaning for "-1" or null rests on filterItems.
        ArrayList<UpgradeCenterItem> items = UpgradeCenterManager.getInstance().filterItems(pageType, labelId, null,
                UpgradeCenterManager.ItemFilter.USER_DOES_HAVE_CAMERA);
        for (UpgradeCenterItem item : items) {
            // Null and hidden items are skipped, so with five items and one of them hidden the
            // section has four rows.
            if (item != null && !item.hidden) {
                section.addEntry(item);
            }
        }
        return section;
    }

    /** Lists this page's items of the cameras with the given label. */
    public void filter(String labelId) {
        EntryGroupList sections = new EntryGroupList();
        sections.add(new SectionWrapper(buildSection(state, labelId)));
        // Each call replaces every section with this one, so nothing from an earlier label stays
        // listed.
        reloadSections(sections);
    }

    /** The bound cell showing the item, null when none is on screen. */
    public ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell findCellForItem(RecyclerView recyclerView, UpgradeCenterItem item) {
        // Only the views attached to the RecyclerView are searched, so an item that is in the list
        // but scrolled off screen gives null.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder instanceof ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell
                    && ((ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell) holder).item.get() == item) {
                return (ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell) holder;
            }
        }
        return null;
    }

    @Override
    public void didSelectItem(Object object, com.fenvotor.android.adapter.CCIndexPath indexPath) {
        UpgradeCenterItem item = (UpgradeCenterItem) object;
        // On any other page, or while the item is upgrading, a tap changes nothing.
        if (state == UpgradeCenterItem.PageType.UpgradeCenterPageType_UPGRADABLE && !item.upgrading) {
            UpgradeCenterManager.getInstance().markChecked(item, !item.enabled);
        }
    }
}
