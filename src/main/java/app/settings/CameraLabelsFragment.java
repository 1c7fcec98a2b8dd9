/*
 * Shows the session user's camera labels in a list, opens a label's details on a tap, and adds
 * labels through a text dialog. Label and camera-group data are copied out of the user model and
 * the camera repository into lists that the adapter shares. initModel must run before
 * onCreateView, because it builds the adapter that the list view is given. onResume registers the
 * fragment for label-change and camera-refresh callbacks, and onPause removes it. Each callback
 * ends in refreshLabels, which reloads the lists only when no label change is pending and neither
 * the user nor the cameras are stale.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.fenvotor.android.controller.activity.settings.CameraLabelDetailsActivity;
import com.fenvotor.android.controller.activity.settings.CameraLabelsActivity;
import com.fenvotor.android.model.user.UserModel;

import app.R;
import app.camera.config.CameraSessionController;
import app.camera.config.UserRole;
import app.camera.settings2.CameraLabel;
import app.camera.settings2.CameraList;
import app.camera.settings2.CameraTasks;
import app.net.request.ResultCode;
import app.ui.base.BaseModelFragment;
import app.settings.labels.CameraLabelAdapter;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The main list fragment for camera labels editing.  Uses the master label list in the
 * user object of the session.
 *
 */
