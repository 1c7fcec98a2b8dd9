/*
 * Hosts a CameraLabelDetailsFragment for the label id passed in the intent and handles its action
 * bar. Save sends the edited name and camera list through the fragment's user model and finishes,
 * close returns to the camera group list, and back plays a fade and push-down transition.
 */
package com.fenvotor.android.controller.activity.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.util.AppUtils;
import app.ui.base.NetworkAwareActivity;
import app.settings.CameraLabelDetailsFragment;
import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraLabel;
import app.view.ids.AnimRes;
import app.view.ids.MenuRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;


import java.util.ArrayList;

public class CameraLabelDetailsActivity extends NetworkAwareActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        AppUtils.logEvent(this, "CameraLabelDetailsActivity", "onCreateView");
        super.onCreate(savedInstanceState);

        String KEY = getResources().getString(StringRes.key_camera_label_id);

        CameraLabelDetailsFragment fragment = (CameraLabelDetailsFragment) getSupportFragmentManager()
                .findFragmentById(android.R.id.content);

        String labelId = getIntent().getExtras().getString(KEY);

        // A fragment is made only for a non-empty label id and only when none is attached yet;
        // after recreation findFragmentById returns the restored one.
        if (labelId != null && labelId.length() > 0 && fragment == null) {
            fragment = new CameraLabelDetailsFragment();
            Bundle args = new Bundle();
            args.putString(KEY, labelId);
            fragment.setArguments(args);
        }

        // Added only on a fresh start; on recreation the fragment manager restores it, and adding
        // it again would stack a second copy.
        if (savedInstanceState == null && fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }

        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == ViewIds.action_save_camera_label) {
            CameraLabelDetailsFragment fragment = (CameraLabelDetailsFragment) getSupportFragmentManager()
                    .findFragmentById(android.R.id.content);
            fragment.setLoading(true);

            // The label object is replaced only when the typed name differs from the stored one,
            // and the new label keeps the same id; the update then sends each selected camera's
            // hash.
            CameraLabel updatedLabel = fragment.label;
            if (fragment.nameField != null &&
                    !fragment.nameField.getText().toString().equals(fragment.label.getLabel())) {
                updatedLabel = new CameraLabel(fragment.nameField.getText().toString(),
                        fragment.label.getLabelId());
            }

            ArrayList<String> updatedCameras = new ArrayList<>();

            for (CameraItem cam : fragment.selectedCameras) {
                updatedCameras.add(cam.data.getCameraHash());
            }

            fragment.user.updateCameraLabel(updatedLabel, updatedCameras);

            // The activity finishes right after sending, without waiting for the result.
            fragment.requireActivity().finish();

            return true;
        } else if (id == ViewIds.action_close) {

            // Return to the camera group list, clearing the activities above it.
            Intent intent = new Intent(this, CameraGroupListActivity.class);
            // SINGLE_TOP with CLEAR_TOP reuses a running list activity instead of creating a new
            // one; onBackPressed then closes this screen with the custom animation.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

            onBackPressed();

            return true;
        }
        return false;
    }

    @Override public void onBackPressed() {
        super.onBackPressed();

        // Set right after finishing so that the closing transition uses these animations.
        overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuRes.camera_label_details_actionbar, menu);

        // Icons are set after inflation, since the items must exist in the menu first.
        AppUtils.setMenuItemIcon(
                this, getResources(), menu, ViewIds.action_save_camera_label, StringRes.SAVE_MENU_ICON_FA,
                StringRes.MENU_SAVE_IMAGE_NAME);

        AppUtils.setMenuItemIcon(
                this, getResources(), menu, ViewIds.action_close, StringRes.CLOSE_VIEW_FA_ICON,
                StringRes.MENU_CLOSE_IMAGE_NAME);

        return super.onCreateOptionsMenu(menu);
    }

}
