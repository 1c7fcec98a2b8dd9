/*
 * Recycler page adapter for one camera's upgrade-center settings, shown in a single section of
 * snapshot, button and switch cells. Button clicks, switch changes and password dialog submits all
 * end in startOperation, which cancels the task in flight and builds a new UpgradeItemSettingsTask
 * that reports back through onSuccess and onError. A successful password change either shows a
 * success dialog at once or, when sendToServer is set, is posted as an edit action to the session
 * controller's recording loader, whose onSetupFinished or onCommandError then shows the result.
 * Callbacks other than onError, onSuccess, onCommandError and onSetupFinished have empty bodies.
 */
package app.cache.upgrade;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.config.ActionType;
import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraSetupModel;
import app.dialog.OkDialog;
import app.dialog.PasswordChangeDialog;
import app.net.request.ResultCode;
import app.pager.RecyclerPageAdapter;
import app.ui.base.BaseActivity;
import app.upgrade.camera.UpgradeCenterItem;
import app.upgrade.camera.UpgradeItemSettingsTask;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;

import app.cell.CellType;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_UpgradeCenterItem;
import com.fenvotor.android.view.CCDialog;
import com.fenvotor.android.view.CCView;

import app.util.AppUtils;

import app.snapshot.SnapshotManager.SnapshotSize;

import java.util.ArrayList;
import java.util.HashMap;

public class UpgradeCenterItemSection extends RecyclerPageAdapter implements UpgradeItemSettingsTask.Listener, CameraSetupModel.CameraSetupListener {
    /**
     * Chooses what follows a successful set-password task: true posts the change through the
     * recording loader, false shows the success dialog right away.
     */
    public boolean sendToServer;

    /**
     * The four cell types, each pairing a view holder class with a layout; all are registered with
     * the super constructor, and SectionAdapter picks and matches them per row.
     */
    public static CellType snapshotType = new CellType(ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Snapshot.class, LayoutRes.upgrade_center_item_cell_snapshot);
    public static CellType buttonType = new CellType(ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Button.class, LayoutRes.upgrade_center_item_cell_button);
    public static CellType switchType = new CellType(ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Switch.class, LayoutRes.upgrade_center_item_cell_switch);
    public static CellType selectorType = new CellType(ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Selector.class, LayoutRes.upgrade_center_item_cell_selector);

    /**
     * Task in flight, or null; startOperation cancels it before storing a new one, so only the
     * latest task is referenced.
     */
    public UpgradeItemSettingsTask task = null;
    /**
     * Camera entry whose id, token and user name go into the server post and whose password hints
     * gate the password change.
     */
    public UpgradeCenterItem operation;


    public UpgradeCenterItemSection(RecyclerView listView, UpgradeCenterItem operation, boolean sendToServer) {
        super(listView, snapshotType, buttonType, switchType, selectorType);
        this.operation = operation;
        this.sendToServer = sendToServer;
    }

    @Override
    public void onProgress(boolean inProgress, String message) {

    }

    @Override
    public void onFieldAction(ActionType actionType, String name) {

    }

    @Override
    public void onActionStarted(ActionType actionType, String fieldName) {

    }

    @Override
    public void onValuesChanged(ActionType action, HashMap<String, Object> values) {

    }

    @Override
    public void onActionsReady(ActionType action, ArrayList<String> actions, HashMap<String, Object> values) {

    }

    @Override
    public void onResult(ActionType action, HashMap<String, Object> values) {

    }

    @Override
    public void showError(int errorCode, int title) {

    }

    @Override
    public void onTestSucceeded(ActionType action, HashMap<String, Object> values) {

    }

    @Override
    public void onNavigate(Class aClass, Bundle bundle) {

    }

    @Override
    public void onErrorText(ActionType action, String text) {

    }

    /**
     * Row taps do nothing; buttons and switches act through listeners set in
     * SectionAdapter.onBindItemViewHolder.
     */
    @Override
    public void didSelectItem(Object item, CCIndexPath path) {

    }

    /**
     * Capabilities reported by the task are ignored.
     */
    @Override
    public void onCapabilities(UpgradeItemSettingsTask task, UpgradeCenterItem operation, String capabilities) {
    }

