/*
 * Runs one step of the add-camera flow on top of the form shared through CameraSessionController.
 * onCreate reads the step's arguments and takes the shared form. onCreateView builds the form at
 * once, or waits for onDone when the camera types are not known yet. Between onResume and onPause
 * the fragment is registered on the shared form, so only the step in front gets its callbacks. A
 * button's actions store their values and queue commands on the form; onSetupFinished then calls
 * goToNextStep. That method opens the screen for the next step's type with the same arguments, or
 * returns to the parent screen.
 */
package app.camera.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.R;
import app.camera.config.ActionType;
import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraFieldForm;
import app.camera.settings2.CameraSetupModel;
import app.net.request.ResultCode;
import app.ui.base.MessageFragment;
import app.ui.dialog.field.CameraFieldSelector;
import app.util.AppUtils;

import com.fenvotor.android.controller.activity.QRCodeReaderActivity2;
import com.fenvotor.android.controller.activity.camera.AddCameraBaseActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.camera.EthernetHelpActivity;
import com.fenvotor.android.controller.activity.camera.wireless.AddCameraWirelessSettingsActivity;
import com.fenvotor.android.controller.activity.camera.wireless.AddCameraWirelessSetupInfoActivity;
import com.fenvotor.android.controller.activity.camera.wireless.QRCodeGeneratorActivity;
import com.fenvotor.android.controller.activity.schedule.SchedulesActivity;
import com.fenvotor.android.controller.activity.settings.SettingsActivity;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.Step;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One step of the add-camera form. The form of the step is built by the session's shared
 * CameraFieldForm from the add-camera XML; the buttons of the step hand their actions back here
 * (onActionsReady), which stores the values and runs the actions one after another. When they are
 * all done, the flow moves to the next step, or back to the screen that started it.
 * Arguments: add_camera_step_number (1 when missing), add_camera_camera_type,
 * add_camera_auto_config, add_camera_last_actions, add_camera_last_output, key_parent_activity_id.
 */
public class AddCameraFragment extends MessageFragment implements CameraSetupModel.CameraSetupListener, CameraSetupModel.CameraSetupCallback {

    /**
     * The request code used to start the QR reader; onActivityResult acts only on results carrying
     * it.
     */
    public static final int REQUEST_QR_CODE = 7;

