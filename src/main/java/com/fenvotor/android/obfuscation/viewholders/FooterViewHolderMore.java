/*
 * Holds the title TextView of a footer row, found once when the holder is created and exposed
 * through a getter and setter.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;
import android.widget.TextView;

import app.view.ids.ViewIds;
import app.pager.RecyclerPageAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class FooterViewHolderMore extends RecyclerPageAdapter.FooterViewHolder {

    public TextView title;

    public FooterViewHolderMore(View view) {
        super(view);
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("itemView");
            throw null;
        }
        // A null view throws before this lookup; the result is kept so later binding reuses it
        // without searching the layout again.
        this.title = (TextView) view.findViewById(ViewIds.title);
    }

    public final TextView getTitle() {
        return this.title;
    }

    public final void setTitle(TextView textView) {
        this.title = textView;
    }
}
