/*
 * Feeds a view pager with fragments, one page per entry of the first section. attach stores the
 * sections, binds the adapter and a PageChangeListener to the pager, and restores the page; the
 * listener then keeps currentPosition in step as scrolling settles on pages. Each fragment that
 * instantiateItem returns gets a weak link back to the adapter and its index path, so it can read
 * its entry through getItem.
 */
package app.pager;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.view.CCViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class EntryPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Shared with PageChangeListener, which reads and writes currentPosition and reads pagerRef;
     * the pager is held weakly so the adapter does not keep it alive.
     */
    public EntryGroupList sections = new EntryGroupList();
    public WeakReference<CCViewPager> pagerRef;
    public int currentPosition;

    /**
     * Reads row currentPosition of section 0; for example position 2 with five entries gives the
     * third entry, while -1, no sections or a position past the end gives null.
     */
    public final Object getCurrentItemObject() {
        int index = this.currentPosition;
        Object item = null;
        if (index >= 0) {
            EntryGroupList sections1 = this.sections;
            if (sections1 != null && sections1.size() > 0) {
                EntryGroup entrys = sections1.get(0);
                item = entrys != null && index < entrys.size() ? entrys.get(index) : null;
            }
        }
        return item;
    }

    public int getCurrentPosition() {
        return this.currentPosition;
    }

    /**
     * Returns the group's list itself, or null when sections is null or the index is past the end.
     */
    public List<Object> getEntries(int section) {
        List<Object> group = null;
        EntryGroupList sections = this.sections;
        if (sections != null && section < sections.size()) {
            group = this.sections.get(section).getItems();
        }
        return group;
    }

    public Object getItem(CCIndexPath indexPath) {
        EntryGroup entries;
        EntryGroupList sections = this.sections;
        if (sections != null && indexPath != null) {
            if (indexPath.section < sections.size()) {
                entries = sections.get(indexPath.section);
                if (entries != null && indexPath.row < entries.size()) {
                    return entries.get(indexPath.row);
                }
            }
        }
        return null;
    }

    public abstract BasePageFragment createHolder(ViewPager view, CCIndexPath indexPath);

    // The pager's fragments come from createHolder, at the page's index path.
    @Override
    public Fragment getItem(int position) {
        return createHolder(pagerRef != null ? pagerRef.get() : null, new CCIndexPath(position, 0));
    }

    /**
     * Order matters: the adapter is set before listeners are cleared, so the new listener ends up
     * the only one, and the pager's position is read back only when the stored one is not -1,
     * which an empty pager forces.
     */
    public final void attach(EntryGroupList data, CCViewPager pager) {
        sections = data;
        notifyDataSetChanged();
        if (pager != null) {
            if (pager.getChildCount() == 0) {
                currentPosition = -1;
            }
            pagerRef = new WeakReference<>(pager);
            pager.setAdapter(this);
            pager.clearOnPageChangeListeners();
            if (currentPosition >= 0)
                currentPosition = pager.getCurrentItem();
            WeakReference<CCViewPager> it = pagerRef;
            ViewPager pager2 = it != null ? it.get() : null;
            if (pager2 != null) {
                pager2.addOnPageChangeListener(new PageChangeListener(this, pager));
            }
            int position = this.getCurrentPosition();
            WeakReference<CCViewPager> it2 = pagerRef;
            ViewPager pager3 = it2 != null ? (it2.get()) : null;
            if (pager3 != null) {
                pager3.setCurrentItem(position, false);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // Counts only section 0; no sections gives 0 pages, and a null first group raises
        // NullPointerException.
        int count = 0;
        EntryGroupList sections1 = this.sections;
        if (sections1 != null && sections1.size() > 0) {
            EntryGroup entrys = sections == null ? null : sections.get(0);
            if (entrys != null) {
                count = entrys.getItems() == null ? 0 : entrys.getItems().size();
            } else throw new NullPointerException();
        }
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CCIndexPath indexPath = new CCIndexPath(position, 0);

        // The base class may hand back a fragment it already holds for this position, so the
        // back-link and index path are set again on every call.
        BasePageFragment fragm = (BasePageFragment) super.instantiateItem(container, position);
        fragm.adapterRef = new WeakReference<>(this);
        fragm.indexPath = indexPath;
        return fragm;
    }

    // Only the current page and its direct neighbours are looked up.
    public final BasePageFragment getHolderAt(int position) {
        WeakReference<CCViewPager> it = this.pagerRef;
        CCViewPager pager = it != null ? it.get() : null;
        if (pager != null) {
            // Passing the pager as container means this may build the fragment through getItem
            // when none is held yet.
            return position >= this.currentPosition - 1 && position <= this.currentPosition + 1 ? (BasePageFragment) this.instantiateItem(pager, position) : null;
        } else return null;
    }

    public EntryPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
