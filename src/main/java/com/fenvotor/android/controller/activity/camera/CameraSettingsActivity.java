/*
 * Shows CameraSettingsFragment for the camera whose hash the launching intent carries, under a
 * custom action bar whose back button takes the same save-or-close path as the back key. Choices
 * made in the string selector come back through onActivityResult, which writes them into the
 * fragment controller's step data. onBackPressed then gives the fragment's changed settings to the
 * controller, or closes at once when nothing changed. The close menu item first brings
 * TimelineActivity forward and then takes that same path.
 */
package com.fenvotor.android.controller.activity.camera;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.camera.settings.CameraSettingsFragment;
import app.media.timeline.RecordingConfig;
import app.ui.dialog.field.CameraFieldSelector;
import app.ui.base.NetworkAwareActivity;
import app.view.ids.AnimRes;
import app.view.ids.LayoutRes;
import app.view.ids.MenuRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.model.camera.field.CameraFieldOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import androidx.fragment.app.FragmentManager;

/**
 * Hosts the top-level camera settings (CameraSettingsFragment, argument key_camera_hash). Leaving
 * the screen saves the edited values through the editor's "edit" action when they differ from the
 * camera's; the fragment calls closeSettings once the save is done.
 */
public class CameraSettingsActivity extends NetworkAwareActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the activity is recreated, the restored fragment is found here, so a new one is
        // built only when none exists.
        CameraSettingsFragment fragment = (CameraSettingsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        Bundle extras = getIntent().getExtras();
        if (fragment == null && extras != null) {
            String key = getResources().getString(StringRes.key_camera_hash);
            fragment = new CameraSettingsFragment();
            Bundle args = new Bundle();
            // Only the camera hash is passed on, under the same key the extras used.
            args.putString(key, extras.getString(key));
            fragment.setArguments(args);
        }
        // On recreation the fragment manager has already re-added the restored fragment, so adding
        // it again would stack a second copy.
        if (savedInstanceState == null && fragment != null) {
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, fragment);
            transaction.commit();
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // setDisplayOptions replaces every display flag, so the title and home icon go and
            // only the toolbar layout shows.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(LayoutRes.toolbar);
            View view = actionBar.getCustomView();
            view.findViewById(ViewIds.back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routed through onBackPressed so the back button also saves pending changes.
                    onBackPressed();
                }
            });
            view.findViewById(ViewIds.right_button).setVisibility(View.GONE);
        }
    }

    /**
     * The string selector's choice (a list field's row: Quality, Recording, Labels, Motion
     * schedule) goes to the field its result names, as the edit's value, which onResume shows and
     * leaving saves.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CameraSettingsFragment fragment = (CameraSettingsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (resultCode != RESULT_OK || data == null || fragment == null || fragment.sectionAdapter == null || fragment.controller == null) {
            return;
        }
        CameraFieldSelector selector = fragment.sectionAdapter.findFieldGroupByName(data.getStringExtra(getString(StringRes.key_string_selector_name)));
        // A missing field or a selection the selector rejects leaves the field's value as it was.
        if (selector == null || !selector.setSelections(data.getIntegerArrayListExtra(getString(StringRes.key_string_selector_selected_list_response)))) {
            return;
        }
        StringBuilder value = new StringBuilder();
        for (CameraFieldOption option : selector.getSelectedOptions()) {
            // The selected values are joined with commas, for example options "1" and "3" give
            // "1,3"; a single choice gives just its value.
            value.append(value.length() > 0 ? "," : "").append(option.getValue());
            if (option.getDataMap() != null) {
                // Each chosen option's data map is merged into the step data at the controller's
                // current step number.
                fragment.controller.stepData.putAllSettings(option.getDataMap(), fragment.controller.stepNumber);
            }
        }
        fragment.controller.putStepValue(selector.name, value.toString());
        // Quality and Recording rows read the recording config (CameraSettingsEditor.renderField),
        // so it takes the choice too, as ModifyCameraDataTask rebuilds it on saving
        String recording = (String) fragment.controller.stepData.findLatest("cloud_event");
        // Runs only when the step data already holds a cloud_event value to rebuild.
        if (recording != null && (selector.name.equals("camera_quality") || selector.name.equals("record_mode"))) {
            RecordingConfig config = new RecordingConfig(recording, RecordingConfig.StorageLocation.STORAGE_CLOUD);
            if (selector.name.equals("camera_quality")) {
                config.quality = RecordingConfig.parseQuality(value.toString());
            } else {
                config.recordMode = RecordingConfig.parseRecordMode(value.toString());
            }
            fragment.controller.putStepValue("cloud_event", config.toJson().toString());
        }
    }

    /** Saves what changed; with nothing to save the screen closes at once. */
    @Override
    public void onBackPressed() {
        CameraSettingsFragment fragment = (CameraSettingsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        // With no fragment there is nothing to save, so the screen simply closes.
        Map<String, Object> changes = fragment == null ? null : fragment.getExtraSettings();
        if (changes == null || changes.isEmpty() || fragment.controller == null) {
            closeSettings();
            return;
        }
        ArrayList<String> actions = new ArrayList<>();
        actions.add("edit");
        // The controller gets a copy of the changes, so later edits to the fragment's map don't
        // reach it.
        fragment.controller.notifyActionsReady(actions, new HashMap<>(changes));
    }

    public void closeSettings() {
        finish();
        overridePendingTransition(AnimRes.fadein, AnimRes.push_right_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.camera_settings_actionbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == ViewIds.action_close) {
            Intent intent = new Intent(this, TimelineActivity.class);
            // CLEAR_TOP drops the activities above an existing TimelineActivity and SINGLE_TOP
            // reuses that instance instead of creating a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Pending changes are still saved, or the screen closed, through the usual back path.
            onBackPressed();
            return true;
        }
        return false;
    }
}
