/*
 * Hosts the upgrade center's three swipeable pages (upgradable, up to date, error) under a header
 * of tabs with badge counts. It listens to the upgrade manager, the snapshot manager and the
 * recording loader. It turns manager events into HolderVisitor objects (HolderBinder,
 * CameraCellRefresher, SnapshotUpdater, SectionReloader) that pager.forEachHolder runs, often
 * followed by updateHeaderCounts. The upgrade listener is added in initModel and removed in
 * onDestroy; the snapshot listener is added in onResume and removed in onPause. Views are built
 * only once the model is ready, and the pager is created once and kept across view recreation.
 */
package app.upgrade.center2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.cache.ImageLoader;
import app.cache.upgrade.UpgradeCenterAdapter;
import app.camera.config.ActionType;
import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraSetupModel;
import app.dialog.ItemClickListener;
import app.dialog.OkDialog;
import app.net.request.ResultCode;
import app.pager.EntryGroup;
import app.pager.EntryGroupList;
import app.pager.HolderBinder;
import app.pager.HolderPagerAdapter;
import app.pager.RecyclerPageAdapter;
import app.pager.SettingViewHolder;
import app.snapshot.SnapshotManager;
import app.snapshot.SnapshotManager.SnapshotEntry;
import app.snapshot.SnapshotManager.SnapshotListener;
import app.ui.base.BaseActivity;
import app.ui.base.BaseModelFragment;
import app.upgrade.camera.UpgradeCenterItem;
import app.upgrade.center.UpgradeCenterManager;
import app.upgrade.center.UpgradeCenterManager.ItemFilter;
import app.upgrade.center.UpgradeCenterManager.UpgradeItemList;
import app.upgrade.center.UpgradeCenterManager.UpgradeListener;
import app.util.AppUtils;
import app.util.WeakValue;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.controller.activity.upgrade_center.UpgradeCenterActivity;
import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.CCViewPager;
import com.fenvotor.android.view.UpgradeCenterHeaderView;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UpgradeCenterFragment extends BaseModelFragment implements SnapshotListener, UpgradeListener, UpgradeCenterHeaderView.BadgeListener, CameraSetupModel.CameraSetupListener {
    public UpgradeCenterHeaderView headerView = null;
    /**
     * The pager is created on the first onCreateView and reused afterwards; refreshPages, the
     * event handlers and onStop dereference it, so they need a view to have been created first.
     */
    public UpgradeCenterPager pager = null;
    public CCViewPager viewPager = null;
    @Override
    public String getLogTag() { return "UpgradeCenterFragment"; }

    /**
     * Returns the active label's id, or null when no label is active; pages pass it to their
     * adapter's filter so that rows follow the current label.
     */
    public static String getSessionId(UpgradeCenterFragment frag) {
        UpgradeCenterActivity activity = (UpgradeCenterActivity)frag.requireActivity();
        if (activity != null) {
            return activity.activeLabel == null ? null : activity.activeLabel.getLabelId();
        }
        return null;
    }

    @Override public void initModel(Bundle savedState) {
        // Registers for upgrade events once the model is set up; onDestroy removes this listener again.
        UpgradeCenterManager.getInstance().addListener(this);
    }

    /**
     * The setup-model callbacks with empty bodies need no action on this screen.
     */
    @Override public void onNavigate(Class navType, Bundle myparams) { }
    @Override public void onValuesChanged(ActionType actionType, HashMap<String, Object> values) { }
    @Override public void onFieldAction(ActionType actionType, String fieldJsonKey) { }
    @Override public void onErrorText(ActionType actionType, String message) { }
    /**
     * Shows the title and message in an OK dialog and always reports true.
     */
    @Override public boolean matchesValue(String title, String message) { OkDialog.show((BaseActivity)requireActivity(), title, message, null); return true; }
    @Override public void onReset() {
        UpgradeCenterActivity activity = (UpgradeCenterActivity)requireActivity();
        if (activity != null) { activity.updateRefreshIcon(); }
    }

    @Override public void onProgress(boolean mainMessage, String info) {}
    @Override public void onActionsReady(ActionType actionType, ArrayList<String> objects, HashMap<String, Object> customValues) {}

    /**
     * This is the failure result of the password edit started in onItemMessage. A failure notice
     * is followed by an error dialog, and the fragment then removes itself from the recording
     * loader's listeners.
     */
    @Override public void onCommandError(ActionType actionType, ResultCode resultCode, String message, HashMap<String, Object> values) {
        showInfoMessage(getString(StringRes.spinner_text_failure), null, true);
        Resources res = getResources();

        String title = res.getString(StringRes.label_error_password_message);
        String m2 = res.getString(StringRes.username_recovery_not_authorized);
        OkDialog.show((BaseActivity) requireActivity(), title, m2, null);
        CameraSessionController.instance.recordingLoader.removeListener(this);
    }

    @Override public void onTestSucceeded(ActionType actionType, HashMap<String, Object> values) {}
    /**
     * This is the success counterpart of onCommandError. Either outcome removes this fragment from
     * the recording loader, which received it as listener in onItemMessage's executeAction call.
     */
    @Override public void onSetupFinished(ActionType actionType) {
        showInfoMessage(getString(StringRes.spinner_text_success), null, true);
        CameraSessionController.instance.recordingLoader.removeListener(this);
    }

    /**
     * Rebinds every existing page holder through HolderBinder and then recounts the header badges;
     * most upgrade manager events end here.
     */
    public void refreshPages() {
        pager.forEachHolder(new HolderBinder(pager));
        updateHeaderCounts();
    }

    @Override public void onItemsLoaded(UpgradeItemList cameras) {
        refreshPages();
    }

    /**
     * Resets one camera's thumbnail: the pending snapshot entry is cancelled and the image loader
     * drops the view bound to the thumbnail URI. With notify set, every page also clears that
     * camera's row image by sending a null bitmap. onItemsChanged passes false because
     * refreshPages rebinds everything straight after.
     */
    public final void loadCameraThumbnail(UpgradeCenterItem camera, boolean notify) {
        SnapshotManager.instance.cancelEntry(camera.getId());
        Uri uri = Uri.parse(camera.buildSnapshotUrl(SnapshotManager.SnapshotSize.THUMBNAIL));
        ImageLoader.instance.removeView(uri, true);
        if (notify) {
            pager.forEachHolder(new SnapshotUpdater(pager, camera.getId(), null));
        }
    }

    @Override public void onItemsChanged(UpgradeItemList cameras) {
        for (UpgradeCenterItem camera : cameras) { loadCameraThumbnail(camera, false); }
        refreshPages();
    }

    @Override public void onItemFinished(UpgradeCenterItem camera) { refreshPages(); }
    @Override public void onItemError(UpgradeCenterItem camera) { refreshPages(); }

    @Override public void onItemStateChanged(final UpgradeCenterItem camera, final boolean selected) {
        // Defers the cell and badge update through AppUtils.postTask. The selection flag becomes the
        // refresh flag, so selecting a camera refilters whole pages, while deselecting redraws
        // only its cell.
        AppUtils.postTask(new AppUtils.Task() {
            @Override public void run() {
                pager.forEachHolder(new CameraCellRefresher(pager, camera, selected));
                updateHeaderCounts();
            }
        }, 0);
    }

    @Override public void onActionStarted(final ActionType actionType, String actionName) {
    }

    @Override public void onResult(final ActionType actionType, HashMap<String, Object> values) {

    }

    /**
     * Updates the activity's refresh icon and then clears the upgrade manager's saved state.
     */
    @Override public void onRefreshRequested() {
        UpgradeCenterActivity activity = (UpgradeCenterActivity)requireActivity();
        if (activity != null) { activity.updateRefreshIcon(); }
        UpgradeCenterManager.getInstance().clearSavedState();
    }

    @Override public void showError(int code, int type) {}

    /**
     * Counts, for the active label, the user's cameras in each page type and writes the counts to
     * the badges by index. Indexes 0, 1 and 2 match the order of the page group built in
     * onCreateView. For example, 4 upgradable, 2 current and 1 failing camera give badges of 4, 2
     * and 1. Without an active label the badges are left unchanged.
     */
    public final void updateHeaderCounts() {
        ItemFilter filter = ItemFilter.USER_DOES_HAVE_CAMERA;
        UpgradeCenterActivity activity = (UpgradeCenterActivity)requireActivity();
        if (activity != null && activity.activeLabel != null) {
            ArrayList<UpgradeCenterItem> upgradable = UpgradeCenterManager.getInstance().filterItems(UpgradeCenterItem.PageType.UpgradeCenterPageType_UPGRADABLE, activity.activeLabel.getLabelId(), null, filter);
            ArrayList<UpgradeCenterItem> upToDate = UpgradeCenterManager.getInstance().filterItems(UpgradeCenterItem.PageType.UpgradeCenterPageType_UP_TO_DATE, activity.activeLabel.getLabelId(), null, filter);
            ArrayList<UpgradeCenterItem> errors = UpgradeCenterManager.getInstance().filterItems(UpgradeCenterItem.PageType.UpgradeCenterPageType_ERROR, activity.activeLabel.getLabelId(), null, filter);

            headerView.setBadgeCount(upgradable.size(), 0);
            headerView.setBadgeCount(upToDate.size(), 1);
            headerView.setBadgeCount(errors.size(), 2);
        }
    }

    /**
     * Called with a header tab's index, this scrolls the view pager smoothly to that page.
     * mPopulatePending is cleared first so that the pager populates the target page instead of
     * skipping it.
     */
    @Override public void onValueChanged(int index) {
        if (viewPager != null) {
            viewPager.mPopulatePending = false;
            viewPager.setCurrentItemInternal(index, true, false, 0);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.logEvent(requireActivity(), "UpgradeCenterFragment", "onCreateView");
        View v = null;
        // Without a ready model, no view is inflated and null is returned.
        if (modelReady) {
            v = inflater.inflate(LayoutRes.upgrade_center_fragment, container, false);
            viewPager = (CCViewPager) v.findViewById(ViewIds.viewPager);
            // The pager and its page list survive view recreation; only the newly inflated view
            // pager is attached below.
            if (pager == null) {
                pager = new UpgradeCenterPager();
                EntryGroupList pages = new EntryGroupList();
                EntryGroup group = new EntryGroup();
                // This order fixes the page order, the header tab order and the badge indexes used
                // in updateHeaderCounts.
                group.add(UpgradeCenterItem.PageType.UpgradeCenterPageType_UPGRADABLE);
                group.add(UpgradeCenterItem.PageType.UpgradeCenterPageType_UP_TO_DATE);
                group.add(UpgradeCenterItem.PageType.UpgradeCenterPageType_ERROR);
                pages.add(group);
                pager.setSections(pages);
            }
            // attach pager
            pager.attachToPager(viewPager);
            headerView = (UpgradeCenterHeaderView)v.findViewById(ViewIds.headerView);

            // Setup headers
            List<Object> headers = null;
            if (pager.sections != null && pager.sections.size() > 0) {
                headers = ((EntryGroup) pager.sections.get(0)).getItems();
            }
            WeakValue<UpgradeCenterHeaderView.BadgeListener> listener = new WeakValue<>(this);
            headerView.stateHolder.addAll(headers);
            // Tabs from an earlier view are removed before rebuilding, so a recreated view does
            // not stack duplicate tabs.
            for (RelativeLayout tab : headerView.headerItems) { headerView.removeView(tab); }
            headerView.headerItems.clear();
            for (Object header : headers) {
                RelativeLayout tab = new RelativeLayout(headerView.getContext());
                tab.setClipChildren(false);
                IconTextView icon = headerView.createIconView((UpgradeCenterItem.PageType) header);
                TextView badge = headerView.createBadgeView();
                tab.addView(icon);
                tab.addView(badge);
                tab.setEnabled(true);
                // Each tab's click listener receives the header, the wrapped listener, the full
                // header list and the tab's own page type.
                tab.setOnClickListener(new ItemClickListener(headerView, listener, headers, header));
                headerView.addView(tab);
                headerView.headerItems.add(tab);
            }
            // Tab colours run from the full border colour down to a quarter-alpha version.
            // updateItemsForOffset(0) places the header at the first page, on the same 0 to 1
            // scale that onPageScrolled produces.
            headerView.startColor = AppUtils.withAlpha(CCView.BorderColor(), 1.0f);
            headerView.endColor = AppUtils.withAlpha(CCView.BorderColor(), 0.25f);
            headerView.updateItemsForOffset(0.0f);

            View viewLine = headerView.findViewById(ViewIds.line);
            viewLine.setBackgroundColor(CCView.BorderColor());
        }
        return v;
    }

    /**
     * Removes this fragment from both managers and calls stopAll(true). onPause below calls
     * stopAll(false) and leaves the upgrade listener in place.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        UpgradeCenterManager.getInstance().listeners.remove(this);
        SnapshotManager.instance.listeners.remove(this);
        SnapshotManager.instance.stopAll(true);
    }

    /**
     * Before stopping, each page's section is rebuilt from its adapter's state and the badges are
     * recounted.
     */
    @Override public void onStop() {
        super.onStop();
        pager.forEachHolder(new SectionReloader(pager));
        updateHeaderCounts();
    }

    /**
     * Snapshot callbacks stop while the fragment is paused; onResume adds the listener back.
     */
    @Override public void onPause() {
        super.onPause();
        SnapshotManager.instance.listeners.remove(this);
        SnapshotManager.instance.stopAll(false);
    }

    /**
     * Adds the snapshot listener only if it is missing, so repeated calls never register it twice.
     * This undoes onPause.
     */
    @Override public void onResume() {
        super.onResume();
        SnapshotManager snapshots = SnapshotManager.instance;
        if (!snapshots.listeners.contains(this)) {
            snapshots.listeners.add(this);
        }
        // Pages are rebound on return because no snapshot events arrive while the fragment is
        // paused.
        refreshPages();
        updateHeaderCounts();
    }

    /**
     * A failed snapshot for a known camera evicts that camera's cached thumbnail. The reset with
     * notify set is then posted to the view pager's queue, so each page clears that row's image.
     * Entries whose key matches no camera are ignored.
     */
    @Override public void onEntryFailed(SnapshotEntry entry) {
        final UpgradeCenterItem camera = UpgradeCenterManager.getInstance().findItemById(entry.key);
        if (camera != null) {
            String key = camera.buildSnapshotUrl(SnapshotManager.SnapshotSize.THUMBNAIL);
            ImageLoader.instance.evict(key);
            viewPager.post(new Runnable() {
                @Override public void run() {
                    loadCameraThumbnail(camera, true);
                }
            });
        }
    }

    /**
     * Decodes the entry's URI at 720 by 405 pixels (720 × 0.5625, a 16:9 frame) through the image
     * loader. The callback's own parameter shadows the bitmap passed in here. Entries lacking a
     * key or a URI are dropped.
     */
    @Override public void onBitmapReady(final SnapshotEntry entry, final Bitmap bitmap) {
        if (entry.key != null && entry.buildUri() != null) {
            final float ratio = 0.5625f; // 9.0f / 16.f;
            final Point dim = new Point(720, (int)(720 * ratio));
            ImageLoader.instance.loadWithContext(requireContext(), entry.buildUri(), dim.x, dim.y,
                new ImageLoader.ImageCallback() {
                    @Override public void onLoaded(Bitmap bitmap) {
                        // update pager with the bitmap
                        pager.forEachHolder(new SnapshotUpdater(pager, entry.key, bitmap));
                        // The decoded bitmap reaches every page's matching row before the entry is
                        // told it has loaded.
                        entry.onLoaded(bitmap);
                    }

                    @Override public void onFailed(Exception exception, long retyrTime) {
                        // On failure, the cached thumbnail is evicted when the camera is known,
                        // rows are cleared with a null bitmap, and the failure and retry time go
                        // back to the entry.
                        UpgradeCenterItem camera = UpgradeCenterManager.getInstance().findItemById(entry.key);
                        if (camera != null) {
                            String key = camera.buildSnapshotUrl(SnapshotManager.SnapshotSize.THUMBNAIL);
                            ImageLoader.instance.evict(key);
                        }

                        pager.forEachHolder(new SnapshotUpdater(pager, entry.key, null));
                        entry.onFailed(exception, retyrTime);
                    }

                    @Override public long getRetryTime() { return 30; }
                });
        }
    }

    /**
     * Starts a password change for one camera. The request values are keyed by JSON field names
     * read from string resources and carry the camera's id, token, user name and new password. The
     * result arrives in onSetupFinished or onCommandError.
     */
    @Override public void onItemMessage(UpgradeCenterItem camera, String password) {
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put(getResources().getString(StringRes.json_field_camera_hash), camera.getId());
        values.put(getResources().getString(StringRes.json_field_camera_token), camera.getCameraToken());
        values.put(getResources().getString(StringRes.json_field_camera_username), camera.getUserName());
        values.put(getResources().getString(StringRes.json_field_camera_password), password);
        showWarningMessage(getString(StringRes.spinner_text_updating_password), null, true);
        CameraSessionController.instance.recordingLoader.executeAction("edit", values, this);
    }

    /**
     * Each page type gets one holder. Its cellAdapter is created on the first onItemChanged and is
     * null until then; selectAll tracks the state of the check-all button.
     */
    public class UpgradeCenterPage extends SettingViewHolder {
        public UpgradeCenterItem.PageType pageType = null;
        public UpgradeCenterAdapter cellAdapter = null;
        public boolean selectAll = true;

        public UpgradeCenterPage(UpgradeCenterItem.PageType pageType) {
            this.pageType = pageType;
        }

        public UpgradeCenterFragment getFragment() {
            return UpgradeCenterFragment.this;
        }

        @Override public View createView(LayoutInflater inflater, ViewGroup container) {
            return inflater.inflate(LayoutRes.upgrade_center_page, container, false);
        }

        /**
         * Collects rows from section 0 that are not upgrading and are enabled, or every
         * non-upgrading row when includeDisabled is true. For example, with A enabled, B disabled
         * and C upgrading, false yields [A] and true yields [A, B]. A section with no rows gives
         * an empty list.
         */
        public UpgradeItemList getSelectedCameras(boolean includeDisabled) {
            UpgradeItemList group = new UpgradeItemList();
            if (cellAdapter.getRowCountForSection(0) > 0) {
                RecyclerPageAdapter.BaseSection section = (RecyclerPageAdapter.BaseSection) cellAdapter.getSectionForPosition(0);
                for (int n = 0; n < section.getContentItemsTotal(); n++) {
                    UpgradeCenterItem item = (UpgradeCenterItem) section.get(n);
                    if (!item.upgrading && (item.enabled || includeDisabled)) { group.add(item); }
                }
            }
            return group;
        }

        /**
         * The button bar and its line show only on the upgradable page, and only when it has rows.
         * The update button is enabled when at least one enabled row is not upgrading, and the
         * empty view shows when section 0 has no rows. The select button label is refreshed
         * without touching any items, since applyFlag is false.
         */
        public final void updateBottomBar() {
            boolean hasCameras = ((pageType == UpgradeCenterItem.PageType.UpgradeCenterPageType_UPGRADABLE) && cellAdapter.getRowCountForSection(0) > 0);
            boolean hasChecks = (getSelectedCameras(false).size() > 0);
            // bottom button layout
            ConstraintLayout buttonContainer = (ConstraintLayout)findView(ViewIds.buttonContainer);
            View bottomLine = findView(ViewIds.bottomLine);
            CCButton updateButton = (CCButton)findView(ViewIds.bottomButton);
            IconTextView selectButton = (IconTextView)findView(ViewIds.bottomButton2);
            ConstraintLayout emptyView = (ConstraintLayout)findView(ViewIds.noCameraView);

            buttonContainer.setVisibility(hasCameras ? View.VISIBLE : View.GONE);
            bottomLine.setVisibility(hasCameras ? View.VISIBLE : View.GONE);
            updateButton.setEnabled(hasChecks);
            emptyView.setVisibility((cellAdapter.getRowCountForSection(0) > 0) ? View.GONE : View.VISIBLE);
            setSelectAll(selectAll, selectButton, false);
        }

        /**
         * Creates and filters the adapter on first use, then wires both bottom buttons.
         * setOnClickListener replaces any earlier listener, so repeated calls do not stack
         * handlers.
         */
        @Override public void onItemChanged(ViewPager pager, CCIndexPath page, Object data, final boolean swipe) {
            final RecyclerView recyclerView = (RecyclerView)findView(ViewIds.recyclerView);
            if (cellAdapter == null) {
                cellAdapter = new UpgradeCenterAdapter(recyclerView, pageType);
                cellAdapter.filter(getSessionId(UpgradeCenterFragment.this));
            }

            final CCButton updateButton = (CCButton)findView(ViewIds.bottomButton);
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // The selection is read at tap time and kept for the dialog. One camera gets
                    // the singular message, and more cameras get the formatted message with the
                    // count. OK starts an upgrade for each listed camera, and no dialog appears
                    // when nothing is selected.
                    final UpgradeItemList cameras = getSelectedCameras(false);
                    if (cameras.size() > 0) {
                        String title = getString(StringRes.UpgradeCenter_CameraPage_Upgrade_Confirm_Title);
                        String message = (cameras.size() == 1) ? getString(StringRes.UpgradeCenter_CameraPage_Upgrade_Confirm_Message_Single) :
                                            String.format(getString(StringRes.UpgradeCenter_CameraPage_Upgrade_Confirm_Message), cameras.size());
                        showConfirmAlert(title, message, new OkDialog.ResultCallback() {
                            @Override public void onResult(boolean okButton) {
                                if (okButton) {
                                    for (UpgradeCenterItem camera : cameras) { UpgradeCenterManager.getInstance().startUpgrade(camera); }
                                }
                            }
                        });
                    }
                }
            });
            // check all / none
            final IconTextView selectButton = (IconTextView)findView(ViewIds.bottomButton2);
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Each tap flips selectAll and applies the new value to the items.
                    setSelectAll(!selectAll, selectButton, true);
                }
            });

            CCView.skin(updateButton, CCView.BorderColor(), 10.0f, 10, CCView.BorderColor());
            CCView.skin(selectButton, CCView.BorderColor(), 10.0f, 10, CCView.BorderColor());

            View bottomLine = findView(ViewIds.bottomLine);
            bottomLine.setBackgroundColor(CCView.BorderColor());

            updateBottomBar();
        }

        /**
         * Stores the flag. When applyFlag is true, it also marks every non-upgrading row of
         * section 0 checked or unchecked through the manager, disabled rows included. The button
         * text then shows the selected or the unselected label.
         */
        public void setSelectAll(boolean flag, IconTextView selectButton, boolean applyFlag) {
            selectAll = flag;
            if (applyFlag) {
                UpgradeItemList selectedCameras = getSelectedCameras(true);
                for (UpgradeCenterItem camera : selectedCameras) { UpgradeCenterManager.getInstance().markChecked(camera, selectAll); }
            }
            // update the view
            selectButton.setText(
                    selectAll ?
                    getResources().getString(StringRes.APP_UPGRADE_CENTER_ACTION_IMAGE_UPGRADABLE_SELECTED) :
                    getResources().getString(StringRes.APP_UPGRADE_CENTER_ACTION_IMAGE_UPGRADABLE_UNSELECTED),
                    TextView.BufferType.NORMAL);
        }

        /**
         * On every bind, an existing adapter is refiltered by the current label, and then the
         * bottom bar is refreshed.
         */
        @Override public void onItemBound(ViewPager pager, CCIndexPath page, Object data) {
            if (cellAdapter != null) {
                cellAdapter.filter(getSessionId(UpgradeCenterFragment.this));
            }
            updateBottomBar();
        }
    }

    public class UpgradeCenterPager extends HolderPagerAdapter {
        /**
         * Each page item is a PageType; a page without an item gets no holder.
         */
        @Override public SettingViewHolder createHolder(ViewPager pager, CCIndexPath page) {
            UpgradeCenterItem.PageType pageType = (UpgradeCenterItem.PageType) getItem(page);
            return (pageType != null) ? new UpgradeCenterPage(pageType) : null;
        }

        /**
         * Maps the scroll position onto a 0 to 1 scale across all pages for the header. With three
         * pages the factor is 1/2, so page 1 at offset 0.5 gives 1.5 × 0.5 = 0.75. The result is
         * clamped to that range.
         */
        @Override public void onPageScrolled(ViewPager pager, int section, float offset, int offsetPCount) {
            // normalize scrolling
            float value = (section + offset) * (1.0f / (UpgradeCenterFragment.this.pager.getHolderCount(0) - 1));
            // clamp the value
            value = Math.min(1.0f, Math.max(0.0f, value));
            // update the header view
            headerView.updateItemsForOffset(value);
        }
    }

    @Override public void onBadgeCountChanged(int index) {
    }
}
