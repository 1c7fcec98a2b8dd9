/*
 * Builds the main settings screen of one camera and handles the actions it offers, such as
 * deleting the camera, deleting all its media and confirming a reset. loadCameraState clears the
 * section title and depth and resolves the camera type. createSectionController turns the type's
 * sections into field rows and section rows, then appends wireless, test, reconfigure,
 * delete-all-media (admins only) and delete entries, and records whether a camera_resolution field
 * ended up in the list. getExtraSettings compares the camera's stored attributes with the edited
 * ones after dropping ignored and hidden keys, and returns the edited set only when they differ.
 * The fragment listens for label events while resumed and for completion while a delete runs;
 * onComplete returns to the camera list on success.
 */
package app.camera.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import app.camera.config.CameraSessionController;
import app.camera.config.UserRole;
import app.camera.details.CameraDetailsAdapter;
import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraSettingsEditor;
import app.camera.settings2.CameraTasks;
import app.camera.task.DeleteCameraDataTask2;
import app.dialog.TextFieldDialog;
import app.net.request.ResultCode;
import app.pager.EntryGroupList;
import app.ui.base.BaseActivity;
import app.util.AppUtils;
import app.view.ids.StringRes;

import common.log.LogHelper;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.camera.field.Section;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.view.CCDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main camera settings fragment.
 * Also contains the camera delete and delete-all-media code.
 */
public class CameraSettingsFragment extends CameraSettingsBase implements CameraTasks.ActionListener, CameraTasks.CompletionListener {

    /**
     * Set on every build by createSectionController and read by getExtraSettings, so it reflects
     * the latest build; false before the first build.
     */
    public boolean hasCameraResolution = false; // true when the built items contain a camera_resolution field

