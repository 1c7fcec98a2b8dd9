/*
 * Lists the schedule profiles of the shared ScheduleManager to owners, opens a profile screen on
 * tap, and adds new profiles by name. initModel copies the model's schedules into the local list
 * behind ProfileListAdapter. While resumed, the fragment listens for result, clear, change and
 * refresh events, and each event leads to refreshSchedules. That method recopies the list and
 * switches between the list and the empty layout. After an add succeeds, the last profile in the
 * rebuilt list is opened, and reportSelection keeps the activity's right button tied to the
 * current selection.
 */
package app.motion.detection.schedule.entry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.camera.config.CameraSessionController;
import app.camera.config.UserRole;
import app.data.schedule.ScheduleList;
import app.data.schedule.ScheduleManager;
import app.net.request.ResultCode;
import app.schedule.task.AddScheduleDataTask;
import app.ui.adapters.ProfileListAdapter;
import app.ui.base.BaseModelFragment;
import app.util.AppUtils;
import app.view.ids.AnimRes;
import app.view.ids.ColorRes;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.controller.activity.schedule.ScheduleProfileActivity;
import com.fenvotor.android.controller.activity.schedule.SchedulesActivity;

public class SchedulesFragment extends BaseModelFragment implements ProfileListAdapter.ProfileListener, AdapterView.OnItemClickListener, ScheduleManager.ResultListener, ScheduleManager.ClearListener, ScheduleManager.ChangeListener, ScheduleManager.RefreshListener {
    public ScheduleManager scheduleModel;
    public RelativeLayout emptyLayout        = null;
    public Button addScheduleButton          = null;
    public ListView scheduleList             = null;
    public ProfileListAdapter adapter        = null;
    /**
     * Passed to the adapter and refilled in place, so notifyDataSetChanged is enough to show new
     * data.
     */
    public ScheduleList schedules            = new ScheduleList();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.log(this.requireActivity(),"SettingsFragment", "onCreateView");
        // modelReady is cleared by initModel when the schedule model is missing. Together with
        // owner access, it decides whether any view is built; otherwise null is returned.
        if (this.modelReady && CameraSessionController.instance.user.getUser().hasUserAccess(UserRole.OWNER)) {
            View root = inflater.inflate(LayoutRes.activity_schedules, container, false);
            this.scheduleList = (ListView) root.findViewById(ViewIds.profile_list);
            this.scheduleList.setOnItemClickListener(this);
            this.scheduleList.setAdapter(this.adapter);
            this.emptyLayout = (RelativeLayout) root.findViewById(ViewIds.no_schedules_added_layout);
            this.addScheduleButton = (Button) root.findViewById(ViewIds.no_schedules_add_schedule_button);
            if (this.addScheduleButton != null) {
                this.addScheduleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SchedulesFragment.this.showAddScheduleDialog();
                    }
                });
            }
            this.requireActivity().setTitle(new StringBuilder().append(" ").append(this.getResources().getString(StringRes.schedules_title)).toString());
            this.refreshLayout = (SwipeRefreshLayout) root.findViewById(ViewIds.swipe_refresh_layout);
            if (this.refreshLayout != null) {
                this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        AppUtils.log(SchedulesFragment.this.requireContext(), "SettingsFragment", "Refresh Called");
                        // Pulling to refresh only marks the owner data stale on the base model;
                        // nothing here reloads the list directly.
                        SchedulesFragment.this.model.markOwnerStale();
                    }
                });
            }
            return root;
        }
        return null;
    }

    @Override
    public void onPause() {
        AppUtils.log(this.requireActivity(),"SettingsFragment", "onPause");
        super.onPause();
        // A null model means initModel found none, so onResume added no listeners and there is
        // nothing to remove.
        if (this.scheduleModel == null) {
            return;
        }
        this.scheduleModel.resultListeners.remove(this);
        this.scheduleModel.clearListeners.remove(this);
        this.scheduleModel.changeListeners.remove(this);
        this.scheduleModel.refreshListeners.remove(this);
        this.showInfoMessage(this.getResources().getString(StringRes.label_updating), null, true);
    }

    @Override
    public void onResume() {
        AppUtils.log(this.requireActivity(),"SettingsFragment", "onResume");
        super.onResume();
        if (this.scheduleModel == null) {
            return;
        }
        this.scheduleModel.resultListeners.add(this);
        this.scheduleModel.clearListeners.add(this);
        this.scheduleModel.changeListeners.add(this);
        this.scheduleModel.refreshListeners.add(this);
        // While the model is busy or owner data is stale, only the updating warning is shown and
        // the list is left unchanged; otherwise it is rebuilt now.
        if (this.scheduleModel.isBusy() || this.model.ownerStale) {
            this.showWarningMessage(this.getResources().getString(StringRes.label_updating), null, true);
        } else {
            this.refreshSchedules();
        }
        this.reportSelection();
    }

    @Override
    public void onResult(ResultCode result) {
        this.refreshSchedules();
        if (result == ResultCode.SUCCESS) {
            Intent intent = new Intent(this.requireActivity(), ScheduleProfileActivity.class);
            // The list has just been rebuilt from the model, and the last profile in it is opened
            // as the new one. For example, with three profiles after the add, profileAt(2) is
            // opened.
            intent.putExtra(this.getResources().getString(StringRes.key_schedule_hash), this.adapter.profileAt(this.adapter.getCount() - 1).id);
            this.startActivity(intent);
            this.requireActivity().overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
            return;
        }
        Toast.makeText(this.requireActivity(), result.getLocalizedName(this.requireActivity()), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while refreshing is set.
        if (!this.refreshing) {
            Intent intent = new Intent(this.requireActivity(), ScheduleProfileActivity.class);
            intent.putExtra(this.getResources().getString(StringRes.key_schedule_hash), this.adapter.profileAt(position).id);
            this.startActivity(intent);
            this.requireActivity().overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
        }
    }

    @Override
    public void initModel(Bundle savedInstanceState) {
        // A missing schedule model leaves adapter null and modelReady false, so onCreateView
        // builds no view.
        this.scheduleModel = this.model.userUpdateListener;
        if (this.scheduleModel == null) {
            AppUtils.log(this.requireActivity(),"SettingsFragment", "Null schedule model");
            this.modelReady = false;
            return;
        }
        this.schedules.clear();
        this.schedules.addAll(this.scheduleModel.getSchedules());
        this.adapter = new ProfileListAdapter(this.requireActivity(), android.R.layout.simple_list_item_1, this.schedules, this);
    }

    @Override
    public String getLogTag() {
        return "SettingsFragment";
    }

    public void reportSelection() {
        AppUtils.log(this.requireActivity(),"SettingsFragment", "reportSelection");
        ((SchedulesActivity) this.requireActivity()).setRightButtonEnabled(this.adapter.getSelected() != null ? Boolean.TRUE : Boolean.FALSE);
    }

    @Override
    public void onSchedulesRefreshed() {
        this.refreshSchedules();
    }
    @Override
    public void onCleared() {
        // Selection state is reported before the list is rebuilt from the model.
        this.reportSelection();
        this.refreshSchedules();
    }

    @Override
    public void onChanged(ResultCode result) {
        // Any result other than SUCCESS is shown as a long toast after the list is rebuilt.
        this.refreshSchedules();
        if (result == ResultCode.SUCCESS) {
            return;
        }
        Toast.makeText(this.requireActivity(), result.getLocalizedName(this.requireActivity()), Toast.LENGTH_LONG).show();

    }

    public final void refreshSchedules() {
        AppUtils.log(this.requireActivity(),"SettingsFragment", "modelDidUpdate");
        this.schedules.clear();
        this.schedules.addAll(this.scheduleModel.getSchedules());
        this.adapter.notifyDataSetChanged();
        // A non-empty list shows and enables the list and hides the empty layout. An empty list
        // does the reverse, so the add button is enabled only while the empty layout is showing.
        if (this.schedules.size() > 0) {
            if (this.scheduleList != null) {
                this.scheduleList.setVisibility(View.VISIBLE);
                this.scheduleList.setEnabled(true);
            }
            if (this.emptyLayout != null) {
                this.emptyLayout.setVisibility(View.GONE);
                this.addScheduleButton.setEnabled(false);
            }
        } else {
            if (this.emptyLayout != null) {
                this.emptyLayout.setVisibility(View.VISIBLE);
                this.addScheduleButton.setEnabled(true);
            }
            if (this.scheduleList != null) {
                this.scheduleList.setVisibility(View.GONE);
                this.scheduleList.setEnabled(false);
            }
        }
        // The message switches to info style only when the model is idle and owner data is fresh;
        // otherwise the current message stays.
        if (this.scheduleModel.isBusy() || this.model.ownerStale) {
            return;
        }
        this.showInfoMessage(this.getResources().getString(StringRes.label_updating), null, true);
    }

    public void showAddScheduleDialog() {
        AppUtils.log(this.requireActivity(),"SettingsFragment", "Add new Schedule");
        AlertDialog.Builder builder = new AlertDialog.Builder(this.requireActivity());
        builder.setTitle(this.getResources().getString(StringRes.label_schedules_add_profile));
        builder.setMessage(this.getResources().getString(StringRes.label_schedules_add_profile_message));
        final EditText nameInput = new EditText(this.requireActivity());
        nameInput.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.main_app_text_field_text_color));
        // Only the 20-character length limit is attached to this field.
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        builder.setView(nameInput);
        builder.setPositiveButton(this.getResources().getString(StringRes.label_schedules_add_profile), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                SchedulesFragment.this.showWarningMessage(SchedulesFragment.this.getResources().getString(StringRes.label_updating), null, true);
                ScheduleManager scheduleModel = SchedulesFragment.this.scheduleModel;
                String name = nameInput.getText().toString();
                // If the model is not initialized, no task starts and the warning set above stays
                // until another callback replaces it.
                if (scheduleModel.initialized) {
                    AppUtils.log(scheduleModel.context, "ScheduleModel", "Add");
                    // Only one add task is kept in syncTask: a pending one is cancelled and
                    // cleared before the new one replaces it.
                    AsyncTask addTask = scheduleModel.syncTask;
                    if (addTask != null) {
                        addTask.cancel(true);
                        scheduleModel.syncTask = null;
                    }
                    (scheduleModel.syncTask = new AddScheduleDataTask(scheduleModel, name)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                }
            }
        });
        builder.setNegativeButton(this.getResources().getString(StringRes.label_alert_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }
}
