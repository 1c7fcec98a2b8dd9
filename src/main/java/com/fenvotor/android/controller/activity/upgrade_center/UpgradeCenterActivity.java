/*
 * Side-menu screen that hosts an UpgradeCenterFragment. Its action bar shows the active camera
 * label, opens a label selector and holds a refresh button tied to the UpgradeCenterManager
 * singleton's item loading. refreshLabels rebuilds the labels list from the session user's camera
 * labels, with an entry for the all-cameras filter string first, and keeps activeLabel pointing at
 * one of its entries. setActiveLabel writes that label into the title and asks the fragment to
 * refresh its pages. onCreateOptionsMenu and onResume both call refreshLabels and
 * updateRefreshIcon, so the action bar follows the current user and the cache's running state.
 */
package com.fenvotor.android.controller.activity.upgrade_center;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import app.ui.base.BaseSideMenuActivity;
import app.upgrade.center2.UpgradeCenterCallbacks;
import app.upgrade.center2.UpgradeCenterFragment;
import app.upgrade.center.UpgradeCenterManager;
import app.dialog.LabelSearchDialog;
import app.camera.config.UserRole;
import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraLabel;
import app.view.ids.AnimRes;
import app.view.ids.ViewIds;
import app.view.ids.StringRes;

import com.fenvotor.android.controller.activity.settings.CameraGroupListActivity;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.model.user.UserModel;
import com.joanzapata.iconify.widget.IconTextView;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class UpgradeCenterActivity extends BaseSideMenuActivity {
    
    /**
     * Rebuilt from scratch by each refreshLabels. When labels are supported, index 0 is the
     * all-cameras entry; otherwise the list stays empty.
     */
    public ArrayList<CameraLabel> labels = new ArrayList<CameraLabel>();
    /**
     * The entry whose label text is shown as the title. It is null when labels are unsupported or
     * nothing matched, and it is kept across refreshes while a label with the same text still
     * exists.
     */
    public CameraLabel activeLabel = null;
    
    @Override
    public app.ui.base.BaseSideMenuActivity.SideMenuCellType currentMenuCell() { return app.ui.base.BaseSideMenuActivity.SideMenuCellType.SideMenuCellType_UpgradeCenter; }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.log(this,"UpgradeCenterActivity", "onCreateView" );
        // Item loading starts before super.onCreate, so before the fragment is found or created.
        UpgradeCenterManager.getInstance().loadItems();
        
        super.onCreate(savedInstanceState);
        
        // Reuses a restored fragment, and the transaction below adds one only on first creation so
        // a recreated activity does not get a second copy.
        UpgradeCenterFragment resultsFragment = (UpgradeCenterFragment) getSupportFragmentManager().findFragmentById(ViewIds.frame_container); 
        
        if (resultsFragment == null) { 
        	resultsFragment = new UpgradeCenterFragment();
            resultsFragment.setArguments(new Bundle()); 
        }
        
        if (savedInstanceState == null) {
            androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
            beginTransaction.add(ViewIds.frame_container, resultsFragment);
            beginTransaction.commit(); }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // hide the overflow menu icon from the action bar
            actionBar.getCustomView().findViewById(ViewIds.right_button_2).setVisibility(View.GONE);
            
            // the refresh button reloads the upgrade center data
            actionBar.getCustomView().findViewById(ViewIds.right_button).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {  UpgradeCenterManager.getInstance().loadItems(); }});
            
            // open group list selector
            actionBar.getCustomView().findViewById(ViewIds.groupSelectorContainer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { UpgradeCenterActivity.showLabelSelector(UpgradeCenterActivity.this); }
            });
        }
        
        // Labels and the refresh icon are set up here after the listeners are attached, and again
        // on every onResume.
        refreshLabels();

        updateRefreshIcon();
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onStateChanged() {
        UpgradeCenterFragment resultsFragment = (UpgradeCenterFragment) getSupportFragmentManager().findFragmentById(ViewIds.frame_container); 
        resultsFragment.onStateChanged();
    }
    
    @Override
    public void onIdle() {
        UpgradeCenterFragment resultsFragment = (UpgradeCenterFragment) getSupportFragmentManager().findFragmentById(ViewIds.frame_container); 
        resultsFragment.onIdle();
    }

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }
    
    // /////////////////////////
    // onResume
    // /////////////////////////
    
    @Override
    public void onResume() {
        super.onResume();
        
        updateRefreshIcon();

        refreshLabels();
    }

    // //////////////////////
    // Data
    // //////////////////////

    public boolean canEditLabels() {
        // True only when labels are supported and the user has ADMIN access. A null anywhere along
        // controller, user model and user gives false.
        boolean result = false;

        if (areLabelsSupported()) {
            CameraSessionController cloudManager = appState;
            if (cloudManager != null) {
                UserModel userModel = cloudManager.user;
                if (userModel != null) {
                    User user = userModel.getUser();
                    if (user != null) {
                        result = user.hasUserAccess(UserRole.ADMIN);
                    }
                }
            }
        }

        return result;
    }
    
    /**
     * Returns null, not an empty list, when the controller, user model or user is missing. Callers
     * check for both null and empty.
     */
    public List<CameraLabel> getCameraLabels() {
        CameraSessionController cloudManager = appState;
        if (cloudManager != null) {
            UserModel userModel = cloudManager.user;
            if (userModel != null) {
                User user = userModel.getUser();
                if (user != null) {
                    return user.getCameraLabels();
                }
            }
        }
        return null;
    }
    
    /**
     * Support comes from a user capability check: the field name is read from a string resource
     * and the required value is "1". A missing controller, user model or user means unsupported.
     */
    public boolean areLabelsSupported() {
        CameraSessionController cloudManager = appState;
        if (cloudManager != null) {
            UserModel userModel = cloudManager.user;
            if (userModel != null) {
                User user = userModel.getUser();
                if (user != null) {
                    String labelsEnabledString  = getResources().getString(StringRes.json_field_camera_labels_supported);
                    String jsonFieldValue  = "1";
                    return user.isCapabilityMet(labelsEnabledString, jsonFieldValue);
                }
            }
        }

        return false;
    }
    
    public void refreshLabels() {
        
        // Example with labels supported and user labels [A, B]: labels becomes [all-cameras, A,
        // B]. If activeLabel's text is A, the method returns early; otherwise the all-cameras
        // entry becomes active. When labels are unsupported, labels stays empty and
        // setActiveLabel(null) clears the active label and restores the default title.
        String activeCameraHash = null;
        
        labels = new ArrayList<CameraLabel>();
        CameraLabel cameraHashItem = null;
        
        // If the user has labels enabled
        if (areLabelsSupported()) {
            // Get "All Cameras" from the resources
            String allCamerasName = getString(StringRes.filter_all_cameras);
            
            // Add "All Cameras" to the label list
            
            labels.add(new CameraLabel(allCamerasName, "-1"));
            
            // Get the camera labels
            List<CameraLabel> cameraArray = getCameraLabels();
            
            // Add all the camera labels to the list
            if (cameraArray != null) { labels.addAll(cameraArray); }
            
            // Keep the active label if it still exists
            if (activeLabel != null && findLabel(activeLabel.getLabel()) != null) {
                // Returning here skips setActiveLabel, so neither the title nor the fragment is
                // refreshed while the active label survives.
                return;
            }
            
            // Otherwise use "All Cameras" as active
            cameraHashItem = findLabel(getString(StringRes.filter_all_cameras));
            
            // Set activeCameraID
            activeCameraHash = cameraHashItem.getLabel();
        }
        
        // Set up the UI for the activeCameraID
        setActiveLabel(activeCameraHash);
    }
    
    /**
     * Linear search by label text; the first match wins. A null argument or no match gives null.
     */
    public CameraLabel findLabel(String cameraHashValue) {
        if (cameraHashValue != null) {
            for (CameraLabel cameraItem : labels) {
                if (cameraItem.getLabel().equals(cameraHashValue)) { return cameraItem; }
            }
        }
        return null;
    }
    
    // //////////////////////
    // Group Selector Functions
    // //////////////////////
    
    public static void showLabelSelector(UpgradeCenterActivity activity) {
        // Does nothing when labels are unsupported. If the user has no labels, the camera group
        // list opens instead. Otherwise the dialog lists every name in labels, all-cameras first,
        // preselects the active label's text, allows editing only for admins and reports back
        // through UpgradeCenterCallbacks.
        if (activity.areLabelsSupported()) {
            List<CameraLabel> cameraLabels = activity.getCameraLabels();
            // Without labels, show the camera group list instead
            if (cameraLabels == null || cameraLabels.size() <= 0) {
                activity.showCameraGroupList();
            } else {
                ArrayList<String> labelNames = new ArrayList<String>();
                for (CameraLabel label : activity.labels) {
                    labelNames.add(label.getLabel());
                }
                LabelSearchDialog.Companion.show(activity, labelNames, activity.activeLabel.getLabel(), activity.canEditLabels(), new UpgradeCenterCallbacks(activity));
            }
        }
    }
    
    public void showCameraGroupList() {
        Intent intent = new Intent(this, CameraGroupListActivity.class);
        // The parent activity id is passed under a resource-defined key. CLEAR_TOP with SINGLE_TOP
        // reuses an existing CameraGroupListActivity and clears anything above it.
        intent.putExtra(getResources().getString(StringRes.key_parent_activity_id), getParentActivityId());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        
        // Animation animate the overlay onto the screen
        overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
    }
    
    public void setActiveLabel(String hashValue) {

        // Setting the same text again returns at once, so repeated calls do not refresh the
        // fragment. A match shows its text as the title and makes the selector icon visible. No
        // match, including null, clears activeLabel, restores the upgrade center title and hides
        // the icon. Either way the fragment, if present, then refreshes its pages.
        if (activeLabel != null && activeLabel.getLabel().equals(hashValue)) {return;}

        activeLabel = findLabel(hashValue);

        if (activeLabel != null) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                TextView titleTextView = (TextView)actionBar.getCustomView().findViewById(ViewIds.title);
                titleTextView.setText(activeLabel.getLabel());
                ((IconTextView)actionBar.getCustomView().findViewById(ViewIds.groupSelectorIcon)).setVisibility(View.VISIBLE);
            }
        }
        else {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                TextView titleTextView = (TextView)actionBar.getCustomView().findViewById(ViewIds.title);
                titleTextView.setText(StringRes.title_upgrade_center);
                ((IconTextView)actionBar.getCustomView().findViewById(ViewIds.groupSelectorIcon)).setVisibility(View.GONE);
            }
        }


        UpgradeCenterFragment resultsFragment = (UpgradeCenterFragment) getSupportFragmentManager().findFragmentById(ViewIds.frame_container);
        if (resultsFragment != null) {
        	resultsFragment.refreshPages();
        }
    }
    
    public void updateRefreshIcon() {
        // The icon is checked only when this is called, during onCreateOptionsMenu and onResume.
        // It uses Iconify markup to spin while cache.running is true and stays static otherwise.
        if (UpgradeCenterManager.getInstance().cache.running) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                IconTextView refreshIcon = (IconTextView)actionBar.getCustomView().findViewById(ViewIds.right_button);
                if (refreshIcon != null) { refreshIcon.setText("{fa-refresh spin}", TextView.BufferType.NORMAL); }
            }
        } else {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                IconTextView refreshIcon = (IconTextView)actionBar.getCustomView().findViewById(ViewIds.right_button);
                if (refreshIcon != null) { refreshIcon.setText("{fa-refresh}", TextView.BufferType.NORMAL); }
            }
        }
    }
}
