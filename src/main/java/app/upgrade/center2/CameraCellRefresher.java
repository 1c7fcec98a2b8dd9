/*
 * Visits each page holder of the upgrade center pager after one camera's state changes, and either
 * updates that camera's row or refilters the whole page. The fragment builds one per change and
 * runs it through the pager's forEachHolder. The camera and flag are fixed at construction and
 * read on every visit. Every upgrade center page ends with a bottom-bar update, so the button and
 * empty-view state follow the new selection.
 */
package app.upgrade.center2;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.upgrade.UpgradeCenterAdapter;
import app.pager.HolderVisitor;
import app.pager.SettingViewHolder;
import app.upgrade.camera.UpgradeCenterItem;
import app.view.ids.ViewIds;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_UpgradeCenterScreen;

public class CameraCellRefresher implements HolderVisitor {
    public final UpgradeCenterItem camera;
    public final boolean refreshFlag;

    public CameraCellRefresher(UpgradeCenterFragment.UpgradeCenterPager pager, UpgradeCenterItem camera, boolean refreshFlag) {
        this.camera = camera;
        this.refreshFlag = refreshFlag;
    }

    @Override public void visit(CCIndexPath page, SettingViewHolder holder) {
        // Other holder types are ignored; only upgrade center pages carry a cell adapter.
        if (holder instanceof UpgradeCenterFragment.UpgradeCenterPage) {
            UpgradeCenterFragment.UpgradeCenterPage ucp = ((UpgradeCenterFragment.UpgradeCenterPage) holder);
            UpgradeCenterItem item = camera;
            Boolean flag = refreshFlag;
            final RecyclerView recyclerView = (RecyclerView) ucp.findView(ViewIds.recyclerView);
            String sessionId = UpgradeCenterFragment.getSessionId(ucp.getFragment());
            UpgradeCenterAdapter adapter = ucp.cellAdapter;
            if (adapter != null) {
                boolean refresh = flag;
                UpgradeCenterItem.PageType state = ucp.pageType;
                // The adapter is re-attached only when the page type matches the adapter's state,
                // so a page never shows an adapter built for another type.
                if (state == adapter.state) {
                    // update the adapter for the recycler view
                    if (recyclerView.getAdapter() != adapter) { recyclerView.setAdapter(adapter); }
                }
                // A true flag refilters by the active label's id, which rebuilds all rows. A false
                // flag redraws only this camera's row, and does nothing when no row is found for
                // it.
                if (refresh) {
                    // reload cameras into adapter
                    adapter.filter(sessionId);
                } else if (adapter.state == state) {
                    ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell row = adapter.findCellForItem(recyclerView, item);
                    if (row != null) { row.refreshWithItem(item, true); }
                }
            }
            ucp.updateBottomBar();
        }
    }
}
