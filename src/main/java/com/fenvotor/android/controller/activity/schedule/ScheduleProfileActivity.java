/*
 * Hosts a ScheduleProfileFragment for one schedule, named by the schedule hash extra, and writes
 * back its edits when the save item is chosen. The camera choice returns through onActivityResult
 * with request code 1, and this rebuilds the fragment's selectedCameras. Saving can start an
 * EditScheduleTask if the name changed and an UpdateCamerasDataTask for cameras whose schedule
 * link changed. It then finishes the activity without waiting for either task. Back, Up and close
 * save nothing and leave with the fade/push-down transition.
 */
package com.fenvotor.android.controller.activity.schedule;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import app.util.AppUtils;
import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraList;
import app.camera.settings2.CameraTasks;
import app.data.schedule.Schedule;
import app.data.schedule.ScheduleManager;
import app.view.ids.AnimRes;
import app.view.ids.MenuRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;
import app.camera.task.UpdateCamerasDataTask;
import app.schedule.task.EditScheduleTask;
import app.ui.base.NetworkAwareActivity;
import app.motion.detection.schedule.entry.ScheduleProfileFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import shared.support.util.log.Logger;

import java.util.ArrayList;

/**
 * An activity that shows a single MotionSchedule Details
 */
public class ScheduleProfileActivity extends NetworkAwareActivity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 1 is handled; a cancelled selection keeps the current
        // list.
        if (resultCode == Activity.RESULT_OK && (requestCode == 1)) {
            ScheduleProfileFragment fragment = (ScheduleProfileFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            // The list is cleared before the result is read, so the result replaces the selection.
            // An OK result with no extras or no list leaves no cameras selected.
            fragment.selectedCameras.clear();
            Bundle extra = data.getExtras();
            if (extra != null) {
                String key = fragment.getResources().getString(StringRes.key_string_selector_selected_list_response);
                ArrayList<Integer> selectedValues = extra.getIntegerArrayList(key);
                if (selectedValues != null) {
                    // Selected values are 1-based positions in the camera list
                    for (int i : selectedValues) {
                        // Example: with 3 cameras, returned values [1, 3] select cameras.get(0)
                        // and cameras.get(2), while values 0 or 4 are skipped.
                        if (i > 0 && i <= fragment.cameras.size())
                            fragment.selectedCameras.add(fragment.cameras.get(i - 1));
                    }
                }
            }
            // The label is refreshed even when the selection ends up empty.
            fragment.updateSelectedLabel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log(this, "ScheduleProfileActivity", "onCreateView");
        super.onCreate(savedInstanceState);

        String key = getResources().getString(StringRes.key_schedule_hash);
        String schedule = getIntent().getExtras().getString(key);

        ScheduleProfileFragment fragment = (ScheduleProfileFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        // A fragment is created only when none is attached and a non-empty hash was passed.
        if (schedule != null && schedule.length() > 0 && fragment == null) {
            fragment = new ScheduleProfileFragment();
            Bundle args = new Bundle();
            args.putString(key, schedule);
            fragment.setArguments(args);
        }

        // The fragment is added only on first creation; on recreation the fragment manager
        // restores the fragment it already had.
        if (savedInstanceState == null && (fragment != null)) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(android.R.id.content, fragment);
            transaction.commit();
        }


        // Show the Up button in the action bar.
        android.app.ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu savedInstanceState) {

        // Inflate the options menu.
        this.getMenuInflater().inflate(MenuRes.schedule_profile_actionbar, savedInstanceState);

        AppUtils.setMenuItemIcon(this, this.getResources(), savedInstanceState, ViewIds.action_save_schedule, 
                StringRes.SAVE_MENU_ICON_FA, StringRes.MENU_SAVE_IMAGE_NAME);
        AppUtils.setMenuItemIcon(this, this.getResources(), savedInstanceState, ViewIds.action_close, 
                StringRes.CLOSE_VIEW_FA_ICON, StringRes.MENU_CLOSE_IMAGE_NAME);

        return super.onCreateOptionsMenu(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        
      if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        else if (id == ViewIds.action_save_schedule) {
            ScheduleProfileFragment fragment = (ScheduleProfileFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
            // A rename is sent only when the field exists and its text differs from the stored
            // profile name. An unchanged name goes straight to the camera step.
            if (fragment.profileNameField != null
                    && !fragment.profileNameField.getText().toString().equals(fragment.profile.name)) {
                // An empty name shows an error toast and returns before any save, cameras
                // included, and the activity stays open.
                if (fragment.profileNameField.getText().toString().isEmpty()
                        || fragment.profileNameField.getText().toString() == null) {
                    CharSequence cs = fragment.getString(StringRes.schedule_error);
                    Toast.makeText(fragment.requireActivity(), cs, Toast.LENGTH_SHORT).show();
                    return true;
                }
                fragment.showProgress(true);
                ScheduleManager scheduleModel = fragment.scheduleModel;
                Schedule profile = fragment.profile;
                String name = fragment.profileNameField.getText().toString();
                // With scheduling disabled, no rename is sent, but the camera step below still
                // runs.
                if (scheduleModel.schedulingEnabled) {
                    Logger.log(scheduleModel.context, "ScheduleModel", "Edit");
                    scheduleModel.syncing = true;
                    // A save task that is still held is cancelled and replaced, so saveTask always
                    // refers to the latest rename.
                    AsyncTask editTask = scheduleModel.saveTask;
                    if (editTask != null) {
                        editTask.cancel(true);
                        scheduleModel.saveTask = null;
                    }
                    (scheduleModel.saveTask = new EditScheduleTask(scheduleModel, profile, name))
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                }
            }

            // Assign selected cameras to this schedule and clear it from deselected ones
            CameraList camsToUpdate = new CameraList();
            // The profile id is the value written into each selected camera's schedule-hash field.
            String hash = fragment.profile.id;
            for (CameraItem item2 : fragment.cameras) {
                String key = fragment.getResources().getString(StringRes.json_field_schedule_hash);
                String profHash = item2.data.getString3(key);
                // Example: cameras A and C are linked to this schedule, B is unlinked, and A and B
                // are selected. A and B get the hash, C is set to null, and all three are sent. A
                // selected camera is sent even if it already held the hash.
                if (fragment.selectedCameras.contains(item2)) {
                    Logger.log(fragment.requireActivity(), "ScheduleProfileFragment", "Camera set: " + item2.data.getCameraName());
                    item2.data.putValue(key, hash);
                    camsToUpdate.add(item2);
                }
                else if (profHash != null && profHash.equals(hash)) {
                    Logger.log(fragment.requireActivity(), "ScheduleProfileFragment", "Camera nulled: " + item2.data.getCameraName());
                    item2.data.putValue(key, null);
                    camsToUpdate.add(item2);
                }
            }
            // The camera update starts only when at least one camera was assigned or cleared.
            if (!camsToUpdate.isEmpty()) {
                fragment.showProgress(true);
                CameraTasks cameraModel = fragment.cameraModel;
                Logger.log(cameraModel.context, "CameraModel", "Update Cameras");
                cameraModel.connecting = true;
                // An update task that is still held is cancelled, and the new task takes its slot
                // on the camera model.
                AsyncTask updateTask = cameraModel.updateCamerasTask;
                if (updateTask != null) {
                    updateTask.cancel(true);
                    cameraModel.updateCamerasTask = null;
                }
                (cameraModel.updateCamerasTask = new UpdateCamerasDataTask(cameraModel, camsToUpdate))
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            }
            // Finishes as soon as the tasks are started; their results are not awaited here.
            fragment.requireActivity().finish();
            return true;
        }
        else if (id == ViewIds.action_close) {
            // Same flags as the entry screen: an existing SchedulesActivity is brought forward
            // instead of a new copy being started.
            Intent intent = new Intent(this, SchedulesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ScheduleProfileActivity.this.startActivity(intent);
            // Closing writes nothing; only the save item sends changes.
            this.onBackPressed();
            return true;
        }


      return false;
    }

    @Override
    public void onBackPressed() {
        // Unlike the entry screen, going back here saves nothing.
        super.onBackPressed();
        this.overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);
    }
}
