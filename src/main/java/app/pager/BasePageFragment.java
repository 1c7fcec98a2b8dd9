/*
 * Base class for pager pages that live as fragments. Each instance keeps its position and a weak
 * link to the adapter, and turns fragment lifecycle events into page hooks. Each forwarding path
 * looks up the adapter, the pager from the adapter's pagerRef (null if unset or cleared) and the
 * entry at indexPath. It skips the hook entirely when no live adapter is attached.
 */
package app.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.ui.base.MessageFragment;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.view.CCViewPager;

import java.lang.ref.WeakReference;

public abstract class BasePageFragment extends MessageFragment {
    /**
     * Position used as the key for every adapter.getItem lookup here; starts at (0, 0) until the
     * adapter assigns one.
     */
    public CCIndexPath indexPath = new CCIndexPath(0, 0);
    /**
     * Held weakly so the page does not keep the adapter alive; once it is cleared, every hook is
     * skipped and currentItem returns null.
     */
    public WeakReference<EntryPagerAdapter> adapterRef;
    /**
     * True between onResume and onPause; passed to bindPage as its resumed flag, so a view rebuilt
     * while paused binds with false.
     */
    public boolean visible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRetainInstance = true;
    }

    /**
     * Default hooks do nothing, so subclasses override only what they need; pager can be null.
     */
    public void bindPage(ViewPager pager, View pageView, CCIndexPath indexPath, Object entry, boolean resumed) {
    }

    public void onPageResumed(ViewPager pager, CCIndexPath indexPath, Object entry) {
    }

    public void onPagePaused(ViewPager pager, CCIndexPath indexPath, Object entry) {
    }

    public void onPageScrolled(ViewPager pager, CCIndexPath indexPath, Object entry, boolean visible) {
    }

    public void onPageSelected(ViewPager pager, CCIndexPath indexPath, Object entry) {
    }

    public void onPageReset(ViewPager pager, CCIndexPath indexPath, Object entry) {
    }

    public void onShow() {
    }

    /**
     * Called first in onCreateView; its result is the view that bindPage receives.
     */
    public abstract View createPageView(LayoutInflater layoutInflater, ViewGroup viewGroup);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View pageView = createPageView(inflater, container);
        if (this.adapterRef != null) {
            EntryPagerAdapter adapter = this.adapterRef.get();
            if (adapter != null) {
                CCIndexPath indexPath = this.indexPath;
                boolean isResumed = this.visible;
                WeakReference<CCViewPager> ref = adapter.pagerRef;
                bindPage(ref != null ? ref.get() : null, pageView, indexPath, adapter.getItem(indexPath), isResumed);
            }
        }
        return pageView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.adapterRef != null) {
            EntryPagerAdapter adapter = this.adapterRef.get();
            if (adapter != null) {
                CCIndexPath indexPath = this.indexPath;
                WeakReference<CCViewPager> ref = adapter.pagerRef;
                onPageSelected(ref != null ? ref.get() : null, indexPath, adapter.getItem(indexPath));
            }
        }
    }


    @Override
    public void onStart() {
        mCalled = true;
        onShow();
    }

    @Override
    public void onResume() {
        mCalled = true;
        // Set before the hook so onPageResumed runs with the page already marked visible.
        this.visible = true;
        if (this.adapterRef != null) {
            EntryPagerAdapter adapter = this.adapterRef.get();
            if (adapter != null) {
                CCIndexPath indexPath = this.indexPath;
                WeakReference<CCViewPager> ref = adapter.pagerRef;
                onPageResumed(ref != null ? ref.get() : null, indexPath, adapter.getItem(indexPath));
            }
        }
    }


    @Override
    public void onPause() {
        mCalled = true;
        this.visible = false;
        if (this.adapterRef != null) {
            EntryPagerAdapter adapter = this.adapterRef.get();
            if (adapter != null) {
                CCIndexPath indexPath = this.indexPath;
                WeakReference<CCViewPager> ref = adapter.pagerRef;
                onPagePaused(ref != null ? ref.get() : null, indexPath, adapter.getItem(indexPath));
            }
        }
    }


    /**
     * Returns null when no adapter was attached or it has been collected.
     */
    public final Object currentItem() {
        if (this.adapterRef != null) {
            EntryPagerAdapter adapter = this.adapterRef.get();
            if (adapter != null) {
                return adapter.getItem(this.indexPath);
            }
        }
        return null;
    }
}
