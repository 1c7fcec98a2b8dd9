/*
 * Hosts a MotionScheduleEntryFragment for one schedule entry, which is picked by the schedule hash
 * and index extras. Changes are saved when the user leaves the screen. onBackPressed reads the
 * fragment's entry and group and starts either an edit task (the entry has a hash) or an add task
 * (it has none) on the fragment's ScheduleManager. Before starting, it cancels any task of the
 * same kind that is still held. Up goes through the same save path, while the close item sets
 * discardChanges first so leaving skips the save.
 */
package com.fenvotor.android.controller.activity.schedule;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.util.AppUtils;
import app.data.schedule.ScheduleEntry;
import app.data.schedule.ScheduleManager;
import app.view.ids.AnimRes;
import app.view.ids.MenuRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;
import app.schedule.task.AddScheduleEntryDataTask;
import app.schedule.task.EditScheduleEntryTask;
import app.ui.base.NetworkAwareActivity;
import app.motion.detection.schedule.entry.MotionScheduleEntryFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import shared.support.util.log.Logger;

/**
 * Update a single schedule entry
 */
public class ScheduleEntryActivity extends NetworkAwareActivity  {

    /**
     * Once the close action sets this to true, it stays true for this instance, so every later
     * onBackPressed skips the save path.
     */
    public boolean discardChanges = false;

    @Override
    public void onBackPressed() {

        MotionScheduleEntryFragment fragment = (MotionScheduleEntryFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Saving needs an attached fragment that holds both an entry and its schedule group,
        // because the group id names the schedule the task writes to.
        if (fragment != null && !discardChanges && fragment.entry != null && fragment.scheduleGroup != null) {

            // Only save the entry if at least one day of the week is selected
            boolean validEntry = false;
            for (int i = 0; i < fragment.entry.getDaysOfWeek().length; i++) {
                if (fragment.entry.getDaysOfWeek()[i]) {
                    validEntry = true;
                    break;
                }
            }
            // If every day flag is false, the entry is dropped without any message and the
            // activity still closes below.
            if (validEntry) {
                // A non-empty hash marks an entry that already exists, so it is edited. A null or
                // empty hash marks a new entry, which is added.
                if (fragment.entry.hash != null && fragment.entry.hash.length() > 0) {
                    ScheduleManager scheduleStore = fragment.scheduleStore;
                    ScheduleEntry entry = fragment.entry;
                    String scheduleId = fragment.scheduleGroup.id;
                    // When scheduling is disabled on the manager, nothing is sent, but back
                    // navigation still goes ahead.
                    if (scheduleStore.schedulingEnabled) {
                        Logger.log(scheduleStore.context, "ScheduleModel", "Edit Entry");
                        // Only the edit path sets the manager's deleting flag; the add path leaves
                        // it unchanged.
                        scheduleStore.deleting = true;
                        // The manager holds one task per slot: a load task that is still held is
                        // cancelled and cleared, and then the edit task takes loadTask.
                        AsyncTask editTask = scheduleStore.loadTask;
                        if (editTask != null) {
                            editTask.cancel(true);
                            scheduleStore.loadTask = null;
                        }
                        (scheduleStore.loadTask = new EditScheduleEntryTask(scheduleStore, entry, scheduleId))
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                    }
                }
                else {
                    ScheduleManager scheduleStore = fragment.scheduleStore;
                    ScheduleEntry entry = fragment.entry;
                    String scheduleId = fragment.scheduleGroup.id;
                    if (scheduleStore.schedulingEnabled) {
                        Logger.log(scheduleStore.context, "ScheduleModel", "Add Entry");
                        // Same replacement as the edit path, but here the uploadTask slot holds
                        // the new add task.
                        AsyncTask addTask = scheduleStore.uploadTask;
                        if (addTask != null) {
                            addTask.cancel(true);
                            scheduleStore.uploadTask = null;
                        }
                        (scheduleStore.uploadTask = new AddScheduleEntryDataTask(scheduleStore, entry, scheduleId))
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                    }
                }
            }
        }

        // Runs whether or not a task was started; the tasks run on the thread pool, so closing
        // does not wait for them.
        super.onBackPressed();
        this.overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log(this, "ScheduleProfileActivity", "onCreateView");
        super.onCreate(savedInstanceState);

        // The launching intent must carry extras. getInt returns 0 when the index key is absent.
        String schedule_key = getResources().getString(StringRes.key_schedule_hash);
        String schedule = getIntent().getExtras().getString(schedule_key);

        String index_key = getResources().getString(StringRes.key_schedule_index);
        int index = getIntent().getExtras().getInt(index_key);

        MotionScheduleEntryFragment fragment = (MotionScheduleEntryFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
        // A new fragment is built only when none is attached and a non-empty hash was passed.
        // Without a hash, the screen stays empty.
        if (schedule != null && schedule.length() > 0 && fragment == null) {
            fragment = new MotionScheduleEntryFragment();
            Bundle args = new Bundle();
            args.putString(schedule_key, schedule);
            args.putInt(index_key, index);
            fragment.setArguments(args);
        }

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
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
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(MenuRes.close_activity_menu, menu);

        AppUtils.setMenuItemIcon(this, this.getResources(), menu, ViewIds.action_close,
                StringRes.CLOSE_VIEW_FA_ICON, StringRes.MENU_CLOSE_IMAGE_NAME);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up calls onBackPressed, so the entry is saved just as with the Back key.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        else if (id == ViewIds.action_close) {
            // CLEAR_TOP together with SINGLE_TOP brings an existing SchedulesActivity forward and
            // finishes the activities above it, instead of starting another copy.
            Intent intent = new Intent(this, SchedulesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ScheduleEntryActivity.this.startActivity(intent);
            // Must be set before onBackPressed runs, or the close would save the entry.
            discardChanges = true;
            this.onBackPressed();
            return true;
        }
        // Returning false lets other handlers process items not matched here.
        return false;
    }
}
