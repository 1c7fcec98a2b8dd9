/*
 * Builds and loads the editable settings screen for one named section of a camera. loadCameraState
 * reads the section key, identifier and depth from the fragment arguments, lets the base class
 * load the camera state, then resolves the camera type from the stored camera_type value. It
 * returns false when the key is empty, the base load fails or the type is unknown.
 * createSectionController takes the first section under that key that the user and the edited
 * values qualify for, renders each of its fields into a list and hands the list to the adapter.
 * The screen adds no extra settings of its own.
 */
package app.camera.settings;

import android.os.Bundle;

import app.camera.config.CameraSessionController;
import app.camera.details.CameraDetailsAdapter;
import app.camera.settings2.CameraSettingsEditor;
import app.pager.EntryGroupList;
import app.util.AppUtils;
import app.view.ids.StringRes;

import common.log.LogHelper;

import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.camera.field.Section;
import com.fenvotor.android.model.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment showing the fields of a single settings section.
 */
public class CameraSectionFragment extends CameraSettingsBase {
     /*
      * Build the items for the given section key.
      *
      * @param   sectionKey   The section key
      */
    @Override
    public EntryGroupList createSectionController(final CameraType cameraType,
                                                  final String sectionKey,
                                                  final HashMap<String, Object> cameraState,
                                                  final CameraSettingsEditor values,
                                                  final CameraDetailsAdapter adapter) {

        /*
         * Build a list of fields and values for the given section.
         */
        ArrayList<CameraDetailsAdapter.FieldSpec> items = new ArrayList<>();
        List<CameraField> fields;
        User user = CameraSessionController.instance.user.getUser();

        // Candidate sections for the key, in order; order matters because only the first
        // qualifying one is rendered.
        List<Section> sections = cameraType.getSectionsForType(sectionKey);

        for(Section section : sections) {
            // A section qualifies only if the current user has its capabilities and the values
            // being edited meet its requirements; otherwise the next candidate is tried.
            if(hasCapabilities(section.getCapabilities(), user) && values.meetsRequirements(section.getRequirements())) {
                fields = section.getFields();
                for(CameraField field : fields) {
                    // The editor appends each field's rows to items, using the current camera
                    // state and the sectionDepth read in loadCameraState.
                    values.renderField(field,
                            null,
                            null,
                            cameraState,
                            sectionDepth,
                            items);
                }
                // For the network key, the camera type, auto-config and cloud-storage-only values
                // are gathered, each taken from the camera state first.
                if(sectionKey.equals("network")){
                    String cameraTypeValue = (String)cameraState.get(getContext().getString(StringRes.json_field_camera_type));
                    String autoConfigValue = (String)cameraState.get(getContext().getString(StringRes.json_field_auto_config));
                    String cloudStorageOnly = (String)cameraState.get(getContext().getString(StringRes.json_field_cloud_storage_only));

                    // A value missing from the camera state falls back to the editor's value; both
                    // may be null, and a null camera type fails the check below.
                    if(cameraTypeValue == null)
                        cameraTypeValue = (String) values.getValue(getContext().getString(StringRes.json_field_camera_type));

                    if(autoConfigValue == null)
                        autoConfigValue = (String) values.getValue(getContext().getString(StringRes.json_field_auto_config));

                    if(cloudStorageOnly == null)
                        cloudStorageOnly = (String) values.getValue(getContext().getString(StringRes.json_field_cloud_storage_only));

                    // the FTP field is created for cameras with FTP support, but is not added to the items
                    if(cameraTypeValue != null && !"AXIS_O3C".equals(cameraTypeValue) && !"FOSCAM_P2P".equals(cameraTypeValue) && !"AMCREST".equals(cameraTypeValue) && !"HILLS".equals(cameraTypeValue)
                            && (!AppUtils.INSTANCE.isTrueValue(autoConfigValue) || AppUtils.INSTANCE.isTrueValue(cloudStorageOnly))) {
                        CameraField fakeField = new CameraField();
                        fakeField.setSection("section_wireless_FTP");
                    }
                }
                // Stops after the first qualifying section, so later sections under the same key
                // are never rendered even if they also qualify.
                break;
            }
        }

        // When no section qualifies, items is empty and the adapter builds from an empty list.
        return adapter.buildSections(items, false);
    }

    @Override
    public boolean loadCameraState(Bundle state) {
        Bundle args = getArguments();

        /*
         * Get the section key, identifier and depth from the arguments.
         */
        titleText = args.getString(getContext().getString(StringRes.key_edit_settings_section));
        titleArg =  args.getString(getContext().getString(StringRes.key_edit_settings_section_identifier));
        // Depth is -1 when the argument is absent.
        sectionDepth = args.getInt(getContext().getString(StringRes.key_edit_settings_section_depth), -1);

        // A missing or empty key returns false before the base class loads any camera state.
        if ((titleText == null) || (titleText.length() < 1)) {
            LogHelper.logMessage(getActivity(), "CameraSettingsSectionFragment", "Empty section key");
            return false;
        }

        if (super.loadCameraState(state) == false)
            return false;

        // This must follow super.loadCameraState, because the camera_type value comes from the
        // settings values the base class loads.
        String brand = (String) settingsValues.get(getContext().getString(StringRes.json_field_camera_type));
        cameraType = controller.findCameraType(brand);
        if (cameraType == null) {
            LogHelper.logMessage(getActivity(), "CameraSettingsSectionFragment", "Unknown camera type");
            return false;
        }

        return true;
    }

    @Override
    public boolean isReadOnly() {
        // Unlike the main settings screen, which returns true, this section screen is editable.
        return false;
    }

    @Override
    public String getScreenName() {
        return "CameraSettingsSectionFragment";
    }

    @Override
    public Map<String,Object> getExtraSettings() {
        // Returns null, so this screen contributes no extra settings.
        Map<String,Object> extras = null;
        return extras;
    }
}
