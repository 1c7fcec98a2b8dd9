/*
 * Shows an EthernetHelpFragment inside the add-camera base activity, with up navigation and a
 * close menu item. The fragment receives the intent extras unchanged. On close the fragment
 * handles closing first, and then the activity leaves through onBackPressed, which plays a
 * fade-in/push-down transition.
 */
package com.fenvotor.android.controller.activity.camera;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.camera.settings.EthernetHelpFragment;
import app.view.ids.AnimRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import lib.support.diag.trace.TraceLog;

import androidx.fragment.app.FragmentManager;

public class EthernetHelpActivity extends AddCameraBaseActivity {

	@Override
	public void showInitialFragment(Bundle savedInstanceState) {
		EthernetHelpFragment fragEthernetHelp = (EthernetHelpFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragEthernetHelp == null) {
			// The whole extras bundle, possibly null, becomes the fragment's arguments.
			Bundle bundle = getIntent().getExtras();
			fragEthernetHelp = new EthernetHelpFragment();
			fragEthernetHelp.setArguments(bundle);
		}

		// Adding only when there is no saved state avoids a duplicate fragment after recreation.
		if (savedInstanceState == null) {
			FragmentManager sfm = getSupportFragmentManager();
			androidx.fragment.app.FragmentTransaction trans = sfm.beginTransaction();
			trans.add(android.R.id.content, fragEthernetHelp);
			trans.commit();
		}

		ActionBar actionBar = getActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		TraceLog.logCall(this, EthernetHelpActivity.class.getSimpleName(), "onCreateOptionsMenu");
		
		// Set the icon
		app.util.AppUtils.setMenuItemIcon(this, getResources(), menu, ViewIds.action_close, StringRes.CLOSE_VIEW_FA_ICON, StringRes.MENU_CLOSE_IMAGE_NAME);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		TraceLog.logCall(this, EthernetHelpActivity.class.getSimpleName(), "onOptionsItemSelected");
		// The superclass runs first, but its result is ignored: this method returns true for every
		// item, consuming all selections.
		super.onOptionsItemSelected(item);
		
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
		} else if (itemId == ViewIds.action_close) {
            ((EthernetHelpFragment) getSupportFragmentManager().findFragmentById(android.R.id.content)).handleClose();
			onBackPressed();
		}
		
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
