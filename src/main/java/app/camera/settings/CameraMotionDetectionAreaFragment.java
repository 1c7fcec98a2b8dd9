/*
 * Edits motion detection settings for each area of one camera, whose hash comes from the fragment
 * arguments. onCreate resolves the camera, its area value maps and its camera type through the
 * session controller, and any failed lookup leaves the fragment uninitialized. The area view
 * reports selections through the delegate. selectMotionArea saves the displayed fields into the
 * current area's map before it renders the chosen area. onPause saves the displayed area the same
 * way and unregisters from camera loads, and onResume registers again. A load result for this
 * camera goes back on success or shows an alert on failure.
 */
package app.camera.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import app.camera.config.CameraSessionController;
import app.camera.config.UserRole;
import app.camera.settings2.CameraItem;
import app.camera.settings2.JsonParamMap;
import app.camera.settings2.CameraSettingsEditor;
import app.camera.settings2.CameraSetupModel;
import app.camera.settings2.CameraTasks;
import app.net.request.ResultCode;
import app.ui.base.MessageFragment;
import app.util.AppUtils;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.camera.field.Section;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.view.camera.MotionDetectionAreaViewLayout;

import java.util.ArrayList;

/**
 * Implements the screen which defines individual areas for motion detection
 */
public class CameraMotionDetectionAreaFragment extends MessageFragment implements MotionDetectionAreaViewLayout.MotionAreaDelegate, CameraTasks.CameraLoadListener {

    /**
     * Field editor from the session controller. It renders area fields into the settings table and
     * collects their edited values back into an area map.
     */
    public CameraSettingsEditor cameraFieldController = null;
    /**
     * Camera repository. It provides the lookup by hash and the load listener list this fragment
     * joins while resumed.
     */
    public CameraTasks cameraModel = null;
    public String cameraHash = null;
    /**
     * The camera's list of motion area value maps. Every index used below is checked against its
     * size.
     */
    public ArrayList<JsonParamMap> motionAreas = null;
    /**
     * Index of the area whose fields are shown. It is reapplied to the area view on resume and
     * after the first layout pass.
     */
    public Integer selectedIndex = 0;
    public UserModel userModel = null;
    public CameraType cameraType = null;
    /**
     * Set true at creation and cleared by any failed lookup. onCreateView builds no screen unless
     * it stays true.
     */
    public boolean initialized = false;

    /**
     * Assigned only when onCreateView builds the layout, so these stay null for an uninitialized
     * fragment or a user without operator access.
     */
    public MotionDetectionAreaViewLayout motionAreaView = null;
    public LinearLayout settingsTable = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        AppUtils.log(getActivity(), "CameraMotionDetectionAreaFragment", "onCreate");
        // Keeps this instance, with its selected index and resolved models, across activity
        // recreation.
        setRetainInstance(true);
        initialized = true;

        if (getArguments() != null) {
            cameraHash = getArguments().getString(getResources().getString(StringRes.key_camera_hash));
        }

        // Each lookup below depends on the one before it. The first missing controller, submodel,
        // type list, camera or camera type is logged and leaves initialized false.
        if (cameraHash != null && cameraHash.length() >= 1) {

            CameraSessionController cameraController = CameraSessionController.instance;
            if (cameraController == null) {
                AppUtils.log(getActivity(), "CameraMotionDetectionAreaFragment", "Null model");
                initialized = false;
            }
            else {
                cameraModel = cameraController.cameraRepository;
                userModel = cameraController.user;
                if (cameraModel != null && userModel != null) {
                    cameraFieldController = cameraController.recordingLoader;
                    if (cameraFieldController == null) {
                        AppUtils.log(getActivity(), "CameraMotionDetectionAreaFragment", "Null control model");
                        initialized = false;
                    } else {
                        if (!cameraFieldController.hasCameraTypes()) {
                            AppUtils.log(getActivity(), "CameraMotionDetectionAreaFragment", "No camera types");
                            initialized = false;
                        } else {
                            CameraItem camera = cameraModel.findCameraByToken(cameraHash);
                            if (camera == null) {
                                AppUtils.log(getActivity(), "CameraMotionDetectionAreaFragment", "Unknown camera");
                                initialized = false;
                            } else {
                                motionAreas = camera.data.entries;
                                cameraType = cameraFieldController.findCameraType(camera.data.getCameraType());
                                if (cameraType == null) {
                                    AppUtils.log(getActivity(), "CameraMotionDetectionAreaFragment", "Unknown camera type");
                                    initialized = false;
                                }
                            }
                        }
                    }
                } else {
                    AppUtils.log(getActivity(), "CameraMotionDetectionAreaFragment", "Null submodel(s)");
                    initialized = false;
                }
            }
        }
        else {
            AppUtils.log(getActivity(), "CameraMotionDetectionAreaFragment", "Empty cameraHash key");
            initialized = false;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        AppUtils.log(getActivity(), "CameraMotionDetectionAreaFragment", "onPause");
        super.onPause();

        if (motionAreaView != null) {
            // Detaching the delegate stops area selections from reaching a paused fragment;
            // onResume attaches it again.
            motionAreaView.setDelegate(null);
        }

        if (cameraModel != null) {
            if (cameraModel.loadListeners.contains(this)) {
                cameraModel.loadListeners.remove(this);
            }
        }

        if (cameraFieldController != null) {
            if (motionAreas != null) {
                // The bounds check skips saving when the stored index is out of range, e.g. index
                // 0 with an empty list.
                if (motionAreas.size() > selectedIndex && selectedIndex >= 0) {
                    //get values from current displayed settings
                    cameraFieldController.collectFieldValues(settingsTable, motionAreas.get(selectedIndex));
                }
            }
        }
    }

