package com.fenvotor.android.obfuscation.viewholders;

import android.view.View;
import android.widget.Button;

import app.pager.RecyclerPageAdapter;
import app.view.ids.ViewIds;

import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.camera.CCFieldButton;
import com.fenvotor.android.view.camera.CCFieldLabel;
import com.fenvotor.android.view.camera.CCFieldPasswordField;
import com.fenvotor.android.view.camera.CCFieldSlider;
import com.fenvotor.android.view.camera.CCFieldSwitch;
import com.fenvotor.android.view.camera.CCFieldTextField;
import com.fenvotor.android.view.camera.CCSectionLabel;
import com.joanzapata.iconify.widget.IconTextView;

/**
 * Holders for the cells of the camera details list. Each one looks up its views once when created.
 */
public class ViewHolder_CameraDetails {

    /**
     * Stores references to the cell's views for Recycler View logic.  This
     * minimizes the number of calls to findViewById.
     */
    public static class ViewHolder_CameraTextCell extends RecyclerPageAdapter.TaggedViewHolder {

        public CCTextView title;

        public ViewHolder_CameraTextCell(View v) {
            super(v);
            // Null if the inflated layout has no view with this id.
            title = v.findViewById(ViewIds.title);
        }
    }

    /**
     * Stores references to the cell's views for Recycler View logic.  This
     * minimizes the number of calls to findViewById.
     */
    public static class ViewHolder_CameraButtonCell extends RecyclerPageAdapter.TaggedViewHolder {

        public CCFieldButton button;

        public ViewHolder_CameraButtonCell(View v) {
            super(v);
            // The layout's button view must be a CCFieldButton, or this assignment throws.
            button = v.findViewById(ViewIds.button);
        }
    }

    /**
     * Stores references to the cell's views for Recycler View logic.  This
     * minimizes the number of calls to findViewById.
     */
    public static class ViewHolder_CameraDeleteCameraCell extends RecyclerPageAdapter.TaggedViewHolder {

        public Button action_delete_camera;

        public ViewHolder_CameraDeleteCameraCell(View v) {
            super(v);
            action_delete_camera = v.findViewById(ViewIds.action_delete_camera);
        }
    }

    /**
     * Holds no view references. Only the itemView kept by the base class is available.
     */
    public static class ViewHolder_CameraReconfigureCameraCell extends RecyclerPageAdapter.TaggedViewHolder {

        public ViewHolder_CameraReconfigureCameraCell(View v) {
            super(v);
        }
    }

    /**
     * Holds no view references. Only the itemView kept by the base class is available.
     */
    public static class ViewHolder_CameraTestConnectionCell extends RecyclerPageAdapter.TaggedViewHolder {

        public ViewHolder_CameraTestConnectionCell(View v) {
            super(v);
        }
    }

    /**
     * Holds no view references. Only the itemView kept by the base class is available.
     */
    public static class ViewHolder_CameraDeleteAllCell extends RecyclerPageAdapter.TaggedViewHolder {

        public ViewHolder_CameraDeleteAllCell(View v) {
            super(v);
        }
    }

    /**
     * Holds no view references. Only the itemView kept by the base class is available.
     */
    public static class ViewHolder_CameraNetworkSettingsCell extends RecyclerPageAdapter.TaggedViewHolder {

        public ViewHolder_CameraNetworkSettingsCell(View v) {
            super(v);
        }
    }

    /**
     * Holds no view references. Only the itemView kept by the base class is available.
     */
    public static class ViewHolder_CameraWirelessSettingsCell extends RecyclerPageAdapter.TaggedViewHolder {

        public ViewHolder_CameraWirelessSettingsCell(View v) {
            super(v);
        }
    }

    /**
     * Stores references to the cell's views for Recycler View logic.  This
     * minimizes the number of calls to findViewById.
     */
    public static class ViewHolder_CameraActionCell extends RecyclerPageAdapter.TaggedViewHolder {

        public CCTextView title;

        public ViewHolder_CameraActionCell(View v) {
            super(v);
            title = v.findViewById(ViewIds.title);
        }
    }

