/*
 * Base fragment for a camera's wireless settings form, which edits an SSID, password and
 * encryption type. The form is filled from a phone-side Wi-Fi scan, from a tapped list entry, or
 * from network details and lists that the shared CameraTasks model delivers through listener
 * callbacks. Subclasses supply the log tag, camera type, model refresh, save and reaction to
 * edited credentials. onCreate binds the model, onCreateView builds the header form and, if the
 * layout has one, a scan list. onResume subscribes to the model and may refresh; onPause
 * unsubscribes and keeps unsaved text. Saving runs from saveSettings through validateInputs to a
 * SaveResultHandler, which calls saveNetwork only for valid input.
 */
package app.camera.wireless;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.camera.config.CameraSessionController;
import app.camera.config.UserRole;
import app.camera.config.WifiEncryption;
import app.camera.grid.NetworkListAdapter;
import app.camera.settings2.CameraTasks;
import app.dialog.OkDialog;
import app.log.DebugLog;
import app.net.request.ResultCode;
import app.ui.base.BaseActivity;
import app.ui.base.MessageFragment;
import app.util.AppUtils;
import app.text.LogBuilder;
import app.util.AppUtils.Task;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;
import app.wifi.WifiNetwork;
import app.wifi.WifiNetworkList;

import com.fenvotor.android.controller.activity.StringSelectorActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public abstract class CameraBaseFragment extends MessageFragment implements CameraTasks.CameraEventListener {

    /**
     * Shared repository taken from CameraSessionController in loadModel; the fragment adds itself
     * to its eventListeners while resumed.
     */
    public CameraTasks model = null;
    /**
     * Result of loadModel; when false, onCreateView builds no view at all.
     */
    public boolean modelReady = false;
    /**
     * Set by onMotionEvent on success or failure; while true, onResume skips refreshNetworks.
     */
    public boolean scanComplete = false;
    /**
     * Set by DirtyTextWatcher on any edit, including setText calls made by this class, and cleared
     * only by saveSettings.
     */
    public boolean inputChanged = false;
    public boolean initialized = false;
    public boolean isAddCameraStep = false;
    public boolean saveRequested = false;
    public EditText ssidInput = null;
    public EditText passwordInput = null;
    public TextView encryptTypeLabel = null;
    public Button scanButton = null;
    /**
     * Backing list shared with networkAdapter, so it is always cleared and refilled in place
     * rather than replaced.
     */
    public WifiNetworkList networks = new WifiNetworkList();
    public RelativeLayout noScanContainer = null;
    public ListView networkList = null;
    public NetworkListAdapter networkAdapter = null;
    public String ssid = null;
    public WifiEncryption encryptType = null;
    /**
     * Index into the array from AppUtils.getEncryptionTypes for this camera type, clamped to its
     * last entry when out of range.
     */
    public int selectedEncryptIndex = 0;
    public String password = null;
    public WifiManager wifiManager = null;
    /**
     * Time of the last permission request, compared against the result's arrival in
     * onRequestPermissionsResult.
     */
    public Date permissionRequestTime = null;
    /**
     * Registered once by the first startScan, then unregistered in onPause and registered again in
     * onResume.
     */
    private BroadcastReceiver scanResultsReceiver = null;

    private static final int FINE_PERMISSION_REQUEST = 1;

    /**
     * Window in milliseconds within which a permission denial leads to the app-settings prompt.
     */
    private static final long minSettingsTime = 500L;

    public abstract String getLogTag();
    /** The camera type picks the encryption names. */
    public String getEncryptionArrayKey() {
        return getCameraType();
    }

    public abstract String getCameraType();
    public abstract void refreshNetworks();
    public abstract void onCredentialsChanged(String ssid, String pass, WifiEncryption enc);

    /**
     * Receives validateInputs' verdict; title and inError are both null when success is true.
     */
    public interface SaveCallback {
        void onValidated(boolean success, String title, String inError);
    }

    public abstract void saveNetwork(String ssid, String password, WifiEncryption encryptType);

    /**
     * Checks run in order and the first failure wins: empty SSID, then an SSID over 32 chars, then
     * the password length for the encryption type. For example, a 33-char SSID fails on length and
     * the password is never checked. When the SSID passes, encrypt and password are dereferenced
     * and must be non-null.
     */
    public void validateInputs(String ssid, String password, WifiEncryption encrypt, SaveCallback callback) {
        boolean valid = true;
        String titleValue = null;
        String inError = null;
        if ((ssid == null) || (ssid.length() == 0)) {
            valid = false;
            titleValue = getResources().getString(StringRes.label_camera_wireless_saving_failed_title);
            inError = getResources().getString(StringRes.label_alert_camera_wireless_ssid_required);
        } else if (ssid.length() > 32) {
            valid = false;
            titleValue = getResources().getString(StringRes.label_camera_wireless_saving_failed_title);
            inError = getResources().getString(StringRes.label_alert_camera_wireless_ssid_max_chars);
        } else if (!encrypt.isValidPasswordLength(password.length())) {
            valid = false;
            titleValue = getResources().getString(StringRes.label_camera_wireless_saving_failed_title);
            inError = encrypt.getPasswordError(requireActivity());
        }

        callback.onValidated(valid, titleValue, inError);
    }

    /**
     * Shared by both text fields, so an edit to either one marks the form as changed.
     */
    public class DirtyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            inputChanged = true;
        }
    }

    /**
     * Returns true only when the session controller exists and holds a repository; onCreate stores
     * the result in modelReady.
     */
    public boolean loadModel(Bundle savedInstanceState) {

        CameraSessionController cameraSessionController = CameraSessionController.instance;

        if (cameraSessionController != null) {
            model = cameraSessionController.cameraRepository;
            return (model != null);
        } else {
            DebugLog.log(requireActivity(), getLogTag(), "Null model");
            return false;
        }
    }

    /**
     * The flag is cleared before validating, so after a failed validation another save does
     * nothing until the user edits again. Values are trimmed here, unlike in onPause and the
     * editor-action handlers.
     */
    public void saveSettings() {
        if (inputChanged) {
            inputChanged = false;
            ssid = ssidInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
            validateInputs(ssid, password, encryptType, new SaveResultHandler(this));
        }
    }

    /**
     * Without Wi-Fi it shows a failure message and dialog and does not scan. Otherwise it
     * registers the results receiver, then either scans at once or, if location permission is
     * missing, asks for it and leaves the scan to onRequestPermissionsResult.
     */
    public void startScan()
    {
        if (!AppUtils.isWifiConnected(requireActivity())) {
            showInfoMessage(getString(StringRes.spinner_text_failure), null, true);
            showErrorDialog(getResources().getString(StringRes.label_wifi_required_for_udp_scan_title), getResources().getString(StringRes.label_wifi_required_for_udp_scan_message));
        } else {
            boolean permissionRequested = false;
            // A receiver is built on every call but is kept only the first time, when
            // scanResultsReceiver is still null.
            BroadcastReceiver wifiScanResultsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if(action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)){
                        List<ScanResult> scanResults = wifiManager.getScanResults();
                        ArrayList<WifiNetwork> results = new WifiNetworkList();
                        for (ScanResult result : scanResults) {
                            // Splits the bracketed capabilities string and keeps the first group.
                            // For example, "[WPA2-PSK-CCMP+TKIP][ESS]" gives groups "",
                            // "WPA2-PSK-CCMP+TKIP", "", "ESS", and the code becomes
                            // "WPA2-PSK-AES-TKIP". Entries without a bracketed group are skipped.
                            String[] groups = result.capabilities.split("[\\[\\]]");
                            if (groups.length < 2) {
                                continue;
                            }
                            String code = groups[1]
                                    .replace("CCMP","AES")
                                    .replace("+","-");
                            // Networks whose label WifiEncryption does not recognise are dropped
                            // from the list.
                            WifiEncryption encryptionType = WifiEncryption.fromLabel(code);
                            if (encryptionType != null) {
                                // Maps dBm to 0..100 with clamping: -70 becomes 60, -40 becomes
                                // 120 and is capped to 100, -110 becomes -20 and is raised to 0.
                                int signalLevel = Math.min(Math.max(2 * (result.level + 100), 0), 100);
                                results.add(new WifiNetwork(result.SSID, encryptionType, signalLevel));
                            }
                        }

                        // Remove duplicates
                        ArrayList<WifiNetwork> newNetworks = new WifiNetworkList();
                        // Relies on WifiNetwork equality and keeps the first occurrence of each
                        // network.
                        for (WifiNetwork item : results) {
                            if (!newNetworks.contains(item)) {
                                newNetworks.add(item);
                            }
                        }

                        networks.clear();
                        networks.addAll(newNetworks);

                        // Must follow the in-place refill so the list view redraws from the
                        // updated networks.
                        networkAdapter.notifyDataSetChanged();

                        // Select again:
                        if (ssid != null) {
                            // If no scanned network matches the current SSID, selectedNetwork
                            // stays null and applyNetwork leaves the form unchanged.
                            WifiNetwork selectedNetwork = null;
                            for (WifiNetwork thisNetwork: networks) {
                                if (!thisNetwork.ssid.equals(ssid)) {
                                    continue;
                                }
                                selectedNetwork = thisNetwork;
                                break;
                            }

                            applyNetwork(selectedNetwork);
                        }

                        // Clears the scanning message that loadFieldsAndScan showed.
                        showInfoMessage(null, null, true);
                        DebugLog.log(requireContext(), "TAG", LogBuilder.startWith("Scan results").append(scanResults.toString()).toString());
                    }
                }
            };
            // The application context is used for the system service, so the manager is not tied
            // to this activity.
            wifiManager=(WifiManager) requireContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (scanResultsReceiver == null) {
                scanResultsReceiver = wifiScanResultsReceiver;
                requireActivity().registerReceiver(scanResultsReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            }
            // We're on Android 6+ so request permissions if needed:
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) &&
                    (requireActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                // Recorded before the request so the arrival of the result can be timed against
                // it.
                permissionRequestTime = new Date();
                String[] permissions = new String[] {Manifest.permission.ACCESS_COARSE_LOCATION};
                // Request the permission through the host activity on behalf of this fragment:
                androidx.fragment.app.FragmentHostCallback host = this.mHost;
                if (host == null) {
                    throw new IllegalStateException("Fragment " + this + " not attached to Activity");
                }
                androidx.fragment.app.FragmentActivity hostActivity = ((androidx.fragment.app.FragmentActivity.HostCallbacks) host).this$0;
                // Throws unless the code fits in the low 16 bits; 1 fits.
                androidx.fragment.app.FragmentActivity.checkForValidRequestCode(FINE_PERMISSION_REQUEST);
                try {
                    hostActivity.mRequestedPermissionsFromFragment = true;
                    // Addition binds tighter than the shift, so this is ((allocRequestIndex(this) + 1) << 16) + 1.
                    // With allocRequestIndex(this) returning 0 the code is 65537. The finally block resets the
                    // flag even if the request throws.
                    androidx.core.app.ActivityCompat.h(hostActivity, permissions, (hostActivity.allocRequestIndex(this) + 1 << 16) + FINE_PERMISSION_REQUEST);
                } finally {
                    hostActivity.mRequestedPermissionsFromFragment = false;
                }
                permissionRequested = true;
            }

            // With a pending permission request, the scan is deferred until a grant reaches onRequestPermissionsResult.
            if (!permissionRequested) {
                loadFieldsAndScan();
            }
        }
    }

    /**
     * Prefills the SSID field from the currently connected network. That setText also sets
     * inputChanged. The scan starts only when startScan has already set wifiManager, and its
     * results come back to the registered receiver.
     */
    public final void loadFieldsAndScan() {
        if (ssidInput != null) {
            ssid = AppUtils.getWifiSsid(requireContext());
            if (ssid != null) {
                ssidInput.setText(ssid);
            } else {
                ssidInput.setHint(getResources().getString(StringRes.label_camera_wireless_ssid_placeholder));
            }
        }
        if(wifiManager != null){
            CameraBaseFragment.this.showWarningMessage(getResources().getString(StringRes.label_camera_wireless_scanning), null, true);
            wifiManager.startScan();
        }
    }

    /**
     * A null network is a no-op. Otherwise it copies the SSID and encryption, resets the password
     * to empty and falls back to NONE for a missing type. The index is clamped: with 4 types and
     * index 7, it becomes 3. The label comes from mapEncryptionName of the enum name, not from the
     * types array.
     */
    public final void applyNetwork(WifiNetwork selectedNetwork) {
        if (selectedNetwork != null) {
            ssid = selectedNetwork.ssid;
            encryptType = selectedNetwork.network;
            password = "";
            if (encryptType == null) {
                encryptType = WifiEncryption.NONE;
            }

            ssidInput.setText(ssid);
            String[] types = AppUtils.getEncryptionTypes(getEncryptionArrayKey());
            selectedEncryptIndex = AppUtils.indexOfEncryption(getEncryptionArrayKey(), encryptType.name());
            if (selectedEncryptIndex >= types.length) {
                selectedEncryptIndex = types.length - 1;
            }
            encryptTypeLabel.setText(AppUtils.mapEncryptionName(encryptType.name()));
            passwordInput.setText(password);
        }
    }

    // Fragment lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The model is loaded before super.onCreate so modelReady is known by the time
        // onCreateView runs.
        DebugLog.log(requireActivity(), getLogTag(), "onCreate");
        // Retains this instance across activity recreation, so the fields here (ssid, password,
        // encryptType, networks) survive it.
        this.mRetainInstance = true;

        modelReady = loadModel(savedInstanceState);

        super.onCreate(savedInstanceState);
    }

    /**
     * Subclasses may override both layout ids; the header must contain the form views looked up
     * below.
     */
    public int getLayoutId() {
        return LayoutRes.camera_wireless_settings;
    }

    public int getHeaderLayoutId() {
        return LayoutRes.camera_wireless_settings_header;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.log(requireActivity(), getLogTag(), "onCreateView");

        if (!modelReady || (!CameraSessionController.instance.user.getUser().hasUserAccess(UserRole.OPERATOR))) {
            return null;
        }

        View v = inflater.inflate(getLayoutId(), container, false);

        View headerView;
        noScanContainer = (RelativeLayout) v.findViewById(ViewIds.wireless_network_list_no_scan);
        if (noScanContainer != null) {
            headerView = inflater.inflate(getHeaderLayoutId(), noScanContainer, false);
            noScanContainer.addView(headerView);
        } else {
            networkList = (ListView) v.findViewById(ViewIds.wireless_network_list);

            headerView = inflater.inflate(getHeaderLayoutId(), networkList, false);
            networkList.addHeaderView(headerView);

            networkAdapter = new NetworkListAdapter(requireActivity(), LayoutRes.network_list_item, networks, getEncryptionArrayKey());
            networkList.setAdapter(networkAdapter);

            networkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The header view occupies list position 0, so positions shift down by one and
                    // a tap on the header is ignored.
                    position--;
                    if (position < 0) {
                        return;
                    }
                    WifiNetwork selectedNetwork = networks.get(position);
                    applyNetwork(selectedNetwork);
                    // Scrolls back to the top, where the header form shows the applied values.
                    networkList.smoothScrollToPosition(0);
                }
            });
        }

        TextWatcher watcher = new DirtyTextWatcher();

        ssidInput = (EditText)headerView.findViewById(ViewIds.wireless_settings_ssid);
        ssidInput.clearComposingText();
        ssidInput.setHint(getResources().getString(StringRes.label_camera_wireless_ssid_placeholder));
        ssidInput.addTextChangedListener(watcher);
        ssidInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a Done action without Shift reports the raw, untrimmed fields. Returning
                // false leaves the action unconsumed, so default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE && (event == null || !event.isShiftPressed())) {
                    ssid = ssidInput.getText().toString();
                    password = passwordInput.getText().toString();
                    onCredentialsChanged(ssid, password, encryptType);
                }
                return false;
            }
        });

        encryptTypeLabel = (TextView)headerView.findViewById(ViewIds.wireless_settings_encrypt_type_selected_label);
        String[] types = AppUtils.getEncryptionTypes(getEncryptionArrayKey());
        if (encryptType == null) {
            // With no type chosen yet, the first label in this camera type's list becomes the
            // default.
            encryptType = WifiEncryption.fromLabel(types[0]);
        }
        selectedEncryptIndex = AppUtils.indexOfEncryption(getEncryptionArrayKey(), encryptType.name());
        if (selectedEncryptIndex >= types.length) {
            selectedEncryptIndex = types.length -1;
        }
        encryptTypeLabel.setText(types[selectedEncryptIndex]);

        final View encryptLayout = (View)headerView.findViewById(ViewIds.wireless_settings_encrypt_type_layout);
        // The click listener is attached in a runnable posted to the layout's queue, not
        // immediately.
        encryptLayout.post(new Runnable() {
            @Override
            public void run() {
                encryptLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> encryptionTypes = new ArrayList<String>(Arrays.asList(AppUtils.getEncryptionTypes(getEncryptionArrayKey())));
                        // The current index is passed as the single preselected entry.
                        Integer selectedIndex = selectedEncryptIndex;
                        String title = getResources().getString(StringRes.label_camera_wireless_encryption);
                        ArrayList<Integer> selectedIndexes = new ArrayList<>();
                        selectedIndexes.add(selectedIndex);
                        // The selection comes back in the hosting activity's onActivityResult
                        Intent intent = new Intent(requireActivity(), StringSelectorActivity.class);
                        StringSelectorActivity.populateIntent(requireActivity(), intent, 5, encryptionTypes, selectedIndexes, Boolean.FALSE, title);
                        // Started from the activity with request code 1;
                        // WirelessSettingsActivity2.onActivityResult reads the chosen index back
                        // into this fragment.
                        requireActivity().startActivityForResult(intent, 1);
                    }
                });
            }
        });

        passwordInput = (EditText)headerView.findViewById(ViewIds.wireless_settings_ssid_password);
        passwordInput.clearComposingText();
        passwordInput.setHint(getResources().getString(StringRes.label_camera_wireless_ssid_password_placeholder));
        // Restores a password kept on the retained instance when the view is built again.
        if (password != null) {
            passwordInput.setText(password);
        }
        passwordInput.addTextChangedListener(watcher);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && (event == null || !event.isShiftPressed())) {
                    ssid = ssidInput.getText().toString();
                    password = passwordInput.getText().toString();
                    onCredentialsChanged(ssid, password, encryptType);
                }
                return false;
            }
        });

        scanButton = (Button)headerView.findViewById(ViewIds.wireless_network_scan_button);
        // Optional in the header layout; without it no scan can be started from this screen.
        if(scanButton != null) {
            scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startScan();
                }
            });
        }

        return v;
    }

    public void showErrorDialog(String title, String message) {
        OkDialog.show((BaseActivity)requireActivity(), title, message, null);
    }

    @Override
    public void onMotionEvent(ResultCode resultCode, WifiNetwork retrievedNetwork) {
        // Set on failure too, so onResume does not refresh again after a failed retrieval.
        this.scanComplete = true;
        if (resultCode == ResultCode.SUCCESS) {
            // Fills the form from the network the model retrieved.
            applyNetwork(retrievedNetwork);
        } else {
            String title = requireActivity().getResources().getString(StringRes.label_camera_wireless_retrieving_failed);
            String message = resultCode.getLocalizedName(requireActivity());
            showErrorDialog(title, message);
        }

        showInfoMessage(getString(
                (resultCode == ResultCode.SUCCESS) ? StringRes.spinner_text_success : StringRes.spinner_text_failure), null, true);
    }

    @Override
    public void onPause() {
        DebugLog.log(requireActivity(), getLogTag(), "onPause");
        // Marks the lifecycle callback as handled for the fragment framework without calling
        // super.onPause.
        this.mCalled = true;

        // unsubscribe from camera model
        if (model != null && model.eventListeners.contains(this)) {
            model.eventListeners.remove(this);
        }

        if (scanResultsReceiver != null) {
            // The receiver reference is kept so onResume can register the same instance again.
            requireActivity().unregisterReceiver(scanResultsReceiver);
        }

        // check for unsaved input
        if (inputChanged) {
            // Keeps raw, untrimmed text. inputChanged stays set, so a later saveSettings still
            // validates and saves it.
            ssid = ssidInput.getText().toString();
            password = passwordInput.getText().toString();
        }

        // clear info message
        showInfoMessage(null, null, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant starts the deferred scan only for FINE_PERMISSION_REQUEST. A denial, or an empty
        // result array, takes the else branch.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            if (requestCode == FINE_PERMISSION_REQUEST) {
                loadFieldsAndScan();
            }
        } else {
            // If the denial came back within half a second, offer to open the app settings
            long minTime = (new Date()).getTime() - minSettingsTime;
            // For example, a request at 10000 ms and a denial at 10300 ms give minTime 9800, which
            // is below 10000, so the settings prompt appears. A denial at 10800 ms gives 10300,
            // which is not below 10000, so a plain explanation dialog appears instead.
            if (minTime < permissionRequestTime.getTime()) {
                String title = CameraSessionController.instance.context.getString(StringRes.permission_title);
                String message = CameraSessionController.instance.context.getString(StringRes.permission_description_source_location);

                showConfirmAlert(title, message, new OkDialog.ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            // Go to app settings
                            Intent permission_intent = new Intent();
                            permission_intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            permission_intent.setData(Uri.fromParts("package", requireActivity().getPackageName(), null));
                            startActivity(permission_intent);
                        }
                    }
                });
            } else {
                final String title = CameraSessionController.instance.context.getString(StringRes.permission_title);
                final String message = CameraSessionController.instance.context.getString(StringRes.source_location_error_permission_issue);

                // Shows the dialog through AppUtils' UI-thread helper.
                AppUtils.runOnUiThread(new Task() {
                    @Override
                    public void run() {
                        OkDialog.show((BaseActivity) requireActivity(), title, message, null);
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        DebugLog.log(requireActivity(), getLogTag(), "onResume");
        // Marks the callback as handled without calling super.onResume, as onPause does.
        this.mCalled = true;

        if (scanResultsReceiver != null) {
            // Re-registers only a receiver that an earlier startScan created.
            requireActivity().registerReceiver(scanResultsReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }

        if (model == null) {
            return;
        }

        // subscribe to camera model
        if (!model.eventListeners.contains(this)) {
            // The contains check keeps the fragment from being added twice when it resumes
            // repeatedly.
            model.eventListeners.add(this);
        }

        // Cancel any in-progress requests
        model.cancelWirelessScan();
        model.cancelWirelessSet();

        // get a fresh list
        if (!scanComplete && !model.pausing) {
            // Skipped once onMotionEvent has reported a result, or while the model reports
            // pausing.
            refreshNetworks();
        }
    }

    @Override
    public void onAlarmEvent(ResultCode resultCode, WifiNetworkList alarms) {
        // On success the list is replaced with the model's networks in place and redrawn; on
        // failure an error dialog is shown. A spinner message follows in both cases.
        if (resultCode == ResultCode.SUCCESS) {
            networks.clear();
            networks.addAll(alarms);
            networkAdapter.notifyDataSetChanged();
        } else {
            String title = requireActivity().getResources().getString(StringRes.label_camera_wireless_scanning_failed);
            String message = resultCode.getLocalizedName(requireActivity());
            showErrorDialog(title, message);
        }

        showInfoMessage(getString(
                (resultCode == ResultCode.SUCCESS) ? StringRes.spinner_text_success : StringRes.spinner_text_failure), null, true);
    }

}
