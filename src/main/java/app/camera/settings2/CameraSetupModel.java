/*
 * Drives a multi-step camera setup form. It validates and reads the field views in a form
 * container, keeps entered values per step in stepData, and turns button presses into named
 * actions run through the session's cameraRepository. Results arrive through the action, wireless
 * and ONVIF scan callbacks, which store the returned values and pull the next name from
 * pendingCommands via processNextCommand until the queue is empty. A separate password path finds
 * the camera's IP, then sends a per-type set-password request through CameraCommandManager, with
 * an RSA and AES exchange for one type. Listeners are reached only through the notify methods.
 */
package app.camera.settings2;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import app.R;
import app.camera.config.ActionType;
import app.camera.config.CameraSessionController;
import app.camera.config.FeatureToggle;
import app.camera.ipcheck.image.command.CameraCommandManager;
import app.camera.ipcheck.image.command.CommandResponse;
import app.camera.ipcheck.image.command.CommandTask;
import app.camera.task.AddCameraTask;
import app.camera.task.IpAddressTask;
import app.media.timeline.RecordingConfig;
import app.net.request.ResultCode;
import app.onvif.discovery.OnvifScanner;
import app.ui.dialog.field.CameraFieldSelector;
import app.ui.dialog.field.FieldKeyButton;
import app.upgrade.center.UpgradeCenterManager;
import app.util.ColorUtils;
import app.util.LogConfig;

import com.fenvotor.android.controller.activity.camera.AddCameraWirelessSettings_NoScan_Activity;
import com.fenvotor.android.model.camera.field.CameraButtonAction;
import com.fenvotor.android.model.camera.field.CameraCapability;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.camera.field.CameraRequirement;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.camera.CCFieldButton;
import com.fenvotor.android.view.camera.CCFieldListSelectionLabel;
import com.fenvotor.android.view.camera.CCFieldListView;
import com.fenvotor.android.view.camera.CCFieldPasswordField;
import com.fenvotor.android.view.camera.CCFieldSlider;
import com.fenvotor.android.view.camera.CCFieldSwitch;
import com.fenvotor.android.view.camera.CCFieldTextField;

import app.util.AppUtils;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for the setup and edit flows. A subclass supplies createView and getMode, and the
 * mode also decides which callback list of cameraRepository this model joins in addListener.
 */
public abstract class CameraSetupModel implements CameraTasks.CameraActionListener, OnvifScanner.ScanListener, CameraTasks.WirelessListener {
    /**
     * Key of the current step in stepData. The listeners and putStepValue write values under this
     * step, and the skip action merges only the steps below it.
     */
    public int stepNumber;
    /**
     * RSA key pair whose private half decryptPassword uses to unwrap the challenge key returned by
     * the camera.
     */
    public KeyPair keyPair;
    /**
     * Form values collected for the last pressed button's actions. collectActionOutput leaves this
     * null when the form fails validation.
     */
    public HashMap<String, Object> actionOutput;
    /**
     * Action type names of the last pressed button that passed the capability and requirement
     * checks, kept in button order.
     */
    public ArrayList<String> pendingActions;
    /**
     * FIFO queue of action names. processNextCommand removes entries from the head, and null or
     * empty means the flow is finished. Error results and cancelPendingTasks set it back to null.
     */
    public ArrayList<String> pendingCommands;
    /**
     * Settings keyed by step number. flatten and findLatest read across steps, while putSetting
     * and putAllSettings write into one step.
     */
    public CameraSettings stepData;
    public List<CameraType> cameraTypes;
    public Context context = null;
    /**
     * Receives onDone and onStepResult through notifyFinished and notifyStepResult.
     */
    public HashSet<CameraSetupCallback> stepListeners = new HashSet<>();
    /**
     * Flow listeners. Adding the first one registers this model with cameraRepository, and
     * removing the last one unregisters it.
     */
    public HashSet<CameraSetupListener> listeners = new HashSet<>();
    /**
     * Receives field, wrapper and camera address updates from notifyFieldChanged,
     * notifyWrapperChanged and notifyCameraInfo.
     */
    public HashSet<CameraSetupCallback> viewListeners = new HashSet<>();
    public boolean loaded;
    public boolean loading;
    public app.camera.task2.CameraListResult result;
    /**
     * Gate for getCurrentCommand, which returns currentCommand only while this is true. Error
     * results, a passing test and cancelPendingTasks reset it.
     */
    public boolean commandPending;
    /**
     * Name that processNextCommand takes from the head of pendingCommands. It is cleared when the
     * queue runs out or the name is not a known action.
     */
    public String currentCommand;
    /**
     * While true, a "connected" result starts a default-credential check instead of the normal
     * handling, and a passing test resumes the queue instead of ending it.
     */
    public boolean defaultCredentialsPending;
    /**
     * Shared by all instances. It holds every requirement name that requirementsMet has evaluated,
     * so SwitchCheckListener can tell which switches other fields depend on.
     */
    public static ArrayList<String> requiredFieldNames = new ArrayList<>();
    /**
     * Supplies cameraRepository, which holds the action tasks and callback lists, and the user
     * whose capabilities filter button actions.
     */
    public CameraSessionController setupSession = null;
    /**
     * New password taken from the form. sendPasswordCommand sends it, and decryptPassword encrypts
     * it for the activation body.
     */
    public String cameraPassword;
    /**
     * Root of the field views. When it is null, the button handler skips validation and form
     * collection.
     */
    public ViewGroup formContainer;
    public boolean hasConnected;
    public int status;

    //region CameraSetupCallback
    public interface CameraSetupCallback {
        /**
         * Callbacks reached through stepListeners and viewListeners. Each notify method passes the
         * current getMode value wherever the signature takes an ActionType.
         */
        void onReset();
        void onFieldAvailable(CameraField field);
        void onFieldSet(String fieldName, String value);
        void onStepResult(ActionType type, ResultCode code);
        void onDone(ActionType type);
        void onWrapperSelected(CameraFieldSelector wrapper);
        void onCameraAddress(String address);
    }
    //endregion

    //region CameraSetupListener
    public interface CameraSetupListener {
        /**
         * Callbacks for the flow listeners. Every call carries getMode, so one listener can serve
         * both add and edit models.
         */
        void onTestSucceeded(ActionType type, HashMap<String, Object> results);
        void onResult(ActionType type, HashMap<String, Object> results);
        void onErrorText(ActionType type, String text);
        void onActionStarted(ActionType type, String actionName);
        void onActionsReady(ActionType type, ArrayList<String> actionNames, HashMap<String, Object> output);
        void onCommandError(ActionType type, ResultCode code, String actionName, HashMap<String, Object> results);
        void showError(int titleID, int messageID);
        void onValuesChanged(ActionType type, HashMap<String, Object> values);
        void onSetupFinished(ActionType type);
        void onFieldAction(ActionType type, String actionName);
        void onNavigate(Class<?> cls, Bundle params);
        void onProgress(boolean isVisible, String message);
    }
    //endregion

    //region ListViewBinder
    public class ListViewBinder implements Runnable {
        /**
         * Runnable that attaches a ListSelectionListener when it runs, so the attachment can be
         * deferred by posting it.
         */
        public CCFieldListView listView = null;

        public ListViewBinder(CCFieldListView button) {
            listView = button;
        }

        @Override
        public void run() {
            listView.setOnListViewItemSelectedListener(new ListSelectionListener());
        }
    }
    //endregion

    //region ButtonBinder
    public class ButtonBinder implements Runnable {
        /**
         * Runnable that attaches a ButtonClickListener when it runs, so the attachment can be
         * deferred by posting it.
         */
        public Button button = null;

        public ButtonBinder(Button button) {
            this.button = button;
        }

        @Override
        public void run() {
            button.setOnClickListener(new ButtonClickListener());
        }
    }
    //endregion

    //region ButtonClickListener
    public class ButtonClickListener implements View.OnClickListener {

