/*
 * Runs the first step of the add-camera flow, using the form controller, layout, step number and
 * auto-config flag it inherits. When created it resets the shared controller. While resumed it
 * listens for camera type changes, and it stops listening on pause. When the type changes, it
 * reads the new type from the step values and rebuilds the same step for that type with an empty
 * value map. On each resume it checks the user's camera limit, and if the limit is reached it
 * shows an alert that navigates back.
 */
package app.camera.settings;

import android.os.Bundle;
import android.view.View;

import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraFieldForm;
import app.camera.settings2.CameraTasks;
import app.util.AppUtils;
import app.view.ids.StringRes;

import com.fenvotor.android.model.user.User;

import java.util.HashMap;

/**
 * The first step in the add camera setup flow.
 */
public class AddCameraStepOneFragment extends AddCameraFragment implements CameraFieldForm.CameraTypeChangeListener {

    @Override
    public void onPause() {
        AppUtils.log(getActivity(), "AddCameraStepOneFragment", "onPause");
        super.onPause();
        if (controller != null) {
            // Pairs with the add in onResume, so a paused fragment stops getting camera type
            // callbacks.
            controller.cameraTypeListeners.remove(this);
        }
    }

    @Override
    public void onResume() {
        AppUtils.log(getActivity(), "AddCameraStepOneFragment", "onResume");
        super.onResume();
        if (controller != null) {
            controller.cameraTypeListeners.add(this);
        }
        CameraSessionController cameraController = CameraSessionController.instance;
        User user = cameraController.user.getUser();
        CameraTasks cameraLoader = cameraController.cameraRepository;
        // leave the screen when the user already has as many cameras as allowed
        if (user != null && cameraLoader != null && user.getCameraLimit() > 0 && cameraLoader.cameras.size() >= user.getCameraLimit()) {
            // Reached only when the limit is positive and the loaded camera count meets it. For
            // example, a limit of 3 with 3 cameras alerts, while a limit of 0 never does. The
            // button goes back only if the fragment is still attached.
            showAlertWithListener(getString(StringRes.label_alert_camera_limit_reached_title), getString(StringRes.label_alert_camera_limit_reached_message), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }

                }
            });
        }
    }

    @Override
    public void onCameraTypeChanged() {
        // rebuild the form for the newly selected camera type
        if (controller.findStep(cameraType, stepNumber, autoConfig) != null) {
            // Acts only when a step definition exists for the current type, step number and
            // auto-config flag.
            cameraType = (String) controller.getStepValue("camera_type");
            controller.reset();
            controller.populateStep(cameraType, stepNumber, autoConfig, formLayout, getActivity(), new HashMap<String, Object>(), null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (controller != null) {
            // Starts this step from a reset controller whenever one is already available at
            // creation.
            controller.reset();
        }
    }


}
