/*
 * Visitor that hands a holder the pager, when it is still reachable, together with the entry at
 * the holder's index path, through onItemBound.
 */
package app.pager;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.view.CCViewPager;

import java.lang.ref.WeakReference;

public final class HolderBinder implements HolderVisitor {
    @Override
    public void visit(CCIndexPath indexPath, SettingViewHolder viewHolder) {
        WeakReference<CCViewPager> it = this.adapter.pagerRef;
        CCViewPager pager = it != null ? it.get() : null;
        // The pager is null once collected, and getItem gives null for out-of-range paths.
        viewHolder.onItemBound(pager, indexPath, this.adapter.getItem(indexPath));
    }

    public HolderBinder(HolderPagerAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    public final HolderPagerAdapter adapter;
}
