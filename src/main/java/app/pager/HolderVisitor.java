/*
 * Callback given one page holder and its index path per call, as forEachHolder uses it.
 */
package app.pager;

import com.fenvotor.android.adapter.CCIndexPath;

public interface HolderVisitor {

    void visit(CCIndexPath indexPath, SettingViewHolder viewHolder);
}