    /**
     * Stores references to the cell's views for Recycler View logic.  This
     * minimizes the number of calls to findViewById.
     */
    public static class ViewHolder_CameraDetailsSliderCell extends RecyclerPageAdapter.TaggedViewHolder {

        public CCFieldLabel title;
        public CCFieldSlider ccFieldSlider;

        public ViewHolder_CameraDetailsSliderCell(View v) {
            super(v);
            title = v.findViewById(ViewIds.title);
            // The slider is found by its own id, not the shared value id used by the text field
            // cells.
            ccFieldSlider = v.findViewById(ViewIds.CCFieldSlider);
        }
    }

    /**
     * Stores references to the cell's views for Recycler View logic.  This
     * minimizes the number of calls to findViewById.
     */
    public static class ViewHolder_CameraDetailsSwitchCell extends RecyclerPageAdapter.TaggedViewHolder {

        public CCFieldLabel title;
        public CCFieldSwitch ccFieldSwitch;

        public ViewHolder_CameraDetailsSwitchCell(View v) {
            super(v);
            title = v.findViewById(ViewIds.title);
            // The switch is found by its own id, not the shared value id used by the text field
            // cells.
            ccFieldSwitch = v.findViewById(ViewIds.CCFieldSwitch);
        }
    }


    /**
     * Stores references to the cell's views for Recycler View logic.  This
     * minimizes the number of calls to findViewById.
     */
    public static class ViewHolder_CameraDetailsSelectorCell extends RecyclerPageAdapter.TaggedViewHolder {

        public CCFieldLabel title;
        public IconTextView chevron;

        public ViewHolder_CameraDetailsSelectorCell(View v) {
            super(v);
            title = v.findViewById(ViewIds.title);
            chevron = v.findViewById(ViewIds.chevron);
        }
    }

    /**
     * Stores references to the cell's views for Recycler View logic.  This
     * minimizes the number of calls to findViewById.
     */
    public static class ViewHolder_CameraDetailsTextFieldCell extends RecyclerPageAdapter.TaggedViewHolder {

        public CCFieldLabel title;
        public CCFieldTextField value;

        public ViewHolder_CameraDetailsTextFieldCell(View v) {
            super(v);
            title = v.findViewById(ViewIds.title);
            // The view under the value id must be a CCFieldTextField.
            value = v.findViewById(ViewIds.value);
        }
    }

    /**
     * Stores references to the cell's views for Recycler View logic.  This
     * minimizes the number of calls to findViewById.
     */
    public static class ViewHolder_CameraDetailsImmutableTextFieldCell extends RecyclerPageAdapter.TaggedViewHolder {

        public CCFieldLabel title;
        public CCFieldTextField value;

        public ViewHolder_CameraDetailsImmutableTextFieldCell(View v) {
            super(v);
            title = v.findViewById(ViewIds.title);
            // Looks up the same ids and types as ViewHolder_CameraDetailsTextFieldCell; only the
            // holder class differs.
            value = v.findViewById(ViewIds.value);
        }
    }

    /**
     * Stores references to the cell's views for Recycler View logic.  This
     * minimizes the number of calls to findViewById.
     */
    public static class ViewHolder_CameraDetailsPasswordFieldCell extends RecyclerPageAdapter.TaggedViewHolder {

        public CCFieldLabel title;
        public CCFieldPasswordField value;

        public ViewHolder_CameraDetailsPasswordFieldCell(View v) {
            super(v);
            title = v.findViewById(ViewIds.title);
            // Here the value id must resolve to a CCFieldPasswordField, so password layouts cannot
            // reuse the plain text field view.
            value = v.findViewById(ViewIds.value);
        }
    }

    /**
     * Stores references to the cell's views for Recycler View logic.  This
     * minimizes the number of calls to findViewById.
     */
    public static class ViewHolder_CameraSectionCell extends RecyclerPageAdapter.TaggedViewHolder {

        public CCSectionLabel title;
        public IconTextView chevron;

        public ViewHolder_CameraSectionCell(View v) {
            super(v);
            title = v.findViewById(ViewIds.title);
            // Chevron is looked up the same way as in the selector cell.
            chevron = (IconTextView) v.findViewById(ViewIds.chevron);
        }
    }



}
