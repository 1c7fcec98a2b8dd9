/*
 * Shows the wireless setup information fragment in the content area and turns on the action bar's
 * Up arrow. An existing fragment is reused, and a new one gets the intent's extras as its
 * arguments.
 */
package com.fenvotor.android.controller.activity.camera.wireless;

import android.app.ActionBar;
import android.os.Bundle;

import app.camera.wireless.WirelessSetupInfoFragment;

import com.fenvotor.android.controller.activity.camera.AddCameraBaseActivity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class AddCameraWirelessSetupInfoActivity extends AddCameraBaseActivity {

    @Override
    public void T(Bundle savedInstanceState) {
        WirelessSetupInfoFragment result = null;
        result = (WirelessSetupInfoFragment) this.getSupportFragmentManager().findFragmentById(android.R.id.content);

        if (result == null) {

            Bundle extras =  getIntent().getExtras();

            result = new WirelessSetupInfoFragment();
            result.setArguments(extras);
        }

        // The fragment is added only on a fresh start. With saved state, the fragment manager
        // restores the earlier fragment, so adding it again would put a second copy on top.
        if( savedInstanceState == null ) {
            FragmentManager manager = (FragmentManager) this.getSupportFragmentManager();
            FragmentTransaction t = manager.beginTransaction();
            t.add(android.R.id.content, result);
            t.commit();
        }

        // Set up the action bar.
        final ActionBar actionBar = getActionBar();
        if( actionBar != null ) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

}