    @Override
    public void onResume() {
        AppUtils.log(getActivity(), "CameraMotionDetectionAreaFragment", "onResume");
        super.onResume();

        if (cameraModel != null) {
            // The contains check keeps repeated resumes from registering the fragment twice.
            if (!cameraModel.loadListeners.contains(this)) {
                cameraModel.loadListeners.add(this);
            }
        }

        if (motionAreaView != null) {
            motionAreaView.setDelegate(this);
            // Redisplays the stored area. Since the old and new index are equal here, its
            // displayed values are first collected into its own map.
            motionAreaView.setSelectedIndex(selectedIndex);
            selectMotionArea(selectedIndex);
        }

    }

    @Override
    public void onCameraLoaded(ResultCode result, CameraItem cameraItem) {
        showInfoMessage(null, null, true);
        // Results for other cameras are ignored. A FAILURE result gets a fixed message, and other
        // failure codes use their localized name.
        if (cameraHash != null && cameraHash.equals(cameraItem.data.getCameraHash())) {
            if (result == ResultCode.SUCCESS) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            } else {
                String failMsg = null;
                if (result == ResultCode.FAILURE) {
                    failMsg = getResources().getString(StringRes.label_alert_edit_camera_mdarea_failed);
                } else {
                    failMsg = result.getLocalizedName(getContext());
                }
                showAlert(getString(StringRes.label_alert_edit_camera_failed), failMsg);

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        AppUtils.log(getActivity(), "CameraMotionDetectionAreaFragment", "onCreateView");
        View view = null;
        // initialized is tested first, so userModel is dereferenced only after onCreate found it;
        // otherwise a null view is returned.
        if (initialized && userModel.getUser().hasUserAccess(UserRole.OPERATOR)) {
            view = inflater.inflate(LayoutRes.activity_camera_mdarea, container, false);
            settingsTable = (LinearLayout) view.findViewById(ViewIds.camera_settings_table);

            motionAreaView = (MotionDetectionAreaViewLayout) view.findViewById(ViewIds.camera_mdarea_view);

            //Listen to view layout changes
            ViewTreeObserver vto = motionAreaView.getViewTreeObserver();
            // Applies the selected index once the view has been laid out. The listener removes
            // itself, so this runs on the first layout pass only.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    motionAreaView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    motionAreaView.setSelectedIndex(selectedIndex);
                }
            });

            if (motionAreaView != null) {
                motionAreaView.setCameraHash(cameraHash);
            }
            Activity activity = getActivity();
            if (activity != null) {
                activity.setTitle(getResources().getString(StringRes.Section_Label_md_area));
            }
        }
        return view;
    }


    /**
     * Switches the displayed area. It saves the fields shown for the current selectedIndex into
     * that area's map, stores the new index, clears the table, and renders the new area's fields.
     * Indices outside 0 to size-1 are ignored, e.g. index 3 with three areas does nothing.
     */
    public void selectMotionArea(Integer index) {
        if (cameraFieldController != null) {
            if (motionAreas.size() > index && index >= 0) {
                //get values from current displayed settings

                cameraFieldController.collectFieldValues(settingsTable, motionAreas.get(selectedIndex));

                selectedIndex = index;
                //display new group
                CameraSettingsEditor editor = cameraFieldController;
                Context context = getActivity();
                JsonParamMap areaValues = motionAreas.get(selectedIndex);
                if (settingsTable != null) {
                    settingsTable.removeAllViews();
                    if (editor.cameraTypes != null && cameraType != null && areaValues != null) {
                        // The string is the standard layout inflater service name.
                        LayoutInflater fieldInflater = (LayoutInflater) context.getSystemService("layout_inflater");
                        User user = editor.setupSession.user.getUser();
                        // only the first md_area section usable by this user and camera is shown
                        for (Section section : cameraType.getSectionsForType("md_area")) {
                            // A section qualifies when the user has all its capabilities and the
                            // editor's step data meets its requirements.
                            if (CameraSetupModel.hasAllCapabilities(section.getCapabilities(), user)
                                    && CameraSetupModel.requirementsMet(section.getRequirements(), editor.stepData)) {
                                for (CameraField field : section.getFields()) {
                                    // Fields are filled from this area's map at the editor's
                                    // current step number.
                                    editor.renderField(field, fieldInflater, settingsTable, areaValues, editor.stepNumber, null);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

}
