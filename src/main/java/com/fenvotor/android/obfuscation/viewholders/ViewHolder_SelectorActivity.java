/*
 * Provides the row holder for a selector list: the constructor finds the title, the indicator and
 * the root layout and sizes the text, and setup renders one item. Selection takes precedence over
 * the enabled flag, so a selected item shows the indicator and the selected colour even when
 * disabled. Only enabled items leave the root clickable.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.pager.RecyclerPageAdapter;
import app.view.ids.ViewIds;

import com.fenvotor.android.controller.activity.CCSelectorActivity;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;
import com.joanzapata.iconify.widget.IconTextView;

public class ViewHolder_SelectorActivity {

    /**
     * ViewHolder
     */
    public static class ViewHolder extends RecyclerPageAdapter.TaggedViewHolder {

        public CCTextView vTitle;
        public IconTextView vIndicator;
        public ConstraintLayout clRoot;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // bind outlets
            vTitle = itemView.findViewById(ViewIds.labelText);
            vIndicator = itemView.findViewById(ViewIds.indicator);
            clRoot = itemView.findViewById(ViewIds.clRoot);

            // custom
            CCView.resizeText(vTitle, 20);
            CCView.resizeText(vIndicator, 25);
        }

        /**
         * Every branch sets both the indicator's visibility and the title's colour, and
         * clickability is set on each call, so a reused row keeps nothing from its previous item.
         */
        public void setup(CCSelectorActivity.Item i) {
            vTitle.setText(i.getTitle());
            if (i.selected) {
                vIndicator.setVisibility(View.VISIBLE);
                vTitle.setTextColor(CCView.OptionSelectColor());
            } else if (!i.enabled) {
                vIndicator.setVisibility(View.INVISIBLE);
                vTitle.setTextColor(CCView.OptionDisabledColor());
            } else {
                vIndicator.setVisibility(View.INVISIBLE);
                vTitle.setTextColor(CCView.OptionUnSelectColor());
            }

            // custom.
            vIndicator.setTextColor(CCView.OptionSelectColor());
            clRoot.setClickable(i.enabled);
        }
    }

}
