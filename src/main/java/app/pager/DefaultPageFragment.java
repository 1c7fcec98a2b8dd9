/*
 * Minimal concrete page that inflates the default page layout and labels it with the page's row
 * number when bound. The other overrides only defer to the base class's empty hooks.
 */
package app.pager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.view.ids.LayoutRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.adapter.CCIndexPath;

public final class DefaultPageFragment extends BasePageFragment {

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public View createPageView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment must return a detached view for the framework
        // to attach.
        return inflater.inflate(LayoutRes.default_page_layout, container, false);
    }

    @Override
    public void bindPage(ViewPager pager, View pageView, CCIndexPath indexPath, Object entry, boolean resumed) {
        // Tolerates a null view or a layout without the text view; for row 3 the label reads 3.
        TextView textView = pageView != null ? (TextView) pageView.findViewById(ViewIds.textView) : null;
        if (textView != null) {
            textView.setText(String.valueOf(indexPath.row));
        }
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onPageReset(ViewPager pager, CCIndexPath indexPath, Object entry) {
        super.onPageReset(pager, indexPath, entry);
    }

    @Override
    public void onPageSelected(ViewPager pager, CCIndexPath indexPath, Object entry) {
        super.onPageSelected(pager, indexPath, entry);
    }

    /**
     * Does not call super, so scroll events are ignored.
     */
    @Override
    public void onPageScrolled(ViewPager pager, CCIndexPath indexPath, Object entry, boolean visible) {
    }
}
