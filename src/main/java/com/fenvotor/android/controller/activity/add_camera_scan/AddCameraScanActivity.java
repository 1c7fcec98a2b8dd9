/*
 * Lists cameras found by a scan and lets the user add the selected ones, keeping thumbnails and
 * the add button in step with the upgrade manager's items. Between onResume and onPause it listens
 * to UpgradeCenterManager and SnapshotManager: loaded or changed items get thumbnail snapshot
 * entries, snapshot results update adapter rows, and most changes end in refreshList, which
 * reloads the adapter, re-evaluates the add button and fades in the list or the empty view.
 * hideLogo binds the views, setupViews builds the adapter and applies the select-all state, and
 * refreshList needs that adapter to exist. Password entry and the batch add are handed to dialog
 * callbacks.
 */
package com.fenvotor.android.controller.activity.add_camera_scan;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.ImageLoader;
import app.snapshot.SnapshotManager;
import app.upgrade.center.UpgradeCenterManager;
import app.upgrade.camera.UpgradeCenterItem;
import app.upgrade.camera.UpgradeItemSettingsTask;
import app.dialog.PasswordChangeDialog;
import app.dialog.TextFieldDialog;
import app.dialog.TwoButtonDialog;
import app.net.request.ResultCode;
import app.pager.RecyclerPageAdapter;
import app.addcamera.AddCameraScanAdapter;
import app.ui.base.NetworkAwareActivity;
import app.ui.cameraupgrade.BatchCameraCallback;
import app.ui.cameraupgrade.ItemPasswordCallback;
import app.ui.cameraupgrade.PasswordCallback;
import app.ui.cameraupgrade.RefreshItemTask;
import app.util.AppUtils;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCDialog;
import com.fenvotor.android.view.CCView;
import com.joanzapata.iconify.widget.IconTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AddCameraScanActivity extends NetworkAwareActivity implements UpgradeCenterManager.UpgradeListener, SnapshotManager.SnapshotListener, UpgradeItemSettingsTask.Listener {

    public String cameraType;
    public RecyclerView recyclerView;
    public ConstraintLayout divider;
    public ConstraintLayout noCamerasView;
    public ConstraintLayout buttonContainer;
    public CCButton addAllButton;
    public CCButton closeButton;
    public IconTextView selectButton;
    /**
     * Starts true; setupViews applies it to the cameras and the select button flips it.
     */
    public boolean selectAll = true;

    @Override
    public void onReset() {

        showRefreshIcon();
    }

    public AddCameraScanAdapter adapter;
    /**
     * Swaps the text of the action bar's second right button to the spinning refresh glyph; does
     * nothing without an action bar or that button.
     */
    public final void showRefreshSpinning() {

        ActionBar actionBar = getActionBar();

        if (actionBar != null) {

            IconTextView refreshButton = (IconTextView) actionBar.getCustomView().findViewById(ViewIds.right_button_2);

            if (refreshButton != null) {

                refreshButton.setText(getString(StringRes.fa_refresh_spin), TextView.BufferType.NORMAL);
            }
        }
    }

    /**
     * Counterpart of showRefreshSpinning that puts the still refresh glyph back.
     */
    public final void showRefreshIcon() {

        ActionBar actionBar = getActionBar();

        if (actionBar != null) {

            IconTextView refreshButton = (IconTextView) actionBar.getCustomView().findViewById(ViewIds.right_button_2);

            if (refreshButton != null) {

                refreshButton.setText(getString(StringRes.fa_refresh), TextView.BufferType.NORMAL);
            }
        }
    }

    /**
     * Refresh the cameras list
     * @param activity the activity that requested the refresh
     */
    public static void refreshCameras(AddCameraScanActivity activity) {

        // Starts a reload on the shared manager; the results reach this screen only through its
        // listener callbacks, which are registered only between onResume and onPause.
        UpgradeCenterManager.getInstance().loadItems();
    }

    @Override
    public void onItemsLoaded(UpgradeCenterManager.UpgradeItemList items) {

        for (UpgradeCenterItem item : items) {

            // only upgradable items get a snapshot entry
            if (!item.isUpgradable()) {

                continue;
            }

            // Each entry is keyed by item id, which onBitmapReady and onEntryFailed use to find
            // the row and the item again.
            SnapshotManager.instance.addEntry(
                    item.getId(),
                    item.getQuality(SnapshotManager.SnapshotSize.THUMBNAIL),
                    item.getSnapshotUrl(),
                    item.getUserName(), item.getPassword()
            );
        }

        // The list is rebuilt once after all entries are queued, not once per item.
        refreshList();
    }

    @Override
    public void onItemsChanged(UpgradeCenterManager.UpgradeItemList items) {

        for (UpgradeCenterItem item : items) {

            if (item.isUpgradable()) {

                // Replaces the snapshot entry with the changed item's data; the rows are rebuilt by refreshList below.
                dismissCamera(item, false);
                SnapshotManager.instance.addEntry(
                        item.getId(),
                        item.getQuality(SnapshotManager.SnapshotSize.THUMBNAIL),
                        item.getSnapshotUrl(),
                        item.getUserName(), item.getPassword()
                );
            }
        }

        refreshList();
    }

    @Override
    public void onBitmapReady(SnapshotManager.SnapshotEntry entry, Bitmap bitmap) {

        // The key is the item id given to addEntry; an entry without one is ignored.
        String key = entry.key;

        if (key != null) {

            // The row receives the result whether or not a bitmap arrived; a null result is dealt
            // with below.
            this.adapter.updateThumbnail(key, bitmap, true);

            // A failed load drops the thumbnail URL from the image loader, then reports the
            // failure to the entry with 30L as its argument.
            if (bitmap == null) {

                ImageLoader loader = ImageLoader.instance;
                UpgradeCenterItem item = UpgradeCenterManager.getInstance().findItemById(entry.key);
                if (item != null) {

                    String url = item.buildSnapshotUrl(SnapshotManager.SnapshotSize.THUMBNAIL);
                    loader.evict(url);
                }

                entry.onFailed(null, 30L);
            }
            else {

                entry.onLoaded(null);
            }
        }
    }

    /**
     * Refreshes the item's row on the UI thread.
     * @param item the updated item
     * @param add passed on to the thumbnail update
     */
    @Override
    public void onItemStateChanged(UpgradeCenterItem item, boolean add) {

        // The row update runs in a RefreshItemTask on the UI thread rather than in the caller's
        // thread.
        AppUtils.INSTANCE.runOnUiThread(new RefreshItemTask(this, item, add));
    }

    public final void updateAddButton() {

        // Counts only checked, qualifying cameras, so the add button is enabled exactly when its
        // click handler would find something to confirm.
        int count = getSelectableCameras(false).size();
        addAllButton.setEnabled(count > 0);
    }

    /**
     * Collects qualifying cameras from the adapter; returns an empty list when there is no adapter
     * or it has no sections.
     */
    public UpgradeCenterManager.UpgradeItemList getSelectableCameras(boolean ignoreCheckFlag) {

        UpgradeCenterManager.UpgradeItemList items = new UpgradeCenterManager.UpgradeItemList();

        if ( (this.adapter != null) && (this.adapter.getSectionCount() > 0) ) {

            // Only section 0 is read, so items in any later section are never returned.
            RecyclerPageAdapter.BaseSection contentSection = (RecyclerPageAdapter.BaseSection) adapter.getSectionForPosition(0);

            for (int i = 0; i < contentSection.getContentItemsTotal(); i++) {

                UpgradeCenterItem item = (UpgradeCenterItem) contentSection.get(i);

                // Cameras that are being upgraded are skipped outright.
                if (!item.upgrading) {

                    // Only addable or upgradable cameras qualify. Unchecked ones are
                    // included only when ignoreCheckFlag is true.
                    boolean isAddable = item.getAddSubState() == UpgradeCenterItem.AddSubState.UpgradeAddSubState_ADDABLE;
                    boolean isAddUpgradeQualified = isAddable
                            || (item.matchesPageType(UpgradeCenterItem.PageType.UpgradeCenterPageType_UPGRADABLE) && !item.upgrading);

                    if (!isAddUpgradeQualified) {

                        continue;
                    }

                    // Example: an addable camera whose enabled flag is false is left out for the
                    // add button, which passes false, but included by setSelectAll, which passes
                    // true and so can check it again.
                    if (!(item.enabled || ignoreCheckFlag)) {

                        continue;
                    }

                    items.add(item);
                }
            }
        }

        return items;
    }

    /**
     * Asks for the camera password.
     * @param item the camera to add
     * @param applyBatch whether to show the dialog variant that can apply to all cameras
     */
    public void showPasswordDialog(UpgradeCenterItem item, List<UpgradeCenterItem> items, boolean applyBatch) {

        // Both variants offer the same OK and ALL buttons; they differ only in the dialog class
        // and the callback that receives the item and the list.
        if (applyBatch) {

            ArrayList<CCDialog.StringPair> buttons = new ArrayList<>();
            buttons.add(new CCDialog.StringPair("OK", getString(StringRes.label_alert_ok)));
            buttons.add(new CCDialog.StringPair("ALL", getString(StringRes.label_alert_all)));

            WeakReference<AddCameraScanActivity> weakActivity = new WeakReference<>(this);

            PasswordChangeDialog.show(
                    this,
                    getString(StringRes.UpgradeCenterOperation_Task_Adding_Camera_Password_Title),
                    getString(StringRes.UpgradeCenterOperation_Task_Adding_Camera_Password_Description),
                    buttons,
                    new PasswordCallback(this, weakActivity, item, items)
            );
        }
        else {

            ArrayList<CCDialog.StringPair> buttons = new ArrayList<>();
            buttons.add(new CCDialog.StringPair("OK", getString(StringRes.label_alert_ok)));
            buttons.add(new CCDialog.StringPair("ALL", getString(StringRes.label_alert_all)));

            // Shows a password-type text field with an empty starting value.
            TextFieldDialog.show(
                    this
                    ,getString(StringRes.UpgradeCenterOperation_Task_Adding_Camera_Password_Title)
                    ,getString(StringRes.UpgradeCenterOperation_Task_Adding_Camera_Password_Description)
                    ,buttons
                    ,null
                    ,TextFieldDialog.TextFieldType.TEXTFIELD_DIALOG_TYPE_PASSWORD
                    ,""
                    ,new ItemPasswordCallback(this, item, items)
            );
        }
    }

    /**
     * Cancels the item's snapshot entry; with updateThumbnail true the row's thumbnail is also set
     * to null. onItemsChanged passes false because it adds a new entry and rebuilds the list right
     * after.
     */
    public void dismissCamera(UpgradeCenterItem item, boolean updateThumbnail) {

        SnapshotManager snapshotManager = SnapshotManager.instance;
        snapshotManager.cancelEntry(item.getId());

        if (updateThumbnail) {

            this.adapter.updateThumbnail(item.getId(), null, false);
        }
    }

    @Override
    public void onEntryFailed(SnapshotManager.SnapshotEntry entry) {

        // Entries are keyed by item id; an id the manager no longer knows is ignored.
        UpgradeCenterItem item = UpgradeCenterManager.getInstance().findItemById(entry.key);

        if (item != null) {

            ImageLoader loader = ImageLoader.instance;
            String url = item.buildSnapshotUrl(SnapshotManager.SnapshotSize.THUMBNAIL);
            loader.evict(url);
            dismissCamera(item, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs after onPause, so the listener removal repeats what onPause did; stopAll gets true
        // here where onPause passes false.
        SnapshotManager snapshotManager = SnapshotManager.instance;
        snapshotManager.listeners.remove(this);
        snapshotManager.stopAll(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Listeners are held only while resumed, so no callback reaches this screen in the
        // background; onResume registers again and refreshes.
        UpgradeCenterManager.getInstance().listeners.remove(this);
        SnapshotManager.instance.listeners.remove(this);
        SnapshotManager.instance.stopAll(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register as upgrade and snapshot listener
        UpgradeCenterManager.getInstance().addListener(this);
        SnapshotManager snapshotManager = SnapshotManager.instance;

        // The contains check keeps the shared list from holding this activity twice across
        // repeated resumes.
        if (!snapshotManager.listeners.contains(this)) {

            snapshotManager.listeners.add(this);
        }

        // The refresh button shows whether the manager's cache is still running when the screen
        // comes back.
        if (UpgradeCenterManager.getInstance().cache.running) {

            showRefreshSpinning();
        }
        else {

            showRefreshIcon();
        }

        // Rebuilds the list because changes made while paused were not delivered here.
        refreshList();
    }

    @Override
    public void setupViews() {

        // The adapter survives a repeated setupViews call; then only the recycler view is bound
        // again.
        if (this.adapter == null) {

            this.adapter = new AddCameraScanAdapter(recyclerView, this, this.cameraType);
            this.adapter.reloadItems();
        }
        else {

            this.adapter.onCreateView(this.recyclerView);
        }

        // Alphas are set directly first so the screen already shows either the list or the empty
        // view before the animation toward the same targets runs.
        boolean itemsAvailable = (this.adapter.getRowCountForSection(0) > 0);

        this.noCamerasView.setAlpha(itemsAvailable ? 0f : 1f);

        this.buttonContainer.setAlpha(itemsAvailable ? 1f : 0f);

        this.recyclerView.setAlpha(itemsAvailable ? 1f : 0f);

        this.divider.setAlpha(itemsAvailable ? 1f : 0f);

        // Applies the current select-all state to every qualifying camera, checked or not.
        setSelectAll(this.selectAll);

        animateContentVisibility();
    }

    public final void animateContentVisibility() {

        // The row count of section 0 decides: with rows the list, buttons and divider go to 1 and
        // the empty view to 0, with none the reverse.
        boolean itemsAvailable = (this.adapter.getRowCountForSection(0) > 0);

        AppUtils.INSTANCE.animateAlpha(this.noCamerasView, 333L, itemsAvailable ? 0f : 1f, null);
        AppUtils.INSTANCE.animateAlpha(this.recyclerView, 333L, itemsAvailable ? 1f : 0f, null);
        AppUtils.INSTANCE.animateAlpha(this.buttonContainer, 333L, itemsAvailable ? 1f : 0f, null);
        AppUtils.INSTANCE.animateAlpha(this.divider, 333L, itemsAvailable ? 1f : 0f, null);
    }

    @Override
    public void onCapabilities(UpgradeItemSettingsTask task, UpgradeCenterItem item, String option) {
    }

    @Override
    public void onError(UpgradeItemSettingsTask task, UpgradeCenterItem item, UpgradeCenterItem.TaskItem id, ResultCode err) {

        // A failed settings task puts the item back on the manager's schedule.
        UpgradeCenterManager.getInstance().rescheduleItem(item);
    }

    @Override
    public void onSuccess(UpgradeItemSettingsTask task, UpgradeCenterItem item, UpgradeCenterItem.TaskItem id, Object payload, String message) {

        // The payload is cast to the password string and stored on the item before the item is
        // rescheduled.
        String password = (String) payload;
        item.setPassword(password);

        UpgradeCenterManager.getInstance().rescheduleItem(item);
    }

    @Override
    public void onItemMessage(UpgradeCenterItem item, String reason) {
    }

    @Override
    public boolean matchesValue(String username, String password) {

        // Always reports no match.
        return false;
    }

    @Override
    public void onItemFinished(UpgradeCenterItem item) {

        refreshList();
    }

    @Override
    public void onItemError(UpgradeCenterItem item) {

        refreshList();
    }

    @Override
    public void onRefreshRequested() {

        // Only starts the spinner; onReset puts the still icon back.
        showRefreshSpinning();
    }

    public final void refreshList() {

        // Rows are reloaded first so the add-button count and the visibility animation both read
        // the new items.
        this.adapter.reloadItems();
        updateAddButton();
        animateContentVisibility();
    }

    @Override
    public void onBadgeCountChanged(int count) {

    }

    public void setSelectAll(boolean selectAll) {

        // Stored before the loop so the label chosen below matches the new state.
        this.selectAll = selectAll;
        // Passing true includes unchecked cameras, so toggling reaches every qualifying camera and
        // not just the checked ones.
        UpgradeCenterManager.UpgradeItemList items = getSelectableCameras(true);
        for (UpgradeCenterItem item : items) {

            UpgradeCenterManager.getInstance().markChecked(item, this.selectAll);
        }

        if (this.selectAll) {

            selectButton.setText(getResources().getString(StringRes.APP_UPGRADE_CENTER_ACTION_IMAGE_UPGRADABLE_SELECTED), TextView.BufferType.NORMAL);
        }
        else {

            selectButton.setText(getResources().getString(StringRes.APP_UPGRADE_CENTER_ACTION_IMAGE_UPGRADABLE_UNSELECTED), TextView.BufferType.NORMAL);
        }

        // The checked flags just changed, so the add button's enabled state is worked out again.
        updateAddButton();
    }

    @Override
    public int getLayoutId() {

        return LayoutRes.activity_add_camera_scan;
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {

        if (actionBar == null) {

            return;
        }

        final Activity activity = this;

        actionBar.setDisplayHomeAsUpEnabled(true);
        // setDisplayOptions replaces all display flags, so only the custom toolbar view set next
        // is shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(LayoutRes.upgrade_center_toolbar);

        // 1.Set back button click listener to let user go back
        IconTextView backButton = (IconTextView) actionBar.getCustomView().findViewById(ViewIds.back_button);
        backButton.setText(getString(StringRes.fa_chevron_left), TextView.BufferType.NORMAL);

        TextView badgeView = (TextView) actionBar.getCustomView().findViewById(ViewIds.badgeIcon);
        badgeView.setVisibility(View.GONE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.onBackPressed();
            }
        });

        IconTextView closeButton = (IconTextView) actionBar.getCustomView().findViewById(ViewIds.right_button);

        if (closeButton != null) {

            closeButton.setText(getString(StringRes.fa_close), TextView.BufferType.NORMAL);
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Return to the cameras screen.
                    Intent intent = new Intent(activity, CamerasActivity.class);
                    // CLEAR_TOP together with SINGLE_TOP returns to an existing cameras screen in
                    // the task, finishing the activities above it, rather than starting another.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
            });
        }

        IconTextView refreshButton = (IconTextView) actionBar.getCustomView().findViewById(ViewIds.right_button_2);

        if (refreshButton != null) {

            refreshButton.setText(getString(StringRes.fa_refresh), TextView.BufferType.NORMAL);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    refreshCameras(AddCameraScanActivity.this);
                }
            });
        }

        TextView titleView = (TextView) actionBar.getCustomView().findViewById(ViewIds.title);
        if (titleView != null)
            titleView.setText(getString(StringRes.BulkOperation_Add_Title));
        // The toolbar layout must provide groupSelectorIcon, since this view is hidden without a
        // null check.
        IconTextView groupSelectorView = (IconTextView) actionBar.getCustomView().findViewById(ViewIds.groupSelectorIcon);
        groupSelectorView.setVisibility(View.GONE);

        setTitle("");
    }

    @Override
    public void readArguments(Bundle arguments) {

        if (arguments != null) {

            // The bundle key is itself a string resource, so the sender has to use the same
            // resource text; without arguments cameraType stays null.
            this.cameraType = arguments.getString(getString(StringRes.add_camera_for_scan_camera_type));
        }
    }

    @Override
    public void hideLogo() {

        super.hideLogo();

        // Binds every view and button that setupViews, refreshList and the animations read from
        // these fields.
        this.recyclerView = (RecyclerView) findViewById(ViewIds.recyclerView);
        this.divider = (ConstraintLayout) findViewById(ViewIds.line);
        this.noCamerasView = (ConstraintLayout) findViewById(ViewIds.noCamerasView);
        this.buttonContainer = (ConstraintLayout) findViewById(ViewIds.buttonContainer);
        this.addAllButton = (CCButton) findViewById(ViewIds.addAllButton);
        this.addAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AddCameraScanActivity _this = AddCameraScanActivity.this;
                // Uses the same checked, qualifying set as updateAddButton, so a tap with nothing
                // selected shows no dialog.
                UpgradeCenterManager.UpgradeItemList selectedItems = _this.getSelectableCameras(false);
                int size = selectedItems.size();

                if (size > 0) {

                    String message;

                    // One camera gets the single-camera text; for example, with 3 selected, 3 is
                    // formatted into the multi-camera text.
                    if (size == 1) {

                        message = _this.getString(StringRes.add_camera_Add_Confirm_Message_Single);
                    }
                    else {

                        message = String.format(_this.getString(StringRes.add_camera_Add_Confirm_Message_Multi), size);
                    }

                    // The callback gets the list built at tap time, not one rebuilt when the user
                    // answers.
                    TwoButtonDialog.show(
                            _this,
                            _this.getString(StringRes.add_camera_Add_Confirm_Title),
                            message,
                            _this.getString(StringRes.add_camera_Add_Confirm_Hint),
                            new BatchCameraCallback(_this, selectedItems),
                            _this.getString(StringRes.label_alert_cancel),
                            _this.getString(StringRes.label_alert_ok)
                    );
                }
            }
        });

        this.closeButton = (CCButton) findViewById(ViewIds.closeCameraButton);
        // Same return to the cameras screen as the toolbar close button.
        this.closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Activity activity = AddCameraScanActivity.this;
                Intent intent = new Intent(activity, CamerasActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        });

        this.selectButton = (IconTextView) findViewById(ViewIds.selectButton);
        this.selectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each tap flips the state and applies it to all qualifying cameras.
                AddCameraScanActivity.this.setSelectAll(!AddCameraScanActivity.this.selectAll);
            }
        });

        this.addAllButton.setText(StringRes.BulkOperation_Add_Button_Title);
        this.closeButton.setText(StringRes.label_action_close);

        // Set the theme color.
        this.divider.setBackgroundColor(CCView.BorderColor());
        // All three buttons get the same border-color skin as the divider.
        CCView.skin(this.addAllButton, CCView.BorderColor(), 10.0f, 10, CCView.BorderColor());
        CCView.skin(this.closeButton, CCView.BorderColor(), 10.0f, 10, CCView.BorderColor());
        CCView.skin(this.selectButton, CCView.BorderColor(), 10.0f, 10, CCView.BorderColor());
    }
}
