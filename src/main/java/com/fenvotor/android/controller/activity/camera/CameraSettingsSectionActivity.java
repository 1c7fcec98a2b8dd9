/*
 * Hosts a CameraSectionFragment in the activity's content area. The fragment is built from intent
 * extras giving a camera hash, a section, its identifier and its depth, and the custom toolbar's
 * back button routes through onBackPressed. Leaving this way reports RESULT_OK with an empty
 * intent and plays a fade-in/push-right transition. The close menu item jumps back to the timeline
 * by clearing the activities above it.
 */
package com.fenvotor.android.controller.activity.camera;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import app.ui.base.NetworkAwareActivity;
import app.camera.settings.CameraSectionFragment;
import app.camera.settings.CameraSettingsBase;
import app.view.ids.AnimRes;
import app.view.ids.LayoutRes;
import app.view.ids.MenuRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.controller.activity.timeline.TimelineActivity;

import lib.support.diag.trace.TraceLog;

import androidx.fragment.app.FragmentManager;

public class CameraSettingsSectionActivity extends NetworkAwareActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		TraceLog.logCall(this, CameraSettingsSectionActivity.class.getSimpleName(), "onCreateView");
		super.onCreate(savedInstanceState);
		
		Bundle args = getIntent().getExtras();
		// Looking the fragment up first lets a fragment the framework restored after recreation be
		// reused instead of rebuilt.
		CameraSectionFragment csf = (CameraSectionFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
		
		// A new fragment is built only when none is attached and extras exist; with no extras csf
		// stays null and nothing is added below.
		if(csf == null && args != null){
			String key = getResources().getString(StringRes.key_camera_hash);
			String cameraHash = getIntent().getExtras().getString(key);

			String sectionKey = getResources().getString(StringRes.key_edit_settings_section);
			String section = getIntent().getExtras().getString(sectionKey);

			String sectionIdentifierKey = getResources().getString(StringRes.key_edit_settings_section_identifier);
			String sectionIdentifier = getIntent().getExtras().getString(sectionIdentifierKey);

			String sectionDepthKey = getResources().getString(StringRes.key_edit_settings_section_depth);
			// getInt yields 0 when the depth extra is absent, so a missing depth reaches the
			// fragment as 0.
			int sectionDepth = getIntent().getExtras().getInt(sectionDepthKey);
			
			csf = new CameraSectionFragment();
			Bundle sectionArgs = new Bundle();
			// The values are stored under the same resource-string keys they were read with, so
			// the fragment reads them back with those keys.
			sectionArgs.putString(key, cameraHash);
			sectionArgs.putString(sectionKey, section);
			sectionArgs.putString(sectionIdentifierKey, sectionIdentifier);
			sectionArgs.putInt(sectionDepthKey, sectionDepth);
			csf.setArguments(sectionArgs);
		}
		
		// After recreation savedInstanceState is non-null and the framework re-attaches the saved
		// fragment, so adding it again here would stack a second copy.
		if (savedInstanceState == null && csf != null) {
			FragmentManager sfm = getSupportFragmentManager();
			androidx.fragment.app.FragmentTransaction trans = sfm.beginTransaction();
			trans.add(android.R.id.content, csf);
			trans.commit();
		}


		ActionBar actionBar = getActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(LayoutRes.toolbar);

			View v = actionBar.getCustomView();
			
			//Action to exit activity
			v.findViewById(ViewIds.back_button).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	onBackPressed();
	            }
	        });

			//Hide right icon
			v.findViewById(ViewIds.right_button).setVisibility(View.GONE);

		}

	}

	@Override
	public void onBackPressed() {
		Intent resultIntent = new Intent();
		CameraSettingsBase returnFragment = (CameraSettingsBase) getSupportFragmentManager().findFragmentById(android.R.id.content);

		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive RESULT_OK.
		setResult(Activity.RESULT_OK, resultIntent);
		super.onBackPressed();
		// Called after finishing so this pair replaces the default exit animation.
		overridePendingTransition(AnimRes.fadein, AnimRes.push_right_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(MenuRes.camera_settings_actionbar, menu);
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The up/home item behaves exactly like back, including the RESULT_OK result.
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (itemId == ViewIds.action_close) {
			// With SINGLE_TOP and CLEAR_TOP an existing TimelineActivity is brought to the front
			// and everything above it is finished; onBackPressed then also finishes this activity
			// with its result.
			Intent intent = new Intent(this, TimelineActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | 
        	           Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            onBackPressed();
			return true;
		} else {
			// Returning false leaves unknown items to other handlers.
			return false;
		}
	}

}
