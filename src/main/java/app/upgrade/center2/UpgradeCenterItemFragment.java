/*
 * Screen fragment for one upgrade-center item that asks for the item's capabilities, fetches the
 * settings those capabilities call for, and shows them as entries in one recycler section.
 * onResume requests capabilities and registers with the shared SnapshotManager for the item's
 * thumbnail. onCapabilities puts a null placeholder in results for each settings read it needs,
 * and buildSettingsSections builds the list once every placeholder holds a value. Every request
 * goes through runOperation, which keeps at most one UpgradeItemSettingsTask and cancels the
 * previous one. Snapshot callbacks hand bitmaps to the presenter and evict the cached thumbnail on
 * failure.
 */
package app.upgrade.center2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.ImageLoader;
import app.cache.upgrade.UpgradeCenterItemSection;
import app.device.status.StatusFlags;
import app.net.request.ResultCode;
import app.pager.EntryGroupList;
import app.pager.RecyclerPageAdapter;
import app.snapshot.SnapshotManager;
import app.ui.base.MessageFragment;
import app.upgrade.camera.UpgradeCenterItem;
import app.upgrade.camera.UpgradeItemSettingsTask;
import app.upgrade.center.UpgradeCenterManager;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import app.util.AppUtils;

import com.fenvotor.android.controller.activity.upgrade_center.UpgradeCenterItemActivity;

import java.util.HashMap;
import java.util.Map;

public class UpgradeCenterItemFragment extends MessageFragment implements UpgradeItemSettingsTask.Listener, SnapshotManager.SnapshotListener {

    //member data
    public RecyclerView recyclerView;
    /**
     * Built on the first onCreateView; later onCreateView calls on the same instance rebind it to
     * the new RecyclerView instead of building a new one.
     */
    public UpgradeCenterItemSection presenter;
    /**
     * The one outstanding settings task, or null; runOperation cancels it before replacing it.
     */
    public UpgradeItemSettingsTask loadTask = null;
    /**
     * Set by onCapabilities from the device-info response; its flags decide which settings are
     * fetched and which entries are shown.
     */
    public StatusFlags capabilities = null;
    /**
     * Maps each needed settings read to its parsed response; a null value marks a read not yet
     * answered, which buildSettingsSections treats as pending.
     */
    public HashMap<UpgradeCenterItem.TaskItem,Object> results = new HashMap<>();

    public UpgradeCenterItem upgradeItem;
    public boolean isFlagEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.log(getActivity(), "UpgradeCenterItemFragment", "onCreate");

        this.mRetainInstance = true;

        // get data from the bundle
        try {
            Bundle b = this.getArguments();
            if (b != null) {

                // The hash is looked up under a key that is itself a string resource. A missing or
                // empty hash is only logged, and the item lookup still runs with it.
                String cameraHash = b.getString(this.getResources().getString(StringRes.key_camera_hash));
                if (cameraHash == null || cameraHash.length() < 1 ) {
                    AppUtils.log(getActivity(), "UpgradeCenterItemFragment", "Empty cameraHash key");
                }

                UpgradeCenterManager cm = UpgradeCenterManager.getInstance();
                UpgradeCenterItem camera = cm.findItemById(cameraHash);
                if (camera == null) {
                    AppUtils.log(getActivity(), "UpgradeCenterItemFragment", "Cant find Upgrade Item!");
                }

                // Stored even when null; onResume and onDestroy skip the snapshot work in that
                // case.
                this.upgradeItem = camera;
            }
        } catch (Exception ex) {
            // Any exception while reading the arguments is logged by its message only, and
            // creation goes on to super.onCreate.
            AppUtils.logError(getActivity(), "UpgradeCenterItemFragment", ex.getMessage());
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(LayoutRes.activity_upgrade_center_item, container, false);

        this.recyclerView = (RecyclerView) rootView.findViewById(ViewIds.recyclerView);

        // The presenter is built only once; a recreated view hands the existing one the new
        // RecyclerView, so its state carries over.
        if (this.presenter == null) {
            this.presenter = new UpgradeCenterItemSection(recyclerView, upgradeItem, isFlagEnabled);
        } else {
            this.presenter.onCreateView(this.recyclerView);
        }

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        this.mCalled = true;

        // The None operation only cancels the running task, since runOperation creates no task for
        // it.
        runOperation(UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Get_None);
        // Unregistering from the shared listener list and cancelling this item's entry keeps
        // snapshot callbacks from reaching a destroyed fragment.
        SnapshotManager.instance.listeners.remove(this);
        if (this.upgradeItem != null) {
            SnapshotManager.instance.cancelEntry(this.upgradeItem.getId());
        }
    }