        /**
         * Turns a press into one of four outcomes: a field key action, the password path,
         * navigation to the wireless settings screen, or handing the button's filtered actions and
         * form values to the listeners.
         */
        @Override
        public void onClick(View view) {
            boolean isAutoConfigRunning;
            // Read as (no camera feature on the device) or (view is not a FieldKeyButton). A
            // FieldKeyButton reaches the field action branch below only on devices that report
            // either camera feature.
            if (!context.getPackageManager().hasSystemFeature("android.hardware.camera") && !context.getPackageManager().hasSystemFeature("android.hardware.camera2") || !(view instanceof FieldKeyButton)) {
                if (view instanceof CCFieldButton) {
                    CCFieldButton fieldButton = (CCFieldButton) view;
                    // The password path runs only when the stored __should_set_password value is
                    // "1". A missing value counts as false.
                    String lastBtn = (String) getStepValue("__should_set_password");
                    if (lastBtn == null) {
                        isAutoConfigRunning = false;
                    } else {
                        isAutoConfigRunning = lastBtn.equals("1");
                    }
                    boolean waitForConnection = false;
                    if (formContainer != null) {
                        HashMap<String, Object> formValues = new HashMap<>();
                        // The token check runs only on a fully valid form. waitForConnection
                        // becomes true when camera_token contains a match for the WifiRegexStr
                        // that a text field supplied.
                        if (collectFormValues(formContainer, formValues) == null) {
                            waitForConnection = matchesRegex((String) formValues.get("camera_token"), (String) formValues.get("WifiRegexStr"));
                        }
                    }
                    if (isAutoConfigRunning) {
                        // pendingActions and actionOutput stay on the model. collectActionOutput
                        // may shrink pendingActions in place to just "skip".
                        pendingActions = getActionsFor(fieldButton);
                        actionOutput = collectActionOutput(pendingActions, formContainer);
                        HashMap<String, Object> passwordValues = new HashMap<>();
                        String formError;
                        if (formContainer != null) {
                            // The form is validated a second time into a separate map so the two
                            // password entries can be read. A non-null result is a message for the
                            // user.
                            formError = collectFormValues(formContainer, passwordValues);
                        } else {
                            formError = null;
                        }
                        if (formError == null) {
                            String newPassword = (String) passwordValues.get("camera_pass");
                            // A confirmation that doesn't match stops here with an error message,
                            // and nothing is sent.
                            if (newPassword.equals((String) passwordValues.get("camera_confirm_pass"))) {
                                notifyProgress(true, context.getResources().getString(R.string.label_setting_camera_password));
                                cameraPassword = newPassword;
                                String cameraType = (String) stepData.findLatest("camera_type");
                                String cameraToken = (String) stepData.findLatest("camera_token");
                                // the serial the camera is looked up by (cloud or ONVIF discovery)
                                CameraCommandManager.getInstance(context, CameraSetupModel.this).user = cameraToken;
                                // The "SPECO" type skips the IP lookup and sends with no address.
                                // Every other type needs the camera's local IP first.
                                if (!cameraType.equals("SPECO")) {
                                    String ipAddress = (String) stepData.findLatest("ip_address");
                                    if (ipAddress == null) {
                                        CameraTasks tasks = setupSession.cameraRepository;
                                        // Registering as a wireless listener lets onWirelessSet or
                                        // onWirelessRetrieved continue once the lookup task
                                        // reports back. Both of them remove the registration
                                        // again.
                                        if (!tasks.wirelessListeners.contains(CameraSetupModel.this)) {
                                            tasks.wirelessListeners.add(CameraSetupModel.this);
                                        }
                                        // the camera's address is looked up first; the password is sent once it arrives
                                        CameraTasks ipTasks = setupSession.cameraRepository;
                                        AppUtils.logDebug(ipTasks.context, "CameraModel", "executeRetrieveCameraIPCommand");
                                        AsyncTask ipAddressTask = ipTasks.liveTask;
                                        // Only one lookup runs at a time. An older task is
                                        // cancelled and cleared before the new one starts.
                                        if (ipAddressTask != null) {
                                            ipAddressTask.cancel(true);
                                            ipTasks.liveTask = null;
                                        }
                                        ipTasks.liveTask = new IpAddressTask(ipTasks, cameraToken, cameraType);
                                        ipTasks.liveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                                    } else {
                                        // A known address goes straight to the first request of
                                        // the exchange, step 0.
                                        sendPasswordCommand(ipAddress, true, cameraType, 0);
                                    }
                                } else {
                                    sendPasswordCommand(null, false, cameraType, 0);
                                }
                            } else {
                                notifyErrorMessage(context.getResources().getString(R.string.error_password_match_message));
                            }
                        } else {
                            AppUtils.logDebug(context, "ModifyCameraControlModel", context.getResources().getString(R.string.label_error_password_message));
                            notifyErrorMessage(formError);
                        }
                    } else if (waitForConnection) {
                        // The actions, form values and step number go into a Bundle so the
                        // wireless settings screen receives the state of this step.
                        pendingActions = getActionsFor(fieldButton);
                        actionOutput = collectActionOutput(pendingActions, formContainer);
                        Bundle wifiSettingsValues = new Bundle();
                        wifiSettingsValues.putStringArrayList(context.getResources().getString(R.string.add_camera_last_actions), pendingActions);
                        wifiSettingsValues.putSerializable(context.getResources().getString(R.string.add_camera_last_output), actionOutput);
                        wifiSettingsValues.putInt(context.getResources().getString(R.string.add_camera_step_number), stepNumber);
                        notifyNavigate(AddCameraWirelessSettings_NoScan_Activity.class, wifiSettingsValues);
                    } else {
                        // Normal path: the listeners decide how to run the returned actions. The
                        // output is null when the form failed validation.
                        ArrayList<String> actions = getActionsFor(fieldButton);
                        HashMap<String, Object> output = collectActionOutput(actions, formContainer);
                        notifyActionsReady(actions, output);
                    }
                } else if (view instanceof CCButton && view.getTag() instanceof Class<?>) {
                    // A plain CCButton whose tag is a Class navigates straight to that screen with
                    // no parameters.
                    Class cameraActivityClass = (Class<?>) view.getTag();
                    notifyNavigate(cameraActivityClass, null);
                }
            } else {
                FieldKeyButton button = (FieldKeyButton) view;
                // Field key buttons skip validation entirely and only report their key to the
                // listeners.
                String fieldKey = button.getFieldKey();
                for (CameraSetupListener listener : listeners) {
                    listener.onFieldAction(getMode(), fieldKey);
                }
            }
        }
    }
    //endregion

    //region ListSelectionListener
    public class ListSelectionListener implements CCFieldListView.OnListViewItemSelectedListener {
        /**
         * Stores the chosen option's value under the list's name in the current step, merges the
         * option's metadata into that step, then tells the listeners. A null option stores nothing
         * and notifies with null metadata.
         */
        @Override
        public void onItemSelected(CCFieldListView view, CameraFieldOption option) {
            HashMap<String, Object> metaData = null;
            if (option != null) {
                metaData = option.getDataMap();
                String value = option.getValue();
                String name = view.getName();
                // A null option value removes the list's key from the current step only, through
                // putStepValue.
                if (value != null) {
                    putStepValue(name, value);
                } else {
                    putStepValue(name, null);
                }
            }
            if (metaData != null) {
                stepData.putAllSettings(metaData, stepNumber);
            }
            notifyValuesChanged(metaData);
        }
    }
    //endregion

