/*
 * Turns an add-camera scan item's sub-state into what its upgrade-center cell shows: info text, a
 * spinner, the text of the action button and a settings cog. refreshWithItem first stores a weak
 * reference to the item. It then asks configurationForSubState for a configuration and applies it,
 * together with the name, details, progress and snapshot, to the inherited views.
 * configurationForSubState reads the item through that weak reference in several branches, so the
 * reference must be set before it is called. Tapping the cog calls cogClicked, which opens the
 * item's detail activity for a camera the user has not yet added.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.snapshot.SnapshotManager.SnapshotSize;
import app.ui.cameraupgrade.UpgradeItemTask;
import app.ui.cameraupgrade.UpgradeState;
import app.upgrade.camera.UpgradeCenterItem;
import app.upgrade.camera.UpgradeItemSettingsTask;
import app.camera.config.CameraSessionController;
import app.view.ids.AnimRes;
import app.view.ids.StringRes;

import com.fenvotor.android.controller.activity.upgrade_center.UpgradeCenterItemActivity;
import com.fenvotor.android.view.CCView;

import java.lang.ref.WeakReference;

public class ViewHolder_AddCameraScan {

    public static class Cell extends ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell {

        /**
         * One instance is reused for every refresh. Each call to configurationForSubState
         * overwrites all four fields and returns this same object, so a caller holding an earlier
         * result sees it change.
         */
        public UpgradeCenterItem_Add_Cell_Configuration configuration = new UpgradeCenterItem_Add_Cell_Configuration();

        public Cell(View v) {
            super(v);
        }

        /**
         * Every branch assigns info, showSpinner, buttonText and showCog, so no value is left over
         * from a previous sub-state. The upgrade and post-upgrade branches call item.get(), which
         * needs the weak reference to be set and the item still reachable.
         */
        public UpgradeCenterItem_Add_Cell_Configuration configurationForSubState(UpgradeCenterItem.AddSubState state){
            switch (state){
                // Any sub-state not listed below lands here: it shows the unknown-error text with
                // the refresh icon and keeps the cog, so the user can retry or open the settings.
                default: {
                    configuration.info = itemView.getContext().getString(StringRes.add_camera_scan_unknown_error);
                    configuration.showSpinner = false;
                    configuration.buttonText = itemView.getContext().getString(StringRes.fa_refresh);
                    configuration.showCog = true;
                    break;
                }
                case UpgradeAddSubState_DEFAULT_PASSWORD: {
                    configuration.info = itemView.getContext().getString(StringRes.add_camera_scan_default_password);
                    configuration.showSpinner = false;
                    // Button text is an icon token in {fa-...} form rather than a translatable
                    // string.
                    configuration.buttonText = "{fa-asterisk}";
                    configuration.showCog = true;
                    break;
                }
                case UpgradeAddSubState_INCORRECT_PASSWORD_NOT_TRIED: {
                    configuration.info = itemView.getContext().getString(StringRes.add_camera_scan_incorrect_password_not_tried);
                    configuration.showSpinner = false;
                    configuration.buttonText = "{fa-exclamation-circle}";
                    // Both incorrect-password states hide the cog and show the same exclamation
                    // icon; only the info text tells them apart.
                    configuration.showCog = false;
                    break;
                }
                case UpgradeAddSubState_INCORRECT_PASSWORD_TRIED: {
                    configuration.info = itemView.getContext().getString(StringRes.add_camera_scan_incorrect_password_tried);
                    configuration.showSpinner = false;
                    configuration.buttonText = "{fa-exclamation-circle}";
                    configuration.showCog = false;
                    break;
                }
                // The two "needs upgrade" sub-states share one branch. The info text comes from
                // the item itself, and the button reflects item.enabled as a checked or unchecked
                // box. For example, enabled true gives "{fa-check-square-o}".
                case UpgradeAddSubState_ADDABLE_BUT_NEEDS_FIRMWARE_UPGRADE:
                case UpgradeAddSubState_ADDABLE_BUT_NEEDS_SDK_UPGRADE: {
                    configuration.info = item.get().getStateText(itemView.getContext());
                    configuration.showSpinner = false;
                    configuration.showCog = true;
                    if(item.get().enabled){
                        configuration.buttonText = "{fa-check-square-o}";
                    } else {
                        configuration.buttonText = "{fa-square-o}";
                    }
                    break;
                }
                case UpgradeAddSubState_ADDABLE: {
                    configuration.info = itemView.getContext().getString(StringRes.add_camera_scan_camera_is_addable);
                    configuration.showSpinner = false;
                    configuration.showCog = true;
                    if(item.get().enabled){
                        configuration.buttonText = "{fa-check-square-o}";
                    } else {
                        configuration.buttonText = "{fa-square-o}";
                    }
                    break;
                }
                // While an upgrade runs, buttonText is null. refreshWithItem turns that into an
                // INVISIBLE button, and the spinner takes over.
                case UpgradeAddSubState_UPGRADING: {
                    configuration.info = item.get().getStateText(itemView.getContext());
                    configuration.showSpinner = true;
                    configuration.buttonText = null;
                    configuration.showCog = false;
                    break;
                }
                case UpgradeAddSubState_POST_UPGRADE: {
                    // This branch assumes that an item in POST_UPGRADE carries a bulkAdd that is
                    // an UpgradeItemTask; any other type would fail the cast.
                    UpgradeItemTask bulkAddItem = (UpgradeItemTask) item.get().bulkAdd;

                    //Describe the step the bulk add is currently on.
                    String taskDescription;
                    switch (bulkAddItem.state) {
                        case UpgradeCenterItemPostUpgrade_AddCamera_State_CONFIGURING_CAMERA: {
                            // Only in CONFIGURING_CAMERA is currentTask read, and it is cast to
                            // UpgradeItemSettingsTask. Its operation selects the step description,
                            // and an unlisted operation leaves the info text null.
                            UpgradeItemSettingsTask settingsTask = (UpgradeItemSettingsTask) bulkAddItem.currentTask;
                            // Strings in this branch come from the controller's shared context
                            // rather than from itemView's context.
                            Context appContext = CameraSessionController.instance.context;
                            switch (settingsTask.operation) {
                                case UpgradeCenterOperation_Task_Item_Get_Capabilities:
                                    taskDescription = appContext.getResources().getString(StringRes.UpgradeCenterOperation_Task_Item_Get_Capabilities_String);
                                    break;
                                case UpgradeCenterOperation_Task_Item_Get_Flip_Settings:
                                    taskDescription = appContext.getResources().getString(StringRes.UpgradeCenterOperation_Task_Item_Get_Flip_Settings_String);
                                    break;
                                case UpgradeCenterOperation_Task_Item_Get_WDR_Settings:
                                    taskDescription = appContext.getResources().getString(StringRes.UpgradeCenterOperation_Task_Item_Get_WDR_Settings_String);
                                    break;
                                case UpgradeCenterOperation_Task_Item_Set_Mirror_Settings:
                                    taskDescription = appContext.getResources().getString(StringRes.UpgradeCenterOperation_Task_Item_Set_Mirror_Settings_String);
                                    break;
                                case UpgradeCenterOperation_Task_Item_Set_Flip_Settings:
                                    taskDescription = appContext.getResources().getString(StringRes.UpgradeCenterOperation_Task_Item_Set_Flip_Settings_String);
                                    break;
                                case UpgradeCenterOperation_Task_Item_Set_WDR_Settings:
                                    taskDescription = appContext.getResources().getString(StringRes.UpgradeCenterOperation_Task_Item_Set_WDR_Settings_String);
                                    break;
                                case UpgradeCenterOperation_Task_Item_Set_SimpleFocus_Settings:
                                    taskDescription = appContext.getResources().getString(StringRes.UpgradeCenterOperation_Task_Item_Set_SimpleFocus_Settings_String);
                                    break;
                                case UpgradeCenterOperation_Task_Item_Set_Password_Settings:
                                    taskDescription = appContext.getResources().getString(StringRes.UpgradeCenterOperation_Task_Item_Set_Password_Settings_String);
                                    break;
                                case UpgradeCenterOperation_Task_Item_Get_Timezone_Settings:
                                    taskDescription = appContext.getResources().getString(StringRes.UpgradeCenterOperation_Task_Item_Get_Timezone_Settings_String);
                                    break;
                                case UpgradeCenterOperation_Task_Item_Set_Timezone_Settings:
                                    taskDescription = appContext.getResources().getString(StringRes.UpgradeCenterOperation_Task_Item_Set_Timezone_Settings_String);
                                    break;
                                case UpgradeCenterOperation_Task_Item_Set_MD_Settings:
                                    taskDescription = appContext.getResources().getString(StringRes.UpgradeCenterOperation_Task_Item_Set_MD_Settings_String);
                                    break;
                                default:
                                    taskDescription = null;
                                    break;
                            }
                            break;
                        }
                        // The adding, success and failure states each map straight to one fixed
                        // string.
                        case UpgradeCenterItemPostUpgrade_AddCamera_State_ADDING_CAMERA:
                            taskDescription = CameraSessionController.instance.context.getString(StringRes.UpgradeCenterOperation_Task_Adding_Camera);
                            break;
                        case UpgradeCenterItemPostUpgrade_AddCamera_State_SUCCESS:
                            taskDescription = CameraSessionController.instance.context.getString(StringRes.UpgradeCenterOperation_Task_Adding_Camera_Success);
                            break;
                        case UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_UNKNOWN:
                            taskDescription = CameraSessionController.instance.context.getString(StringRes.UpgradeCenterOperation_Task_Adding_Camera_Failure_Unknown);
                            break;
                        case UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_CAMERA_IN_USE:
                            taskDescription = CameraSessionController.instance.context.getString(StringRes.UpgradeCenterOperation_Task_Adding_Camera_Failure_Camera_In_Use);
                            break;
                        case UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_CAMERA_LIMIT_REACHED:
                            taskDescription = CameraSessionController.instance.context.getString(StringRes.UpgradeCenterOperation_Task_Adding_Camera_Failure_Camera_Limit_Reached);
                            break;
                        // Any other bulk-add state gets no info text.
                        default:
                            taskDescription = null;
                            break;
                    }

                    configuration.info = taskDescription;
                    // Spinner and cog are always opposites here. With isAddingCamera true, the
                    // spinner shows and the cog is hidden; with it false, the reverse.
                    configuration.showSpinner = item.get().isAddingCamera();
                    // Only FAILURE_UNKNOWN offers a retry button. Other results, such as SUCCESS
                    // or FAILURE_CAMERA_IN_USE, give null and so an invisible button.
                    configuration.buttonText = ((UpgradeItemTask) item.get().bulkAdd).state == UpgradeState.UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_UNKNOWN
                            ? CameraSessionController.instance.context.getString(StringRes.fa_refresh) : null;
                    configuration.showCog = !item.get().isAddingCamera();
                }
            }
            return configuration;
        }

        /**
         * Opens UpgradeCenterItemActivity for this cell's camera. It relies on item still being
         * set by a prior refreshWithItem.
         */
        public void cogClicked(){
            Intent showUpgradeCenterItemActivity = new Intent(itemView.getContext(), UpgradeCenterItemActivity.class);

            //Add data to pass along to Upgrade Center Item to determine which camera this is for.
            String cameraHash = item.get().getId();
            // Extra keys are string resources, so the receiving activity must read them with the
            // same resource keys.
            showUpgradeCenterItemActivity.putExtra(itemView.getContext().getString(StringRes.key_camera_hash), cameraHash);
            showUpgradeCenterItemActivity.putExtra(itemView.getContext().getString(StringRes.key_user_has_camera), false); //User doesn't have camera because it hasn't been added yet.

            itemView.getContext().startActivity(showUpgradeCenterItemActivity);
            // The cast requires the view's context to be an Activity. A different context type
            // throws here before the null check is reached.
            Activity currentActivity = ((Activity) itemView.getContext());
            if(currentActivity != null) {
                // overridePendingTransition is called after startActivity so that the slide-in and
                // fade-out apply to this launch.
                currentActivity.overridePendingTransition(AnimRes.push_left_in, AnimRes.fadeout);
            }
        }

        /**
         * Called for each bind of a recycled holder, so every view it touches is set on each call
         * and nothing is carried over from the previous item.
         */
        @Override
        public void refreshWithItem(UpgradeCenterItem item, boolean requested) {

            // This must come before configurationForSubState, whose branches read the item through
            // this reference.
            this.item = new WeakReference<>(item);

            name.setText(item.getCameraName());
            // The card colours are reapplied on every bind from CCView's current colours.
            parentView.setCardBackgroundColor(CCView.BorderColor());
            parentViewInner.setCardBackgroundColor(CCView.BGColor());

            //Get the item's configuration to figure out what's displayed on the cell.
            UpgradeCenterItem_Add_Cell_Configuration configuration = configurationForSubState(item.getAddSubState());

            //Update Info.
            infoLabel.setText(configuration.info);

            //Details
            cameraInfoTitle.setVisibility(View.VISIBLE);
            // Both detail labels are forced visible on each bind, in case another state of this
            // recycled view hid them.
            cameraInfo.setVisibility(View.VISIBLE);
            cameraInfoTitle.setText(item.getDetails());
            cameraInfo.setText(item.getDescription());

            updateSpinnerVisibility(configuration.showSpinner);

            //Update Button Text - If there's no button text, leave the button invisibile with a filled clear box so that the UI doesn't jump.
            checkUpgradeButton.setVisibility(configuration.buttonText != null ? View.VISIBLE : View.INVISIBLE);
            // The text is set even when it is null and the button is invisible, so old text is not
            // kept from a previous item.
            checkUpgradeButton.setText(configuration.buttonText, TextView.BufferType.NORMAL);

            // Progress follows whether the SDK is uploading, using the item's percent.
            updateProgress(item.isSdkUploading(), item.percent);

            // The thumbnail-size snapshot is loaded from the item on each bind.
            updateSnapshotImage(item.loadSnapshot(SnapshotSize.THUMBNAIL), false);

            // The listener is reattached on every bind; because it calls cogClicked, it acts on
            // whichever item this holder shows at click time.
            if(configuration.showCog) {
                cog.setVisibility(View.VISIBLE);
                cog.setText(itemView.getResources().getString(StringRes.fa_cog), TextView.BufferType.NORMAL);
                cog.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        cogClicked();
                    }

                });
            } else {
                // The cog uses GONE, which frees its space, while the action button uses
                // INVISIBLE, which keeps the layout steady.
                cog.setVisibility(View.GONE);
            }
        }

    }
}
