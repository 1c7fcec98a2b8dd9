package app.settings.labels;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraLabel;
import app.camera.settings2.CameraList;
import app.settings.CameraLabelsFragment;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class represents a list of labels displayed in a screen to select a camera label.
 */
public class CameraLabelAdapter extends ArrayAdapter<CameraLabel> {
    /**
     * List adapter that keeps at most one label selected, tracked in selectedLabel, and lists each
     * label's cameras under it.
     */
    public Context context = null;
    public List<CameraLabel> labels = new ArrayList<CameraLabel>();
    public CameraLabel selectedLabel = null;
    public LabelSelectionListener selectionListener = null;
    public HashMap<String,CameraList> camerasByLabel = new HashMap<String,CameraList>();

    /**
     * Marker for the object notified when the selected label changes.
     */
    public interface LabelSelectionListener {
    }

    /**
     *
     * @param context the context in which the adapter will be displayed on screen
     * @param textViewResourceId the resource that contains the text views for each item in the list
     * @param labels the label models containing the text for the camera label
     * @param listener the listener notified when the selected label changes
     * @param camerasByLabel the table containing the cameras for each label
     */
    public CameraLabelAdapter(Context context, int textViewResourceId, List<CameraLabel> labels,
                              LabelSelectionListener listener,
                              HashMap<String,CameraList> camerasByLabel) {

        // The same list goes to the superclass, so the row count follows labels.
        super(context, textViewResourceId, labels);

        this.context = context;
        this.labels = labels;
        this.selectionListener = listener;
        this.camerasByLabel = camerasByLabel;

        /* Set the selected label, if there is one */
        for (CameraLabel label : labels) {
            if (label.selected) {
                selectedLabel = label;
                break;
            }
        }
    }

    /**
     * This class contains the views for each row in the item list
     */
    public class LabelViewHolder {
        public TextView labelName = null;
        public CheckBox labelCheckBox = null;
        public LinearLayout cameraContainer = null;
    }

    @Override
    @SuppressWarnings("unchecked")
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup container) {
        CameraLabel label = labels.get(position);
        View view = convertView;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The click listener is attached once per new row view. It reads the label from the check
        // box tag, so a recycled row acts on whichever label is bound to it now.
        if (view == null) {
            /* Every item shares the same view layout */
            view = layoutInflater.inflate(LayoutRes.camera_label_list_item, null);

            LabelViewHolder holder = new LabelViewHolder();

            /* Find the name, check box and camera list of the row */
            holder.labelName = (TextView) view.findViewById(ViewIds.labelName);
            holder.labelCheckBox = (CheckBox) view.findViewById(ViewIds.labelSelect);
            holder.cameraContainer = (LinearLayout) view.findViewById(ViewIds.labelLayout);

            holder.labelCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View listener) {
                    /* Select the clicked label or deselect it */
                    CheckBox box = (CheckBox) listener;
                    CameraLabel item = (CameraLabel) box.getTag();
                    if (box.isChecked()) {
                        // Unflagging the previous label keeps at most one label selected.
                        if (selectedLabel != null) {
                            selectedLabel.selected = false;
                        }
                        item.selected = true;
                        selectedLabel = item;
                    } else {
                        // Unchecking always leaves nothing selected.
                        item.selected = false;
                        selectedLabel = null;
                    }

                    /* Update the selected state */
                    notifyDataSetChanged();

                    // The listener is cast to CameraLabelsFragment, so any other implementation
                    // throws ClassCastException here.
                    if (selectionListener != null) {
                        ((CameraLabelsFragment) selectionListener).reportSelection();
                    }
                }
            });

            /* Stash the holder with the view so we can reuse it */
            view.setTag(holder);
        }

        LabelViewHolder holder = (LabelViewHolder) view.getTag();

        holder.labelName.setText(label.getLabel());
        holder.labelCheckBox.setTag(label);
        holder.labelCheckBox.setChecked(label.selected);
        // Recycled rows still hold the previous label's camera views, so they are cleared before
        // refilling.
        holder.cameraContainer.removeAllViews();

        /* Show each camera name in a single view beneath the individual groups */
        CameraList cameras = camerasByLabel.get(label.getLabelId());

        // A label missing from the table and one with an empty list both show a single "no
        // cameras" line, indented 16 pixels.
        if ((cameras == null) || (cameras.size() <= 0)) {
            TextView noCameras = new TextView(context);
            noCameras.setPadding(16, 0, 0, 0);
            noCameras.setText(context.getResources().getString(StringRes.camera_labels_no_cameras));
            holder.cameraContainer.addView(noCameras);
        } else {
            // The unchecked cast of the camera list is why this method suppresses unchecked
            // warnings.
            for (CameraItem item : (ArrayList<CameraItem>) cameras) {
                // Inflating against the container without attaching gives each name the parent's
                // layout params.
                TextView cameraName = (TextView) layoutInflater.inflate(LayoutRes.view_table_row_text, container, false);
                cameraName.setText(item.data.getCameraName());
                holder.cameraContainer.addView(cameraName);
            }
        }

        return view;
    }

    /**
     *
     * @return the label that has been selected for assignment. It might be null.
     */
    public CameraLabel getSelectedLabel() {
        // A selection no longer found in the list is dropped, so callers get null rather than a
        // stale label.
        if (selectedLabel != null) {
            if (labels.contains(selectedLabel) == false) {
                selectedLabel = null;
            }
        }

        return selectedLabel;
    }
}
