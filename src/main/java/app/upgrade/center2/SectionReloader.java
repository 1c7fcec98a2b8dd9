/*
 * Rebuilds each upgrade center page's list as one section made from the adapter's current page
 * state, then hands it to reloadSections so the rows are redrawn from fresh data. The fragment
 * runs it across all holders in onStop, before recounting the header badges.
 */
package app.upgrade.center2;

import app.pager.EntryGroupList;
import app.pager.HolderVisitor;
import app.pager.RecyclerPageAdapter;
import app.pager.SettingViewHolder;
import app.cache.upgrade.UpgradeCenterAdapter;

import com.fenvotor.android.adapter.CCIndexPath;

public class SectionReloader implements HolderVisitor {

    public SectionReloader(UpgradeCenterFragment.UpgradeCenterPager pager) {
    }

    @Override public void visit(CCIndexPath page, SettingViewHolder holder) {
        if (holder instanceof UpgradeCenterFragment.UpgradeCenterPage) {
            UpgradeCenterFragment.UpgradeCenterPage ucp = (UpgradeCenterFragment.UpgradeCenterPage) holder;
            UpgradeCenterAdapter adapter = ucp.cellAdapter;
            if (adapter != null) {
                EntryGroupList sections = new EntryGroupList();
                RecyclerPageAdapter.TitledSection section = adapter.buildSection(adapter.state, null);
                sections.add(new RecyclerPageAdapter.SectionWrapper(section));
                adapter.reloadSections(sections);
            }
        }
    }
}
