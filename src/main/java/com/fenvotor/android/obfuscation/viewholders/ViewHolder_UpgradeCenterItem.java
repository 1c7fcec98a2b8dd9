/*
 * Groups recycler cell holders for the rows of an item list; each constructor only finds its child
 * views by id and stores them in public fields. No holder reads data, sets text or attaches
 * listeners, so the binding code must fill and wire the views after construction. findViewById
 * returns null for an id missing from the inflated layout, so each layout must contain every id
 * its holder looks up.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import app.pager.RecyclerPageAdapter;
import app.view.ids.ViewIds;

import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.camera.CCFieldSwitch;
import com.joanzapata.iconify.widget.IconTextView;

/**
 * Only groups the four holders; it has no members of its own.
 */
public class ViewHolder_UpgradeCenterItem {

    /**
     * ViewHolder_UpgradeCenterItem_Snapshot
     */
    public static class ViewHolder_UpgradeCenterItem_Snapshot extends RecyclerPageAdapter.TaggedViewHolder {

        /**
         * The outer and inner cards are separate views from the same layout, each found by its own
         * id.
         */
        public CardView cardOuter;
        public CardView cardInner;
        public ImageView imageView;

        public ViewHolder_UpgradeCenterItem_Snapshot(@NonNull View itemView) {
            super(itemView);

            // bind outlets
            cardOuter = itemView.findViewById(ViewIds.cardOuter);
            cardInner = itemView.findViewById(ViewIds.cardInner);
            imageView = itemView.findViewById(ViewIds.imageView);
        }

    }

    /**
     * ViewHolder_UpgradeCenterItem_Selector
     */
    public static class ViewHolder_UpgradeCenterItem_Selector extends RecyclerPageAdapter.TaggedViewHolder {

        public CCTextView title;
        public CCTextView value;
        public IconTextView chevron;

        public ViewHolder_UpgradeCenterItem_Selector(@NonNull View itemView) {
            super(itemView);

            // bind outlets
            title = itemView.findViewById(ViewIds.title);
            value = itemView.findViewById(ViewIds.value);
            chevron = itemView.findViewById(ViewIds.chevron);
        }

    }

    /**
     * ViewHolder_UpgradeCenterItem_Switch
     */
    public static class ViewHolder_UpgradeCenterItem_Switch extends RecyclerPageAdapter.TaggedViewHolder {

        public CCTextView title;
        /**
         * The same switch type as the toggle cells of ViewHolder_GalreRoPage, found under the id
         * aSwitch.
         */
        public CCFieldSwitch aSwitch;

        public ViewHolder_UpgradeCenterItem_Switch(@NonNull View itemView) {
            super(itemView);

            // bind outlets
            title = itemView.findViewById(ViewIds.title);
            aSwitch = itemView.findViewById(ViewIds.aSwitch);
        }

    }

    /**
     * ViewHolder_UpgradeCenterItem_Button
     */
    public static class ViewHolder_UpgradeCenterItem_Button extends RecyclerPageAdapter.TaggedViewHolder {

        /**
         * A CCButton, unlike the plain Button held by the area page cells.
         */
        public CCButton button;

        public ViewHolder_UpgradeCenterItem_Button(@NonNull View itemView) {
            super(itemView);

            // bind outlets
            button = itemView.findViewById(ViewIds.button);
        }
    }

}
