/*
 * Plain view pager adapter that builds one page view per entry of the first section from holders
 * made by createHolder. The holders map, keyed by position, is the shared state: instantiateItem
 * fills it, destroyItem removes from it, and selectPage and forEachHolder read it. attachToPager
 * installs a scroll listener that calls selectPage when a scroll settles on a new page.
 * setSections clears the selection, so building page 0 selects it again.
 */
package app.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.view.CCViewPager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class HolderPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    /**
     * Holds at most one holder per position; a second instantiateItem for the same position
     * replaces the earlier one.
     */
    public HashMap<Integer, SettingViewHolder> holders = new HashMap<Integer, SettingViewHolder>();
    public EntryGroupList sections = new EntryGroupList();
    public WeakReference<CCViewPager> pagerRef;
    public int currentPosition;

    public abstract SettingViewHolder createHolder(ViewPager view, CCIndexPath indexPath);

    public final void forEachHolder(HolderVisitor visitor) {
        // HashMap iteration order is not defined, so visitors must not rely on page order.
        for (Map.Entry<Integer, SettingViewHolder> entry : holders.entrySet()) {
            visitor.visit(new CCIndexPath(entry.getKey(), 0), entry.getValue());
        }
    }

    public int getHolderCount(int section) {
        // Returns 0 when sections is null or the index is past the end; a null group raises
        // NullPointerException.
        if (sections == null || section >= (sections != null ? sections.size() : 0)) return 0;
        int count;
        EntryGroup group = sections != null ? (EntryGroup) sections.get(section) : null;
        if (group != null) {
            if (group.getItems() != null) count = group.getItems().size();
            else count = 0;
        } else throw new NullPointerException();

        return count;
    }

    public Object getItem(CCIndexPath indexPath) {
        EntryGroupList sections = this.sections;
        if (sections != null && indexPath != null) {
            if (indexPath.section < sections.size()) {
                EntryGroup entries = sections.get(indexPath.section);
                if (entries != null && indexPath.row < entries.size()) {
                    return entries.get(indexPath.row);
                }
            }
        }
        return null;
    }

    public final void selectPage(int position) {
        // Repeating the current position does nothing. Otherwise the holder being left gets
        // onItemClicked and the newly selected one gets onItemRecycled, each with its own entry;
        // for example, moving from 1 to 2 notifies holder 1 then holder 2, and moving from -1
        // notifies only the new one.
        if (currentPosition != position) {
            if (currentPosition >= 0) {
                CCIndexPath indexPath1 = new CCIndexPath(currentPosition, 0);
                SettingViewHolder it = holders.get(currentPosition);
                if (it != null) {
                    WeakReference<CCViewPager> it2 = pagerRef;
                    it.onItemClicked(it2 != null ? it2.get() : null, indexPath1, getItem(indexPath1));
                }
            }
            currentPosition = position;
            // A negative position clears the selection without notifying any new holder.
            if (position >= 0) {
                CCIndexPath indexPath1 = new CCIndexPath(currentPosition, 0);
                SettingViewHolder it = holders.get(currentPosition);
                if (it != null) {
                    WeakReference<CCViewPager> it2 = pagerRef;
                    it.onItemRecycled(it2 != null ? it2.get() : null, indexPath1, getItem(indexPath1));
                }
            }
        }
    }

    public void setSections(EntryGroupList data) {
        sections = data;
        currentPosition = -1;
        notifyDataSetChanged();
        // With null sections no move is made; otherwise the pager goes to page 0 without
        // animation.
        if (sections != null) this.setCurrentItem(0, false);
    }

    public final void setCurrentItem(int page, boolean smoothScroll) {
        WeakReference<CCViewPager> it = pagerRef;
        CCViewPager pager = it != null ? it.get() : null;
        if (pager != null) {
            // Clears the pending-populate flag and then moves, the same steps
            // ViewPager.setCurrentItem takes itself; with no reachable pager nothing happens.
            pager.mPopulatePending = false;
            pager.setCurrentItemInternal(page, smoothScroll, false, 0);
        }
    }

    @Override
    public int getCount() {
        return getHolderCount(0);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object given back by instantiateItem is the page view, so it is removed directly;
        // the holder is told it lost focus before it leaves the map.
        container.removeView((View) object);
        CCIndexPath indexPath = new CCIndexPath(position, 0);
        SettingViewHolder holder = holders.get(position);
        CCViewPager pager = null;
        if (holder != null) {
            WeakReference<CCViewPager> it = pagerRef;
            if (it != null) pager = it.get();
            holder.onItemFocusChanged(pager, indexPath, getItem(indexPath), false);
        }
        holders.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        boolean focused = false;
        CCIndexPath indexPath = new CCIndexPath(position, 0);
        // An existing holder here means the page is being rebuilt; that holder is told it has
        // focus, and the new holder then receives focused true.
        if (holders.containsKey(position)) {
            focused = true;
            CCViewPager pager = null;
            SettingViewHolder holder = holders.get(position);
            if (holder != null) {
                WeakReference<CCViewPager> it = pagerRef;
                if (it != null) pager = it.get();
                holder.onItemFocusChanged(pager, indexPath, getItem(indexPath), true);
            }
        }
        CCViewPager pager = null;
        WeakReference<CCViewPager> it = pagerRef;
        if (it != null) pager = it.get();
        SettingViewHolder holder = createHolder(pager, indexPath);
        if (holder == null) holder = new TextPageFragment();

        Context context = null;
        CCViewPager viewPager;
        if (pagerRef != null) {
            if ((viewPager = (CCViewPager) pagerRef.get()) != null) {
                context = viewPager.getContext();
            }
        }
        // The inflater comes from the pager's context, which is null once the pager is gone.
        android.view.LayoutInflater inflater = LayoutInflater.from(context);
        View view = holder.createView(inflater, container);
        holder.view = new WeakReference<>(view);

        container.addView(view);
        holders.put(position, holder);
        holder.onItemChanged(pagerRef != null ? (CCViewPager) pagerRef.get() : null, indexPath, getItem(indexPath), focused);
        // Building page 0 while nothing is selected makes it the selected page.
        if (currentPosition < 0 && position == 0) selectPage(0);

        WeakReference<View> viewRef = holder.view;
        if (viewRef == null) throw new NullPointerException();
        Object result = viewRef.get();
        if (result == null) throw new NullPointerException();
        return result;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always rebuilt
        return -2;
    }

    public final void attachToPager(CCViewPager pager) {
        if (pager != null) {
            this.pagerRef = new WeakReference<CCViewPager>(pager);
            pager.setAdapter(this);
            pager.clearOnPageChangeListeners();
            WeakReference<CCViewPager> it = pagerRef;
            ViewPager pager2 = it != null ? it.get() : null;
            if (pager2 != null) {
                ((CCViewPager) pager2).addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        HolderPagerAdapter.this.onPageScrolled(pager, position, positionOffset, positionOffsetPixels);
                        // Selection changes only once the scroll rests exactly on a page, offset
                        // 0, so pages passed over mid-swipe are not selected.
                        if (position != currentPosition && positionOffset == 0.0f)
                            HolderPagerAdapter.this.selectPage(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                    }

                });
            }
            // Moves to the stored position without animation; that is -1 after setSections, or 0
            // if the field was never set.
            setCurrentItem(currentPosition, false);
        }
    }

    /**
     * Override to follow scrolling; it is called for every scroll event, before any selection
     * change.
     */
    public void onPageScrolled(ViewPager pager, int position, float offset, int offsetPx) {
    }
}