public class CameraLabelsFragment extends BaseModelFragment
        implements CameraLabelAdapter.LabelSelectionListener, AdapterView.OnItemClickListener,
        CameraTasks.RefreshListener, UserModel.CameraLabelsUpdateListener {

    public RelativeLayout noLabelsLayout = null;
    public Button addLabelButton = null;
    public ListView labelsListView = null;
    public CameraLabelAdapter labelAdapter = null;

    /**
     * The adapter is built over these same list and map objects, so refreshLabels clears and
     * refills them in place rather than replacing them; new objects would leave the adapter
     * showing the old data.
     */
    public List<CameraLabel> cameraLabels = new ArrayList<CameraLabel>();
    public HashMap<String, CameraList> cameraGroups = new HashMap<String, CameraList>();

    public UserModel userModel;

    /**
     * Reloads the shared lists from the user model and camera repository, then switches between
     * the list and the empty layout. Views may still be null when this runs, so each one is
     * checked first.
     */
    public final void refreshLabels() {
        AppUtils.log(requireActivity(), getLogTag(), "modelDidUpdate");

        // While a change is pending or data is stale, the shown data is left as is; a later
        // label-update or camera-refresh callback calls this again.
        if (!userModel.isProcessingLabelChange() && !model.userStale && !model.cameraStale) {

            cameraLabels.clear();
            cameraLabels.addAll(userModel.getUser().getCameraLabels());
            cameraGroups.clear();
            cameraGroups.putAll(model.cameraRepository.getCameraGroups());

            // The adapter keeps the same list objects, so telling it about the change is enough to
            // redraw.
            labelAdapter.notifyDataSetChanged();

            // With at least one label, the list is shown and the empty-state add button is
            // disabled; with none, the empty layout is shown and its button is enabled.
            if (cameraLabels.size() > 0) {
                if (labelsListView != null) {
                    labelsListView.setVisibility(View.VISIBLE);
                    labelsListView.setEnabled(true);
                }
                if (noLabelsLayout != null) {
                    noLabelsLayout.setVisibility(View.GONE);
                }
                if (addLabelButton != null) {
                    addLabelButton.setEnabled(false);
                }
            } else {
                if (noLabelsLayout != null) {
                    noLabelsLayout.setVisibility(View.VISIBLE);
                }
                if (addLabelButton != null) {
                    addLabelButton.setEnabled(true);
                }
                if (labelsListView != null) {
                    labelsListView.setVisibility(View.GONE);
                    labelsListView.setEnabled(false);
                }
            }

            showInfoMessage(getResources().getString(R.string.label_updating), null, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppUtils.log(requireActivity(), getLogTag(), "onCreateView");

        // Check if the model is ready and the user is the owner.
        if (!modelReady || (CameraSessionController.instance.user.getUser().hasUserAccess(UserRole.OWNER) == false)) {
            return null;
        }

        View rootView = inflater.inflate(
                R.layout.activity_camera_labels, container, false
        );

        labelsListView = (ListView) rootView
                .findViewById(R.id.camera_labels_list);
        labelsListView.setOnItemClickListener(this);
        // labelAdapter was built in initModel; if there was no user model, the modelReady check
        // above has already returned.
        labelsListView.setAdapter(labelAdapter);

        noLabelsLayout = (RelativeLayout) rootView.findViewById(R.id.no_camera_labels_added_layout);
        addLabelButton = (Button) rootView.findViewById(R.id.no_camera_labels_add_camera_label_button);
        // The add button lives in the empty-state layout, so the layout may not contain it.
        if (addLabelButton != null) {
            addLabelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddLabelDialog();
                }
            });
        }

        // Set the ActionBar's title.
        requireActivity().setTitle(" " + getResources().getString(R.string.camera_labels_title));

        // Fills the views right away when the data is current; otherwise they stay as they are
        // until a callback arrives.
        refreshLabels();

        return rootView;
    }

    /**
     * Unregisters both listeners added in onResume so no callbacks arrive while paused.
     */
    @Override
    public void onPause() {
        AppUtils.log(requireActivity(), getLogTag(), "onPause");

        super.onPause();

        // Remove the listeners.
        if (model != null && userModel != null) {
            userModel.removeCameraLabelsUpdateListener(this);
            CameraTasks tasks = model.cameraRepository;
            // The contains check keeps removal symmetric with the guarded add in onResume.
            if (tasks.refreshListeners.contains(this)) {
                tasks.refreshListeners.remove(this);
            }
        }

        showInfoMessage(getResources().getString(R.string.label_updating), null, true);
    }

    @Override
    public void onResume() {
        AppUtils.log(requireActivity(), getLogTag(), "onResume");

        super.onResume();

        // Add the listeners.
        if (model != null && userModel != null) {

            // Add a listener for camera label updates.
            userModel.addCameraLabelsUpdateListener(this);

            // Add a listener for camera refreshes.
            CameraTasks tasks = model.cameraRepository;
            // The guard stops a repeated resume from registering the fragment twice, which would
            // run refreshLabels twice per refresh.
            if (!tasks.refreshListeners.contains(this)) {
                tasks.refreshListeners.add(this);
            }

            // When an update is in progress, the warning is shown instead of reloading; the
            // pending callback reloads later.
            if (userModel.isProcessingLabelChange() || model.userStale || model.cameraStale) {
                showWarningMessage(getResources().getString(R.string.label_updating), null, true);
            } else {
                refreshLabels();
            }
        }

        // The adapter is null if initModel found no user model, and reportSelection reads from it.
        if (labelAdapter != null) {
            reportSelection();
        }
    }

    @Override
    public String getLogTag() {
        return "CameraLabelsFragment";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the tapped label's id to the details screen under the shared label-id key.
        Intent intent = new Intent(requireActivity(), CameraLabelDetailsActivity.class);
        // Positions outside the adapter's list give no label.
        intent.putExtra(getResources().getString(R.string.key_camera_label_id),
                (position >= 0 && position < labelAdapter.labels.size() ? labelAdapter.labels.get(position) : null)
                        .getLabelId());
        startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
    }

    @Override
    public void initModel(Bundle savedInstanceState) {

        // The user model comes from the base fragment's model; the fragment relies on it in
        // onCreateView, onResume and the dialog callbacks.
        userModel = model.user;

        if (userModel != null) {
            cameraLabels.clear();
            cameraLabels.addAll(userModel.getUser().getCameraLabels());
            labelAdapter = new CameraLabelAdapter(requireActivity(), android.R.layout.simple_list_item_1,
                    cameraLabels, this, cameraGroups);

        } else {
            AppUtils.log(requireActivity(), getLogTag(), "Null schedule model");
            // Clearing modelReady makes onCreateView return no view.
            modelReady = false;
        }
    }

    // Update the action bar based on the selection.
    public void reportSelection() {
        AppUtils.log(requireActivity(), getLogTag(), "reportSelection");

        // The host must be CameraLabelsActivity; the delete action is enabled only while the
        // adapter has a selected label.
        CameraLabelsActivity activity = (CameraLabelsActivity) requireActivity();
        CameraLabel cameraLabel = labelAdapter.getSelectedLabel();
        activity.setDeleteEnabled(cameraLabel != null);
    }

    @Override
    public void onCamerasRefreshed() {
        refreshLabels();
    }

    @Override
    public void onCameraLabelsUpdate(ResultCode result, UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType updateType, CameraLabel label) {
        if (result == ResultCode.SUCCESS) {
            // Chooses by the update type's position in its enum: ordinal 0 opens the details of
            // the returned label, ordinal 3 re-checks the selection, and every other type only
            // refreshes.
            switch (updateType.ordinal()) {
                case 0:
                    // Open the details of the label.
                    Intent intent = new Intent(requireActivity(), CameraLabelDetailsActivity.class);
                    intent.putExtra(getResources().getString(R.string.key_camera_label_id), label.getLabelId());
                    startActivity(intent);
                    requireActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
                    break;
                case 3:
                    reportSelection();
                    break;
                default:
                    break;
            }
            // Every successful update type ends with a reload, including the cases that already
            // opened a screen.
            refreshLabels();
        } else {
            // On failure the lists are not reloaded; the result code's localized text is shown
            // instead.
            Toast.makeText(requireActivity(), result.getLocalizedName(requireActivity()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a dialog with one text field. Confirming sends the text to the user model as a new
     * label, and the result arrives later through onCameraLabelsUpdate.
     */
    public void showAddLabelDialog() {
        AppUtils.log(requireActivity(), getLogTag(), "Add new Label");

        final AlertDialog.Builder alert = new AlertDialog.Builder(requireActivity());
        alert.setTitle(getResources().getString(R.string.label_camera_labels_add_camera_label));
        alert.setMessage(getResources().getString(R.string.label_camera_labels_add_camera_label_message));
        final EditText input = new EditText(requireActivity());
        input.setTextColor(ContextCompat.getColor(requireContext(), R.color.main_app_text_field_text_color));
        // Input is capped at 50 characters, so longer typed or pasted text is cut off in the
        // field.
        input.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(50)
        });
        alert.setView(input);
        alert.setPositiveButton(getResources().getString(R.string.label_camera_labels_add_camera_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // The warning stays until refreshLabels runs after the update callback.
                showWarningMessage(getResources().getString(R.string.label_updating), null, true);

                userModel.addCameraLabel(input.getText().toString());
            }
        });

        alert.setNegativeButton(getResources().getString(R.string.label_alert_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }
}
