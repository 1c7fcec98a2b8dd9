/*
 * Holder counterpart of DefaultPageFragment built on SettingViewHolder. It inflates the same
 * default page layout and, on each reported item change, writes the row number into its text view.
 * The remaining item callbacks are left empty.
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

public final class TextPageFragment extends SettingViewHolder {


    @Override
    public View createView(LayoutInflater inflater, ViewGroup parentView) {
        // Left unattached to parentView; attaching the view is up to the caller.
        return inflater.inflate(LayoutRes.default_page_layout, parentView, false);
    }

    @Override
    public void onItemFocusChanged(ViewPager viewPager, CCIndexPath indexPath, Object entry, boolean active) {
    }

    @Override
    public void onItemClicked(ViewPager viewPager, CCIndexPath indexPath, Object entry) {
    }

    @Override
    public void onItemBound(ViewPager viewPager, CCIndexPath indexPath, Object entry) {
    }

    @Override
    public void onItemChanged(ViewPager viewPager, CCIndexPath indexPath, Object entry, boolean active) {
        ((TextView) findView(ViewIds.textView)).setText(String.valueOf(indexPath.row));
    }

    @Override
    public void onItemRecycled(ViewPager viewPager, CCIndexPath indexPath, Object entry) {
    }
}
