/*
 * Handles the answer to the delete-profile confirmation from SchedulesFragment. When the answer is
 * confirmed and a profile is selected, it shows an updating message and drops the adapter's
 * selection from the adapter's list. If the shared ScheduleManager is initialized, it also removes
 * the schedule from the model and starts a DeleteScheduleDataTask for it.
 */
package app.motion.detection.schedule.entry;

import android.os.AsyncTask;

import app.data.schedule.Schedule;
import app.data.schedule.ScheduleManager;
import app.dialog.OkDialog;
import app.schedule.task.DeleteScheduleDataTask;
import app.ui.adapters.ProfileListAdapter;
import app.util.AppUtils;
import app.view.ids.StringRes;

public class DeleteScheduleListener implements OkDialog.ResultCallback {
    public final SchedulesFragment fragment;

    public DeleteScheduleListener(SchedulesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(boolean confirm) {
        if (confirm) {
            SchedulesFragment fragment = this.fragment;
            if (fragment.adapter.getSelected() != null) {
                fragment.showWarningMessage(fragment.getResources().getString(StringRes.label_updating), null, true);
                Schedule schedule = fragment.adapter.getSelected();
                if (schedule != null) {
                    ProfileListAdapter adapter = fragment.adapter;
                    Schedule selected = adapter.selected;
                    // The adapter's list is changed even when the model is not initialized, so the
                    // row disappears although no delete task runs.
                    if (selected != null) {
                        adapter.profiles.remove(selected);
                    }
                    ScheduleManager scheduleModel = fragment.scheduleModel;
                    if (scheduleModel.initialized) {
                        AppUtils.log(scheduleModel.context, "ScheduleModel", "Delete");
                        scheduleModel.loading = true;
                        scheduleModel.schedules.remove(schedule);
                        // Only one delete task is kept in the model: a pending one is cancelled
                        // and cleared before the new one replaces it.
                        AsyncTask deleteTask = scheduleModel.deleteTask;
                        if (deleteTask != null) {
                            deleteTask.cancel(true);
                            scheduleModel.deleteTask = null;
                        }
                        (scheduleModel.deleteTask = new DeleteScheduleDataTask(scheduleModel, schedule)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                    }
                }
            }
        }
    }
}
