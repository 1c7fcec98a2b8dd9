/*
 * Keeps an EntryPagerAdapter's currentPosition in step with the pager and tells the page fragments
 * when the selection moves. Only a scroll that comes to rest on a different page, at offset 0,
 * counts; mid-swipe events are ignored.
 */
package app.pager;

import androidx.viewpager.widget.ViewPager;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.view.CCViewPager;

import java.lang.ref.WeakReference;

public final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    public final EntryPagerAdapter adapter;
    public final CCViewPager pager;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        EntryPagerAdapter adapter = this.adapter;
        int index = adapter.currentPosition;
        if (position != index) {
            if (positionOffset == 0.0f && index != position) {
                // The page being left is looked up while it is still current, so getHolderAt
                // accepts it and it gets onPageReset; nothing is sent when there was no selection
                // (-1).
                if (index >= 0) {
                    CCIndexPath path = new CCIndexPath(index, 0);
                    WeakReference<CCViewPager> it = adapter.pagerRef;
                    CCViewPager pager = it != null ? (CCViewPager) it.get() : null;
                    if (pager != null) {
                        BasePageFragment holder = adapter.getHolderAt(adapter.currentPosition);
                        if (holder != null)
                            holder.onPageReset(pager, path, adapter.getItem(path));
                    }
                }
                // reset is true only for the first selection after none; for example, attach on an
                // empty pager sets -1, so settling on page 0 passes reset true.
                boolean reset = adapter.currentPosition < 0;
                adapter.currentPosition = position;
                if (position >= 0) {
                    CCIndexPath path = new CCIndexPath(position, 0);
                    WeakReference<CCViewPager> it = adapter.pagerRef;
                    CCViewPager pager = it != null ? (CCViewPager) it.get() : null;
                    if (pager != null) {
                        // Looked up after currentPosition changes, so the new page falls within
                        // getHolderAt's range.
                        BasePageFragment holder = adapter.getHolderAt(adapter.currentPosition);
                        if (holder != null)
                            holder.onPageScrolled(pager, path, adapter.getItem(path), reset);
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    public PageChangeListener(EntryPagerAdapter adapter, CCViewPager pager) {
        super();
        this.adapter = adapter;
        this.pager = pager;
    }
}
