/*
 * Shows one schedule profile and lets the user edit it: its name, its list of entries, and which
 * cameras use it. onCreate finds the profile by the id in the fragment arguments through the
 * session controller's ScheduleManager and takes the camera list from CameraTasks. If any of these
 * is missing, loaded is cleared, onCreateView returns no view, and onPause and onResume return at
 * once. While resumed, the fragment listens to both models and reloads entryList, selectedCameras
 * and the progress message from their callbacks. Adding and editing entries and choosing cameras
 * hand off to other activities, and deleting an entry goes through DeleteEntryListener.
 */
package app.motion.detection.schedule.entry;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.camera.config.CameraSessionController;
import app.camera.config.UserRole;
import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraList;
import app.camera.settings2.CameraTasks;
import app.data.schedule.Schedule;
import app.data.schedule.ScheduleEntry;
import app.data.schedule.ScheduleEntryList;
import app.data.schedule.ScheduleManager;
import app.net.request.ResultCode;
import app.ui.adapters.ScheduleListAdapter;
import app.ui.base.MessageFragment;
import app.util.AppUtils;
import app.view.ids.AnimRes;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.controller.activity.schedule.ScheduleEntryActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class ScheduleProfileFragment extends MessageFragment implements ScheduleListAdapter.ScheduleListener, AdapterView.OnItemClickListener, ScheduleManager.RefreshListener, ScheduleManager.ChangeListener, CameraTasks.RefreshListener {
    public CameraTasks cameraModel            = null;
    public ScheduleManager scheduleModel      = null;
    public Schedule profile                   = null;
    public EditText profileNameField          = null;
    /**
     * The adapter is built on this list object, which is cleared and refilled in place. Reloads
     * therefore show through the adapter without building a new one.
     */
    public ScheduleEntryList entryList        = new ScheduleEntryList();
    public ListView scheduleList;
    public ScheduleListAdapter adapter;
    public Button addEntryButton;
    public Button deleteEntryButton;
    /**
     * Replaced by the camera model's list in onCreate and onCamerasRefreshed; the empty list stays
     * when no camera model exists.
     */
    public CameraList cameras                 = new CameraList();
    public View camerasLayout                 = null;
    public TextView selectedLabel             = null;
    /**
     * Null until updateSelectedCameras first runs. onCreate runs it whenever a profile is found,
     * which is before onCreateView can call updateSelectedLabel.
     */
    public ArrayList<CameraItem> selectedCameras    = null;
    /**
     * Cleared in onCreate when the controller, schedule model, profile or camera model is missing.
     * It gates onCreateView, onPause and onResume.
     */
    public boolean loaded                           = false;
    public class ProfileNameWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
    /**
     * Rebuilds selectedCameras from scratch. A camera counts as selected only when its schedule
     * hash field equals this profile's id. Cameras without that field are skipped. With no
     * profile, no camera is selected.
     */
    public void updateSelectedCameras() {
        Log.e("cameraList=>",cameras.size()+"");
        selectedCameras = new ArrayList<>();
        for (CameraItem camera : cameras) {
            String hash = camera.data.getString3(this.getResources().getString(StringRes.json_field_schedule_hash));
            if (this.profile != null && ! (hash == null || ! hash.equals(this.profile.id))) {
                this.selectedCameras.add(camera);
            }
        }
        // Before onCreateView has set selectedLabel, this refresh returns without effect.
        this.updateSelectedLabel();
    }

    @Override
    public void onSchedulesRefreshed() {
        // Looks the profile up again by id so the fragment follows whatever object the model now
        // holds for it. If the id is gone, profile becomes null and the entry list ends empty.
        this.profile = this.profile == null ? null : this.scheduleModel.findSchedule(this.profile.id);
        this.entryList.clear();
        if (this.profile != null) {
            this.entryList.addAll(this.profile.entries);
        }
        // Progress stays visible while either model is still working, so one model finishing does
        // not hide the other's progress.
        this.showProgress(this.scheduleModel.isBusy() || this.cameraModel.isConnecting());
    }

    @Override
    public void onCamerasRefreshed() {
        // Takes the model's list reference itself, so the camera picker later reads the same list
        // the model holds.
        this.cameras = this.cameraModel.cameras;
        this.updateSelectedCameras();
        this.showProgress(this.scheduleModel.isBusy() || this.cameraModel.isConnecting());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.log(this.requireActivity(),"ScheduleProfileFragment", "onCreate");
        this.mRetainInstance = true;
        this.loaded = true;
        CameraSessionController controller = CameraSessionController.instance;
        if (controller != null) {
            this.cameraModel = controller.cameraRepository;
            this.scheduleModel = controller.userUpdateListener;
            if (this.scheduleModel != null) {
                // The profile id arrives in the arguments under the schedule-hash key; an unknown
                // id leaves the fragment unloaded.
                String id = this.mArguments.getString(this.getResources().getString(StringRes.key_schedule_hash));
                this.profile = this.scheduleModel.findSchedule(id);
                if (this.profile == null) {
                    AppUtils.log(this.requireActivity(),"ScheduleProfileFragment", "Bad profile id: " + id);
                    this.loaded = false;
                } else {
                    // A missing camera model still lets the entry list and adapter be built below,
                    // but loaded is false, so no view is shown.
                    if (this.cameraModel == null) {
                        AppUtils.log(this.requireActivity(),"ScheduleProfileFragment", "Camera model does not exist");
                        this.loaded = false;
                    } else {
                        this.cameras = this.cameraModel.cameras;
                    }
                    this.entryList.clear();
                    this.entryList.addAll(this.profile.entries);
                    // The adapter wraps entryList directly and reports selection events back to
                    // this fragment as its listener.
                    this.adapter = new ScheduleListAdapter(this.requireActivity(), android.R.layout.simple_list_item_1, this.entryList, this);
                    this.updateSelectedCameras();
                }
            } else {
                AppUtils.log(this.requireActivity(),"ScheduleProfileFragment", "Null camera model");
                this.loaded = false;
            }
        } else {
            AppUtils.log(this.requireActivity(),"ScheduleProfileFragment", "Null model");
            this.loaded = false;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.log(this.requireActivity(),"ScheduleProfileFragment", "onCreateView");
        // loaded is checked first, so the controller instance is not read when onCreate found it
        // missing. Besides a successful load, the view is built only for users with owner access;
        // otherwise null is returned.
        if (this.loaded && CameraSessionController.instance.user.getUser().hasUserAccess(UserRole.OWNER)) {
            View layout = inflater.inflate(LayoutRes.activity_schedule_profile, container, false);

            // profile name filed
            ProfileNameWatcher profileNameWatcher = new ProfileNameWatcher();
            this.profileNameField = (EditText) layout.findViewById(ViewIds.profile_name);
            this.profileNameField.clearComposingText();
            this.profileNameField.setText(this.profile.name);
            this.profileNameField.addTextChangedListener(profileNameWatcher);
            // The character filter rejects the listed symbols and leading whitespace, and the
            // length filter caps the name at 20 characters.
            this.profileNameField.setFilters(new InputFilter[]{
                    new ProfileNameFilter(this),
                    new InputFilter.LengthFilter(20),
            });

            // Schedule list
            this.scheduleList = (ListView) layout.findViewById(ViewIds.schedule_list);
            this.scheduleList.setOnItemClickListener(this);
            this.scheduleList.setAdapter(this.adapter);

            // Add entry button
            this.addEntryButton = (Button) layout.findViewById(ViewIds.profile_add_entry_button);
            this.addEntryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ScheduleProfileFragment.this.requireActivity(), ScheduleEntryActivity.class);
                    intent.putExtra(ScheduleProfileFragment.this.getResources().getString(StringRes.key_schedule_hash), ScheduleProfileFragment.this.profile.id);
                    // Index -1 is passed where onItemClick passes the entry's position in
                    // profile.entries, so the entry screen receives no existing entry.
                    intent.putExtra(ScheduleProfileFragment.this.getResources().getString(StringRes.key_schedule_index), -1);
                    ScheduleProfileFragment.this.startActivity(intent);
                    ScheduleProfileFragment.this.requireActivity().overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
                }
            });

            // Delete entry button
            this.deleteEntryButton = (Button) layout.findViewById(ViewIds.profile_delete_entry_button);
            this.deleteEntryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScheduleProfileFragment.this.showConfirmAlert(ScheduleProfileFragment.this.getString(StringRes.label_alert_confirm_schedule_entry_delete_title),
                            ScheduleProfileFragment.this.getString(StringRes.label_alert_confirm_schedule_entry_delete_message),
                            new DeleteEntryListener(ScheduleProfileFragment.this));
                }
            });

            // Cameras Selection
            this.camerasLayout = layout.findViewById(ViewIds.schedule_cameras_layout);
            this.camerasLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no cameras, tapping the layout does nothing.
                    if (ScheduleProfileFragment.this.cameras.size() > 0) {
                        ArrayList<String> strings = new ArrayList<>();
                        ArrayList<Integer> selection = new ArrayList<>();
                        // Row 0 is the deselect option, so camera i sits at row i + 1 and its
                        // selection index is shifted by one. For example, cameras [A, B] with B
                        // selected give rows [deselect, A, B] and selection [2].
                        strings.add(ScheduleProfileFragment.this.getResources().getString(StringRes.label_schedule_deselect_cameras));
                        for (int i = 0; i < ScheduleProfileFragment.this.cameras.size(); i++) {
                            CameraItem camera = ScheduleProfileFragment.this.cameras.get(i);
                            strings.add(camera.data.getCameraName());
                            if (ScheduleProfileFragment.this.selectedCameras.contains(camera)) {
                                selection.add(i + 1);
                            }
                        }
                        Intent intent = new Intent(ScheduleProfileFragment.this.requireActivity(), StringSelectorActivity.class);
                        StringSelectorActivity.populateIntent(ScheduleProfileFragment.this.requireActivity(), intent, 2, strings, selection, true, ScheduleProfileFragment.this.getResources().getString(StringRes.label_schedule_profile_cameras));
                        // Started through the activity with request code 1, so the result is
                        // delivered to the hosting activity rather than to this fragment.
                        ScheduleProfileFragment.this.requireActivity().startActivityForResult(intent, 1);
                    }
                }
            });
            this.selectedLabel = (TextView) layout.findViewById(ViewIds.profile_cameras_selected_label);
            this.updateSelectedLabel();

            this.requireActivity().setTitle(new StringBuilder().append(" ").append(this.getResources().getString(StringRes.profile_title)).toString());
            return layout;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        AppUtils.log(this.requireActivity(),"ScheduleProfileFragment", "onDestory");
        // Clear the selection in the adapter
        ScheduleListAdapter adapter = this.adapter;
        if (adapter != null) {
            // Clears the modified flag on every entry in the adapter's list and drops the
            // selection, so the adapter's state does not carry over past this fragment.
            Iterator<ScheduleEntry> iterator = adapter.schedules.iterator();
            while (iterator.hasNext()) {
                iterator.next().modified = false;
            }
            adapter.selected = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        AppUtils.log(this.requireActivity(),"ScheduleProfileFragment", "onPause");
        this.mCalled = true;
        // An unloaded fragment never registered in onResume, and its models may be null, so there
        // is nothing to remove.
        if (!this.loaded) {
            return;
        }
        this.scheduleModel.refreshListeners.remove(this);
        this.scheduleModel.changeListeners.remove(this);
        if (this.cameraModel.refreshListeners.contains(this)) {
            this.cameraModel.refreshListeners.remove(this);
        }
        this.showProgress(false);
    }

    @Override
    public void onResume() {
        AppUtils.log(this.requireActivity(),"ScheduleProfileFragment", "onResume");
        this.mCalled = true;
        if (!this.loaded) {
            return;
        }
        // The schedule model's listener lists are added to without a check. The camera list is
        // checked first, so the fragment is registered there at most once.
        this.scheduleModel.refreshListeners.add(this);
        this.scheduleModel.changeListeners.add(this);
        if (!this.cameraModel.refreshListeners.contains(this)) {
            this.cameraModel.refreshListeners.add(this);
        }
        this.showProgress(this.scheduleModel.isBusy() || this.cameraModel.isConnecting());
        // Syncs the delete button with whatever selection the adapter still holds on return.
        this.reportSelection();
    }

    @Override
    public void onChanged(ResultCode result) {
        // Reloads the same way as onSchedulesRefreshed, but always hides progress. Any result
        // other than SUCCESS is shown as a long toast with its localized name.
        this.profile = this.profile == null ? null : this.scheduleModel.findSchedule(this.profile.id);
        this.entryList.clear();
        if (this.profile != null) {
            this.entryList.addAll(this.profile.entries);
        }

        this.showProgress(false);
        if (result == ResultCode.SUCCESS) {
            return;
        }
        Toast.makeText(this.requireActivity(), result.getLocalizedName(this.requireActivity()), Toast.LENGTH_LONG).show();
    }


    /************************************************************************************/
    /**                              Schedule List Adapter                             **/
    /************************************************************************************/

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this.requireActivity(), ScheduleEntryActivity.class);
        intent.putExtra(this.getResources().getString(StringRes.key_schedule_hash), this.profile.id);
        // Converts the list row to the entry's index in profile.entries. A row outside the
        // adapter's range looks up null, which gives -1 unless the list holds a null.
        intent.putExtra(this.getResources().getString(StringRes.key_schedule_index), this.profile.entries.indexOf(
                position >= 0 && position < this.adapter.schedules.size() ? this.adapter.schedules.get(position) : null));
        this.startActivity(intent);
        this.requireActivity().overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
    }

    /************************************************************************************/
    /**                                 Helper methods                                 **/
    /************************************************************************************/
    public final void showProgress(boolean show) {
        // Showing uses the processing label as a warning. Hiding clears the message and redraws
        // the rows, so changes made to entryList become visible.
        if (show) {
            this.showWarningMessage(this.getString(StringRes.label_add_camera_processing), null, true);
        } else {
            this.showInfoMessage(null, null, true);
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    public final void updateSelectedLabel() {
        if (this.selectedLabel == null) {
            return;
        }
        // The cases are checked in this order, so one selected camera shows its name even when it
        // is the only camera. For example, 3 of 3 shows the all-cameras text, 2 of 3 shows the
        // count, and 0 of 0 also matches the all-cameras case.
        if (this.selectedCameras.size() == 1) {
            this.selectedLabel.setText(this.selectedCameras.get(0).data.getCameraName());
        } else if (this.selectedCameras.size() == this.cameras.size()) {
            this.selectedLabel.setText(this.getResources().getString(StringRes.filter_all_cameras));
        } else if (this.selectedCameras.size() > 1) {
            this.selectedLabel.setText(String.format(this.getResources().getString(StringRes.label_number_selected), this.selectedCameras.size()));
        } else {
            this.selectedLabel.setText(this.getResources().getString(StringRes.label_schedule_none_selected));
        }
    }

    public void reportSelection() {
        AppUtils.log(this.requireActivity(),"ScheduleProfileFragment", "reportSelection");
        // The delete button is enabled only while an entry is selected; before onCreateView has
        // set the button, nothing is changed.
        if (this.adapter.getSelected() != null) {
            if (this.deleteEntryButton == null) {
                return;
            }
            this.deleteEntryButton.setEnabled(true);
            return;
        }
        if (this.deleteEntryButton == null) {
            return;
        }
        this.deleteEntryButton.setEnabled(false);
    }

}
