package app.settings;

import app.R;
import app.camera.settings2.CameraLabel;
import app.dialog.OkDialog;
import app.settings.labels.CameraLabelAdapter;

// Call back listener class
public class LabelDeleteConfirmListener implements OkDialog.ResultCallback {

    // Set the fragment object as final - its value should be constant.
    public final CameraLabelsFragment fragment;

    // Constructor
    public LabelDeleteConfirmListener(CameraLabelsFragment fragment) {
        this.fragment = fragment;
    }

    // Implement the OkDialog.ResultCallback interface, to handle events on the dialog box.
    public void onResult(boolean ok) {
        if (ok) {
            if (fragment.labelAdapter.getSelectedLabel() != null) {
                fragment.showWarningMessage(fragment.getResources().getString(R.string.label_updating), null, true);
                CameraLabel label = fragment.labelAdapter.getSelectedLabel();
                if (label != null) {
                    // Drop the adapter's selected label from its list.
                    CameraLabelAdapter adapter = fragment.labelAdapter;
                    CameraLabel selectedLabel = adapter.selectedLabel;
                    if (selectedLabel != null) {
                        adapter.labels.remove(selectedLabel);
                    }
                    fragment.userModel.removeCameraLabel(label);
                }
            }
        }
    }
}
