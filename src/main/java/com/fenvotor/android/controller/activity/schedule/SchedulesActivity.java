/*
 * A side-menu screen that shows schedules in a SchedulesFragment inside frame_container and
 * forwards controller events to it. USER, SCHEDULE and CAMERA change requests make the fragment
 * reload its schedules, and state and idle callbacks are passed straight through. The action bar's
 * custom view provides add and delete buttons that open the fragment's dialogs. rightButtonEnabled
 * stores the delete button's state so it is applied again each time the menu is rebuilt.
 */
package com.fenvotor.android.controller.activity.schedule;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import app.camera.config.CameraSessionController;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;
import app.ui.base.BaseSideMenuActivity;
import app.motion.detection.schedule.entry.DeleteScheduleListener;
import app.motion.detection.schedule.entry.SchedulesFragment;

import com.joanzapata.iconify.widget.IconTextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import shared.support.util.log.Logger;

/**
 * Schedules are managed from within this class.
 */
public class SchedulesActivity extends BaseSideMenuActivity {

    @Override
    public void onChangeRequested(CameraSessionController.RefreshKind refreshKind) {
		// The base class handles every kind first; other refresh kinds go no further than this
		// call.
		super.onChangeRequested(refreshKind);
        if (refreshKind == CameraSessionController.RefreshKind.USER
                || refreshKind == CameraSessionController.RefreshKind.SCHEDULE
                || refreshKind == CameraSessionController.RefreshKind.CAMERA) {
            // The fragment is looked up on each call, so the attached instance is used, including
            // one restored after recreation.
            SchedulesFragment fragment = (SchedulesFragment)getSupportFragmentManager().findFragmentById(ViewIds.frame_container);
            fragment.refreshSchedules();
        }
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		Logger.log(this, "ScheduleActivity", "onCreateView");
        super.onCreate(savedInstanceState);

        SchedulesFragment fragment = (SchedulesFragment)getSupportFragmentManager().findFragmentById(ViewIds.frame_container);
        // On first creation a new fragment with empty arguments is made; otherwise the restored
        // fragment is reused.
        if (fragment == null) {
            fragment = new SchedulesFragment();
      		fragment.setArguments(new Bundle());
        }
        
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(ViewIds.frame_container, fragment);
            transaction.commit();
        }
    }
    
	@Override
	public BaseSideMenuActivity.SideMenuCellType currentMenuCell() {
    	// Marks the Schedules entry as the current cell in the side menu.
    	return BaseSideMenuActivity.SideMenuCellType.SideMenuCellType_Schedules;
    }
    
    @Override
    public void onStateChanged() {
    	SchedulesFragment fragment = (SchedulesFragment)getSupportFragmentManager().findFragmentById(ViewIds.frame_container);
    	fragment.onStateChanged();
    }
    
    @Override
    public void onIdle() {
        SchedulesFragment fragment = (SchedulesFragment)getSupportFragmentManager().findFragmentById(ViewIds.frame_container);
        fragment.onIdle();
    }
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        android.app.ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The custom view must exist, but each button is optional and is wired only when found
            // by its id.
            IconTextView addButton = (IconTextView) actionBar.getCustomView().findViewById(ViewIds.right_button);
            if (addButton != null) {
                // The text uses Iconify icon markup, which IconTextView renders as the Font
                // Awesome plus glyph.
                addButton.setText("{fa-plus}", TextView.BufferType.NORMAL);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SchedulesFragment fragment = (SchedulesFragment)getSupportFragmentManager().findFragmentById(ViewIds.frame_container);
                        fragment.showAddScheduleDialog();
                    }
                });
            }
            IconTextView deleteButton = (IconTextView) actionBar.getCustomView().findViewById(ViewIds.right_button_2);
            if (deleteButton != null) {
                deleteButton.setText("{fa-trash}", TextView.BufferType.NORMAL);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SchedulesFragment fragment = (SchedulesFragment)getSupportFragmentManager().findFragmentById(ViewIds.frame_container);
                        // The schedule is removed only if the user confirms;
                        // DeleteScheduleListener is given the fragment to carry that out.
                        fragment.showConfirmAlert(fragment.getString(StringRes.label_alert_confirm_schedule_delete_title),
                                fragment.getString(StringRes.label_alert_confirm_schedule_delete_message), new DeleteScheduleListener(fragment));
                    }
                });
            }
            IconTextView groupSelectorIcon = (IconTextView) actionBar.getCustomView().findViewById(ViewIds.groupSelectorIcon);
            groupSelectorIcon.setVisibility(View.GONE);
        }
        // Applies the stored state again after the buttons are rebuilt; the delete button starts
        // disabled until it is enabled.
        setRightButtonEnabled(this.rightButtonEnabled);
        return super.onCreateOptionsMenu(menu);
    }
	public boolean rightButtonEnabled = false;
	public void setRightButtonEnabled(Boolean enabled) {
        android.app.ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            IconTextView deleteButton = (IconTextView) actionBar.getCustomView().findViewById(ViewIds.right_button_2);
            if (deleteButton != null) {
                // The state is stored only when the button is found; if the action bar or button
                // is missing, the field keeps its old value. Example: enabled=false gives a
                // disabled button drawn at alpha 0.5.
                rightButtonEnabled = enabled;
                deleteButton.setEnabled(rightButtonEnabled);
                deleteButton.setAlpha(rightButtonEnabled ? 1.0f : 0.5f);
            }
        }

    }
}
