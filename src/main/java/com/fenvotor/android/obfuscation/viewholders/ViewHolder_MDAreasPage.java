/*
 * Declares two recycler cell holders for an area page; each only finds its child views by id when
 * constructed. They keep no data and attach no listeners, so the code that binds them must set the
 * text, the values and the handlers.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import app.pager.RecyclerPageAdapter;
import app.view.ids.ViewIds;

import com.fenvotor.android.view.camera.CCFieldLabel;
import com.fenvotor.android.view.camera.CCFieldSlider;

/**
 * Only groups the two holders; it has no members of its own.
 */
public class ViewHolder_MDAreasPage {

    /**
     * ViewHolder_MDAreasPageCell_Button
     */
    public static class ViewHolder_MDAreasPageCell_Button extends RecyclerPageAdapter.TaggedViewHolder {

        public Button button;

        public ViewHolder_MDAreasPageCell_Button(@NonNull View itemView) {
            super(itemView);

            // bind outlets
            button = itemView.findViewById(ViewIds.button);
        }

    }

    /**
     * ViewHolder_MDAreasPageCell_Slider
     */
    public static class ViewHolder_MDAreasPageCell_Slider extends RecyclerPageAdapter.TaggedViewHolder {

        public CCFieldLabel title;
        public CCFieldLabel sliderValue;
        /**
         * The slider and its sliderValue label are separate views, and nothing here keeps the
         * label in step with the slider.
         */
        public CCFieldSlider slider;

        public ViewHolder_MDAreasPageCell_Slider(@NonNull View itemView) {
            super(itemView);

            // bind outlets
            title = itemView.findViewById(ViewIds.title);
            sliderValue = itemView.findViewById(ViewIds.sliderValue);
            slider = itemView.findViewById(ViewIds.slider);
        }

    }

}
