/*
 * Drives one wireless-setup step of the add-camera wizard. loadModel takes the shared camera form
 * from the CameraSessionController singleton and reads the step number, parent screen id, camera
 * type, last actions and last output from the fragment arguments. onResume starts one network scan
 * when shouldScan allows it. The Next button sets nextPending and then saves, so onStatusChanged
 * either advances through goToNextStep or shows an alert. goToNextStep asks the form for the
 * following step and opens it with the carried-over values, or goes back to the parent screen when
 * no step is left.
 */
package app.camera.wireless;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import app.camera.config.CameraSessionController;
import app.camera.config.WifiEncryption;
import app.camera.settings2.CameraFieldForm;
import app.dialog.OkDialog;
import app.net.request.ResultCode;
import app.view.ids.AnimRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.controller.activity.camera.AddCameraBaseActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.schedule.SchedulesActivity;
import com.fenvotor.android.controller.activity.settings.SettingsActivity;
import com.fenvotor.android.model.camera.field.Step;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CameraWirelessStepFragment
    extends CameraBaseFragment
{
    public static final String TAG = CameraWirelessStepFragment.class.getSimpleName();

    /**
     * Picks the screen returnToParent opens: 2 opens schedules, 3 opens settings, and any other
     * value, including the default 0, opens the cameras list.
     */
    public int parentActivityId;

    /**
     * Read from the arguments and passed unchanged into the next step's intent.
     */
    public ArrayList<String> lastActions;

    /**
     * Stays null unless the argument holds a HashMap; it is forwarded to the next step as it is.
     */
    public HashMap<String, Object> lastOutput;

    /**
     * Set by loadModel; refreshNetworks, saveNetwork and goToNextStep dereference it, so they need
     * a successful load first.
     */
    public CameraFieldForm stepModel;

    public String cameraType;

    /**
     * Once set, later resumes of the same instance do not start a second scan.
     */
    public boolean scanStarted;

    /**
     * True only from a Next tap until the next onStatusChanged; it decides whether a save result
     * advances the wizard or only shows an alert.
     */
    public boolean nextPending;

    public int stepNumber;

    public CameraWirelessStepFragment()
    {
        super();

        this.stepNumber = 0;
        this.cameraType = null;
        this.parentActivityId = 0;
        this.scanStarted = false;
        this.lastActions = null;
        this.lastOutput = null;
        this.nextPending = false;
    }

    /**
     * Returns false when the base load fails, there are no arguments, the session or its camera
     * form is null, or the form has no camera types. isAddCameraStep is set before the base load
     * runs, so it is set even when loading fails. Missing argument keys give 0 for the ints and
     * null for the strings and lists.
     */
    @Override
    public boolean loadModel(Bundle arguments)
    {
        isAddCameraStep = true;
        if(!super.loadModel(arguments)) {
            return false;
        }

        Bundle args = this.mArguments;
        if(args == null) {
            return false;
        }

        CameraSessionController session = CameraSessionController.instance;
        if(session == null) {
            app.util.AppUtils.log(requireActivity(), TAG, "Null model");
            return false;
        }
        CameraFieldForm loader = session.cameraLoader;
        this.stepModel = loader;

        if(loader == null) {
            app.util.AppUtils.log(requireActivity(), TAG, "Null control model");

            return false;
        }
        else if(!this.stepModel.hasCameraTypes()) {
            app.util.AppUtils.log(requireActivity(), TAG, "No camera types");

            return false;
        }

        // Keys come from string resources. goToNextStep writes the step number, camera type, last
        // actions and last output under these same keys, but it does not write the parent id.
        this.stepNumber = args.getInt(this.getResources().getString(StringRes.add_camera_step_number), 0);
        this.parentActivityId = args.getInt(this.getResources().getString(StringRes.key_parent_activity_id), 0);
        this.cameraType = args.getString(this.getResources().getString(StringRes.add_camera_camera_type), null);
        this.lastActions = args.getStringArrayList(this.getResources().getString(StringRes.add_camera_last_actions));

        Serializable lastOutputValue = args.getSerializable(this.getResources().getString(StringRes.add_camera_last_output));
        // The cast is unchecked, so the map's entries are not verified; any other type or a
        // missing value leaves lastOutput null.
        if(lastOutputValue instanceof HashMap) {
            this.lastOutput = (HashMap<String, Object>)lastOutputValue;
        }

        return true;
    }

    /**
     * Subclasses return false to skip the automatic scan in onResume.
     */
    public boolean shouldScan()
    {
        return true;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        app.util.AppUtils.log(requireActivity(), TAG, "onCreateView");

        View root = super.onCreateView(inflater, parent, savedInstanceState);

        // super.onCreateView may return null; each lookup is guarded, and with no root the null is
        // returned and no listener is attached.
        View buttons = root != null ? root.findViewById(ViewIds.button_container) : null;
        if(buttons != null) {
            buttons.setVisibility(View.VISIBLE);
        }

        Button nextButton = (Button) (root != null ? root.findViewById(ViewIds.next_button) : null);
        if(nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Save first; the save result then moves on to the next step.
                    CameraWirelessStepFragment.this.nextPending = true;
                    CameraWirelessStepFragment.this.saveRequested = true;
                    // Calls the base save directly, which skips this class's saveSettings
                    // override, because that override would reset nextPending to false.
                    CameraWirelessStepFragment.super.saveSettings();
                }
            });
        }

        return root;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if(!this.scanStarted && this.shouldScan()) {
            // The flag is set before startScan, and the scanning label is shown while the scan
            // runs.
            this.scanStarted = true;
            this.showWarningMessage(this.getResources().getString(StringRes.label_camera_wireless_scanning), null, true);
            this.startScan();
        }
    }

    @Override
    public String getCameraType()
    {
        return this.cameraType;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void refreshNetworks()
    {
        // Both the camera token and the camera type value must be present in the form; if either
        // is missing, BAD_REQUEST goes to onMotionEvent and no request is made.
        HashMap<String, Object> info = this.stepModel.getAllValues();
        final String camToken = (String)info.get(this.getResources().getString(StringRes.json_field_camera_token));
        final String camId = (String)info.get(this.getResources().getString(StringRes.json_field_camera_type));
        if(camId == null || camToken == null) {
            this.onMotionEvent(ResultCode.BAD_REQUEST, null);
        }
        else {
            model.retrieveWirelessByCredentials(camId, camToken);
        }
    }

    @Override
    public void onCredentialsChanged(String ssid, String password, WifiEncryption encryption)
    {
        // no-op in parent class.  derived classes may implement.
    }

    /**
     * Sends the entered credentials together with the form's camera type value and token. When
     * either value is missing, BAD_REQUEST is passed straight to onStatusChanged.
     */
    @Override
    public void saveNetwork(String ssid, String password, WifiEncryption encryption)
    {
        HashMap<String, Object> info = this.stepModel.getAllValues();
        String camToken = (String)info.get(this.getResources().getString(StringRes.json_field_camera_token));
        String camId = (String)info.get(this.getResources().getString(StringRes.json_field_camera_type));
        // Same guard as registerCamera, reported through onStatusChanged.
        if(camId == null || camToken == null) {
            this.onStatusChanged(ResultCode.BAD_REQUEST);
        }
        else {
            model.setWirelessCredentials(camId,
                camToken,
                ssid,
                encryption,
                password);
        }
    }

    /**
     * There are four outcomes. Success with nextPending set advances to the next step. Success
     * without it shows a success alert. Failure with nextPending set opens a confirm dialog, and a
     * positive answer advances anyway. Failure without it shows an alert with the result's
     * localized name.
     */
    @Override
    public void onStatusChanged(ResultCode result)
    {
        String title, message;
        if(result == ResultCode.SUCCESS) {
            if(this.nextPending) {
                this.goToNextStep();
            }
            else {
                title = requireActivity().getResources().getString(StringRes.label_camera_wireless_saving_success_title);
                message = requireActivity().getResources().getString(StringRes.label_camera_wireless_saving_success_message);
                showAlert(title, message);
            }
        }
        else {
            if(this.nextPending) {
                this.showConfirmDialog(
                    getString(StringRes.label_camera_wireless_saving_failed_title),
                    getString(StringRes.label_add_camera_wireless_saving_failed_on_next),
                    new OkDialog.ResultCallback() {
                        @Override
                        public void onResult(boolean ok)
                        {
                            if(ok) {
                                CameraWirelessStepFragment.this.goToNextStep();
                            }
                        }
                    },
                    getString(StringRes.label_alert_try_again),
                    getString(StringRes.Button_Text_skip_wifi_setup));
            }
            else {
                title = requireActivity().getResources().getString(StringRes.label_camera_wireless_saving_failed_title);
                message = result.getLocalizedName(requireActivity());
                showAlert(title, message);
            }
        }

        // Cleared after every branch. The dialog callback does not check this flag, so it can
        // still advance after the flag is cleared.
        this.nextPending = false;
        // The spinner text reports only success or failure, whichever branch ran.
        this.showInfoMessage(getString(
            (result == ResultCode.SUCCESS) ? StringRes.spinner_text_success : StringRes.spinner_text_failure),
            null,
            true);
    }

    /**
     * A plain save clears nextPending, so its result shows an alert instead of moving to the next
     * step.
     */
    @Override
    public void saveSettings()
    {
        this.nextPending = false;

        super.saveSettings();
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing parent activity to the front and removes the
     * activities above it, instead of stacking a new copy.
     */
    public void returnToParent()
    {
        Intent intent;
        switch(this.parentActivityId) {
            case 2:
                intent = new Intent(this.requireActivity(), SchedulesActivity.class);
                break;
            case 3:
                intent = new Intent(this.requireActivity(), SettingsActivity.class);
                break;
            default:
                intent = new Intent(this.requireActivity(), CamerasActivity.class);
                break;
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(intent);
    }

    public void goToNextStep()
    {
        // Hides the soft keyboard only when some view has focus, before leaving the step.
        InputMethodManager imm = (InputMethodManager)this.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && this.requireActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.requireActivity().getCurrentFocus().getWindowToken(), 0);
        }

        Intent intent;
        // The next step depends on the camera type, the current step number and the form's
        // auto-config flag.
        Step s = this.stepModel.findNextStep(this.cameraType, this.stepNumber, this.stepModel.isAutoConfigEnabled());
        if(s != null) {
            intent = new Intent(this.requireActivity(), AddCameraBaseActivity.class);
            // The found step's value becomes the step number the next screen reads in loadModel.
            intent.putExtra(this.getResources().getString(StringRes.add_camera_step_number), s.getValue());

            intent.putExtra(this.getResources().getString(StringRes.add_camera_camera_type), this.cameraType);
            intent.putExtra(this.getResources().getString(StringRes.add_camera_auto_config), this.stepModel.isAutoConfigEnabled());
            intent.putStringArrayListExtra(this.getResources().getString(StringRes.add_camera_last_actions), this.lastActions);
            intent.putExtra(this.getResources().getString(StringRes.add_camera_last_output), this.lastOutput);

            // When the next step does not allow going back, the parent screen is opened first with
            // clear-top flags, and the next step is started after it.
            if(!s.doesAllowPrevious()) {
                this.returnToParent();
            }

            this.startActivity(intent);
            requireActivity().overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);
        }
        else {
            this.returnToParent();
            requireActivity().overridePendingTransition(AnimRes.fadein, AnimRes.push_down_out);
        }
    }
}