    @Override
    public void onResume() {

        this.mCalled = true;

        // Each resume restarts the flow from the capabilities request, cancelling any read still
        // running.
        runOperation(UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Get_Capabilities);

        if (this.upgradeItem != null) {
            SnapshotManager snapshotManager = SnapshotManager.instance;

            // The listener list is shared, so this check keeps a repeated resume from adding the
            // fragment twice.
            if (!snapshotManager.listeners.contains(this)) {
                snapshotManager.listeners.add(this);
            }

            SnapshotManager.SnapshotSize snapshotSize = SnapshotManager.SnapshotSize.THUMBNAIL;
            String finalSnapshotUrl = this.upgradeItem.getSnapshotUrl();

            // The user name and password go to the manager only when the item has a snapshot URL;
            // otherwise the entry gets no URL and no credentials.
            if (finalSnapshotUrl != null ) {
                snapshotManager.addEntry(this.upgradeItem.getId(), this.upgradeItem.getQuality(snapshotSize), finalSnapshotUrl, this.upgradeItem.getUserName(), this.upgradeItem.getPassword());
            } else {
                snapshotManager.addEntry(this.upgradeItem.getId(), this.upgradeItem.getQuality(snapshotSize), null, null, null);
            }
        }

        // The list stays hidden behind a loading message until buildSettingsSections or
        // showLoadFailure makes it visible.
        String str_loading = this.getResources().getString(StringRes.label_loading);
        this.showWarningMessage(str_loading,null,true);
        this.recyclerView.setVisibility(View.GONE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Shows a failure text, reveals the list and raises an alert whose button sends the hosting
     * activity back. getActivity is checked because it returns null once the fragment is detached.
     */
    public final void showLoadFailure() {
        String loadFailedMessage = this.getResources().getString(StringRes.camera_info_settings_get_capabilities_error_message);
        String loadFailedTitle = this.getResources().getString(StringRes.camera_info_settings_get_capabilities_error_title);
        View.OnClickListener loadFailedListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                UpgradeCenterItemActivity a = (UpgradeCenterItemActivity) getActivity();
                if (a != null) {
                    a.onBackPressed();
                }
            }
        };
        String failed = this.getString(StringRes.spinner_text_failure);
        this.showInfoMessage(failed, null, true);
        this.recyclerView.setVisibility(View.VISIBLE);
        this.showAlertWithListener(loadFailedTitle,loadFailedMessage, loadFailedListener);
    }