    /**
     * Shows the processing message and starts deleting the camera.
     * @param fragment             CameraSettingsFragment instance
     * @param deleteExternalData   passed on to the delete task
     */
    public static void deleteCamera(CameraSettingsFragment fragment, boolean deleteExternalData) {
        fragment.showWarningMessage(fragment.getContext().getString(StringRes.label_add_camera_processing), null, true);
        CameraTasks cameraStore = fragment.cameraStore;
        // Registers the fragment so onComplete receives the delete result; the contains check
        // keeps it from being added twice.
        if (!cameraStore.completionListeners.contains(fragment)) {
            cameraStore.completionListeners.add(fragment);
        }
        CameraTasks tasks = fragment.cameraStore;
        CameraItem camera = fragment.camera;
        LogHelper.logMessage(tasks.context, "CameraModel", "Delete");
        // The store is marked as deleting and the camera is removed from its list before the task
        // has run.
        tasks.deleting = true;
        tasks.cameras.remove(camera);
        // cancel a delete that is still running before starting a new one
        AsyncTask previousTask = tasks.deleteTask;
        if (previousTask != null) {
            previousTask.cancel(true);
            tasks.deleteTask = null;
        }
        (tasks.deleteTask = new DeleteCameraDataTask2(tasks, camera, deleteExternalData)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    @Override
    public void onCameraAddress(String data) {

        // Only the delete_all_media entry is handled; any other data does nothing. The dialog has
        // a single OK button and an empty default text, and DeleteAllMediaListener receives the
        // answer.
        if ("delete_all_media".equals(data)) {
            ArrayList<CCDialog.StringPair> dialogBtnsConfig = new ArrayList<>();
            dialogBtnsConfig.add(new CCDialog.StringPair("OK", getString(StringRes.label_alert_ok)));
            TextFieldDialog.show((BaseActivity) this.getActivity(),
                                 getString(StringRes.label_camera_delete_all_media),
                                 getString(StringRes.label_camera_delete_all_media_message),
                                 dialogBtnsConfig,
                                 null,
                                 TextFieldDialog.TextFieldType.TEXTFIELD_DIALOG_TYPE_DEFAULT,
                                 "",
                                 new DeleteAllMediaListener(this));
        }
    }

    @Override
    public EntryGroupList createSectionController(CameraType cameraType,
                                                  String sectionKey,
                                                  HashMap<String, Object> cameraState,
                                                  CameraSettingsEditor values,
                                                  CameraDetailsAdapter adapter) {

        // build the fields
        ArrayList<CameraDetailsAdapter.FieldSpec> items = new ArrayList<>();
        // The user is read even when cameraType is null, because the admin check further down
        // still needs it.
        User user = CameraSessionController.instance.user.getUser();
        // With no camera type, no type sections are listed, but the wireless, test, reconfigure,
        // admin and delete entries are still added from the editor's values.
        if(cameraType != null) {
            List<Section> sections = cameraType.getSections();
            // Cleared at the start of every build, before any field is rendered.
            values.hiddenFieldNames.clear();
            for (Section section : sections) {
                boolean show = false;
                // Sections whose capabilities the user lacks, or whose requirements the edited
                // values do not meet, are skipped entirely.
                if (hasCapabilities(section.getCapabilities(), user) && values.meetsRequirements(section.getRequirements())) {
                    // A camera_settings section is expanded inline into its fields; every other
                    // section type becomes a single row for the whole section.
                    if("camera_settings".equals(section.getType())){
                        List<CameraField> fields = section.getFields();
                        for(CameraField field : fields) {
                            // skip fields that also belong to the md_area or analytics sections
                            if(hasField(field, sections, "md_area") &&
                               hasField(field, sections, "analytics")){
                                boolean showField = true;
                                // camera_quality is dropped when any available section holds an
                                // allowed camera_resolution field. For example, with sections
                                // camera_settings and video, where video is available and lists an
                                // allowed camera_resolution, showField becomes false and
                                // camera_quality is not rendered.
                                if(field.getName().equals("camera_quality")){
                                    for(Section currentSection : sections){
                                        // findSection returns only the first section of that type,
                                        // and only if it passes its checks, so a second section of
                                        // the same type is never examined.
                                        Section genericSection = findSection(sections, currentSection.getType());
                                        if(genericSection != null) {
                                            List<CameraField> genericSectionFields = genericSection.getFields();
                                            if(genericSectionFields != null) {
                                                for (CameraField genericField : genericSectionFields) {
                                                    // Each candidate field must also pass the
                                                    // controller's capability and requirement checks; an
                                                    // unavailable camera_resolution field does not hide
                                                    // camera_quality.
                                                    if (genericField != null && controller.userMeetsCapabilities(genericField.getCapabilities()) && controller.meetsRequirements(genericField.getRequirements())) {
                                                        if (genericField.getName().equals("camera_resolution")) {
                                                            showField = false;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Stops scanning sections at the first camera_resolution
                                        // found.
                                        if(showField == false) {
                                            break;
                                        }
                                    }
                                }

                                if(showField == true){
                                    values.renderField(field,
                                            null,
                                            null,
                                            cameraState,
                                            sectionDepth,
                                            items);
                                }
                            }
                        }
                    }else{
                        // md_area is only shown as an add-on when an analytics section is present
                        if(!section.getType().equals("md_area") || findSection(sections, "analytics") == null) {
                            // Any type other than md_area is shown, and so is md_area when no
                            // available analytics section exists.
                            show = true;
                        } else if(section.getSection() != null &&
                           section.getSection().equalsIgnoreCase("section_addons")) {
                            // Reached only for md_area while analytics is available. Such a
                            // section is shown only if it belongs to section_addons, compared in
                            // any letter case; any other md_area section is dropped.
                            show = true;
                        }else{
                            show = false;
                        }

                        if(show == true) {
                            // The row stands for the whole section rather than its individual
                            // fields.
                            items.add(new CameraDetailsAdapter.FieldSpec(section));
                        }
                    }
                }
            }
        }

        // if camera supports wireless settings, add the wireless settings section
        String cameraWifiSupported = (String) values.getValue(this.getContext().getString(StringRes.json_field_wifi_supported));
        String cameraWifiNeedsQRData = (String) values.getValue(this.getContext().getString(StringRes.json_field_wifi_qr_supported));
        // Either flag alone is enough to add the wireless row; AppUtils.isTrueValue decides which
        // strings count as true.
        boolean wifiTabRequired = AppUtils.INSTANCE.isTrueValue(cameraWifiSupported) || AppUtils.INSTANCE.isTrueValue(cameraWifiNeedsQRData);

        if(wifiTabRequired){
            // The wireless row is built from a new Section of type wireless_settings, not from the
            // camera type's sections.
            Section wirelessSettingsSection = new Section("wireless_settings", "section_network");
            items.add(new CameraDetailsAdapter.FieldSpec(wirelessSettingsSection));
        }

        // if camera supports test mode, add the button
        final String TEST_SUPPORTED = (String)values.getValue(getContext().getString(StringRes.json_field_test_supported));
        // A test row is added only when the editor's test_supported value is true; its action list
        // holds the single entry test.
        if (AppUtils.INSTANCE.isTrueValue(TEST_SUPPORTED)) {
            ArrayList<String> dialogActions = new ArrayList<>();
            dialogActions.add("test");
            items.add(new CameraDetailsAdapter.FieldSpec(getContext().getString(StringRes.label_camera_test_connection), dialogActions,false));
        }

        final String RECONFIG_SUPPORTED = (String) values.getValue(getContext().getString(StringRes.json_field_reconfig_supported));
        // A reconfigure row follows the same pattern, with the single action reconfig.
        if (AppUtils.INSTANCE.isTrueValue(RECONFIG_SUPPORTED)) {
            ArrayList<String> dialogActions = new ArrayList<>();
            dialogActions.add("reconfig");
            items.add(new CameraDetailsAdapter.FieldSpec(getContext().getString(StringRes.label_camera_reconfigure_camera), dialogActions, false));
        }

        // an admin may delete all the camera's media (the adapter hands this entry to onCameraAddress)
        if (user.hasUserAccess(UserRole.ADMIN)) {
            items.add(new CameraDetailsAdapter.FieldSpec(getContext().getString(StringRes.label_camera_delete_all_media), null, false));
        }

        // add the tab for camera delete
        items.add(new CameraDetailsAdapter.FieldSpec(getContext().getString(StringRes.label_camera_delete_camera), null, false));

        // Scans the finished list, appended rows included, for a field named camera_resolution;
        // rows with no field, or a field with no name, are skipped.
        boolean hasResolution = false;
        for (CameraDetailsAdapter.FieldSpec spec : items) {
            CameraField specField = spec.field;
            if (specField == null) {
                continue;
            }
            String name = specField.getName();
            if (name != null) {
                if (name.equals("camera_resolution")) {
                    hasResolution = true;
                    break;
                }
            }
        }

        // Stored for getExtraSettings, which then also ignores camera_quality when saving.
        hasCameraResolution = hasResolution;
        // With a null adapter the items are still built and hasCameraResolution is still updated,
        // but null is returned.
        return (adapter == null) ? null : adapter.buildSections(items, true);
    }

    /**
     * Clears the section title, identifier and depth, then loads the camera state and camera type.
     * @param state
     * @return
     */
    @Override
    public boolean loadCameraState(Bundle state) {
        // Clears the title and identifier and sets depth 0, whereas CameraSectionFragment reads
        // these values from its arguments.
        titleText = null;
        titleArg = null;
        sectionDepth = 0;

        // A failed base load is the only case that returns false here.
        if (super.loadCameraState(state) == false)
            return false;

        // Unlike the section screen, an unknown type is only logged: the method still returns
        // true, and createSectionController skips the type sections when it is given a null type.
        cameraType = controller.findCameraType(camera.data.getCameraType());
        if (cameraType == null)
            LogHelper.logMessage(this.getActivity(), "CameraSettingsFragment", "Unknown camera type");

        return true;
    }

    // returns true if this field is not found in the given section of the current camera type
    public final boolean hasField(CameraField field, List<Section> sections, String key) {
        // A null field, or a section that findSection does not return (absent, or failing its
        // checks), also gives true, so the caller treats the field as not shared. Example: if the
        // md_area section lists a field named x, hasField for x returns false.
        Section core = findSection(sections, key);
        if(field == null || core == null)
            return true;

        boolean inCore = false;

        List<CameraField> coreFields = core.getFields();
        for(CameraField coreField : coreFields) {
            // Fields are matched by name, not by identity; a core field with a null name would
            // throw here.
            if(coreField.getName().equals(field.getName())) {
                inCore = true;
                break;
            }
        }

        return !inCore;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters so that a delete finishing after the fragment has stopped no longer calls
        // back into it.
        if (cameraStore.completionListeners.contains(this))
            cameraStore.completionListeners.remove(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The fragment is a label listener only between onResume and onPause, and both callbacks
        // tolerate a null store.
        if((cameraStore != null) && cameraStore.labelListeners.contains(this))
            cameraStore.labelListeners.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if((cameraStore != null) && (cameraStore.labelListeners.contains(this) == false))
            cameraStore.labelListeners.add(this);
    }

    @Override
    public void onReset() {
        String cameraBrand = null;
        String message = "";

        if (camera != null) {
            cameraBrand = camera.data.getCameraType();
        }

        // A null camera leaves cameraBrand null and gives the general message; only AMCREST gets
        // its own text.
        if("AMCREST".equals(cameraBrand)) {
            message = getString(StringRes.label_alert_confirm_camera_delete_message_amcrest);
        } else {
            message = getString(StringRes.label_alert_confirm_camera_delete_message);
        }

        // Nothing happens until the user answers; FactoryResetConfirmListener receives the choice.
        showConfirmAlert(getString(StringRes.label_alert_confirm_camera_delete_title), message, new FactoryResetConfirmListener(this));
    }

    @Override
    public void onActionDone(ResultCode result, String action) {
        // The alert texts are those for deleting all media, whatever action is passed. Only
        // SUCCESS counts as success; any other code shows the error alert.
        showInfoMessage(getContext().getString(StringRes.label_complete), null, true);
        String title, message;
        if (result == ResultCode.SUCCESS) {
            title = getString(StringRes.label_camera_delete_all_media_success_title);
            message = getString(StringRes.label_camera_delete_all_media_success_message);
        } else {
            title = getString(StringRes.label_camera_delete_all_media_error_title);
            message = getString(StringRes.label_camera_delete_all_media_error_message);
        }
        showAlert(title, message);
    }

    @Override
    public void onComplete(ResultCode resultCode) {
        // Removes itself first, so completions that arrive later do not reach this fragment.
        if (cameraStore.completionListeners.contains(this))
            cameraStore.completionListeners.remove(this);
        /*
         * Show the completed message and, on success, return to the camera list.
         */
        showInfoMessage(getContext().getString(StringRes.label_complete), null, true);
        if (resultCode == ResultCode.SUCCESS) {
            Intent intent = new Intent(getActivity(), CamerasActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing camera list activity and
            // clears the activities above it, instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            Activity activity = getActivity();

            // getActivity can be null once the fragment is detached.
            if (activity != null) {
                activity.finish();
            }
        } else {
            showAlert(getContext().getString(StringRes.label_alert_edit_camera_failed), getContext().getString(StringRes.DELETE_FAILURE));
        }
    }

    @Override
    public Map<String, Object> getExtraSettings() {
        // Empty when the controller or the camera is null, and also when nothing differs.
        Map<String, Object> changes = new HashMap<>();
        if(controller != null) {
            CameraItem camera = this.camera;
            // These keys are removed from both the stored and the edited attributes before the
            // comparison, so differences in them neither cause a save nor are saved.
            List<String> ignoreKeys = new ArrayList<>();
            ignoreKeys.add("wifi_supported");
            ignoreKeys.add("test_supported");
            ignoreKeys.add("reconfig_supported");
            ignoreKeys.add("event_triggers");
            ignoreKeys.add("httpResult");
            ignoreKeys.add("credentialsResult");
            ignoreKeys.add("md_area_zones");
            ignoreKeys.add("rtspResult");
            ignoreKeys.add("sd_event");
            ignoreKeys.add("nas_event");
            ignoreKeys.add("nas_id");
            ignoreKeys.add("live_hostname");
            ignoreKeys.add("edge_storage");
            ignoreKeys.add("camera_resolution");
            ignoreKeys.add("video_quality_capabilities");
            // camera_quality is also ignored, but only when the latest build found a
            // camera_resolution field.
            if (hasCameraResolution) {
                ignoreKeys.add(getString(StringRes.json_field_camera_quality));
            }
            changes = new HashMap<>();
            if (camera != null) {
                // Merges the controller's hidden field names in without duplicates and leaves
                // ignoreKeys unchanged.
                List<String> allIgnoredKeys = new ArrayList<>(ignoreKeys);
                for (String key : controller.hiddenFieldNames) {
                    if (!allIgnoredKeys.contains(key)) {
                        allIgnoredKeys.add(key);
                    }
                }
                HashMap<String, Object> currentAttributes = camera.data.copyValues();
                HashMap<String, Object> editedAttributes = controller.stepData.flatten();
                for (String key : allIgnoredKeys) {
                    currentAttributes.remove(key);
                    editedAttributes.remove(key);
                }
                // Both maps are cleaned the same way, so the comparison sees them in the same
                // form.
                controller.cleanParams(currentAttributes);
                controller.cleanParams(editedAttributes);
                // only save when the edited attributes differ from the camera's attributes
                if (CameraSettingsEditor.changedKeys(currentAttributes, editedAttributes).size() > 0) {
                    List<Object> differences = CameraSettingsEditor.changedKeys(currentAttributes, editedAttributes);
                    LogHelper.debug("DEBUG_LOG", "ATTRIBUTES ARE NOT THE SAME -- SAVING: ");
                    LogHelper.debug("DEBUG_LOG", differences.toString());
                    changes.putAll(editedAttributes);
                }
            }
        }
        return changes;
    }

    @Override
    public boolean isReadOnly() {
        // The main screen reports read-only, while the section screen reports editable.
        return true;
    }

    @Override
    public String getScreenName() {
        return "CameraSettingsFragment";
    }

    // search the main section list for a particular section type under the current capabilities
    public final Section findSection(List<Section> sections, String type) {
        // Stops at the first section of the requested type: if that one fails the capability or
        // requirement check, null is returned even when a later section of the same type would
        // pass. Sections with a null type are skipped.
        for (Section section : sections) {
            if (section.getType() != null && section.getType().equals(type)) {
                if(controller.userMeetsCapabilities(section.getCapabilities()) &&  controller.meetsRequirements(section.getRequirements())) {
                    return section;
                }
                break;
            }
        }
        return null;
    }
}