    /**
     * Only a failed set-password task shows a dialog; failures of the WDR, mirror, flip and simple
     * focus tasks show nothing here. getContext() must return a BaseActivity, or the cast throws
     * ClassCastException.
     */
    @Override
    public void onError(UpgradeItemSettingsTask task, UpgradeCenterItem operation, UpgradeCenterItem.TaskItem taskItem, ResultCode statusCode) {
        if (taskItem == UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Set_Password_Settings) {
            String title = this.getContext().getResources().getString(StringRes.sUpgradeCenter_Item_Password_Result_Failure_Dialog_Title);
            String description = this.getContext().getResources().getString(StringRes.sUpgradeCenter_Item_Password_Result_Failure_Dialog_Description);
            OkDialog.show((BaseActivity) this.getContext(), title, description, null);
        }
    }

    /**
     * Acts only on set-password. With sendToServer, the post body holds the operation's id, camera
     * token and user name plus the task's responseObject under the password key, each keyed by a
     * string resource, and no dialog is shown here; without it, the success dialog shows now.
     */
    @Override
    public void onSuccess(UpgradeItemSettingsTask task, UpgradeCenterItem operation, UpgradeCenterItem.TaskItem taskItem, Object responseObject, String capabilities) {
        if (taskItem == UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Set_Password_Settings) {
            if (this.sendToServer) {
                HashMap<String, Object> postBody = new HashMap();
                postBody.put(this.getContext().getResources().getString(StringRes.json_field_camera_hash), this.operation.getId());
                postBody.put(this.getContext().getResources().getString(StringRes.json_field_camera_token), this.operation.getCameraToken());
                postBody.put(this.getContext().getResources().getString(StringRes.json_field_camera_username), this.operation.getUserName());
                postBody.put(this.getContext().getResources().getString(StringRes.json_field_camera_password), responseObject);
                // This section is the callback, so its onSetupFinished or onCommandError shows the
                // final dialog and removes it from the loader's listeners.
                CameraSessionController.instance.recordingLoader.executeAction("edit", postBody, this);
            } else {
                String title = this.getContext().getResources().getString(StringRes.sUpgradeCenter_Item_Password_Result_Success_Dialog_Title);
                String description = this.getContext().getResources().getString(StringRes.sUpgradeCenter_Item_Password_Result_Success_Dialog_Description);
                OkDialog.show((BaseActivity) this.getContext(), title, description, null);
            }
        }
    }

    /**
     * Shows the same failure dialog as a failed set-password task, after removing this section
     * from the recording loader's listeners; the action and error details are not shown.
     */
    @Override
    public void onCommandError(ActionType action, ResultCode statusCode, String errorMessage, HashMap<String, Object> errorBody) {
        CameraSessionController.instance.recordingLoader.removeListener(this);
        String title = this.getContext().getResources().getString(StringRes.sUpgradeCenter_Item_Password_Result_Failure_Dialog_Title);
        String description = this.getContext().getResources().getString(StringRes.sUpgradeCenter_Item_Password_Result_Failure_Dialog_Description);
        OkDialog.show((BaseActivity) this.getContext(), title, description, null);
    }

    /**
     * Shows the success dialog that onSuccess holds back when sendToServer is true, after removing
     * this section from the recording loader's listeners.
     */
    @Override
    public void onSetupFinished(ActionType action) {
        CameraSessionController.instance.recordingLoader.removeListener(this);
        String title = this.getContext().getResources().getString(StringRes.sUpgradeCenter_Item_Password_Result_Success_Dialog_Title);
        String description = this.getContext().getResources().getString(StringRes.sUpgradeCenter_Item_Password_Result_Success_Dialog_Description);
        OkDialog.show((BaseActivity) this.getContext(), title, description, null);
    }