    /**
     * Example: with cameraActive and motionActive set, results {Flip: {FLIP_ENABLED: true,
     * MIRROR_ENABLED: false}, WDR: true} give a snapshot entry, a flip switch (true), a WDR switch
     * (true) and a password button. Mirror is skipped because audioActive is false.
     */
    public final void buildSettingsSections() {
        boolean hasExpectedResponses = true;
        for (Map.Entry<UpgradeCenterItem.TaskItem,Object> entry : this.results.entrySet()) {
            UpgradeCenterItem.TaskItem key = entry.getKey();
            Object value = entry.getValue();
            // A null value means the read for this key has not returned, so runOperation is called
            // for it and no list is built on this pass.
            boolean isOk = (value != null);
            if (!isOk) {
                hasExpectedResponses = false;
                runOperation(key);
            }
        }

        // With an empty results map, for example when no capability flag is set, this is true at
        // once and the section holds only the snapshot and password entries.
        if (hasExpectedResponses) {
            String success = this.getString(StringRes.spinner_text_success);
            this.showInfoMessage(success, null, true);
            this.recyclerView.setVisibility(View.VISIBLE);

            // one settings section, with entries for the capabilities the item reported
            EntryGroupList groups = new EntryGroupList();
            UpgradeCenterItem.TaskItem flipOperation = UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Get_Flip_Settings;
            RecyclerPageAdapter.BaseSection section = new UpgradeCenterItemSection.SectionAdapter(this.presenter);
            section.addEntry(new UpgradeCenterItemSection.SnapshotItem(this.presenter.operation));
            // Flip and mirror both come from the single Flip settings response, read as a map
            // under FLIP_ENABLED and MIRROR_ENABLED. The WDR response is cast straight to a
            // Boolean.
            if (this.capabilities.cameraActive) {
                Boolean flipEnabled = (Boolean) ((HashMap) this.results.get(flipOperation)).get("FLIP_ENABLED");
                section.addEntry(new UpgradeCenterItemSection.Item(this.presenter.operation,
                        UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Set_Flip_Settings, flipEnabled));
            }
            if (this.capabilities.audioActive) {
                Boolean mirrorEnabled = (Boolean) ((HashMap) this.results.get(flipOperation)).get("MIRROR_ENABLED");
                section.addEntry(new UpgradeCenterItemSection.Item(this.presenter.operation,
                        UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Set_Mirror_Settings, mirrorEnabled));
            }
            if (this.capabilities.motionActive) {
                Boolean wdrEnabled = (Boolean) this.results.get(UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Get_WDR_Settings);
                section.addEntry(new UpgradeCenterItemSection.Item(this.presenter.operation,
                        UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Set_WDR_Settings, wdrEnabled));
            }
            if (this.capabilities.focusActive) {
                section.addEntry(new UpgradeCenterItemSection.ButtonItem(this.presenter.operation,
                        UpgradeCenterItemSection.ButtonType.CCDataSource_UpgradeCenterItemScreen_Item_Button_Type_Simple_Focus));
            }
            section.addEntry(new UpgradeCenterItemSection.ButtonItem(this.presenter.operation,
                    UpgradeCenterItemSection.ButtonType.CCDataSource_UpgradeCenterItemScreen_Item_Button_Type_Set_Password));
            // The single section is wrapped and passed to the presenter, which reloads with these
            // groups.
            groups.add(new RecyclerPageAdapter.SectionWrapper(section));
            this.presenter.reloadSections(groups);
        }
    }

    /**
     * Cancels any running task with interruption allowed, then creates a new task for the
     * operation with this fragment as listener. For None no task is left, which onDestroy relies
     * on to stop loading.
     */
    public final void runOperation(UpgradeCenterItem.TaskItem operation) {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        if (operation !=  UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Get_None) {
            this.loadTask = new UpgradeItemSettingsTask(this.upgradeItem, operation, null, this);
        }
    }

    @Override
    public void onSuccess(UpgradeItemSettingsTask task, UpgradeCenterItem camera, UpgradeCenterItem.TaskItem operation, Object tag, String responseString)  {
        // runTask turns the raw response into a value for this operation; a null result is treated
        // as a failure and is not stored.
        Object responseObj = camera.runTask(operation, responseString);
        if(responseObj == null) {
            showLoadFailure();
            return;
        }
        // The value replaces the null placeholder, so the rebuild that follows may find every
        // result present.
        this.results.put(operation, responseObj);
        this.buildSettingsSections();
    }

    @Override
    public void onError(UpgradeItemSettingsTask task, UpgradeCenterItem camera, UpgradeCenterItem.TaskItem operation, ResultCode error){
        this.showLoadFailure();
    }

