/*
 * Shows one camera label: a name field and a checkable list of cameras that belong to the label.
 * onCreate looks up the label and the camera model through the CameraSessionController singleton.
 * If any lookup fails, `ready` is cleared and onCreateView returns no view. updateCameras rebuilds
 * the name-sorted camera list behind a leading "deselect cameras" row, so list position p maps to
 * camera index p - 1. onResume and onPause register and unregister the fragment for camera
 * refreshes and label updates, and both callbacks rebuild the list and switch the loading message.
 */
package app.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import app.camera.config.CameraSessionController;
import app.camera.config.UserRole;
import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraLabel;
import app.camera.settings2.CameraList;
import app.camera.settings2.CameraTasks;
import app.net.request.ResultCode;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;
import app.ui.base.MessageFragment;
import app.ui.adapter.StringSelectorAdapter;

import app.text.LogBuilder;
import app.util.AppUtils;

import com.fenvotor.android.model.user.UserModel;

import java.util.ArrayList;
import java.util.List;

public class CameraLabelDetailsFragment extends MessageFragment implements CameraTasks.RefreshListener, UserModel.CameraLabelsUpdateListener {
    /**
     * Set by onCreate. It is false when the session, user, label or camera model could not be
     * resolved, and onCreateView then returns null instead of inflating.
     */
    public boolean ready = false;

    public CameraTasks cameraModel = null;
    public UserModel user = null;
    public CameraLabel label = null;
    public EditText nameField = null;
    /**
     * All cameras from the camera model, sorted by name. Index i is shown at list position i + 1
     * because position 0 is the deselect row.
     */
    public CameraList cameras = new CameraList();
    public StringSelectorAdapter adapter;
    /**
     * The cameras checked for this label. onCreate may replace it with the list object the camera
     * model returns for the label id, and the click handler's add and remove then act on that
     * object.
     */
    public CameraList selectedCameras = new CameraList();
    /**
     * List positions of the selected cameras, already offset by one. updateCameras rebuilds them
     * and pushes them into the adapter.
     */
    public List<Integer> selectedPositions = new ArrayList<>();

    /**
     * Display names parallel to the list positions, with the deselect row at index 0.
     */
    public List<String> cameraNames = new ArrayList<>();
    public ListView cameraList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.log(requireActivity(), "CameraLabelDetailsFragment", "onCreate");
        mRetainInstance = true;

        // The fragment is assumed ready until one of the lookups below fails.
        ready = true;
        CameraSessionController session = CameraSessionController.instance;
        if (session != null) {
            cameraModel = session.cameraRepository;
            user = session.user;
            if (user != null) {
                // The label id comes from the fragment arguments, under the key named by a string
                // resource. An unknown id leaves label null.
                String labelId = mArguments.getString(getResources().getString(StringRes.key_camera_label_id));
                label = user.getUser().getCameraLabelById(labelId);
                if (label == null) {
                    AppUtils.log(requireActivity(), "CameraLabelDetailsFragment", "Bad label id: " + labelId);
                    ready = false;
                } else {
                    if (cameraModel != null) {
                        // If there is no group for this label, selectedCameras stays the empty
                        // list it was initialised with.
                        CameraList cameraList = cameraModel.getCameraGroups().get(labelId);
                        if (cameraList != null) {
                            selectedCameras = cameraList;
                        }
                        updateCameras();
                    } else {
                        AppUtils.log(requireActivity(), "CameraLabelDetailsFragment", "Camera model does not exist");
                        ready = false;
                    }
                }
            } else {
                AppUtils.log(requireActivity(), "CameraLabelDetailsFragment", "Null camera model");
                ready = false;
            }
        } else {
            AppUtils.log(requireActivity(), "CameraLabelDetailsFragment", "Null model");
            ready = false;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.log(requireActivity(), "CameraLabelDetailsFragment", "onCreateView");
        View rootView = null;

        // Inflation needs both readiness and owner access; otherwise null is returned.
        if (ready && CameraSessionController.instance.user.getUser().hasUserAccess(UserRole.OWNER)) {
            rootView = inflater.inflate(LayoutRes.activity_camera_label_details, container, false);
            NameTextWatcher nameTextWatcher = new NameTextWatcher();
            nameField = (EditText) rootView.findViewById(ViewIds.camera_label_name);
            if (nameField != null) {
                nameField.clearComposingText();
                nameField.setHint(label.getLabel());
                nameField.setText(label.getLabel());
                nameField.addTextChangedListener(nameTextWatcher);
                // LabelNameFilter drops any inserted text that contains one of its blocked
                // characters or starts with whitespace at position zero. The length filter caps
                // the name at 50 characters.
                nameField.setFilters(new InputFilter[]{new LabelNameFilter(this), new InputFilter.LengthFilter(50)});
            }
            cameraList = (ListView) rootView.findViewById(ViewIds.cameras_list);
            if (cameraList != null) {
                cameraList.setOnItemClickListener(new CameraItemClickListener());
            }

            // updateCameras already filled cameraNames and selectedPositions in onCreate, so the
            // stored checks appear on the first draw.
            adapter = new StringSelectorAdapter(requireActivity(), cameraNames, true, true);
            adapter.selectPositions(selectedPositions);
            cameraList.setAdapter(adapter);
            requireActivity().setTitle(LogBuilder.start(" ").append(getResources().getString(StringRes.camera_label_details_title)).toString());
        }

        return rootView;
    }