    /**
     * Replaces the snapshot bitmap without rebinding by searching only the child views currently
     * attached to listView, and sets it on the first snapshot holder found. Nothing changes when
     * there are no sections, the first section is null, or the snapshot cell is off screen; that
     * cell loads its thumbnail again through loadSnapshot when it is next bound.
     */
    public void setSnapshot(RecyclerView listView, Bitmap snapshot) {
        ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Snapshot snapshotView;

        // The labelled block lets every path leave with snapshotView set: a found holder breaks
        // out early, and each failed check falls through to null.
        search:
        {
            if (this.getSectionCount() > 0) {
                RecyclerPageAdapter.BaseSection section = (RecyclerPageAdapter.BaseSection) this.getSectionForPosition(0);
                if (section != null) {
                    int count = listView.getChildCount();

                    for (int i = 0; i < count; ++i) {
                        View child = listView.getChildAt(i);
                        RecyclerView.ViewHolder holder = listView.getChildViewHolder(child);
                        if (holder instanceof ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Snapshot) {
                            snapshotView = (ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Snapshot) holder;
                            break search;
                        }
                    }

                    snapshotView = null;
                    break search;
                }
            }

            snapshotView = null;
        }

        if (snapshotView != null) {
            snapshotView.imageView.setImageBitmap(snapshot);
        }
    }


    /**
     * Starts the simple focus task with no value, cancelling any task still running.
     */
    public static void selectSimpleFocus(UpgradeCenterItemSection _this) {
        _this.startOperation(UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Set_SimpleFocus_Settings, null);
    }

    /**
     * Opens the password change dialog with one action whose label and value are both the OK
     * string, and a PasswordDialogCallback that validates the entry and starts the set-password
     * task.
     */
    public static void showSetPasswordDialog(UpgradeCenterItemSection _this, BaseActivity context) {
        // Throws NullPointerException if _this is null, before any dialog opens.
        _this.getClass();

        String currentPassword = context.getResources().getString(StringRes.label_udp_scan_change_camera_password);
        ArrayList<CCDialog.StringPair> actions = new ArrayList<>();
        actions.add(new CCDialog.StringPair(context.getString(StringRes.label_alert_ok), context.getString(StringRes.label_alert_ok)));
        PasswordChangeDialog.show(context, currentPassword, "", actions, new PasswordDialogCallback(_this, context));
    }

    /**
     * Stores the switch state on the item, then starts the task for its type. WDR sends the
     * Boolean alone, while mirror and flip both send the map from buildFlipMirrorSettings.
     * Example: turning mirror on with flip off starts Set_Mirror_Settings with
     * {FLIP_ENABLED=false, MIRROR_ENABLED=true}. Other types keep the new value but start nothing;
     * a null item does nothing, and a null section throws NullPointerException.
     */
    public static void applyToggle(UpgradeCenterItemSection _this, Item item, boolean checked) {
        if (_this == null) {
            throw null;
        } else if (item != null) {
            // Must come first so that buildFlipMirrorSettings, reading the section's items, sees
            // the new state when item is the object findItem returns.
            item.value = checked;
            Object value = null;
            UpgradeCenterItem.TaskItem taskItem;

            // Flip and mirror are always sent together as one settings map
            switch (item.type) {
                case UpgradeCenterOperation_Task_Item_Set_WDR_Settings:
                    taskItem = UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Set_WDR_Settings;
                    value = item.value;
                    break;
                case UpgradeCenterOperation_Task_Item_Set_Mirror_Settings:
                    value = _this.buildFlipMirrorSettings();
                    taskItem = UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Set_Mirror_Settings;
                    break;
                case UpgradeCenterOperation_Task_Item_Set_Flip_Settings:
                    value = _this.buildFlipMirrorSettings();
                    taskItem = UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Set_Flip_Settings;
                    break;
                default: {
                    return;
                }
            }
            _this.startOperation(taskItem, value);
        }
    }

    /**
     * Reads the current flip and mirror values from the first section into a two-key map. Both
     * rows must be present, or findItem returns null and this throws NullPointerException.
     */
    public final HashMap buildFlipMirrorSettings() {
        Item flipItem = this.findItem(UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Set_Flip_Settings);
        Item mirrorItem = this.findItem(UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Set_Mirror_Settings);

        HashMap value = new HashMap();
        value.put("FLIP_ENABLED", flipItem.value);
        value.put("MIRROR_ENABLED", mirrorItem.value);
        return value;
    }

