/*
 * Handles the answer to the delete-entry confirmation shown by ScheduleProfileFragment. On a
 * confirmed answer with an entry selected, it removes that entry from the matching schedule in the
 * shared ScheduleManager and starts a DeleteScheduleEntryTask keyed by the entry's hash. It then
 * removes the entry from the fragment's own lists and refreshes the delete button. Progress is
 * turned on before the model work, and this code turns it off only on the paths where no task
 * starts.
 */
package app.motion.detection.schedule.entry;

import android.os.AsyncTask;

import app.data.schedule.Schedule;
import app.data.schedule.ScheduleEntry;
import app.data.schedule.ScheduleManager;
import app.dialog.OkDialog;
import app.schedule.task.DeleteScheduleEntryTask;
import app.ui.adapters.ScheduleListAdapter;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class DeleteEntryListener implements OkDialog.ResultCallback {
    public final ScheduleProfileFragment fragment;

    public DeleteEntryListener(ScheduleProfileFragment scheduleProfileFragment) {
        this.fragment = scheduleProfileFragment;
    }

    @Override
    public void onResult(boolean confirm) {
        // A declined dialog changes nothing, not even the delete button state; reportSelection
        // runs only after a confirmed answer.
        if (confirm) {
            ScheduleProfileFragment fragment = this.fragment;
            ScheduleEntry entry = fragment.adapter.getSelected();
            // With no selected entry nothing is removed, but the button state is still refreshed
            // below.
            if (entry != null) {
                fragment.showProgress(true);
                ScheduleManager scheduleModel = fragment.scheduleModel;
                String profileId = fragment.profile.id;
                if (scheduleModel.initialized) {
                    AppUtils.log(scheduleModel.context, "ScheduleModel", "Delete Entry");
                    // saving stays true on the path that starts a task; only the path where the
                    // entry is not found resets it here.
                    scheduleModel.saving = true;
                    Iterator<Schedule> iterator = scheduleModel.schedules.iterator();
                    while (true) {
                        // Reached when the scan ends without a break. Either the entry was removed
                        // from the profile's schedule or no schedule carries the profile's id; in
                        // both cases the delete task starts.
                        if (!iterator.hasNext()) {
                            // The delete task is stored in refreshTask, so any task held there,
                            // refresh or earlier delete, is cancelled first and only one is kept.
                            AsyncTask deleteEntryTask = scheduleModel.refreshTask;
                            if (deleteEntryTask != null) {
                                deleteEntryTask.cancel(true);
                                scheduleModel.refreshTask = null;
                            }
                            (scheduleModel.refreshTask = new DeleteScheduleEntryTask(scheduleModel, entry.hash)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                            break;
                        }
                        Schedule schedule = iterator.next();
                        if (schedule.id.equals(profileId)) {
                            ArrayList entries = schedule.entries;
                            if (entries != null && entries.contains(entry)) {
                                schedule.entries.remove(entry);
                                continue;
                            }
                            // No task starts, so nothing else ends the save and its progress
                            scheduleModel.saving = false;
                            fragment.showProgress(false);
                            break;
                        }
                    }
                } else {
                    fragment.showProgress(false);
                }
                // The list is updated locally even when the model is not initialized and no delete
                // task was started; the progress is then hidden again.
                ScheduleListAdapter adapter = fragment.adapter;
                ScheduleEntry selected = adapter.selected;
                if (selected != null) {
                    adapter.schedules.remove(selected);
                }
                fragment.profile.entries.remove(entry);
                fragment.adapter.notifyDataSetChanged();
            }
            this.fragment.reportSelection();
        }
    }
}