    @Override
    public void onPause() {
        AppUtils.log(requireActivity(), "CameraLabelDetailsFragment", "onPause");
        mCalled = true;
        // Unregistering while paused stops refresh and label callbacks from rebuilding the list.
        // onResume registers again.
        if (cameraModel != null) {
            if (cameraModel.refreshListeners.contains(this)) {
                cameraModel.refreshListeners.remove(this);
            }
        }
        if (user != null) {
            user.removeCameraLabelsUpdateListener(this);
        }
        setLoading(false);
    }

    @Override
    public void onResume() {
        AppUtils.log(requireActivity(), "CameraLabelDetailsFragment", "onResume");
        mCalled = true;
        // The contains check prevents a duplicate registration.
        if (cameraModel != null && !cameraModel.refreshListeners.contains(this)) {
            cameraModel.refreshListeners.add(this);
        }
        if (user != null) {
            user.addCameraLabelsUpdateListener(this);
        }
        if (cameraModel != null && user != null) {
            // The loading message shows while the camera model is connecting or a label change is
            // still being processed.
            setLoading(cameraModel.isConnecting() || user.isProcessingLabelChange());
        }
    }

    /**
     * Handles taps in the camera list and keeps selectedPositions, selectedCameras and the
     * adapter's checks in step.
     */
    public class CameraItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the "deselect cameras" entry
            if (position <= 0) {
                adapter.clearSelection();
                selectedPositions.clear();
                selectedCameras.clear();
            } else {
                // Any camera tap first unchecks the deselect row, then toggles the tapped row.
                adapter.checkedStates.delete(0);
                adapter.notifyDataSetChanged();
            }
            if (position > 0) {
                // A false result means the row is now unchecked, so its position and its camera at
                // index position - 1 are removed. With sorted cameras A, B, C, a tap on position 2
                // adds or removes B.
                if (!adapter.toggleSelection(position)) {
                    // Only the first matching position is removed; remove(i) removes by index, not
                    // by value.
                    for (int i = 0; i < selectedPositions.size(); i++) {
                        if (selectedPositions.get(i) == position) {
                            selectedPositions.remove(i);

                            break;
                        }
                    }
                    selectedCameras.remove(cameras.get(position - 1));
                } else {
                    selectedPositions.add(position);
                    selectedCameras.add(cameras.get(position - 1));
                }
            }
            // When nothing is checked any more, the deselect row is checked again, so an empty
            // selection is shown on that row.
            if (adapter.checkedStates.size() == 0) {
                adapter.selectPosition(0);
            }
        }
    }

    /**
     * Rebuilds cameras, cameraNames and selectedPositions from the camera model. With sorted
     * cameras A, B and selectedCameras holding B, the names become deselect, A, B and the
     * positions become [2]. Both cameraModel and user must be non-null.
     */
    public void updateCameras() {
        cameras.clear();
        cameras.addAll(cameraModel.cameras);
        cameras.sortByName();

        cameraNames.clear();
        selectedPositions.clear();

        cameraNames.add(getResources().getString(StringRes.label_schedule_deselect_cameras));
        for (int i = 0; i < cameras.size(); i++) {
            CameraItem camera = cameras.get(i);
            cameraNames.add(camera.data.getCameraName());
            if (selectedCameras.contains(camera)) {
                selectedPositions.add(i + 1);
            }
        }

        // The adapter is still null when called from onCreate; onCreateView then applies the
        // positions itself.
        if (adapter != null) {
            adapter.selectPositions(selectedPositions);
        }

        setLoading(cameraModel.isConnecting() || user.isProcessingLabelChange());
    }

    /**
     * True shows the loading warning. False clears the message and redraws the list so pending
     * check changes appear.
     */
    public final void setLoading(boolean message) {
        if (message) {
            showWarningMessage(getString(StringRes.label_loading), null, true);
        } else {
            showInfoMessage(null, null, true);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCamerasRefreshed() {
        // updateCameras dereferences user, so the rebuild is skipped without one.
        if (user != null) {
            updateCameras();
        }
    }

    public class NameTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.log(requireActivity(), "CameraLabelDetailsFragment", "onDestory");
        if (adapter != null) {
            adapter.clearSelection();
        }
        super.onDestroy();
    }

    @Override
    public void onCameraLabelsUpdate(ResultCode resultCode, UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType cameraLabelsUpdateType, CameraLabel cameraLabel) {
        // Only updates for this fragment's label id rebuild the list. A non-success result is also
        // shown as a long toast with the code's localized name.
        if (cameraLabel != null && label != null && cameraLabel.getLabelId().equals(label.getLabelId())) {
            updateCameras();
            if (resultCode != ResultCode.SUCCESS) {
                Toast.makeText(requireActivity(), resultCode.getLocalizedName(requireActivity()), Toast.LENGTH_LONG).show();
            }
        }
    }
}
