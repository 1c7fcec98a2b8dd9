/*
 * Hosts a SettingsFragment in the side-menu frame container and passes session callbacks on to it:
 * state changes, idle, and change requests that the user started. The fragment is looked up by
 * container id on each call rather than kept in a field. Each callback therefore reaches whatever
 * instance the fragment manager holds, including one restored after the activity is recreated. The
 * forwarding methods rely on onCreate having put that fragment in place.
 */
package com.fenvotor.android.controller.activity.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import app.ui.base.BaseSideMenuActivity;
import app.settings.SettingsFragment;
import app.camera.config.CameraSessionController;
import app.view.ids.ViewIds;

import app.util.AppUtils;

public class SettingsActivity extends BaseSideMenuActivity {
    
    /**
     * Reports the settings cell as the side-menu entry for this screen.
     */
    @Override
    public app.ui.base.BaseSideMenuActivity.SideMenuCellType currentMenuCell() { return app.ui.base.BaseSideMenuActivity.SideMenuCellType.SideMenuCellType_Settings; }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.log(this,"SettingsActivity", "onCreateView" );
        
        super.onCreate(savedInstanceState);
        
        // Looks for an existing fragment first; after recreation this is the one the fragment
        // manager restored.
        SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(ViewIds.frame_container);
        
        // A newly built fragment gets an empty argument bundle.
        if (settingsFragment == null) { 
            settingsFragment = new SettingsFragment();
            settingsFragment.setArguments(new Bundle());
        }
        
        // Adds the fragment only on first creation. When savedInstanceState is non-null the
        // fragment manager puts the earlier fragment back into the container itself, so adding
        // here as well would stack a second copy.
        if (savedInstanceState == null) {
            androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(ViewIds.frame_container, settingsFragment);
            transaction.commit();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        // The custom action bar view has two right-hand buttons and a group selector icon, and
        // this screen uses none of them, so all three are hidden.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.getCustomView().findViewById(ViewIds.right_button).setVisibility(View.GONE);
            actionBar.getCustomView().findViewById(ViewIds.right_button_2).setVisibility(View.GONE);
            actionBar.getCustomView().findViewById(ViewIds.groupSelectorIcon).setVisibility(View.GONE);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onStateChanged() {
        SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(ViewIds.frame_container);
        settingsFragment.onStateChanged();
    }
    
    @Override
    public void onIdle() {
        SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(ViewIds.frame_container);
        settingsFragment.onIdle();
    }
    
    @Override
    public void onChangeRequested(CameraSessionController.RefreshKind changeRequest_Type) {
        // The base class handles every request first. Only USER-kind requests then make the
        // fragment reload its settings.
        super.onChangeRequested(changeRequest_Type);
        
        if (changeRequest_Type == CameraSessionController.RefreshKind.USER) {
            SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(ViewIds.frame_container);
            settingsFragment.refreshSettings();
        }
    }
}