    //region SliderChangeListener
    public class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Every change, whether made by the user or not, rewrites the slider's value as a string.
         * Plain SeekBars are ignored.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            AppUtils.logDebug(context, "ModifyCameraControlModel", "onProgressChanged");
            if (seekBar instanceof CCFieldSlider) {
                CCFieldSlider slider = (CCFieldSlider) seekBar;
                putStepValue(slider.getName(), String.valueOf(slider.getValue()));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
    //endregion

    //region SwitchCheckListener
    public class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * Stores the switch's state value and any metadata the option supplies for the new state.
         * Listeners are told only when some evaluated requirement names this switch, as recorded
         * in requiredFieldNames.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppUtils.logDebug(context, "ModifyCameraControlModel", "onCheckedChanged");
            if (buttonView instanceof CCFieldSwitch) {
                CCFieldSwitch cameraSwitch = (CCFieldSwitch) buttonView;
                putStepValue(cameraSwitch.getName(), cameraSwitch.getStateValue(cameraSwitch.isChecked()));
                HashMap<String, Object> metaData = cameraSwitch.findOptionData(cameraSwitch.isChecked(), stepData, setupSession.user.getUser());
                if (metaData != null) {
                    stepData.putAllSettings(metaData, stepNumber);
                }
                String name = cameraSwitch.getName();
                if (requiredFieldNames.contains(name)) {
                    notifyValuesChanged(metaData);
                }
            }
        }
    }
    //endregion

    public abstract boolean createView(LayoutInflater inflater, ViewGroup container, HashMap<String, Object> values);
    public abstract ActionType getMode();

    /**
     * A null key gives null without a lookup.
     */
    public Object getStepValue(String key) {
        return key != null ? stepData.findLatest(key) : null;
    }

    /**
     * Reports the start to the listeners, then hands the action to cameraRepository for this mode.
     * Results come back through onResult and onFailure.
     */
    public void runAction(String action, HashMap<String, Object> values) {
        AppUtils.logDebug(context, "ModifyCameraControlModel", "Executing " + action + " action");
        notifyActionStarted(action);
        setupSession.cameraRepository.executeAction(getMode(), action, values, true);
    }

    /**
     * Same as runAction, except that it first adds listener. That registers the model with the
     * repository when it is the first listener.
     */
    public void executeAction(String action, HashMap<String, Object> values, CameraSetupListener listener) {
        AppUtils.logDebug(context, "ModifyCameraControlModel", "Executing " + action + " action");
        addListener(listener);
        notifyActionStarted(action);
        setupSession.cameraRepository.executeAction(getMode(), action, values, true);
    }

    /**
     * Walks visible views depth-first, validates each field and writes its value into output. It
     * returns the first error message found, or null when no message was produced. Hidden views
     * and their children are skipped.
     */
    public String collectFormValues(ViewGroup container, HashMap<String, Object> output) {
        // Storage location passed to each RecordingConfig built below. It is always the cloud
        // value here.
        RecordingConfig.StorageLocation storageLocation = RecordingConfig.StorageLocation.STORAGE_CLOUD;
        String error = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if (view.getVisibility() == View.VISIBLE) {
                CameraFieldSelector wrapper = null;
                if (view instanceof CCFieldListView) {
                    wrapper = ((CCFieldListView) view).getWrapper();
                } else if (view instanceof CCFieldListSelectionLabel) {
                    wrapper = ((CCFieldListSelectionLabel) view).getWrapper();
                }
                if (wrapper != null) {
                    boolean isOptionValid = true;
                    // A required selector with no selection or no option list is invalid. A
                    // required selector with a selection is valid only if the index lies within
                    // the options and the option has a non-empty value. Optional selectors always
                    // pass.
                    if (wrapper.required && (CameraFieldSelector.NO_INDEX.equals(wrapper.getSelectedIndex()) || wrapper.options == null)) {
                        isOptionValid = false;
                    } else if (wrapper.required && !CameraFieldSelector.NO_INDEX.equals(wrapper.getSelectedIndex())) {
                        isOptionValid = false;
                        if (wrapper.getSelectedIndex().intValue() < wrapper.options.size()) {
                            CameraFieldOption selectedOption = wrapper.getSelectedOption();
                            if (!(selectedOption == null || selectedOption.getValue() == null || selectedOption.getValue().length() < 1)) {
                                isOptionValid = true;
                            }
                        }
                    }
                    // The message checks repeat the validity tests above, so the first failing
                    // test picks the text.
                    if (!isOptionValid) {
                        String label = AppUtils.getFieldLabel(wrapper.context, wrapper.name, wrapper.identifier);
                        if (wrapper.required && (CameraFieldSelector.NO_INDEX.equals(wrapper.getSelectedIndex()) || wrapper.options == null)) {
                            return String.format(wrapper.context.getResources().getString(R.string.cc_field_must_select_option), label);
                        }
                        if (wrapper.required && !CameraFieldSelector.NO_INDEX.equals(wrapper.getSelectedIndex())) {
                            if (wrapper.getSelectedIndex().intValue() >= wrapper.options.size()) {
                                return String.format(wrapper.context.getResources().getString(R.string.cc_field_must_select_option), label);
                            }
                            CameraFieldOption selectedOption2 = wrapper.getSelectedOption();
                            if (selectedOption2 == null || selectedOption2.getValue() == null || selectedOption2.getValue().length() < 1) {
                                return String.format(wrapper.context.getResources().getString(R.string.cc_field_invalid_option), selectedOption2 == null ? "\"\"" : AppUtils.getOptionLabel(wrapper.context, wrapper.name, selectedOption2.getValue(), selectedOption2.getIdentifier()), label);
                            }
                        }
                        // an invalid selection without a message still ends the scan
                        return null;
                    } else if (wrapper.isScheduleList()) {
                        // A value that FeatureToggle.parse accepts is stored as it is and clears
                        // any earlier schedule_hash. Any other value is taken as a schedule hash:
                        // it goes under schedule_hash and the field itself is set to ENABLED.
                        String value = wrapper.getSelectedOption().getValue();
                        if (FeatureToggle.parse(value) != null) {
                            output.put(wrapper.name, value);
                            output.remove("schedule_hash");
                        } else {
                            output.put(wrapper.name, "ENABLED");
                            output.put("schedule_hash", value);
                        }
                    } else if (wrapper.isMultiSelect()) {
                        // Selected values are joined with commas, and an empty value still gets
                        // its separator. Values a, empty and c give "a,,c".
                        String idArray = "";
                        for (CameraFieldOption option : (ArrayList<CameraFieldOption>) (ArrayList) wrapper.getSelectedOptions()) {
                            if (idArray.length() > 0) {
                                idArray = idArray + ",";
                            }
                            if (option.getValue().length() > 0) {
                                idArray = idArray + option.getValue();
                            }
                        }
                        // When a cloud_event setting exists, event_triggers is not stored under
                        // its own name. cloud_event is rebuilt as RecordingConfig JSON from the
                        // stored cloud_event with cloud storage, and the joined ids are discarded.
                        if (wrapper.name.equals("event_triggers") && stepData.findLatest("cloud_event") != null) {
                            RecordingConfig cameraConfig = new RecordingConfig((String) stepData.findLatest("cloud_event"), storageLocation);
                            idArray = cameraConfig.toJson().toString();
                            output.put("cloud_event", idArray);
                        } else {
                            output.put(wrapper.name, idArray);
                        }
                    } else {
                        // Single selection: the option's metadata is merged first, so the field's
                        // own value, written after it, wins on a shared key.
                        CameraFieldOption option = wrapper.getSelectedOption();
                        if (option != null) {
                            HashMap<String, Object> metaData = option.getDataMap();
                            if (metaData != null) {
                                output.putAll(metaData);
                            }
                            String value = option.getValue();
                            String name = wrapper.name;
                            // A null option value removes the field's key, including a value just
                            // copied in from the metadata.
                            if (value == null) {
                                output.remove(name);
                            } else if (name.equals("camera_quality") && stepData.findLatest("cloud_event") != null) {
                                RecordingConfig cameraConfig = new RecordingConfig((String) stepData.findLatest("cloud_event"), storageLocation);
                                String idx = cameraConfig.toJson().toString();
                                output.put("cloud_event", idx);
                            } else {
                                output.put(name, value);
                            }
                        }
                    }
                } else if (view instanceof CCFieldTextField) {
                    // An optional empty field passes untouched. Otherwise the length must fit
                    // minLength and maxLength (0 or less means no bound). When either value bound
                    // is set, the text must parse as an int within minValue and maxValue. A
                    // non-empty regex must be found somewhere in the text.
                    boolean valid = true;
                    CCFieldTextField field = (CCFieldTextField) view;
                    int length = field.getText().length();
                    if (field.required || length != 0) {
                        valid = false;
                        if ((!field.required || length >= 1)
                                && (field.minLength.intValue() <= 0 || length >= field.minLength.intValue())
                                && (field.maxLength.intValue() <= 0 || length <= field.maxLength.intValue())) {
                            try {
                                // value2 stays 0 when neither bound is set, so free text is never
                                // parsed.
                                int value2 = 0;
                                if (!(field.minValue == null && field.maxValue == null)) {
                                    value2 = Integer.parseInt(field.getText().toString());
                                }
                                valid = (field.minValue == null || value2 >= field.minValue.intValue())
                                        && (field.maxValue == null || value2 <= field.maxValue.intValue());
                            } catch (NumberFormatException e) {
                                valid = false;
                            }
                            if (valid) {
                                String regex = field.regex;
                                valid = regex == null || regex.length() <= 0 || Pattern.compile(field.regex).matcher(field.getText()).find();
                            }
                        }
                    }
                    // Messages are tried in order: required but empty, exact length when maxLength
                    // is the same as minLength, min length, max length, min value, max value, then
                    // regex. Bounds of 4 and 4 with the text "12" give the exact length message.
                    if (!valid) {
                        String label2 = AppUtils.getFieldLabel(field.getContext(), field.name, field.identifier);
                        int length2 = field.getText().length();
                        if (field.required && length2 < 1) {
                            return String.format(field.getContext().getResources().getString(R.string.cc_field_required_not_empty), label2);
                        }
                        if (field.minLength.intValue() > 0 && field.maxLength == field.minLength && length2 != field.minLength.intValue()) {
                            return String.format(field.getContext().getResources().getString(R.string.cc_field_character_length_required), label2, field.minLength);
                        }
                        if (field.minLength.intValue() > 0 && length2 < field.minLength.intValue()) {
                            return String.format(field.getContext().getResources().getString(R.string.cc_field_character_min_length), label2, field.minLength);
                        }
                        if (field.maxLength.intValue() > 0 && length2 > field.maxLength.intValue()) {
                            return String.format(field.getContext().getResources().getString(R.string.cc_field_character_max_length), label2, field.maxLength);
                        }
                        try {
                            // Text that is not a number gets the min value message when minValue
                            // is set. When only maxValue is set, it gets the max value message
                            // below.
                            if (field.minValue != null && Integer.parseInt(field.getText().toString()) < field.minValue.intValue()) {
                                return String.format(field.getContext().getResources().getString(R.string.cc_field_min_value_required), label2, field.minValue);
                            }
                        } catch (NumberFormatException e3) {
                            return String.format(field.getContext().getResources().getString(R.string.cc_field_min_value_required), label2, field.minValue);
                        }
                        try {
                            if (field.maxValue != null && Integer.parseInt(field.getText().toString()) > field.maxValue.intValue()) {
                                return String.format(field.getContext().getResources().getString(R.string.cc_field_max_value_required), label2, field.maxValue);
                            }
                        } catch (NumberFormatException e5) {
                            return String.format(field.getContext().getResources().getString(R.string.cc_field_max_value_required), label2, field.maxValue);
                        }
                        String regex2 = field.regex;
                        if (regex2 != null && regex2.length() > 0 && !Pattern.compile(field.regex).matcher(field.getText()).find()) {
                            // Looks inside field.regex for a negative lookahead of the form
                            // ^(?!^text$) built from exactly the entered text. Such a lookahead
                            // means the regex rejects this value by name, and that case gets its
                            // own message. Pattern.quote keeps special characters in the text
                            // literal.
                            Pattern p = Pattern.compile("\\^\\(\\?\\!\\^" + Pattern.quote(field.getText().toString()) + "\\$\\)");
                            if (p.matcher(field.regex).find()) {
                                // The camera password field gets a fixed message that doesn't echo
                                // the text. Other password fields fall through to the generic
                                // invalid input message.
                                if (field.getResources().getString(R.string.json_field_camera_password).equals(field.name)) {
                                    return field.getResources().getString(R.string.cc_field_unsupported_password_input);
                                }
                                if (!(field instanceof CCFieldPasswordField)) {
                                    return String.format(field.getResources().getString(R.string.cc_field_unsupported_text_input), field.getText(), label2);
                                }
                            }
                            return String.format(field.getResources().getString(R.string.cc_field_invalid_input), label2);
                        }
                        // an invalid field without a message still ends the scan
                        return null;
                    } else {
                        // A valid text field is stored by name. A field that carries a
                        // WifiRegexStr also passes that pattern on for the button handler's token
                        // check.
                        output.put(field.getName(), field.getText().toString());
                        if (field.getWifiRegexStr() != null) {
                            output.put("WifiRegexStr", field.getWifiRegexStr());
                        }
                    }
                } else if (view instanceof CCFieldSwitch) {
                    // Switches never fail validation. Their state value and the matching option
                    // metadata are always stored.
                    CCFieldSwitch switchView = (CCFieldSwitch) view;
                    output.put(switchView.getName(), switchView.getStateValue(switchView.isChecked()));
                    HashMap<String, Object> metaData2 = switchView.findOptionData(switchView.isChecked(), stepData, setupSession.user.getUser());
                    if (metaData2 != null) {
                        output.putAll(metaData2);
                    }
                }
                // Nested groups are scanned into the same output map. A non-empty message from a
                // nested scan ends the whole scan.
                if (view instanceof ViewGroup) {
                    error = collectFormValues((ViewGroup) view, output);
                }
                if (error != null && error.length() > 0) {
                    return error;
                }
            }
        }
        return error;
    }

    /**
     * Applies the field's attributes and checks the switch when the field's value equals
     * defaultValue. A null field value leaves the checked state as it was. The change listener is
     * attached afterwards through post, so this first setChecked does not write to stepData.
     */
    public void bindSwitch(CCFieldSwitch cameraSwitch, CameraField field, String defaultValue) {
        cameraSwitch.setAttributes(field);
        if (field.getValue(true) != null) {
            cameraSwitch.setChecked(field.getValue(true).equals(defaultValue));
        }
        final CCFieldSwitch listSwitch = cameraSwitch;
        listSwitch.post(new Runnable() {
            @Override
            public void run() {
                listSwitch.setOnCheckedChangeListener(new SwitchCheckListener());
            }
        });
    }

    /**
     * Builds the values for a named action and runs it. "skip" merges only the steps below the
     * current one, oldest first so later steps override, then forces auto config off and cloud
     * storage only on. Any other action gets the flattened values of every step.
     */
    public final void executeStepAction(String actionName) {
        HashMap<String, Object> values;
        if ("skip".equals(actionName)) {
            Context context = this.context;
            int stepNumber2 = this.stepNumber;
            values = new HashMap<>();
            int index = 0;
            // The loop stops at the first step key that is not below stepNumber, so it relies on
            // keyAt returning keys in ascending order.
            while (index < this.stepData.size() && this.stepData.keyAt(index) < stepNumber2) {
                HashMap<String, Object> metaData = (HashMap<String, Object>) this.stepData.valueAt(index);
                if (metaData != null) {
                    values.putAll(metaData);
                }
                index++;
            }
            values.put(context.getResources().getString(R.string.json_field_auto_config), "0");
            values.put(context.getResources().getString(R.string.json_field_cloud_storage_only), "1");
        } else {
            values = this.stepData.flatten();
        }
        runAction(actionName, values);
    }

    /**
     * Returns the form values for a set of actions, or null when validation fails. A list
     * containing "skip" is cut down in place to that one entry, which also changes the caller's
     * list. The form is then not read, so an empty map comes back.
     */
    public HashMap<String, Object> collectActionOutput(List<String> actionList, ViewGroup form) {
        HashMap<String, Object> actionOutput2 = new HashMap<>();
        String validateOutput = null;
        if (actionList != null && actionList.contains("skip")) {
            actionList.clear();
            actionList.add("skip");
        } else {
            validateOutput = collectFormValues(form, actionOutput2);
        }
        if (validateOutput == null || validateOutput.length() <= 0) {
            return actionOutput2;
        }
        return null;
    }

    /**
     * Writes into the current step only. A null or empty key is ignored. A null value removes the
     * key from the current step's map, while values for the same key in other steps stay in
     * stepData.
     */
    public void putStepValue(String key, Object value) {
        if (key == null || key.length() <= 0) {
            return;
        }
        if (value != null) {
            stepData.putSetting(key, value, stepNumber);
            return;
        }
        HashMap<String, Object> metaData = (HashMap<String, Object>) stepData.get(stepNumber);
        if (metaData != null) {
            metaData.remove(key);
        }
    }

    /**
     * Gathers the current value of every visible field without validation, recursing into nested
     * groups. Unlike collectFormValues, it also reads sliders and stores list selections as
     * comma-joined values with each option's metadata merged in. A null container does nothing.
     */
    public void collectFieldValues(ViewGroup container, HashMap<String, Object> output) {
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View view = container.getChildAt(i);
                if (view.getVisibility() == View.VISIBLE) {
                    String idx = "";
                    if (view instanceof CCFieldListView) {
                        CCFieldListView listview = (CCFieldListView) view;
                        List<CameraFieldOption> selectedOptions = listview.getSelectedItems();
                        // A list view whose selected items are null writes nothing, while an empty
                        // selection writes an empty string under its name.
                        if (selectedOptions != null) {
                            for (CameraFieldOption option : selectedOptions) {
                                HashMap<String, Object> metaData = option.getDataMap();
                                if (metaData != null) {
                                    output.putAll(metaData);
                                }
                                if (idx.length() > 0) {
                                    idx = idx + ",";
                                }
                                idx = idx + option.getValue();
                            }
                            String name = listview.getName();
                            output.put(name, idx);
                        }
                    } else if (view instanceof CCFieldListSelectionLabel) {
                        CCFieldListSelectionLabel selectionLabel = (CCFieldListSelectionLabel) view;
                        CameraFieldSelector wrapper = selectionLabel.getWrapper();
                        for (CameraFieldOption option : (ArrayList<CameraFieldOption>) (ArrayList) wrapper.getSelectedOptions()) {
                            HashMap<String, Object> metaData2 = option.getDataMap();
                            if (metaData2 != null) {
                                output.putAll(metaData2);
                            }
                            if (idx.length() > 0) {
                                idx = idx + ",";
                            }
                            idx = idx + option.getValue();
                        }
                        String name2 = selectionLabel.getWrapper().name;
                        // Mirrors the schedule list rule in collectFormValues. A camera_status
                        // value other than ENABLED or DISABLED is stored as the schedule hash, and
                        // camera_status itself is set to ENABLED.
                        if ("camera_status".equals(name2) && !idx.equals("ENABLED") && !idx.equals("DISABLED")) {
                            output.put(name2, "ENABLED");
                            name2 = context.getResources().getString(R.string.json_field_schedule_hash);
                        }
                        output.put(name2, idx);
                    } else if (view instanceof CCFieldTextField) {
                        CCFieldTextField textField = (CCFieldTextField) view;
                        String name3 = textField.getName();
                        String value = textField.getText().toString();
                        output.put(name3, value);
                    } else if (view instanceof CCFieldSwitch) {
                        CCFieldSwitch cameraSwitch = (CCFieldSwitch) view;
                        String name4 = cameraSwitch.getName();
                        String value2 = cameraSwitch.getStateValue(cameraSwitch.isChecked());
                        output.put(name4, value2);
                    } else if (view instanceof CCFieldSlider) {
                        CCFieldSlider slider = (CCFieldSlider) view;
                        String name5 = slider.getName();
                        String value3 = String.valueOf(slider.getValue());
                        output.put(name5, value3);
                    }
                    if (view instanceof ViewGroup) {
                        collectFieldValues((ViewGroup) view, output);
                    }
                }
            }
        }
    }

    //region Command Management
    public final void sendPasswordCommand(String ip, boolean useIp, String cameraType, int step) {
        // Sends the set-password request for one camera type. With useIp set and no ip, it hides
        // progress and shows the cannot-obtain-IP error. At step 0, nothing is sent while an
        // earlier command task is still unfinished, but a step above 0 always proceeds. For the
        // two-step type, step 0 sends a new RSA public key and any later step sends the encrypted
        // password.
        CameraCommandManager commandManager = CameraCommandManager.getInstance(context, this);
        if (!useIp || ip != null) {
            if (step > 0 || commandManager.commandTask == null || commandManager.commandTask.getStatus() == AsyncTask.Status.FINISHED) {
                commandManager.cameraIp = ip;
                notifyProgress(true, context.getResources().getString(R.string.label_setting_camera_password));
                String password = cameraPassword;
                if (!useIp || commandManager.cameraIp != null) {
                    // The request authenticates with the type's default user and password, and
                    // carries the new password as pendingCommand.
                    commandManager.commandParam = commandManager.getDefaultUser(cameraType);
                    commandManager.password = commandManager.getDefaultPassword(cameraType);
                    String existingPassword = commandManager.password;
                    commandManager.pendingCommand = password;
                    String user = commandManager.commandParam;
                    String cameraIp = commandManager.cameraIp;
                    String retrieveUrl = null;
                    // Each type builds its URL from string resources. One type embeds user, new
                    // password and old password in a command string inside the camera URL. The
                    // IP-less type targets the host resource with the stored token. The two-step
                    // type picks the challenge or activate URL by step, and any other type leaves
                    // the URL null.
                    if (cameraType.equals("AMCREST")) {
                        String command = String.format(commandManager.context.getResources().getString(R.string.api_url_modify_password_command_amcrest), user, password, existingPassword);
                        retrieveUrl = String.format(commandManager.context.getResources().getString(R.string.api_url_camera_command_amcrest), cameraIp, command);
                    } else if (cameraType.equals("SPECO")) {
                        retrieveUrl = String.format(commandManager.context.getResources().getString(R.string.api_url_cameras_set_password), commandManager.context.getResources().getString(R.string.api_url_host_name), commandManager.user);
                    } else if (cameraType.equals("UNIDEN")) {
                        Resources res = commandManager.context.getResources();
                        if (step == 0) {
                            retrieveUrl = String.format(res.getString(R.string.CHALLENGE_REQUEST_URL), cameraIp);
                        } else {
                            retrieveUrl = String.format(res.getString(R.string.ACTIVATE_REQUEST_URL), cameraIp);
                        }
                    }
                    String requestMethod = "GET";
                    HashMap<String, Object> requestBody = new HashMap<>();
                    if (cameraType.equals("UNIDEN")) {
                        if (step == 0) {
                            KeyPair kp;
                            try {
                                // A fresh 1024-bit RSA pair is made for each challenge. Its
                                // modulus goes out as lowercase hex text, Base64-encoded without
                                // line breaks, and the pair is stored on
                                // commandManager.cameraManager.
                                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
                                kpg.initialize(1024);
                                kp = kpg.genKeyPair();
                            } catch (Exception e) {
                                e.printStackTrace();
                                kp = null;
                            }
                            try {
                                commandManager.cameraManager.keyPair = kp;
                                String key = ((RSAKey) kp.getPublic()).getModulus().toString(16);
                                requestBody.put("key", Base64.encodeToString(key.getBytes(), Base64.NO_WRAP));
                            } catch (Exception e) {
                                // the request is then sent without a key
                            }
                        } else {
                            try {
                                // A later step sends whatever encryptedPassword value
                                // commandManager.cameraManager holds.
                                requestBody.put("password", (String) commandManager.cameraManager.getAllValues().get("encryptedPassword"));
                            } catch (Exception e) {
                                // the request is then sent without a password
                            }
                        }
                    } else if (cameraType.equals("SPECO")) {
                        requestBody.put("username", commandManager.commandParam);
                        requestBody.put("password", commandManager.pendingCommand);
                    }
                    String body = null;
                    // The two-step type sends XML: step 0 POSTs a PublicKey document and later
                    // steps PUT an ActivateInfo document. A missing key or password leaves the
                    // body null. The IP-less type POSTs JSON with username and password, and every
                    // other type sends a GET without a body.
                    if (cameraType.equals("UNIDEN")) {
                        if (step == 0) {
                            requestMethod = "POST";
                        } else {
                            requestMethod = "PUT";
                        }
                        try {
                            if (step == 0) {
                                if (requestBody.containsKey("key")) {
                                    body = String.format("<?xml version='1.0' encoding='utf8'?><PublicKey><key>%s</key></PublicKey>", requestBody.get("key"));
                                }
                            } else if (requestBody.containsKey("password")) {
                                body = String.format("<?xml version='1.0' encoding='utf8'?><ActivateInfo><password>%s</password></ActivateInfo>", requestBody.get("password"));
                            }
                        } catch (Exception e2) {
                            body = null;
                        }
                    } else if (cameraType.equals("SPECO")) {
                        requestMethod = "POST";
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("username", requestBody.get("username"));
                            jsonObject.put("password", requestBody.get("password"));
                            body = jsonObject.toString();
                        } catch (JSONException e3) {
                            e3.printStackTrace();
                            body = null;
                        }
                    }
                    // The content type follows the body: text XML for step 0 of the two-step type,
                    // application XML for its later steps, and a wildcard for every other request.
                    cz.msebera.android.httpclient.entity.ContentType alwaysTls = cameraType.equals("UNIDEN") ? (step == 0 ? cz.msebera.android.httpclient.entity.ContentType.TEXT_XML : cz.msebera.android.httpclient.entity.ContentType.APPLICATION_XML) : cz.msebera.android.httpclient.entity.ContentType.WILDCARD;
                    int port = -1;
                    if (cameraType.equals("UNIDEN") && step == 0) {
                        port = 1;
                    }
                    // The task is stored on commandManager so the step 0 guard above can see
                    // whether it has finished. Its result is reported under the name setPassword.
                    commandManager.commandTask = new CommandTask(retrieveUrl, commandManager.context, commandManager, "setPassword", requestMethod, body, alwaysTls, port, cameraType.equals("SPECO"));
                    commandManager.commandTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                    return;
                }
                AppUtils.logDebug(commandManager.context, "CameraCommandManager", "camera ip null");
            }
        } else {
            notifyProgress(false, "");
            for (CameraSetupListener listener : listeners) {
                listener.showError(R.string.label_network_test_failed, R.string.Error_Password_Cant_Obtain_IP);
            }
        }
    }

    /**
     * Pops the head of pendingCommands and runs it. A null or empty queue ends the flow: the
     * command state is cleared and onSetupFinished is sent. Names not in CameraTasks.actionNames
     * are dropped and the next one is tried at once, so a queue of only unknown names also ends in
     * onSetupFinished.
     */
    public void processNextCommand() {
        if (pendingCommands == null || pendingCommands.size() <= 0) {
            pendingCommands = null;
            commandPending = false;
            currentCommand = null;
            for (CameraSetupListener listener : listeners) {
                listener.onSetupFinished(getMode());
            }
            return;
        }
        currentCommand = pendingCommands.get(0);
        pendingCommands.remove(0);
        String command = currentCommand;
        boolean isValidAction = false;
        String[] actionNames = CameraTasks.actionNames;
        int length = actionNames.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            } else if (actionNames[i].equals(command)) {
                isValidAction = true;
                break;
            } else {
                i++;
            }
        }
        if (isValidAction) {
            // "add" runs with a copy of every step's values minus camera_resolution and
            // video_quality_capabilities. It also drops camera_quality when a video_quality value
            // is present. The log records only the key names.
            if (command.equals("add")) {
                HashMap<String, Object> output = new HashMap<>(stepData.flatten());
                output.remove("camera_resolution");
                output.remove("video_quality_capabilities");
                if (output.containsKey("video_quality")) {
                    output.remove(context.getResources().getString(R.string.json_field_camera_quality));
                }
                LogConfig.INSTANCE.write(LogConfig.LogType.CC_LOG_TYPE_ADD_CAMERA, "attempting to add camera with : %s", output.keySet());
                runAction(command, output);
                return;
            }
            // Every other known action goes through executeStepAction, which treats "skip"
            // specially.
            executeStepAction(command);
            return;
        }
        currentCommand = null;
        processNextCommand();
    }
    //endregion

    public boolean isAmcrest(String brand) {
        return "AMCREST".equals(brand);
    }

    /**
     * Appends one check to the queue and starts processing. Without an IP, it stores type and
     * token and queues obtainIPAddress. With an IP, it stores the address and queues
     * doActivationCheck. processNextCommand runs the queue head, which is the new entry only when
     * the queue was empty.
     */
    public final void queueCameraCheck(String camType, String token, String ipAddress) {
        if (ipAddress == null) {
            if (pendingCommands == null) {
                pendingCommands = new ArrayList<>();
            }
            pendingCommands.add("obtainIPAddress");
            HashMap<String, Object> params = new HashMap<>();
            params.put("camera_type", camType);
            params.put("camera_token", token);
            stepData.putAllSettings(params, stepNumber);
            processNextCommand();
        } else {
            if (pendingCommands == null) {
                pendingCommands = new ArrayList<>();
            }
            pendingCommands.add("doActivationCheck");
            HashMap<String, Object> params2 = new HashMap<>();
            params2.put("ip_address", ipAddress);
            stepData.putAllSettings(params2, stepNumber);
            processNextCommand();
        }
    }

    /**
     * Runs when the ONVIF probe started in onWirelessRetrieved ends. It hides progress, stops
     * listening, and looks up the address of the device whose serial the button handler stored as
     * the command manager's user. A null address makes sendPasswordCommand show the
     * cannot-obtain-IP error.
     */
    @Override
    public void onScanFinished() {
        Resources res = context.getResources();
        notifyProgress(false, res.getString(R.string.label_searching_for_camera_message));
        CameraCommandManager commandManager = CameraCommandManager.getInstance(context, this);
        OnvifScanner scanner = OnvifScanner.attachContext(context);
        scanner.listeners.remove(this);
        String ipAddress = scanner.findAddressBySerial(commandManager.user);
        sendPasswordCommand(ipAddress, true, "AMCREST", 0);
    }

    /**
     * The message is checked as a camera type. For the type isAmcrest accepts, an ONVIF probe
     * starts and onScanFinished continues the flow. For any other type, progress is hidden and the
     * cannot-obtain-IP error is shown.
     */
    @Override
    public void onWirelessRetrieved(ResultCode code, String message) {
        CameraTasks tasks = setupSession.cameraRepository;
        if (tasks.wirelessListeners.contains(this)) {
            tasks.wirelessListeners.remove(this);
        }
        if (isAmcrest(message)) {
            OnvifScanner scanner = OnvifScanner.attachContext(context);
            if (!scanner.listeners.contains(this)) {
                scanner.listeners.add(this);
            }
            scanner.sendProbe();
            notifyProgress(true, context.getResources().getString(R.string.label_searching_for_camera_message));
            return;
        }
        int titleID = R.string.label_network_test_failed;
        int messageID = R.string.Error_Password_Cant_Obtain_IP;
        notifyProgress(false, "");
        for (CameraSetupListener listener : listeners) {
            listener.showError(titleID, messageID);
        }
    }

    /**
     * Unregisters, then sends the password to the returned address at step 0. A null address
     * produces the error inside sendPasswordCommand.
     */
    @Override
    public void onWirelessSet(ResultCode code, String ipAddress, String cameraType) {
        CameraTasks tasks = setupSession.cameraRepository;
        if (tasks.wirelessListeners.contains(this)) {
            tasks.wirelessListeners.remove(this);
        }
        sendPasswordCommand(ipAddress, true, cameraType, 0);
    }

    /**
     * Only results for this model's mode are handled. They reach the listeners as a command error,
     * and the queue is dropped so no further commands run.
     */
    @Override
    public void onResult(ActionType type, ResultCode code, String actionName, HashMap<String, Object> results) {
        if (getMode() == type) {
            notifyCommandError(code, actionName, results);
            commandPending = false;
            pendingCommands = null;
        }
    }

    /**
     * Uses find, so an unanchored pattern matches anywhere: the regex CAM matches the name xCAM1.
     * A null argument on either side gives false.
     */
    public boolean matchesRegex(String name, String regex) {
        return name != null && regex != null ? Pattern.compile(regex).matcher(name).find() : false;
    }

    /**
     * Handles the result of each queued action: skip rollback, test results, default-credential
     * checks, IP lookups and activation checks. It then stores the results in the current step
     * and, for most actions, advances the queue.
     */
    @Override
    public void onFailure(ActionType type, String actionName, HashMap<String, Object> results) {
        // skip discards every step above the current one and forces auto config off and cloud
        // storage only on. With the queue cleared, the processNextCommand call at the end finishes
        // the flow.
        if ("skip".equals(actionName)) {
            Context context = this.context;
            Integer stepNumber2 = this.stepNumber;
            stepData.removeAbove(stepNumber2);
            stepData.putSetting(context.getResources().getString(R.string.json_field_auto_config), "0", stepNumber2);
            stepData.putSetting(context.getResources().getString(R.string.json_field_cloud_storage_only), "1", stepNumber2);
            pendingCommands = null;
        } else if ("test".equals(actionName) || "testDefaultCredentials".equals(actionName)) {
            Iterator<Map.Entry<String, Object>> it2 = results.entrySet().iterator();
            while (true) {
                // With no passing key, the results go to onResult, and control falls through to
                // store them and advance the queue, except after testDefaultCredentials.
                if (!it2.hasNext()) {
                    notifyResult(results);
                    break;
                }
                Map.Entry<String, Object> entry = it2.next();
                // A value of "0" under any of the six result keys counts as a passing test. While
                // a default-credential check is pending, a pass resumes the queue. Otherwise the
                // listeners get onTestSucceeded and all command state is cleared.
                if (("rtspResult".equals(entry.getKey()) || "httpResult".equals(entry.getKey()) || "p2pResult".equals(entry.getKey()) || "credentialsResult".equals(entry.getKey()) || "connectionResult".equals(entry.getKey()) || "pathResult".equals(entry.getKey())) && "0".equals(entry.getValue())) {
                    if (defaultCredentialsPending) {
                        defaultCredentialsPending = false;
                        processNextCommand();
                        return;
                    }
                    for (CameraSetupListener listener : listeners) {
                        listener.onTestSucceeded(getMode(), results);
                    }
                    pendingCommands = null;
                    commandPending = false;
                    currentCommand = null;
                    return;
                }
            }
        } else if (!"connected".equals(actionName) || !defaultCredentialsPending) {
            // Reached for any other action, and for connected while no default-credential check is
            // pending. A local IP chains into doActivationCheck. Otherwise a failure is reported
            // and the queue is not advanced.
            if ("obtainIPAddress".equals(actionName)) {
                if (results.containsKey("localIpAddress")) {
                    String ip_address = (String) results.get("localIpAddress");
                    if (ip_address != null) {
                        queueCameraCheck(null, null, ip_address);
                    } else {
                        notifyCommandError(ResultCode.FAILURE, "obtainIPAddress", null);
                    }
                } else {
                    notifyCommandError(ResultCode.FAILURE, "obtainIPAddress", null);
                }
            } else if ("doActivationCheck".equals(actionName)) {
                if (results.containsKey("data")) {
                    // Activated is read from the returned data. false sends the results to the
                    // listeners, and true clears the pending flag and resumes the queue. Missing
                    // data or a missing field reports a failure.
                    String camData = ColorUtils.extractField((String) results.get("data"), "Activated");
                    if (camData != null) {
                        if (!Boolean.parseBoolean(camData)) {
                            notifyResult(results);
                        } else {
                            defaultCredentialsPending = false;
                            processNextCommand();
                        }
                    } else {
                        notifyCommandError(ResultCode.FAILURE, "doActivationCheck", null);
                    }
                } else {
                    notifyCommandError(ResultCode.FAILURE, "doActivationCheck", null);
                }
            }
        } else {
            // connected with a default-credential check pending. The two-step type starts again
            // from the IP lookup. Every other type queues testDefaultCredentials, with the type's
            // default user and password stored as camera_user and camera_pass. Results are not
            // stored on this path.
            AppUtils.logDebug(context, "TAG", "Execute default credentials");
            String camType2 = (String) getStepValue("camera_type");
            String camToken = (String) getStepValue("camera_token");
            if (camType2.equals("UNIDEN")) {
                queueCameraCheck(camType2, camToken, null);
            } else {
                if (pendingCommands == null) {
                    pendingCommands = new ArrayList<>();
                }
                pendingCommands.add("testDefaultCredentials");
                HashMap<String, Object> values = new HashMap<>();
                String user = CameraCommandManager.getInstance(context, this).getDefaultUser(camType2);
                String password = CameraCommandManager.getInstance(context, this).getDefaultPassword(camType2);
                values.put("camera_user", user);
                values.put("camera_pass", password);
                stepData.putAllSettings(values, stepNumber);
                processNextCommand();
            }
            return;
        }
        // Results are merged into the current step. The three excluded actions either advance the
        // queue themselves or stop for the listeners, so they don't advance it here.
        stepData.putAllSettings(results, stepNumber);
        if (!"testDefaultCredentials".equals(actionName) && !"obtainIPAddress".equals(actionName) && !"doActivationCheck".equals(actionName)) {
            processNextCommand();
        }
    }

    /**
     * True when the session user meets every capability. A null or empty list passes.
     */
    public boolean userMeetsCapabilities(List<CameraCapability> capabilities) {
        return hasAllCapabilities(capabilities, setupSession.user.getUser());
    }

    /**
     * Keeps each button action whose capabilities the user meets and whose requirements hold
     * against stepData, in order. A button with no actions gives an empty list. Checking
     * requirements also adds their names to requiredFieldNames.
     */
    public ArrayList<String> getActionsFor(CCFieldButton display) {
        ArrayList<String> actions = new ArrayList<>();
        if (display.getActions() != null) {
            for (CameraButtonAction ccaction : display.getActions()) {
                if (userMeetsCapabilities(ccaction.getCapabilities()) && meetsRequirements(ccaction.getRequirements())) {
                    actions.add(ccaction.getType());
                }
            }
        }
        return actions;
    }

    /**
     * Starts at step 0 with empty settings and no queue. The model is not registered with the
     * repository until addListener is called.
     */
    public CameraSetupModel(CameraSessionController session, Context context) {
        this.cameraTypes = new ArrayList<>();
        this.loaded = false;
        this.commandPending = false;
        this.currentCommand = null;
        this.defaultCredentialsPending = false;
        this.formContainer = null;
        this.cameraPassword = null;
        this.hasConnected = false;
        this.status = 0;
        this.pendingCommands = null;
        this.stepData = new CameraSettings();
        this.stepNumber = 0;
        this.setupSession = session;
        this.context = context;
    }

    /**
     * Clears all step data, then cancels the queue and the repository's running tasks. Listener
     * registrations stay.
     */
    public void reset() {
        this.stepData.clear();
        cancelPendingTasks();
    }

    /**
     * Only the first listener registers this model: ADD mode joins actionCallbacks, EDIT mode
     * joins errorCallbacks, and other modes join nothing. The contains checks keep the model in a
     * list at most once.
     */
    public void addListener(CameraSetupListener listener) {
        listeners.add(listener);
        if (listeners.size() == 1) {
            CameraTasks tasks = setupSession.cameraRepository;
            ActionType type = getMode();
            if (type == ActionType.ADD) {
                if (!tasks.actionCallbacks.contains(this)) {
                    tasks.actionCallbacks.add(this);
                }
            } else if (type == ActionType.EDIT && !tasks.errorCallbacks.contains(this)) {
                tasks.errorCallbacks.add(this);
            }
        }
    }

    /**
     * Unregisters only when the last listener is gone, matching addListener by mode.
     */
    public void removeListener(CameraSetupListener listener) {
        listeners.remove(listener);
        if (listeners.size() < 1) {
            CameraTasks tasks = setupSession.cameraRepository;
            ActionType type = getMode();
            if (type == ActionType.ADD) {
                if (tasks.actionCallbacks.contains(this)) {
                    tasks.actionCallbacks.remove(this);
                }
            } else if (type == ActionType.EDIT && tasks.errorCallbacks.contains(this)) {
                tasks.errorCallbacks.remove(this);
            }
        }
    }

    /**
     * Null whenever commandPending is false, even if a name is still stored.
     */
    public String getCurrentCommand() {
        return commandPending ? currentCommand : null;
    }

    /**
     * Drops the queue, cancels whatever action task and AddCameraTasks the shared repository holds
     * (interrupting if running), and empties its pending list.
     */
    public void cancelPendingTasks() {
        pendingCommands = null;
        CameraTasks tasks = setupSession.cameraRepository;
        AsyncTask actionTask = tasks.actionTask;
        if (actionTask != null) {
            actionTask.cancel(true);
            tasks.actionTask = null;
        }
        for (AddCameraTask task : tasks.pendingTasks) {
            task.cancel(true);
        }
        tasks.pendingTasks.clear();
        commandPending = false;
    }

    /**
     * Flattened values of all steps, the same map executeStepAction sends for actions other than
     * skip.
     */
    public HashMap<String, Object> getAllValues() {
        return stepData.flatten();
    }

    public Object getValue(String key) {
        return stepData.findLatest(key);
    }

    /**
     * Checks each requirement against the latest value of its name in data and stops at the first
     * failure. Names are recorded in the shared requiredFieldNames as they are checked, so names
     * after a failure are not recorded on that call. Null requirements pass.
     */
    public static boolean requirementsMet(List<CameraRequirement> requirements, CameraSettings data) {
        if (requirements != null) {
            for (CameraRequirement requirement : requirements) {
                if (!requiredFieldNames.contains(requirement.getName())) {
                    requiredFieldNames.add(requirement.getName());
                }
                if (!requirement.isRequirementMet((String) data.findLatest(requirement.getName()))) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean meetsRequirements(List<CameraRequirement> requirements) {
        return requirementsMet(requirements, stepData);
    }

    /**
     * Null or empty capabilities pass without touching user. Otherwise user must be non-null and
     * meet each capability.
     */
    public static boolean hasAllCapabilities(List<CameraCapability> capabilities, User user) {
        if (capabilities != null) {
            for (CameraCapability capability : capabilities) {
                if (!user.isCapabilityMet(capability)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * This and the notify methods below fan one event out to a listener set, adding getMode where
     * the callback takes an ActionType.
     */
    public void notifyNavigate(Class cls, Bundle params) {
        for (CameraSetupListener listener : listeners) {
            listener.onNavigate(cls, params);
        }
    }

    public void notifyProgress(boolean isVisible, String message) {
        for (CameraSetupListener listener : listeners) {
            listener.onProgress(isVisible, message);
        }
    }

    /**
     * Tells the step listeners the flow is done. After an add, it also reloads the upgrade center
     * items.
     */
    public void notifyFinished() {
        for (CameraSetupCallback listener : stepListeners) {
            listener.onDone(getMode());
        }
        if (getMode() == ActionType.ADD) {
            UpgradeCenterManager.getInstance().loadItems();
        }
    }

    public void notifyResult(HashMap<String, Object> results) {
        for (CameraSetupListener listener : listeners) {
            listener.onResult(getMode(), results);
        }
    }

    public void notifyValuesChanged(HashMap<String, Object> metaData) {
        for (CameraSetupListener listener : listeners) {
            listener.onValuesChanged(getMode(), metaData);
        }
    }

    public void notifyActionStarted(String actionName) {
        for (CameraSetupListener listener : listeners) {
            listener.onActionStarted(getMode(), actionName);
        }
    }

    public void notifyErrorMessage(String message) {
        for (CameraSetupListener listener : listeners) {
            listener.onErrorText(getMode(), message);
        }
    }

    public void notifyCommandError(ResultCode code, String message, HashMap<String, Object> results) {
        for (CameraSetupListener listener : listeners) {
            listener.onCommandError(getMode(), code, message, results);
        }
    }

    public void notifyStepResult(ResultCode code) {
        for (CameraSetupCallback listener : stepListeners) {
            listener.onStepResult(getMode(), code);
        }
    }

    public void notifyFieldChanged(String fieldName, String value) {
        for (CameraSetupCallback listener : viewListeners) {
            listener.onFieldSet(fieldName, value);
        }
    }

    public void notifyWrapperChanged(CameraFieldSelector wrapper) {
        for (CameraSetupCallback listener : viewListeners) {
            listener.onWrapperSelected(wrapper);
        }
    }

    public void notifyCameraInfo(String cameraInfo) {
        for (CameraSetupCallback listener : viewListeners) {
            listener.onCameraAddress(cameraInfo);
        }
    }

    public void notifyActionsReady(ArrayList<String> actions, HashMap<String, Object> output) {
        for (CameraSetupListener listener : listeners) {
            listener.onActionsReady(getMode(), actions, output);
        }
    }

    /**
     * Gives uppercase hex, two characters per byte. Each byte is masked to 0-255, the high nibble
     * picks the first character and the low nibble the second. 0xAB gives 171; 171>>>4 is 10 and
     * 171&15 is 11, so the output is "AB".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[(bytes.length * 2)];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 255;
            hexChars[i * 2] = hexArray[v >>> 4];
            hexChars[(i * 2) + 1] = hexArray[v & 15];
        }
        return new String(hexChars);
    }

    /**
     * Encrypts with AES in ECB mode without padding, so message must be a whole number of 16-byte
     * blocks and key a valid AES key length. Both callers here pass 16-byte messages.
     */
    public static byte[] aesEncrypt(byte[] key, byte[] message) {
        System.out.println("Message length: " + message.length);
        byte[] result = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NOPADDING");
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, skeySpec);
            result = cipher.doFinal(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("Result length: " + result.length);
        return result;
    }

    /**
     * Parses pairs of hex digits, high digit first, and expects an even-length string. "1f" gives
     * (1<<4)+15 = 31.
     */
    public static byte[] hexToBytes(String str) {
        byte[] b = new byte[(str.length() / 2)];
        for (int i = 0; i < str.length(); i += 2) {
            b[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4) + Character.digit(str.charAt(i + 1), 16));
        }
        return b;
    }

    /**
     * Unwraps the camera's RSA-encrypted challenge key and builds the AES-encrypted activation password from it.
     */
    public final String decryptPassword(CommandResponse response) {
        // The reply's key field is Base64 text that decodes to hex, and the hex becomes the RSA
        // ciphertext bytes.
        String base64Key = ColorUtils.extractField(response.text, "key");
        byte[] keyBytes = hexToBytes(new String(Base64.decode(base64Key, Base64.NO_WRAP)));
        byte[] decryptedKeyBytes = null;
        // keyPair must hold the private key matching the modulus sent in the step 0 request.
        PrivateKey privateKey = keyPair.getPrivate();
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, privateKey);
            decryptedKeyBytes = cipher.doFinal(keyBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The decrypted key is itself hex text. Its decoded bytes form the AES key, and its first
        // 16 characters, encrypted with that key, serve as the first half of the result.
        String passKey = new String(decryptedKeyBytes);
        byte[] passKeyBytes = hexToBytes(passKey);
        byte[] passKeyPrefix = passKey.substring(0, 16).getBytes();
        byte[] encPassKeyBytes = aesEncrypt(passKeyBytes, passKeyPrefix);
        String encPassKey = bytesToHex(encPassKeyBytes).toLowerCase();
        // The password is copied into a zero-filled 16-byte block because the AES call adds no
        // padding. A shorter password keeps trailing zeros.
        byte[] passwordBytes = new byte[16];
        System.arraycopy(cameraPassword.getBytes(), 0, passwordBytes, 0, cameraPassword.getBytes().length);
        byte[] encPasswordBytes = aesEncrypt(passKeyBytes, passwordBytes);
        String encPassword = bytesToHex(encPasswordBytes).toLowerCase();
        // The result is Base64 of the two lowercase hex strings joined, key part first: 64 hex
        // characters for two blocks.
        String encString = encPassKey + encPassword;
        return Base64.encodeToString(encString.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Static entry point to executeStepAction for callers that hold a model.
     */
    public static void runStepAction(CameraSetupModel model, String actionName) {
        model.executeStepAction(actionName);
    }

    /**
     * The value stored under video_quality must be a JSONObject or null, or the cast throws.
     */
    public JSONObject getVideoQuality() {
        return (JSONObject) stepData.findLatest("video_quality");
    }

    /**
     * The value stored under video_quality_capabilities must be a JSONArray or null, or the cast
     * throws.
     */
    public JSONArray getVideoQualityCapabilities() {
        return (JSONArray) stepData.findLatest("video_quality_capabilities");
    }

    /**
     * False for a null or empty cameraTypes list.
     */
    public boolean hasCameraTypes() {
        return cameraTypes != null && cameraTypes.size() > 0;
    }

}
