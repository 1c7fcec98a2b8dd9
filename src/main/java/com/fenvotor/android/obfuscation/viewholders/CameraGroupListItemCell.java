/*
 * Row for one camera group. It shows a tag icon, the group's label, and a chevron, all in the body
 * text color.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;
import android.widget.TextView;

import app.R;
import app.pager.RecyclerPageAdapter;
import app.ui.cameragroup.CameraGroupItem;

import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.FontFitTextView;
import com.joanzapata.iconify.widget.IconTextView;

import app.util.AppUtils;

import kotlin.Lazy;

public class CameraGroupListItemCell extends RecyclerPageAdapter.TaggedViewHolder {

    public final Lazy title$delegate = AppUtils.lazyView(this, R.id.title);
    public final Lazy groupicon$delegate = AppUtils.lazyView(this, R.id.groupicon);
    public final Lazy chevron$delegate = AppUtils.lazyView(this, R.id.chevron);

    public CameraGroupListItemCell(View itemView) {
        super(itemView);
    }

    public final FontFitTextView getTitle() {
        return (FontFitTextView) title$delegate.getValue();
    }

    public final IconTextView getGroupicon() {
        return (IconTextView) groupicon$delegate.getValue();
    }

    public final IconTextView getChevron() {
        return (IconTextView) chevron$delegate.getValue();
    }

    /**
     * A null item returns before any styling, leaving the row as it was. Sizes and colors are
     * applied on every `setup` call, not once in the constructor.
     */
    public final void setup(CameraGroupItem rootItem) {
        if (rootItem == null) return;

        CCView.resizeText(getGroupicon(), 20);
        getGroupicon().setTextColor(CCView.BodyTextColor());
        // "{fa-tag}" is an Iconify icon token, which the IconTextView draws as a glyph.
        getGroupicon().setText("{fa-tag}", TextView.BufferType.NORMAL);

        FontFitTextView textView = getTitle();
        String title = null;
        // The title is looked up under the key "label". A missing or non-String value gives a null
        // title, which clears the text left from an earlier group.
        Object value = rootItem.label.get("label");

        if (value instanceof String) title = (String) value;

        textView.setText(title);
        getTitle().setTextColor(CCView.BodyTextColor());
        CCView.resizeText(getTitle(), 25);

        getChevron().setTextColor(CCView.BodyTextColor());
        CCView.resizeText(getChevron(), 20);
    }
}
