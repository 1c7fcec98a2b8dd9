package com.fenvotor.android.controller.activity.camera;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.camera.settings.AddCameraFragment;
import app.ui.base.NetworkAwareActivity;
import app.util.AppUtils;
import app.view.ids.AnimRes;
import app.view.ids.MenuRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

/**
 * Host of one add-camera step. The intent extras (add_camera_step_number, add_camera_camera_type,
 * add_camera_auto_config, add_camera_last_actions, add_camera_last_output) become the arguments of
 * the step's fragment. Screens of special steps put their own fragment in T or
 * showInitialFragment.
 */
public class AddCameraBaseActivity extends NetworkAwareActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        T(savedInstanceState);
    }

    public void T(Bundle savedInstanceState) {
        showInitialFragment(savedInstanceState);
    }

    /** Puts the step's fragment in the content, once; a recreated screen keeps its restored one. */
    public void showInitialFragment(Bundle savedInstanceState) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = createFragment();
            fragment.setArguments(getIntent().getExtras());
        }
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, fragment);
            transaction.commit();
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public AddCameraFragment createFragment() {
        return new AddCameraFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.add_camera_wireless_actionbar, menu);
        AppUtils.setMenuItemIcon(this, getResources(), menu, ViewIds.action_close, StringRes.CLOSE_VIEW_FA_ICON, StringRes.MENU_CLOSE_IMAGE_NAME);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Up and close, for the screens that leave them to this class: a screen whose
     * onOptionsItemSelected handles an item (returns true) keeps it.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (super.onMenuItemSelected(featureId, item)) {
            return true;
        }
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == ViewIds.action_close) {
            // Close leaves the whole flow for the screen that started it.
            Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (fragment instanceof AddCameraFragment) {
                ((AddCameraFragment) fragment).returnToParent();
            }
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);
    }
}