    /**
     * Scans the first section's content items in order and returns the first whose type equals
     * taskItem, or null when there are no sections, the section is null or nothing matches. Each
     * entry must be an Item or the cast throws; snapshot and button rows all carry Get_None, so a
     * Get_None search returns the first of them.
     */
    public final UpgradeCenterItemSection.Item findItem(UpgradeCenterItem.TaskItem taskItem) {
        if (this.getSectionCount() > 0) {
            RecyclerPageAdapter.BaseSection section = (RecyclerPageAdapter.BaseSection) this.getSectionForPosition(0);
            if (section != null) {
                for (int i = 0; i < section.getContentItemsTotal(); ++i) {
                    UpgradeCenterItemSection.Item item = (UpgradeCenterItemSection.Item) section.get(i);
                    if (item.type == taskItem) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Get_None only cancels: the running task is stopped and cleared, and no new task is built.
     * Any other task item builds an UpgradeItemSettingsTask for this section's operation, with
     * value and this section as listener.
     */
    public final void startOperation(UpgradeCenterItem.TaskItem taskItem, Object value) {
        AsyncTask running = this.task;
        if (running != null) {
            // cancel(true) lets AsyncTask interrupt the worker thread if it is running.
            running.cancel(true);
            this.task = null;
        }

        if (taskItem != UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Get_None) {
            this.task = new UpgradeItemSettingsTask(this.operation, taskItem, value, this);
        }

    }

    /**
     * One row of the section: the upgrade entry it belongs to, the task item that identifies it,
     * and its current value, which for switch rows must be a Boolean because onBindItemViewHolder
     * unboxes it.
     */
    public static class Item {
        public UpgradeCenterItem operation;
        public UpgradeCenterItem.TaskItem type;
        public Object value;

        /**
         * Resolves the label through the session controller's shared context; only WDR, mirror and
         * flip have titles, and every other type returns null.
         */
        public String getTitle() {
            String result;
            switch (type) {
                case UpgradeCenterOperation_Task_Item_Set_WDR_Settings:
                    result = CameraSessionController.instance.context.getString(StringRes.camera_info_settings_WDR);
                    break;
                case UpgradeCenterOperation_Task_Item_Set_Mirror_Settings:
                    result = CameraSessionController.instance.context.getString(StringRes.Field_Option_image_appearance_MIRROR);
                    break;
                case UpgradeCenterOperation_Task_Item_Set_Flip_Settings:
                    result = CameraSessionController.instance.context.getString(StringRes.Field_Option_image_appearance_FLIP);
                    break;


                default:
                    result = null;
            }
            return result;
        }

        public Item(UpgradeCenterItem op, UpgradeCenterItem.TaskItem task, Object value) {
            this.operation = op;
            this.type = task;
            this.value = value;
        }

    }

    /**
     * Snapshot row with Get_None and no value; SectionAdapter recognises it by class, not by type.
     */
    public static class SnapshotItem extends Item {
        public SnapshotItem(UpgradeCenterItem op) {
            super(op, UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Get_None, null);
        }
    }

    /**
     * Action button row; its type is always Get_None, so buttonType decides the title and the
     * click action.
     */
    public static class ButtonItem extends Item {
        public ButtonType buttonType;

        @Override
        public String getTitle() {
            String result;
            switch (buttonType) {
                case CCDataSource_UpgradeCenterItemScreen_Item_Button_Type_Set_Password:
                    result = CameraSessionController.instance.context.getString(StringRes.label_udp_scan_change_camera_password);
                    break;
                case CCDataSource_UpgradeCenterItemScreen_Item_Button_Type_Simple_Focus:
                    result = CameraSessionController.instance.context.getString(StringRes.camera_info_settings_simple_focus);
                    break;
                default:
                    result = null;
            }
            return result;
        }

        public ButtonItem(UpgradeCenterItem op, ButtonType buttonType) {
            super(op, UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Get_None, null);
            this.buttonType = buttonType;
        }
    }

    /**
     * Button actions: simple focus starts its task directly, while set password opens a dialog
     * first.
     */
    public enum ButtonType {
        CCDataSource_UpgradeCenterItemScreen_Item_Button_Type_Simple_Focus,
        CCDataSource_UpgradeCenterItemScreen_Item_Button_Type_Set_Password
    }

    /**
     * Section that maps each row to a cell type and binds it, reaching the owning
     * UpgradeCenterItemSection through weakReferenceAdapter.
     */
    public static class SectionAdapter extends RecyclerPageAdapter.TitledSection {

        @Override
        public RecyclerPageAdapter.BaseSection makeCopy() {
            return new SectionAdapter((UpgradeCenterItemSection) weakReferenceAdapter.get());
        }

        @Override
        public CellType getCustomViewTypeAtPosition(int position) {
            Object item = (Item) super.entries.get(position);

            CellType viewType;
            if (item instanceof SnapshotItem) {
                viewType = UpgradeCenterItemSection.snapshotType;
            } else if (item instanceof ButtonItem) {
                viewType = UpgradeCenterItemSection.buttonType;
            } else {
                switch (((UpgradeCenterItemSection.Item) item).type) {
                    case UpgradeCenterOperation_Task_Item_Set_WDR_Settings:
                    case UpgradeCenterOperation_Task_Item_Set_Mirror_Settings:
                    case UpgradeCenterOperation_Task_Item_Set_Flip_Settings:
                        viewType = UpgradeCenterItemSection.switchType;
                        break;
                    default:
                        viewType = null;
                }
            }
            return viewType;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindItemViewHolder(holder, position);
            Object item = (Item) super.entries.get(position);
            final UpgradeCenterItemSection section = (UpgradeCenterItemSection) weakReferenceAdapter.get();

            try {
                if (UpgradeCenterItemSection.snapshotType.matches(holder)) {

                    UpgradeCenterItemSection.SnapshotItem snapshotItem = (UpgradeCenterItemSection.SnapshotItem) item;
                    ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Snapshot snapshotHolder = (ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Snapshot) holder;
                    // loadSnapshot returns the bitmap directly, so the thumbnail is read during
                    // binding; setSnapshot can later replace it in place.
                    Bitmap snapshotImage = snapshotItem.operation.loadSnapshot(SnapshotSize.THUMBNAIL);
                    snapshotHolder.cardOuter.setCardBackgroundColor(CCView.BorderColor());
                    snapshotHolder.cardInner.setCardBackgroundColor(CCView.BGColor());
                    snapshotHolder.imageView.setImageBitmap(snapshotImage);

                } else if (UpgradeCenterItemSection.buttonType.matches(holder)) {

                    UpgradeCenterItemSection.ButtonItem buttonItem = (UpgradeCenterItemSection.ButtonItem) item;
                    ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Button buttonHolder = (ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Button) holder;
                    buttonHolder.button.setText(((UpgradeCenterItemSection.Item) item).getTitle());
                    CCView.skin(buttonHolder.button, CCView.BorderColor(), 10.0F, 10, CCView.BorderColor());
                    Button button;
                    View.OnClickListener listener;
                    // The listener is set on every bind so a recycled button acts for its current
                    // row; an unknown button type returns before that, keeping the previous
                    // listener.
                    switch (buttonItem.buttonType) {
                        case CCDataSource_UpgradeCenterItemScreen_Item_Button_Type_Simple_Focus:
                            button = buttonHolder.button;
                            listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    UpgradeCenterItemSection.selectSimpleFocus(section);
                                }
                            };
                            break;
                        case CCDataSource_UpgradeCenterItemScreen_Item_Button_Type_Set_Password:
                            button = buttonHolder.button;
                            listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // getContext() here is the enclosing SectionAdapter's and must
                                    // return a BaseActivity.
                                    UpgradeCenterItemSection.showSetPasswordDialog(section, (BaseActivity) getContext());
                                }
                            };
                            break;
                        default:
                        {
                            return;
                        }
                    }
                    button.setOnClickListener(listener);


                } else if (UpgradeCenterItemSection.switchType.matches(holder)) {
                    ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Switch switchHolder = (ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Switch) holder;
                    switchHolder.title.setText(((UpgradeCenterItemSection.Item) item).getTitle());
                    // A null or non-Boolean value makes this throw, and the catch below logs it.
                    switchHolder.aSwitch.setChecked((Boolean) ((UpgradeCenterItemSection.Item) item).value);
                    // The change listener is attached later, after the checked state above has been set
                    switchHolder.aSwitch.post(new SwitchBindRunnable(this, switchHolder, section, (UpgradeCenterItemSection.Item) item));
                }
            } catch (Exception e) {
                // Logged under the class's simple name and not rethrown, so one bad row does not
                // stop the list from binding.
                String tag = SectionAdapter.class.getSimpleName();
                AppUtils.logException(tag, "onBindItemViewHolder", e);
            }


        }

        public SectionAdapter(UpgradeCenterItemSection adapter) {
            super(adapter, null);
        }
    }
}
