/*
 * Wireless-settings screen used while adding a camera. It gives the base activity the fragment to
 * show and handles the action bar's Up and close items. T returns the fragment already in the
 * content container if there is one, and otherwise makes a CameraWirelessStepFragment carrying the
 * launching intent's extras. The close item tells that fragment to return to its parent before the
 * activity goes back.
 */
package com.fenvotor.android.controller.activity.camera.wireless;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.view.ids.MenuRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;
import app.util.AppUtils;
import app.camera.wireless.CameraBaseFragment;
import app.camera.wireless.CameraWirelessStepFragment;
import app.base.core.ui.screen.camera.wireless.WirelessBaseActivity;

public class AddCameraWirelessSettingsActivity extends WirelessBaseActivity {

    @Override
    public CameraBaseFragment T(Bundle savedInstanceState) {

        CameraBaseFragment result = null;
        // A fragment already in the content container, for example one restored after recreation,
        // is returned as it is, so no second fragment is made.
        result = (CameraBaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);

        if (result == null) {

            Bundle extras =  getIntent().getExtras();

            CameraWirelessStepFragment wirelessStepFragment = new CameraWirelessStepFragment();
            // All intent extras pass through unchanged as the fragment's arguments.
            wirelessStepFragment.setArguments(extras);
            result = wirelessStepFragment;
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuRes.add_camera_wireless_actionbar, menu);
        // The close item's icon is set from an icon string resource and an image name resource.
        AppUtils.setMenuItemIcon(this, getResources(), menu, ViewIds.action_close, StringRes.CLOSE_VIEW_FA_ICON, StringRes.MENU_CLOSE_IMAGE_NAME);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case ViewIds.action_close:
                // The cast expects the content fragment to be the CameraWirelessStepFragment that
                // T creates.
                CameraWirelessStepFragment wirelessStepFragment = (CameraWirelessStepFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
                wirelessStepFragment.returnToParent();
                onBackPressed();
                return true;
        }

        // Items not handled here return false, so normal menu handling continues.
        return false;
    }
}
