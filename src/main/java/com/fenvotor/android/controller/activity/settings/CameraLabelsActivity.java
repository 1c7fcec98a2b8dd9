/*
 * Hosts the camera label list fragment in the content area and forwards action-bar commands and
 * camera session callbacks to it. onCreate adds the fragment only on a fresh start. After
 * recreation the fragment manager restores it, so every later lookup by android.R.id.content finds
 * that same instance. The options menu keeps a reference to the delete item so setDeleteEnabled
 * can toggle it, and the stored deleteEnabled flag is applied again each time the menu is rebuilt.
 * Session refreshes of USER or CAMERA kind reload the labels, and idle and state-change events go
 * straight to the fragment.
 */
package com.fenvotor.android.controller.activity.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.util.AppUtils;
import app.view.ids.BoolRes;
import app.view.ids.MenuRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;
import app.camera.config.CameraSessionController;
import app.ui.base.NetworkAwareActivity;
import app.settings.CameraLabelsFragment;
import app.settings.LabelDeleteConfirmListener;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import support.logging.core.calls.CallLogger;

public class CameraLabelsActivity extends NetworkAwareActivity implements CameraSessionController.SessionListener {

    /**
     * Null until onCreateOptionsMenu runs; while it is null, setDeleteEnabled does nothing.
     */
    public MenuItem deleteItem = null;
    /**
     * Last enabled state applied to deleteItem, replayed whenever the menu is inflated again.
     */
    public boolean deleteEnabled = false;

    @Override
    public void onChangeRequested(CameraSessionController.RefreshKind kind) {
        // Any other refresh kind is ignored, so the label list reloads only for user or camera
        // changes.
        if (kind == CameraSessionController.RefreshKind.USER || kind == CameraSessionController.RefreshKind.CAMERA) {
            CameraLabelsFragment labelsFragment = (CameraLabelsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            labelsFragment.refreshLabels();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CallLogger.logCall(this, "CameraLabelsActivity", "onCreate");
        super.onCreate(savedInstanceState);

        // super.onCreate restores saved fragments, so a recreated activity finds the existing
        // fragment here instead of building a new one.
        CameraLabelsFragment cameraLabelsFragment = (CameraLabelsFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
        if(cameraLabelsFragment == null) {
            cameraLabelsFragment = new CameraLabelsFragment();
            Bundle args = new Bundle();
            cameraLabelsFragment.setArguments(args);
        }
        // Only a fresh launch adds the fragment; adding it again after a restore would put a
        // second copy over android.R.id.content.
        if(savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(android.R.id.content, cameraLabelsFragment);
            ft.commit();
        }

        ActionBar actionBar = this.getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(MenuRes.camera_labels_actionbar, menu);

        AppUtils.setMenuItemIcon(this, this.getResources(), menu, ViewIds.action_add_camera_label, StringRes.ADD_MENU_ICON_FA, StringRes.MENU_ADD_CAMERA_LABELS_IMAGE_NAME);

        // applyMenuItemIcon returns the item, which is kept so delete can be enabled or disabled
        // later; a boolean resource decides whether the icon is tinted.
        this.deleteItem = AppUtils.applyMenuItemIcon(this, this.getResources(), menu, ViewIds.action_delete_camera_label, StringRes.DELETE_MENU_ICON_FA, StringRes.MENU_DELETE_IMAGE_NAME, this.getResources().getBoolean(BoolRes.DELETE_MENU_ITEM_TINT_IMAGE));

        // Reapplies the stored state to the freshly inflated item, e.g. if deleteEnabled was true
        // before a menu rebuild, the new item starts enabled.
        this.setDeleteEnabled(this.deleteEnabled);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem theItem) {
        int itemId = theItem.getItemId();
        // The up arrow in the action bar behaves exactly like back.
        if (itemId == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        if (itemId == ViewIds.action_add_camera_label) {
            CameraLabelsFragment cameraLabelsFragment = (CameraLabelsFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
            cameraLabelsFragment.showAddLabelDialog();
        } else if (itemId == ViewIds.action_delete_camera_label) {
            CameraLabelsFragment cameraLabelsFragment = (CameraLabelsFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
            // Delete first shows a confirmation alert; the listener built with the fragment
            // handles the confirmed case.
            cameraLabelsFragment.showConfirmAlert(cameraLabelsFragment.getString(StringRes.label_alert_confirm_camera_label_delete_title), cameraLabelsFragment.getString(StringRes.label_alert_confirm_camera_label_delete_message), new LabelDeleteConfirmListener(cameraLabelsFragment));
        } else {
            // Items not handled here fall through to the base class, which decides the return
            // value.
            return super.onOptionsItemSelected(theItem);
        }
        return true;
    }

    @Override
    public void onIdle() {
        CameraLabelsFragment labelsFragment = (CameraLabelsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        labelsFragment.onIdle();
    }

    @Override
    public void onStateChanged() {
        CameraLabelsFragment labelsFragment = (CameraLabelsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        labelsFragment.onStateChanged();
    }

    /**
     * Stores and applies the flag only when the menu item exists; a call made before the menu is
     * inflated is dropped, and deleteEnabled keeps its earlier value.
     */
    public void setDeleteEnabled(Boolean enabled) {
        if (this.deleteItem != null) {
            this.deleteEnabled = enabled;
            this.deleteItem.setEnabled(this.deleteEnabled);
        }
    }
}
