/*
 * Wraps a holder for an About screen row whose only view is a title text, found once when the
 * holder is created.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;

import app.view.ids.ViewIds;
import app.pager.RecyclerPageAdapter;

import com.fenvotor.android.view.CCTextView;

public class ViewHolder_AboutScreen {

    public static class ViewHolder_AboutScreenCell extends RecyclerPageAdapter.TaggedViewHolder {

        public CCTextView title;

        public ViewHolder_AboutScreenCell(View view) {
            super(view);
            // The title is kept so rebinding reuses it; a missing id leaves it null.
            this.title = (CCTextView) view.findViewById(ViewIds.title);
        }
    }
}