    /**
     * Null when there is no session; initialized then stays false, and onCreateView returns no
     * view.
     */
    public CameraFieldForm controller = null;
    /** The session and the form exist; the view is only built when this is true. */
    public boolean initialized = false;
    /**
     * onDone builds the form only after this is set, because showStep needs formLayout.
     */
    public boolean viewCreated = false;
    public String cameraType = null;
    /**
     * Replaced by the argument in onCreate and by the controller's number after populateStep;
     * onResume writes it back to the shared form, so each step fragment restores its own number
     * when it comes to the front.
     */
    public Integer stepNumber = 1;
    public boolean autoConfig = false;
    public int parentActivityId = 0;
    /**
     * Both are forwarded to the next step in goToNextStep; lastOutput also seeds this step's form
     * in showStep.
     */
    public ArrayList<String> lastActions = new ArrayList<>();
    public HashMap<String, Object> lastOutput = new HashMap<>();
    public LinearLayout formLayout = null;
    public LinearLayout buttonBar = null;
    public String pendingAction = null;
    /** The field a QR code being read is for. */
    public String qrFieldKey = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CameraSessionController session = CameraSessionController.instance;
        controller = session == null ? null : session.cameraLoader;
        initialized = controller != null;
        Bundle args = getArguments();
        if (args != null) {
            // goToNextStep and onNavigate write these same resource keys, so the next fragment
            // reads exactly what this one sent.
            stepNumber = args.getInt(getResources().getString(R.string.add_camera_step_number), 1);
            cameraType = args.getString(getResources().getString(R.string.add_camera_camera_type), null);
            autoConfig = args.getBoolean(getResources().getString(R.string.add_camera_auto_config), false);
            parentActivityId = args.getInt(getResources().getString(R.string.key_parent_activity_id), 0);
            ArrayList<String> actions = args.getStringArrayList(getResources().getString(R.string.add_camera_last_actions));
            if (actions != null) {
                lastActions = actions;
            }
            Serializable output = args.getSerializable(getResources().getString(R.string.add_camera_last_output));
            // A missing value, or one that is not a HashMap, leaves the empty map; the cast to
            // String keys and Object values is unchecked.
            if (output instanceof HashMap) {
                lastOutput = (HashMap<String, Object>) output;
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.log(requireActivity(), "AddCameraFragment", "onCreateView");
        // Without a session there is no form to build; showStep and onValuesChanged check
        // formLayout, which stays null here.
        if (!initialized) {
            return null;
        }
        View root = inflater.inflate(R.layout.fragment_add_camera, container, false);
        formLayout = (LinearLayout) root.findViewById(R.id.add_camera_form);
        buttonBar = (LinearLayout) root.findViewById(R.id.add_camera_button_bar);
        viewCreated = true;
        requireActivity().setTitle(getString(R.string.action_add_camera));
        if (controller.hasCameraTypes()) {
            showStep();
        } else {
            // The form arrives with the add-camera XML; onDone builds it then.
            showWarningMessage(getString(R.string.label_add_camera_processing), null, true);
        }
        return root;
    }

    /** Builds the current step's form; the first step starts with the first camera type. */
    public void showStep() {
        if (formLayout == null || !controller.hasCameraTypes()) {
            return;
        }
        // The type comes from the argument, else from a String camera_type stored in the step
        // data, else from the first camera type. With no argument, no stored value and types [A,
        // B], A is used. A stored value that is not a String also falls back to A.
        if (cameraType == null) {
            Object stored = controller.getStepValue("camera_type");
            cameraType = stored instanceof String ? (String) stored : controller.cameraTypes.get(0).getValue();
        }
        // The shared form is pointed at this fragment's layout before it populates; onResume does
        // the same, because another step's fragment may have set its own layout there.
        controller.formContainer = formLayout;
        controller.populateStep(cameraType, stepNumber, autoConfig, formLayout, requireActivity(),
                new HashMap<String, Object>(lastOutput), buttonBar);
        // Reads back the step number the form settled on; goToNextStep searches for the next step
        // from it.
        stepNumber = controller.stepNumber;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (controller != null) {
            // Added here and removed in onPause, so a step fragment in the back stack does not
            // react to the shared form's callbacks.
            controller.addListener(this);
            controller.stepListeners.add(this);
            controller.stepNumber = stepNumber;
            if (formLayout != null) {
                controller.formContainer = formLayout;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (controller != null) {
            controller.removeListener(this);
            controller.stepListeners.remove(this);
        }
    }

    public void showProgress(boolean progress) {
        // Callbacks can arrive after the fragment is detached, and getString would then throw.
        if (!isAdded()) {
            return;
        }
        int message = R.string.label_complete;
        if (progress) {
            String command = controller == null ? null : controller.currentCommand;
            // The message follows the form's current command: "test" gives the connection-testing
            // label, "register" the registering label, "connected" the connecting label. Any other
            // or a null command gives the processing label.
            if ("test".equals(command)) {
                message = R.string.label_testing_camera_connection;
            } else if ("register".equals(command)) {
                message = R.string.label_registering_camera;
            } else if ("connected".equals(command)) {
                message = R.string.label_connecting_camera;
            } else {
                message = R.string.label_add_camera_processing;
            }
            showWarningMessage(getString(message), null, true);
        } else {
            showInfoMessage(getString(message), null, true);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Moving through the steps
    // ---------------------------------------------------------------------------------------

    /** The screen a step is shown on, by the step's type. */
    public static Class<?> screenForStep(Step step) {
        // A null or unknown type fails every equals test and gets the base add-camera screen.
        String type = step.getType();
        if ("wireless_setup_info".equals(type)) {
            return AddCameraWirelessSetupInfoActivity.class;
        } else if ("wireless_settings".equals(type)) {
            return AddCameraWirelessSettingsActivity.class;
        } else if ("qr_code_generator".equals(type)) {
            return QRCodeGeneratorActivity.class;
        } else if ("ethernet_help".equals(type)) {
            return EthernetHelpActivity.class;
        }
        return AddCameraBaseActivity.class;
    }

    public void goToNextStep() {
        Activity activity = requireActivity();
        // Null means there is no step after the current one, and the flow ends.
        Step next = controller.findNextStep(cameraType, stepNumber, controller.isAutoConfigEnabled());
        if (next == null) {
            returnToParent();
            activity.overridePendingTransition(R.anim.fadein, R.anim.push_down_out);
            return;
        }
        Intent intent = new Intent(activity, screenForStep(next));
        // The next step's value becomes its step number, which the next fragment reads in
        // onCreate.
        intent.putExtra(getResources().getString(R.string.add_camera_step_number), next.getValue());
        intent.putExtra(getResources().getString(R.string.add_camera_camera_type), cameraType);
        intent.putExtra(getResources().getString(R.string.add_camera_auto_config), controller.isAutoConfigEnabled());
        intent.putExtra(getResources().getString(R.string.key_parent_activity_id), parentActivityId);
        intent.putStringArrayListExtra(getResources().getString(R.string.add_camera_last_actions), lastActions);
        intent.putExtra(getResources().getString(R.string.add_camera_last_output), lastOutput);
        // A step that disallows going back first brings up the parent, which with CLEAR_TOP
        // finishes the flow's screens above it when the parent is in the task. The next step is
        // then started on top, so Back from it cannot reach the earlier steps.
        if (!next.doesAllowPrevious()) {
            returnToParent();
        }
        startActivity(intent);
        activity.overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
    }

    /** Back to the screen that started the flow: 2 schedules, 3 settings, anything else cameras. */
    public void returnToParent() {
        Class<?> parent;
        // 0, the value when the argument is missing, and any other number lead to the cameras
        // screen.
        switch (parentActivityId) {
            case 2:
                parent = SchedulesActivity.class;
                break;
            case 3:
                parent = SettingsActivity.class;
                break;
            default:
                parent = CamerasActivity.class;
                break;
        }
        Intent intent = new Intent(requireActivity(), parent);
        // With CLEAR_TOP and SINGLE_TOP, an existing parent instance is brought to the front and
        // the screens above it are finished, rather than a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // qrFieldKey is set by onFieldAction; a cancelled reader or a result without data leaves
        // the field unchanged.
        if (requestCode == REQUEST_QR_CODE && resultCode == Activity.RESULT_OK && data != null && qrFieldKey != null) {
            String text = data.getStringExtra(getResources().getString(R.string.qr_code_activity_result_key));
            if (text != null) {
                controller.setQrFieldText(formLayout, requireActivity(), qrFieldKey, text);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // CameraSetupListener: only the ADD actions of the shared form are handled here
    // ---------------------------------------------------------------------------------------

    /**
     * A button's actions with the form's values (null when the form has errors). The values are
     * stored at the current step and the actions run one after another.
     */
    @Override
    public void onActionsReady(ActionType type, ArrayList<String> actionNames, HashMap<String, Object> output) {
        // The shared form calls its listeners for both ADD and EDIT; EDIT calls belong to other
        // screens.
        if (type != ActionType.ADD || controller == null) {
            return;
        }
        if (output == null) {
            // The values are collected again into a map that is thrown away, only to get the error
            // text; a null or empty text shows no alert.
            String error = formLayout == null ? null : controller.collectFormValues(formLayout, new HashMap<String, Object>());
            if (error != null && error.length() > 0) {
                showAlert(getString(R.string.label_camera_action_failed), error);
            }
            return;
        }
        // Copies are kept, so later changes by the caller do not alter what is forwarded; null
        // names become an empty list.
        lastActions = actionNames == null ? new ArrayList<String>() : new ArrayList<>(actionNames);
        lastOutput = new HashMap<>(output);
        // Stored under the form's current step number, which onResume set from this fragment.
        controller.stepData.putAllSettings(output, controller.stepNumber);
        // The commands are queued and the pending flag set before processNextCommand runs, so the
        // form works from this fresh queue.
        controller.pendingCommands = new ArrayList<>(lastActions);
        controller.commandPending = true;
        controller.processNextCommand();
    }

    @Override
    public void onActionStarted(ActionType type, String actionName) {
        if (type != ActionType.ADD) {
            return;
        }
        pendingAction = actionName;
        showProgress(true);
    }

    @Override
    public void onSetupFinished(ActionType type) {
        if (type != ActionType.ADD) {
            return;
        }
        pendingAction = null;
        showProgress(false);
        // goToNextStep needs the activity through requireActivity, which throws once the fragment
        // is detached.
        if (isAdded()) {
            goToNextStep();
        }
    }

    @Override
    public void onTestSucceeded(ActionType type, HashMap<String, Object> results) {
        if (type != ActionType.ADD) {
            return;
        }
        showProgress(false);
        AppUtils.showTestResult(requireActivity(), results, null, null);
    }

    @Override
    public void onResult(ActionType type, HashMap<String, Object> results) {
        if (type != ActionType.ADD) {
            return;
        }
        showProgress(false);
        AppUtils.showTestResult(requireActivity(), results, null, null);
    }

    @Override
    public void onErrorText(ActionType type, String text) {
        if (type != ActionType.ADD) {
            return;
        }
        showProgress(false);
        showAlert(getString(R.string.label_camera_action_failed), text);
    }

    @Override
    public void onCommandError(ActionType type, ResultCode code, String actionName, HashMap<String, Object> results) {
        // isAdded is checked before the alerts below, because they call getString.
        if (type != ActionType.ADD || !isAdded()) {
            return;
        }
        showProgress(false);
        pendingAction = null;
        // A result carrying test_result is shown as a test result even when the code is
        // LIMIT_REACHED, because this branch is tested first.
        if (results != null && results.get("test_result") != null) {
            AppUtils.showTestResult(requireActivity(), results, null, null);
        } else if (code == ResultCode.LIMIT_REACHED) {
            showAlert(getString(R.string.label_alert_camera_limit_reached_title), getString(R.string.label_alert_camera_limit_reached_message));
        } else {
            // A null code shows the failure title with no message.
            showAlert(getString(R.string.label_camera_action_failed), code == null ? null : code.getLocalizedName(requireActivity()));
        }
    }

    @Override
    public void showError(int titleID, int messageID) {
        showAlert(getString(titleID), getString(messageID));
    }

    @Override
    public void onValuesChanged(ActionType type, HashMap<String, Object> values) {
        if (type != ActionType.ADD || formLayout == null) {
            return;
        }
        // Fields whose requirements depend on the changed values are shown or hidden again.
        controller.createView((LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), formLayout, null);
    }

    /** A scan key of a qr_text field: the QR reader fills that field. */
    @Override
    public void onFieldAction(ActionType type, String actionName) {
        if (type != ActionType.ADD) {
            return;
        }
        // The action name is the key of the field to fill, which onActivityResult reads back.
        qrFieldKey = actionName;
        startActivityForResult(new Intent(requireActivity(), QRCodeReaderActivity2.class), REQUEST_QR_CODE);
    }

    @Override
    public void onNavigate(Class cls, Bundle params) {
        Intent intent = new Intent(requireActivity(), cls);
        if (params != null) {
            intent.putExtras(params);
        }
        intent.putExtra(getResources().getString(R.string.add_camera_camera_type), cameraType);
        // the LAN scan screen reads the type under its own key
        intent.putExtra(getResources().getString(R.string.add_camera_for_scan_camera_type), cameraType);
        intent.putExtra(getResources().getString(R.string.add_camera_auto_config), controller.isAutoConfigEnabled());
        intent.putExtra(getResources().getString(R.string.key_parent_activity_id), parentActivityId);
        startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
    }

    @Override
    public void onProgress(boolean isVisible, String message) {
        if (!isAdded()) {
            return;
        }
        if (isVisible) {
            showWarningMessage(message, null, true);
        } else {
            // Hiding always shows the completion label, whatever message comes with it.
            showInfoMessage(getString(R.string.label_complete), null, true);
        }
    }

    // ---------------------------------------------------------------------------------------
    // CameraSetupCallback
    // ---------------------------------------------------------------------------------------

    /** The add-camera XML arrived: the form can be built now. */
    @Override
    public void onDone(ActionType type) {
        // Before the view exists nothing is built here; onCreateView checks the camera types
        // itself and calls showStep then.
        if (type == ActionType.ADD && viewCreated) {
            showStep();
        }
    }

    @Override
    public void onStepResult(ActionType type, ResultCode code) {
        // A null code shows nothing.
        if (type == ActionType.ADD && isAdded() && code != null) {
            showAlert(getString(R.string.label_camera_action_failed), code.getLocalizedName(requireActivity()));
        }
    }

    /**
     * The remaining callbacks need no action on an add-camera step.
     */
    @Override
    public void onReset() {
    }

    @Override
    public void onFieldAvailable(CameraField field) {
    }

    @Override
    public void onFieldSet(String fieldName, String value) {
    }

    @Override
    public void onWrapperSelected(CameraFieldSelector wrapper) {
    }

    @Override
    public void onCameraAddress(String address) {
    }
}