    @Override
    public void onCapabilities(UpgradeItemSettingsTask task, UpgradeCenterItem camera, String responseString)  {
        // Only the reads the flags need get placeholders. Flip is added when camera or audio is
        // active, because both the flip and mirror values come from that response, and WDR is
        // added when motion is active.
        this.capabilities = camera.getDeviceInfo(responseString);

        if(this.capabilities.audioActive || this.capabilities.cameraActive) {
            this.results.put(UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Get_Flip_Settings, null);
        }

        if(this.capabilities.motionActive) {
            this.results.put(UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Get_WDR_Settings, null);
        }

        this.buildSettingsSections();
    }

    @Override
    public void onBitmapReady(SnapshotManager.SnapshotEntry entry, Bitmap bitmap)
    {
        // The entry's key is resolved back to its item; entries with no key or no URI, or whose
        // item is no longer known, are ignored.
        if (entry.key != null && entry.buildUri() != null) {

            UpgradeCenterItem item = UpgradeCenterManager.getInstance().findItemById(entry.key);
            if (item != null){

                // With a snapshot URL, the bitmap from the manager is shown as is. A null bitmap
                // clears the image, evicts the cached thumbnail and reports failure to the entry
                // with a retry value of 30.
                if (item.getSnapshotUrl() != null) {

                    this.presenter.setSnapshot(this.recyclerView,bitmap);

                    if (bitmap == null) {
                        String absoluteUri = item.buildSnapshotUrl(SnapshotManager.SnapshotSize.THUMBNAIL);
                        ImageLoader loader = ImageLoader.instance;
                        loader.evict(absoluteUri);
                        entry.onFailed(null, 30L);
                    } else {
                        entry.onLoaded(bitmap);
                    }
                }
                else {

                    // 16:9 output size
                    Point point = new Point(720, (int) (720 * 0.5625F));
                    // Without a snapshot URL, the image is loaded from the entry's URI at 720 by
                    // 405 pixels (720 × 0.5625). Success and failure both update the presenter and
                    // then the entry.
                    ImageLoader loader = ImageLoader.instance;
                    Context context = this.getContext();
                    loader.loadWithContext(context, entry.buildUri(), point.x, point.y, new ImageLoader.ImageCallback() {

                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            presenter.setSnapshot(recyclerView, bitmap);
                            entry.onLoaded(bitmap);
                        }

                        @Override
                        public long getRetryTime() {
                            return 30;
                        }

                        @Override
                        public void onFailed(Exception ex, long nextRetryMillis) {

                            presenter.setSnapshot(recyclerView, null);

                            ImageLoader loader = ImageLoader.instance;
                            // The item is looked up again because this callback runs later. If it
                            // is gone, eviction is skipped, but the entry is still told of the
                            // failure.
                            UpgradeCenterItem item = UpgradeCenterManager.getInstance().findItemById(entry.key);
                            if (item != null) {
                                String absoluteUri = item.buildSnapshotUrl(SnapshotManager.SnapshotSize.THUMBNAIL);
                                loader.evict(absoluteUri);
                            }

                            entry.onFailed(ex, nextRetryMillis);
                        }
                    });
                }
            }
        }
    }
    @Override
    public void onEntryFailed(SnapshotManager.SnapshotEntry entry)
    {
        // evict the cached snapshot, then cancel the entry and clear the view on the UI thread

        UpgradeCenterItem item = UpgradeCenterManager.getInstance().findItemById(entry.key);
        // If the key no longer matches an item, nothing is evicted, cancelled or cleared.
        if (item != null) {

            String absoluteUri = item.buildSnapshotUrl(SnapshotManager.SnapshotSize.THUMBNAIL);
            ImageLoader loader = ImageLoader.instance;
            loader.evict(absoluteUri);

            this.recyclerView.post(new Runnable() {
                @Override
                public void run() {

                    // Cancelling the entry here drops it from the manager after the failure,
                    // before the loader's view for that URI is removed.
                    SnapshotManager.instance.cancelEntry(item.getId());

                    String absoluteUri = item.buildSnapshotUrl(SnapshotManager.SnapshotSize.THUMBNAIL);
                    ImageLoader loader = ImageLoader.instance;
                    loader.removeView(Uri.parse(absoluteUri), true);

                    presenter.setSnapshot(recyclerView, null);
                }
            });
        }
    }

}
