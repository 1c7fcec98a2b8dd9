/*
 * Base activity hosting one CameraBaseFragment in the content area and routing screen-level events
 * to it. It adds the fragment from createFragment on first creation and feeds the encryption
 * choice from StringSelectorActivity back into it. Its save menu item runs the fragment's
 * saveSettings. onStop cancels the model's retrieve, scan and set operations. Back and close
 * actions leave with a fade-and-slide animation, and close first returns to the timeline screen.
 */
package app.camera.wireless;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.camera.config.WifiEncryption;
import app.log.DebugLog;
import app.ui.base.NetworkAwareActivity;
import app.util.AppUtils;
import app.view.ids.AnimRes;
import app.view.ids.MenuRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.controller.activity.timeline.TimelineActivity;

import java.util.ArrayList;

public abstract class WirelessSettingsActivity2 extends NetworkAwareActivity {

    /**
     * Ignores the request code and acts on any OK result that carries a selected list. It takes
     * the first index and, if it is within the types array, updates the fragment's label and
     * encryptType. It then reports the credentials through onCredentialsChanged.
     */
    @Override
    public void onActivityResult(int request, int result, Intent data) {
        if (result == RESULT_OK) {
            CameraBaseFragment fragment = (CameraBaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            Bundle extras = data.getExtras();
            if (extras != null) {
                // The response key is a string resource read through the fragment's resources.
                ArrayList<Integer> selectedList = extras.getIntegerArrayList(fragment.getResources().getString(StringRes.key_string_selector_selected_list_response));
                if (selectedList != null && selectedList.size() > 0) {
                    fragment.selectedEncryptIndex = selectedList.get(0);
                    String[] types = AppUtils.getEncryptionTypes(fragment.getEncryptionArrayKey());
                    if (fragment.selectedEncryptIndex < types.length) {
                        fragment.encryptTypeLabel.setText(types[fragment.selectedEncryptIndex]);
                        fragment.encryptType = WifiEncryption.fromLabel(types[fragment.selectedEncryptIndex]);
                        fragment.onCredentialsChanged(fragment.ssid, fragment.password, fragment.encryptType);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.log(this, "CameraWirelessSettingsActivity", "onCreateView");
        super.onCreate(savedInstanceState);

        CameraBaseFragment fragment = createFragment(savedInstanceState);
        // On recreation the fragment manager restores the earlier fragment, so the one just
        // created is not added.
        if ((savedInstanceState == null) && (fragment != null)) {
            androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(android.R.id.content, fragment);
            transaction.commit();
        }

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Called on every onCreate, but its result is added only on first creation.
     */
    public abstract CameraBaseFragment createFragment(Bundle savedInstanceState);

    @Override
    public void onStop() {
        // Cancels all three model operations whenever the activity stops, reaching the model
        // through the hosted fragment.
        CameraBaseFragment fragment = (CameraBaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment.model.cancelWirelessRetrieve();
        fragment.model.cancelWirelessScan();
        fragment.model.cancelWirelessSet();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AnimRes.fadein, AnimRes.push_right_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(MenuRes.camera_wireless_actionbar, menu);

        AppUtils.setMenuItemIcon(this, this.getResources(), menu, ViewIds.action_save_wireless, StringRes.SAVE_MENU_ICON_FA, StringRes.MENU_SAVE_IMAGE_NAME);
        AppUtils.setMenuItemIcon(this, this.getResources(), menu, ViewIds.action_close, StringRes.CLOSE_VIEW_FA_ICON, StringRes.MENU_CLOSE_IMAGE_NAME);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        } else if (id == ViewIds.action_save_wireless) {
            CameraBaseFragment fragment = (CameraBaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            fragment.saveSettings();
            result = true;
        } else if (id == ViewIds.action_close) {
            // CLEAR_TOP with SINGLE_TOP brings an existing TimelineActivity forward and clears the
            // activities above it. onBackPressed then finishes this screen with the exit
            // animation.
            Intent intent = new Intent(this, TimelineActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            onBackPressed();
            result = true;
        } else {
            result = false;
        }
        return result;
    }

}
