/*
 * Drives a camera's local recording storage screen, which covers an SD card and network-attached
 * storage (NAS). onCreate resolves the camera and its models from CameraSessionController.instance
 * and queues the enabled locations to probe. Views and selector callbacks send commands through
 * sendCommand to CameraTasks.runEdgeStorageCommand. Replies return through onStateUpdated and
 * onStateChanged, which update the shared mounted, connected and formatting flags, rebuild the
 * per-location RecordingConfig objects, and redraw the status, buttons and settings rows. Edits to
 * those objects stay in memory until onSetupFinished writes them as JSON into the camera values
 * and the control model. NAS lists come from a one-shot UserModel listener, and new NAS entries
 * come from the add-NAS dialog through submitNasForm.
 */
package app.camera.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.R;
import app.ui.base.MessageFragment;
import app.ui.adapter.StringSelectorAdapter;
import app.camera.config.ActionType;
import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraSettings2;
import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraSettings;
import app.camera.settings2.CameraSettingsEditor;
import app.camera.settings2.CameraSetupModel;
import app.camera.settings2.CameraTasks;
import app.camera.settings2.NasConfig;
import app.camera.settings2.NasConfigList;
import app.media.timeline.RecordingConfig;
import app.storage.config.InitActions;
import app.storage.config.StorageConfig;
import app.net.request.ResultCode;
import app.util.AppUtils;
import app.util.AppUtils.Task;
import app.dialog.EditTextObject;
import app.dialog.EditTextArrayDialog;
import app.dialog.EditTextObjectList;
import app.dialog.OkDialog;
import app.ui.dialog.field.CameraFieldSelector;
import common.log.LogUtils;

import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.controller.activity.camera.EdgeStorageActivity;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.camera.field.Section;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.camera.CCFieldLabel;
import com.fenvotor.android.view.camera.CCFieldListSelectionLabel;
import com.fenvotor.android.view.camera.CCFieldSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Each UI path ends in sendCommand, and each reply handler ends in refreshSettingsRows or
 * updateDiskStatus. Fields are therefore the state shared between user actions and asynchronous
 * replies.
 */
public class EdgeStorageFragment extends MessageFragment implements CameraTasks.CameraStateListener, UserModel.NasListUpdateListener, StringSelectorActivity.SelectorListener, CameraSetupModel.CameraSetupListener {
    public CCButton formatButton = null;
    public CCButton unmountButton = null;
    public CCTextView redundantUsageLabel = null;
    public CCTextView diskStatusLabel = null;
    public ProgressBar redundantStatusProgress = null;
    /**
     * This is the location whose status, rows and buttons are shown. onCreate sets it from the
     * camera config, and switchStorage changes it only when showStatus is true.
     */
    public RecordingConfig.StorageLocation currentStorage = RecordingConfig.StorageLocation.STORAGE_NONE;
    public CCFieldSwitch recordingSwitch = null;
    /**
     * Read from the "mounted" entry of the last status reply for currentStorage.
     * scheduleStatusRefresh also toggles it after a mount or unmount result.
     */
    public boolean mounted = false;
    public boolean connected = false;
    /**
     * Sticky: onStateUpdated ORs each connected result into it, so it separates "no disk ever
     * seen" from "disk present but unmounted" in updateDiskStatus.
     */
    public boolean hadDisk = false;
    public boolean formatting = false;
    public boolean needsFormatting = false;
    public double usedGb = 0.0d;
    public double freeGb = 0.0d;
    public double capacityGb = 0.0d;
    /**
     * Replaced by the "supportedFs" entry of each status map. A null or empty list makes the
     * format button format at once with a null file-system type.
     */
    public ArrayList<String> supportedFileSystems = null;
    public CCButton sdButton = null;
    public CCButton nasButton = null;
    public CCButton nasTestButton = null;
    /**
     * NAS entries from the latest UserModel list; onNasListUpdate replaces it, and
     * refreshSettingsRows turns the names into NAS row options.
     */
    public NasConfigList nasDevices = null;
    /**
     * The list entry whose nasId matches the camera's "nas_id" value. It is null when nothing
     * matches, after a mount toggle, or before the list arrives.
     */
    public NasConfig selectedNas = null;
    /**
     * Set when switching away from a mounted NAS. scheduleStatusRefresh mounts it once the switch
     * reply arrives, instead of scheduling a status query.
     */
    public NasConfig pendingMountNas = null;
    /**
     * The NAS just sent a plain mount. The next status reply for NAS writes its nasId into
     * "nas_id" and clears this field.
     */
    public NasConfig pendingNas = null;
    /**
     * addingNas and removingNas mark a selector operation in flight. onNasListUpdate and
     * onStateChanged use them to pick the message that ends the selector's busy state.
     */
    public NasConfig addingNas = null;
    public NasConfig removingNas = null;
    public LinearLayout settingsTable = null;
    /**
     * A boxed flag, set to true when a reply carries "switchMount". While true, showAlertFromMap
     * shows alerts even for replies reporting connected "false".
     */
    public Boolean switchMounting = false;
    /**
     * Editable recording settings per location. Null means the location has not been confirmed
     * usable, and hasUsableStorage and the settings rows depend on that.
     */
    public RecordingConfig sdStorage = null;
    public RecordingConfig nasStorage = null;
    public StringSelectorActivity selectorActivity = null;
    /**
     * Locations still waiting for a connection probe, in SD-then-NAS order. It is built once in
     * onCreate and drained by refreshCurrentStorage.
     */
    public Queue<RecordingConfig.StorageLocation> pendingStorages = null;
    /**
     * The location whose status reply is awaited during probing. STORAGE_NONE means probing is
     * over and replies concern currentStorage.
     */
    public RecordingConfig.StorageLocation pendingStorage = RecordingConfig.StorageLocation.STORAGE_NONE;
    /**
     * Connection result per location. Any entry enables the activity's buttons through
     * notifyActivityStatus, and existing keys are skipped when the probe queue is built.
     */
    public HashMap<RecordingConfig.StorageLocation, Boolean> storageConnected = new HashMap<>();
    public boolean initialized = false;
    public CameraSettingsEditor controlModel = null;
    public CameraTasks cameraModel = null;
    public UserModel userModel = null;
    public String cameraHash = null;
    public CameraItem camera = null;
    public CameraType cameraType = null;
    /**
     * Tag of the row whose selector was opened last. getAddMenuLabel reads it to choose the
     * selector's menu.
     */
    public String currentTag = null;
    /**
     * Row click listeners by tag. They let the mount button open the NAS row's selector.
     * refreshSettingsRows rebuilds them and onPause empties them.
     */
    public HashMap<String, View.OnClickListener> cellClickListeners = new HashMap<>();

    @Override
    public void showError(int titleRes, int messageRes) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each failed lookup below stores its reason here and clears initialized. The reason is
        // logged once after the chain.
        String errorMsg = null;
        LogUtils.log(requireActivity(), "EdgeStorageFragment", "onCreate");
        // Retaining the instance keeps fields such as pendingStorages across activity recreation,
        // so the probe queue below is built only the first time.
        mRetainInstance = true;
        this.initialized = true;
        CameraSessionController model = CameraSessionController.instance;
        if (model == null) {
            errorMsg = "Null model";
            this.initialized = false;
        } else {
            this.cameraModel = model.cameraRepository;
            this.userModel = model.user;
            if (this.cameraModel == null || this.userModel == null) {
                errorMsg = "Null submodel(s)";
                this.initialized = false;
            } else {
                this.camera = null;
                // The camera token comes from the fragment arguments. A missing or empty token
                // leaves camera null and initialization fails as a bad hash.
                this.cameraHash = mArguments.getString(getResources().getString(R.string.key_camera_hash));
                if (this.cameraHash != null && this.cameraHash.length() > 0) {
                    this.camera = this.cameraModel.findCameraByToken(this.cameraHash);
                }
                if (this.camera == null) {
                    errorMsg = "Bad camera hash: " + this.cameraHash;
                    this.initialized = false;
                } else {
                    this.controlModel = model.recordingLoader;
                    if (this.controlModel == null) {
                        errorMsg = "Null control model";
                        this.initialized = false;
                    } else if (this.controlModel.hasCameraTypes()) {
                        this.cameraType = this.controlModel.findCameraType(this.camera.data.getCameraType());
                        if (this.cameraType == null) {
                            errorMsg = "Null xmlLayout";
                            this.initialized = false;
                        } else {
                            this.hadDisk = false;
                        }
                    } else {
                        errorMsg = "No camera types";
                        this.initialized = false;
                    }
                }
            }
        }
        if (!this.initialized) {
            LogUtils.log(requireActivity(), "EdgeStorageFragment", errorMsg);
        }
        // Skipped on a retained instance whose queue already exists, so a recreated view does not
        // restart probing.
        if (this.pendingStorages == null) {
            if (this.camera != null) {
                StorageConfig config = this.camera.getConfig();
                if (config != null) {
                    // SD wins when both locations are enabled. For example, sdEnabled true and
                    // nasEnabled true give STORAGE_SD, while only nasEnabled gives STORAGE_NAS.
                    if (config.sdEnabled) {
                        this.currentStorage = RecordingConfig.StorageLocation.STORAGE_SD;
                    } else if (config.nasEnabled) {
                        this.currentStorage = RecordingConfig.StorageLocation.STORAGE_NAS;
                    } else {
                        this.currentStorage = RecordingConfig.StorageLocation.STORAGE_NONE;
                    }
                } else {
                    this.currentStorage = RecordingConfig.StorageLocation.STORAGE_NONE;
                }
            } else {
                this.currentStorage = RecordingConfig.StorageLocation.STORAGE_NONE;
            }
            // Probe queue: each enabled location not yet in storageConnected, SD first. For
            // example, both enabled with an empty map gives [SD, NAS], and a map already holding
            // SD gives [NAS].
            LinkedList<RecordingConfig.StorageLocation> locations = new LinkedList<>();
            if (this.camera != null) {
                StorageConfig config2 = this.camera.getConfig();
                if (config2 != null) {
                    if (!this.storageConnected.containsKey(RecordingConfig.StorageLocation.STORAGE_SD) && config2.sdEnabled) {
                        locations.add(RecordingConfig.StorageLocation.STORAGE_SD);
                    }
                    if (!this.storageConnected.containsKey(RecordingConfig.StorageLocation.STORAGE_NAS) && config2.nasEnabled) {
                        locations.add(RecordingConfig.StorageLocation.STORAGE_NAS);
                    }
                }
            }
            this.pendingStorages = locations;
        }
        // super.onCreate runs after the fields are set, so the base class sees the final
        // initialized state.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.log(requireActivity(), "EdgeStorageFragment", "onCreateView");
        // With failed initialization no view is built. Every later view access assumes
        // onCreateView returned a real layout.
        if (!this.initialized) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.activity_edge_storage, container, false);
        this.diskStatusLabel = (CCTextView) rootView.findViewById(R.id.disk_status_label);
        this.redundantStatusProgress = (ProgressBar) rootView.findViewById(R.id.redundant_disk_status_progress_bar);
        this.redundantUsageLabel = (CCTextView) rootView.findViewById(R.id.redundant_disk_usage_label);
        this.formatButton = (CCButton) rootView.findViewById(R.id.sd_card_format_button);
        if (this.formatButton != null) {
            this.formatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a reported file-system list, formatting starts at once with a null
                    // type, and formatDisk passes that on as both params and text.
                    if (EdgeStorageFragment.this.supportedFileSystems == null || EdgeStorageFragment.this.supportedFileSystems.size() == 0) {
                        EdgeStorageFragment.this.formatDisk(null);
                        return;
                    }
                    // Progress is ended before the choice dialog, because the command is sent only
                    // after a file system is picked.
                    EdgeStorageFragment.this.finishProgress();
                    final String[] fileSystems = new String[EdgeStorageFragment.this.supportedFileSystems.size()];
                    for (int i = 0; i < EdgeStorageFragment.this.supportedFileSystems.size(); i++) {
                        fileSystems[i] = EdgeStorageFragment.this.supportedFileSystems.get(i);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(EdgeStorageFragment.this.requireActivity());
                    // A checked item of -1 means nothing is preselected. Tapping an entry formats
                    // with that name and dismisses the dialog, and backing out sends nothing.
                    builder.setTitle(EdgeStorageFragment.this.getResources().getString(R.string.Edge_Storage_select_file_system_title)).setSingleChoiceItems(fileSystems, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int index) {
                            EdgeStorageFragment.this.formatDisk(fileSystems[index]);
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }
        this.unmountButton = (CCButton) rootView.findViewById(R.id.sd_card_unmount_button);
        if (this.unmountButton != null) {
            // The button starts as "Mount". updateDiskStatus later sets "Unmount" whenever mounted
            // is true.
            this.unmountButton.setText("Mount");
            this.unmountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String action;
                    if (EdgeStorageFragment.this.currentStorage == RecordingConfig.StorageLocation.STORAGE_NAS && !EdgeStorageFragment.this.mounted) {
                        // Without a mounted NAS the button opens the NAS picker instead
                        if (EdgeStorageFragment.this.cellClickListeners.containsKey("NAS_CELL_TAG")) {
                            // The stored row listener ignores its view argument, so passing null
                            // opens the same NAS picker as tapping the row.
                            View.OnClickListener listener = EdgeStorageFragment.this.cellClickListeners.get("NAS_CELL_TAG");
                            listener.onClick(null);
                            return;
                        }
                        return;
                    }
                    if (EdgeStorageFragment.this.mounted) {
                        action = "unmount";
                    } else {
                        action = "mount";
                    }
                    // The mode and text argument are both "sd" or "nas" from currentStorage. The
                    // "mount" or "unmount" result reaches onStateUpdated's action branch, which
                    // calls scheduleStatusRefresh.
                    EdgeStorageFragment.this.sendCommand(EdgeStorageFragment.this.cameraHash, EdgeStorageFragment.this.currentStorage == RecordingConfig.StorageLocation.STORAGE_NAS ? "nas" : "sd", "init", action, null, EdgeStorageFragment.this.currentStorage == RecordingConfig.StorageLocation.STORAGE_NAS ? "nas" : "sd", 0, true);
                }
            });
        }
        this.sdButton = (CCButton) rootView.findViewById(R.id.sdcardButton);
        this.sdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switchStorage with showStatus true does nothing when SD is already current, so a
                // repeated tap sends no command.
                EdgeStorageFragment.this.switchStorage(RecordingConfig.StorageLocation.STORAGE_SD, true, 0);
            }
        });
        this.nasButton = (CCButton) rootView.findViewById(R.id.nasButton);
        this.nasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EdgeStorageFragment.this.switchStorage(RecordingConfig.StorageLocation.STORAGE_NAS, true, 0);
            }
        });
        // SD is highlighted by default. The check after updateButtonVisibility also highlights NAS
        // when the config enables only NAS.
        this.sdButton.setSelected(true);
        this.nasButton.setSelected(false);
        this.nasTestButton = (CCButton) rootView.findViewById(R.id.nas_test_button);
        this.nasTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EdgeStorageFragment.this.selectedNas != null) {
                    // The test command needs a selected NAS. It sends the NAS hash as params and
                    // its name as the text argument, and a null selection sends nothing.
                    EdgeStorageFragment.this.sendCommand(EdgeStorageFragment.this.cameraHash, EdgeStorageFragment.this.currentStorageKey(), "test", null, EdgeStorageFragment.this.selectedNas.hash, EdgeStorageFragment.this.selectedNas.name, 0, true);
                }
            }
        });
        this.recordingSwitch = (CCFieldSwitch) rootView.findViewById(R.id.edge_storage_recording_switch);
        if (this.recordingSwitch != null) {
            this.recordingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The switch writes only the in-memory enabled flag. SD's config is used when
                    // SD is current and known, and otherwise nasStorage is used if it exists.
                    // Nothing is saved until onSetupFinished.
                    RecordingConfig setting = null;
                    if (EdgeStorageFragment.this.currentStorage == RecordingConfig.StorageLocation.STORAGE_SD && EdgeStorageFragment.this.sdStorage != null) {
                        setting = EdgeStorageFragment.this.sdStorage;
                    } else if (EdgeStorageFragment.this.nasStorage != null) {
                        setting = EdgeStorageFragment.this.nasStorage;
                    }
                    if (setting != null) {
                        setting.enabled = isChecked;
                    }
                }
            });
        }
        this.settingsTable = (LinearLayout) rootView.findViewById(R.id.storage_settings_table);
        requireActivity().setTitle(getResources().getString(R.string.title_camera_edge_storage));
        // Buttons start hidden or disabled according to the provider's init actions, and usage
        // starts at zero until the first status reply.
        updateButtonVisibility();
        updateSpaceUsage(null);
        // "Processing" stays until updateDiskStatus or a failure reply replaces it.
        this.diskStatusLabel.setText(String.format(getResources().getString(R.string.Edge_Storage_disk_status_processing)));
        if (this.camera != null) {
            StorageConfig config = this.camera.getConfig();
            if (config != null && !config.sdEnabled && config.nasEnabled) {
                this.nasButton.setSelected(true);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        LogUtils.log(requireActivity(), "EdgeStorageFragment", "onResume");
        mCalled = true;
        // onResume can run many times, and the contains check keeps the fragment registered once.
        // Removal happens only in onDestroy.
        if (this.cameraModel != null && !this.cameraModel.stateListeners.contains(this)) {
            this.cameraModel.stateListeners.add(this);
        }
        // Rows are rebuilt here because onPause dropped the click listeners that the mount button
        // relies on.
        refreshSettingsRows();
    }

    @Override
    public void onPause() {
        LogUtils.log(requireActivity(), "EdgeStorageFragment", "onPause");
        mCalled = true;
        // Any selector still referenced has its busy state cleared and is forgotten, so a later
        // reply cannot update a stale activity.
        if (this.selectorActivity != null) {
            this.selectorActivity.setBusy(false, null, null);
            this.selectorActivity = null;
        }
        this.cellClickListeners.clear();
    }

    // The replies of a NAS add or remove started from the selector arrive while this is paused, so
    // the fragment stops listening only when it is destroyed.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.cameraModel != null) {
            this.cameraModel.stateListeners.remove(this);
        }
    }

    // Called after a mount/unmount: flips the mounted state and re-queries the status a few seconds later
    public void scheduleStatusRefresh(HashMap<String, Object> infoMap) {
        // Alerts are shown without finishing progress, because another command follows below.
        showAlertFromMap(infoMap, false);
        // Toggling assumes this reply answers the mount or unmount just sent. For example, mounted
        // false plus a "mount" result gives true.
        this.mounted = !this.mounted;
        this.selectedNas = null;
        // For a switch, mountNas set pendingMountNas while mounted was true. Once the toggle above
        // makes mounted false, mountNas sends a plain "mount" with the hash and clears
        // pendingMountNas.
        if (this.pendingMountNas != null) {
            mountNas(this.pendingMountNas);
        } else {
            // After a NAS unmount, the stored "nas_id" is removed from the camera values and the
            // control model, so no NAS counts as selected.
            if (this.currentStorage == RecordingConfig.StorageLocation.STORAGE_NAS && !this.mounted) {
                this.camera.data.values.remove("nas_id");
                this.controlModel.putStepValue("nas_id", null);
                this.selectedNas = null;
            }
            // The status query for the current location runs 5000 ms later with sequence 1, and
            // its reply goes through onStateUpdated's status branch.
            AppUtils.postTask(new Task() {
                @Override
                public void run() {
                    EdgeStorageFragment.this.sendCommand(EdgeStorageFragment.this.cameraHash, EdgeStorageFragment.this.currentStorageKey(), "status", null, null, null, 1, true);
                }
            }, 5000);
        }
    }

    public final void updateSpaceUsage(HashMap<String, Object> infoMap) {
        String usageText;
        // Sizes are read only while mounted. Each entry is a decimal string of bytes divided by
        // 1073741824 (1024³); for example "5368709120" gives 5.0. Text that is not a number makes
        // Double.valueOf throw NumberFormatException, which is not caught here.
        if (this.mounted && infoMap != null) {
            this.usedGb = infoMap.get("usedBytes") == null ? 0.0d : Double.valueOf((String) infoMap.get("usedBytes")).doubleValue() / 1.073741824E9d;
            this.freeGb = infoMap.get("freeBytes") == null ? 0.0d : Double.valueOf((String) infoMap.get("freeBytes")).doubleValue() / 1.073741824E9d;
            this.capacityGb = infoMap.get("capacityBytes") == null ? 0.0d : Double.valueOf((String) infoMap.get("capacityBytes")).doubleValue() / 1.073741824E9d;
        } else {
            this.usedGb = 0.0d;
            this.freeGb = 0.0d;
            this.capacityGb = 0.0d;
        }
        // Clamping keeps capacity non-negative and used and free within [0, capacity]. For
        // example, used 12 with capacity 10 becomes 10.
        this.capacityGb = Math.max(this.capacityGb, 0.0d);
        this.usedGb = Math.min(this.capacityGb, Math.max(this.usedGb, 0.0d));
        this.freeGb = Math.min(this.capacityGb, Math.max(this.freeGb, 0.0d));
        // The used fraction is 0 when capacity is 0, which avoids a NaN progress value.
        double s = this.capacityGb > 0.0d ? this.usedGb / this.capacityGb : 0.0d;
        if (this.redundantUsageLabel != null) {
            // The label shows free space and capacity in GB, passed as Float for the format
            // string.
            usageText = String.format(getResources().getString(R.string.Edge_Storage_available_disk_space), Float.valueOf((float) this.freeGb), Float.valueOf((float) this.capacityGb));
            this.redundantUsageLabel.setText(usageText);
        }
        if (this.redundantStatusProgress != null) {
            // The fraction is scaled to the bar's maximum and truncated. For example, 0.25 with a
            // max of 100 gives 25.
            int pos = (int) (s * this.redundantStatusProgress.getMax());
            this.redundantStatusProgress.setProgress(pos);
        }
    }

    public final void refreshSettingsRows() {
        RecordingConfig setting;
        // Listeners are rebuilt with the rows. createSettingRow registers one per row created
        // below.
        this.cellClickListeners.clear();
        // The switch mirrors the current location's enabled flag, and a null config shows
        // unchecked. With STORAGE_NONE the switch is left as it is.
        if (this.recordingSwitch != null && this.currentStorage == RecordingConfig.StorageLocation.STORAGE_SD) {
            this.recordingSwitch.setChecked((this.sdStorage == null || !this.sdStorage.enabled) ? false : true);
        } else if (this.recordingSwitch != null && this.currentStorage == RecordingConfig.StorageLocation.STORAGE_NAS) {
            this.recordingSwitch.setChecked((this.nasStorage == null || !this.nasStorage.enabled) ? false : true);
        }
        // Nothing is drawn before onCreateView has found the table, or when initialization failed.
        if (this.controlModel == null || this.settingsTable == null) {
            return;
        }
        this.settingsTable.removeAllViews();
        // Any location other than SD, including STORAGE_NONE, edits nasStorage.
        if (this.currentStorage == RecordingConfig.StorageLocation.STORAGE_SD) {
            setting = this.sdStorage;
        } else {
            setting = this.nasStorage;
        }
        // The quality row appears only when the provider's quality mode is not CLOUD_ONLY.
        if (this.camera.data.provider.qualityMode != StorageConfig.QualityMode.CLOUD_ONLY) {
            LinearLayout table = this.settingsTable;
            // Fields are taken by position from the first "edge_storage" section: 1 is quality, 2
            // is record mode and 3 is NAS. An empty section list makes get(0) throw.
            Section qualitySection = this.cameraType.getSectionsForType("edge_storage").get(0);
            CameraField field = qualitySection.getFields().get(1);
            CameraSettings2 settings = this.camera.data;
            List<HashMap<String, String>> rawOptions = new ArrayList<>();
            try {
                // Options come from the camera's quality-support JSON object, and each string
                // becomes an option whose value and identifier are that string. A JSON error is
                // printed and keeps the options read before it.
                org.json.JSONObject qualityObj = settings.getJsonObject(CameraSessionController.instance.context.getResources().getString(R.string.json_field_quality_support));
                if (qualityObj != null) {
                    org.json.JSONArray array = qualityObj.getJSONArray(CameraSessionController.instance.context.getResources().getString(R.string.json_field_supported_quality_array_key));
                    for (int i = 0; i < array.length(); i++) {
                        String option = array.getString(i);
                        HashMap<String, String> mapped = new HashMap<>();
                        mapped.put("_value", option);
                        mapped.put("_identifier", option);
                        rawOptions.add(mapped);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayList<CameraFieldOption> modifiedOptions = new ArrayList<>();
            for (HashMap<String, String> option2 : rawOptions) {
                modifiedOptions.add(new CameraFieldOption(option2.get("_value"), option2.get("_identifier")));
            }
            // The field's options are replaced on every rebuild, so they follow the camera's
            // latest supported-quality list.
            field.setOptions(modifiedOptions);
            ArrayList<String> qualitySelectedList = new ArrayList<>();
            String qualitySelected = null;
            if (setting != null) {
                qualitySelected = setting.quality.toApiValue();
                qualitySelectedList.add(qualitySelected);
            }
            String qualityLabel = "";
            // The label is the first option identifier equal to the current quality, ignoring
            // case. A null quality matches nothing, because equalsIgnoreCase returns false for
            // null.
            Iterator<CameraFieldOption> it = field.getOptions().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                CameraFieldOption option3 = it.next();
                if (option3.getIdentifier().equalsIgnoreCase(qualitySelected)) {
                    qualityLabel = option3.getIdentifier();
                    break;
                }
            }
            // The quality row shows "not available" when nothing matched or the storage is
            // unmounted, and its true flag below keeps the selector closed until mounted.
            if (qualityLabel == null || qualityLabel.length() <= 0 || !this.mounted) {
                qualityLabel = getString(R.string.Edge_Storage_NotAvailable);
            }
            View cell = createSettingRow(table, field, qualitySelectedList, qualityLabel, "QUALITY_CELL_TAG", true, null);
            if (cell != null) {
                this.settingsTable.addView(cell);
            }
        }
        LinearLayout table2 = this.settingsTable;
        RecordingConfig.RecordMode recordCont = RecordingConfig.RecordMode.RECORD_MODE_CONTINUOUS;
        Section captureSection = this.cameraType.getSectionsForType("edge_storage").get(0);
        CameraField field2 = captureSection.getFields().get(2);
        ArrayList<String> captureSelectedList = new ArrayList<>();
        String value = null;
        if (setting != null) {
            value = setting.recordMode.toApiValue();
            // Continuous mode selects only its own value. Other modes select each trigger, and an
            // empty trigger list gets "MOTION" added to the config itself, which changes what
            // onSetupFinished saves.
            if (value.equalsIgnoreCase(recordCont.toApiValue())) {
                captureSelectedList.add(recordCont.toApiValue());
            } else {
                if (setting.mediaTriggers.size() == 0) {
                    setting.mediaTriggers.add("MOTION");
                }
                Iterator<String> it2 = setting.mediaTriggers.iterator();
                while (it2.hasNext()) {
                    String trigger = it2.next();
                    captureSelectedList.add(trigger);
                }
            }
        }
        // The label is the record mode's API value. When it is empty or unmounted, the label
        // becomes "not available" and the selection is cleared, so the selector opens with nothing
        // checked.
        String captureLabel = value;
        if (captureLabel == null || captureLabel.length() <= 0 || !this.mounted) {
            captureLabel = getString(R.string.Edge_Storage_NotAvailable);
            captureSelectedList.clear();
        }
        // Display texts for the two trigger identifiers are passed to the selector through
        // createSettingRow.
        HashMap<String, String> strings = new HashMap<>();
        strings.put("MOTION", getString(R.string.Field_Option_record_mode_MOTION));
        strings.put("ALARM", getString(R.string.Field_Option_record_mode_ALARM));
        View cell2 = createSettingRow(table2, field2, captureSelectedList, captureLabel, "RECORD_MODE_CELL_TAG", true, strings);
        if (cell2 != null) {
            this.settingsTable.addView(cell2);
        }
        if (this.currentStorage == RecordingConfig.StorageLocation.STORAGE_NAS) {
            LinearLayout table3 = this.settingsTable;
            NasConfigList nas = this.nasDevices;
            NasConfig current = this.selectedNas;
            Section nasSection = this.cameraType.getSectionsForType("edge_storage").get(0);
            CameraField field3 = nasSection.getFields().get(3);
            // The NAS options are the device names. A null list keeps whatever options the field
            // held before.
            if (nas != null) {
                ArrayList<CameraFieldOption> options = new ArrayList<>();
                for (NasConfig nasConfig : nas) {
                    options.add(new CameraFieldOption(nasConfig.name, nasConfig.name));
                }
                field3.setOptions(options);
            }
            String nasLabel = null;
            if (current != null) {
                nasLabel = current.name;
            }
            ArrayList<String> selected = new ArrayList<>();
            if (nasLabel != null) {
                selected.add(nasLabel);
            }
            // A mounted, selected NAS shows its name. Otherwise the label reads "Select NAS" when
            // storage is usable and "not available" when not. For example, nasStorage set, not
            // formatting and unmounted gives "Select NAS".
            String label = (nasLabel == null || !this.mounted) ? hasUsableStorage(false) ? getString(R.string.Edge_Storage_SelectNAS) : getString(R.string.Edge_Storage_NotAvailable) : nasLabel;
            // mandatoryMount is false so the NAS picker opens even while unmounted, which mounting
            // a NAS needs.
            View cell3 = createSettingRow(table3, field3, selected, label, "NAS_CELL_TAG", false, null);
            if (cell3 != null) {
                this.settingsTable.addView(cell3);
            }
        }
    }

    /**
     * Returns null when the field or table is missing, and callers skip adding a null row.
     */
    public final View createSettingRow(final LinearLayout settingsTable, CameraField settingField, List<String> selectedValues, String stringValue, final String cellTag, final boolean mandatoryMount, final HashMap<String, String> stringMappings) {
        if (settingField != null && settingsTable != null) {
            LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService("layout_inflater");
            View row = inflater.inflate(R.layout.row_camera_settings_list_field, settingsTable, false);
            CCFieldLabel fieldLabel = (CCFieldLabel) row.findViewById(R.id.row_camera_settings_list_field_label);
            CCFieldListSelectionLabel valuesLabel = (CCFieldListSelectionLabel) row.findViewById(R.id.row_camera_settings_list_field_selection_label);
            fieldLabel.setText(settingField.getIdentifier());
            User user = this.userModel.getUser();
            // Each row gets a fresh CameraSettings delegate for its selector.
            CameraSettings delegate = new CameraSettings();
            final CameraFieldSelector selector = valuesLabel.getWrapper();
            selector.setField(settingField, null, delegate, user, false);
            ArrayList<Integer> indexes = new ArrayList<>();
            // Each selected key maps to the index of the first option with the same identifier,
            // ignoring case, and unmatched keys are dropped. For example, options [A, B] with key
            // "b" give index 1.
            for (String key : selectedValues) {
                Iterator<CameraFieldOption> it = settingField.getOptions().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    CameraFieldOption option = it.next();
                    if (key.equalsIgnoreCase(option.getIdentifier())) {
                        indexes.add(Integer.valueOf(settingField.getOptions().indexOf(option)));
                        break;
                    }
                }
            }
            // Selection starts empty, then only the matched indices are applied.
            selector.selectedIndices.clear();
            for (Integer index : indexes) {
                selector.setSelection(index, false);
            }
            // A null text keeps the label that the layout already holds.
            if (stringValue != null) {
                valuesLabel.setText(stringValue);
            }
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selector opens only for usable storage, and rows with mandatoryMount
                    // also need a mount. currentTag is recorded so getAddMenuLabel can pick the menu.
                    if (EdgeStorageFragment.this.hasUsableStorage(false) && (!mandatoryMount || EdgeStorageFragment.this.mounted)) {
                        EdgeStorageFragment.this.currentTag = cellTag;
                        Intent selectorIntent = new Intent(EdgeStorageFragment.this.requireActivity(), StringSelectorActivity.class);
                        // The fragment is passed as the selector's listener and cellTag is echoed
                        // back, so onValueChanged and onItemSelected can tell which row the choice
                        // came from.
                        StringSelectorActivity.populateIntentForFields(EdgeStorageFragment.this.requireActivity(), selectorIntent, 5, selector, Boolean.FALSE, EdgeStorageFragment.this, cellTag, stringMappings);
                        EdgeStorageFragment.this.requireActivity().startActivityForResult(selectorIntent, 1);
                    }
                }
            };
            row.setOnClickListener(onClickListener);
            // Stored by tag, so a later row with the same tag replaces the earlier listener.
            this.cellClickListeners.put(cellTag, onClickListener);
            return row;
        }
        return null;
    }

    /**
     * Only the NAS row reacts here, and a selected item is a delete request. The first device
     * whose name matches, ignoring case, gets a confirmation, and a name with no match does
     * nothing.
     */
    @Override
    public void onItemSelected(final StringSelectorActivity selectorActivity, String cellTag, int selectedIndex, String selectedItem) {
        if (cellTag.equalsIgnoreCase("NAS_CELL_TAG")) {
            for (final NasConfig nas : this.nasDevices) {
                if (nas.name.equalsIgnoreCase(selectedItem)) {
                    selectorActivity.showConfirmDialog(getResources().getString(R.string.Edge_Storage_delete_nas_title), getResources().getString(R.string.Edge_Storage_delete_nas_description, nas.name), new OkDialog.ResultCallback() {
                        @Override
                        public void onResult(boolean ok) {
                            if (ok) {
                                // The selector is kept and marked busy, so the reply handlers
                                // (onNasListUpdate or onStateChanged) can end the busy state with
                                // a message.
                                EdgeStorageFragment.this.selectorActivity = selectorActivity;
                                selectorActivity.setBusy(true, null, null);
                                EdgeStorageFragment.this.removingNas = nas;
                                // A mounted NAS is unmounted first and deleted afterwards
                                if (EdgeStorageFragment.this.selectedNas != null && nas.hash.equalsIgnoreCase(EdgeStorageFragment.this.selectedNas.hash)) {
                                    // The mounted NAS goes out as "unmount_then_delete" with its
                                    // hash. A reply carrying "umountFinishedNowDelete" then makes
                                    // onStateUpdated call removeNas.
                                    EdgeStorageFragment.this.sendCommand(EdgeStorageFragment.this.cameraHash, "nas", "init", "unmount_then_delete", EdgeStorageFragment.this.selectedNas.hash, EdgeStorageFragment.this.selectedNas.name, 0, true);
                                } else {
                                    // A NAS that is not mounted is removed right away.
                                    EdgeStorageFragment.this.removeNas(nas);
                                }
                            }
                        }
                    });
                    return;
                }
            }
        }
    }

    @Override
    public Integer getAddMenuLabel(StringSelectorActivity selectorActivity) {
        // currentTag is set by the row click before the selector opens, and the NAS row gets the
        // add-NAS menu.
        if (this.currentTag.equals("NAS_CELL_TAG")) {
            return Integer.valueOf(R.menu.add_nas_menu);
        }
        return Integer.valueOf(R.menu.simple_menu);
    }

    @Override
    public void onMenuActionSelected(StringSelectorActivity selectorActivity, int menuItem) {
        if (menuItem == R.id.action_add_nas) {
            // An empty list makes every field of the add dialog start blank.
            showAddNasDialog(selectorActivity, new EditTextObjectList());
        }
    }

    @Override
    public void populateMenu(Context hostContext, Resources stringResources, Menu menu) {
        AppUtils.setMenuItemIcon(hostContext, stringResources, menu, R.id.action_add_nas, R.string.APP_MENU_ADD_CAMERA_FA_ICON, R.string.APP_MENU_ADD_CAMERA_IMAGE_NAME);
    }

    /**
     * While mounted, "switchMountedNas" is sent with the name only, and the NAS waits in
     * pendingMountNas for scheduleStatusRefresh. When unmounted, a plain "mount" is sent with the
     * hash, and pendingNas waits for the next status reply.
     */
    public void mountNas(NasConfig nas) {
        String nasAction;
        if (this.mounted) {
            nasAction = "switchMountedNas";
        } else {
            nasAction = "mount";
        }
        if (this.mounted) {
            sendCommand(this.cameraHash, "nas", "init", nasAction, null, nas.name, 0, true);
            this.pendingMountNas = nas;
            this.pendingNas = null;
            return;
        }
        sendCommand(this.cameraHash, "nas", "init", nasAction, nas.hash, nas.name, 0, true);
        this.pendingMountNas = null;
        this.pendingNas = nas;
    }

    /**
     * Same as the full overload with infinite false.
     */
    public final void sendCommand(String cameraToken, String mode, String cmdStr, String actionStr, String paramsStr, String textParam, int sequence, boolean notify) {
        sendCommand(cameraToken, mode, cmdStr, actionStr, paramsStr, textParam, sequence, notify, false);
    }

    /**
     * mode must not be null, and any value other than "sd" counts as NAS. The location's config is
     * created on first use from the camera value under its API key, marked enabled, and the
     * configs are created even when cameraModel is null.
     */
    public final void sendCommand(String cameraToken, String mode, String cmdStr, String actionStr, String paramsStr, String textParam, int sequence, boolean notify, boolean infinite) {
        RecordingConfig.StorageLocation storageLoc = RecordingConfig.StorageLocation.STORAGE_SD;
        RecordingConfig.StorageLocation nasLoc = RecordingConfig.StorageLocation.STORAGE_NAS;
        if (mode.equals("sd")) {
            if (this.sdStorage == null) {
                String edgeStorageString = (String) this.camera.data.values.get(storageLoc.toApiValue());
                this.sdStorage = new RecordingConfig(edgeStorageString, storageLoc);
                this.sdStorage.enabled = true;
            }
        } else if (this.nasStorage == null) {
            String edgeStorageString2 = (String) this.camera.data.values.get(nasLoc.toApiValue());
            this.nasStorage = new RecordingConfig(edgeStorageString2, nasLoc);
            this.nasStorage.enabled = true;
        }
        if (this.cameraModel != null) {
            this.cameraModel.runEdgeStorageCommand(cameraToken, mode, cmdStr, actionStr, paramsStr, infinite, textParam, sequence);
            // The refresh task is posted on the UI thread only when a notification is asked for
            // and the model reports itself busy.
            if (notify && this.cameraModel.isBusy()) {
                AppUtils.runOnUiThread(new EdgeStorageRefreshTask(this));
            }
        }
    }

    public final void removeNas(NasConfig nas) {
        if (nas != null) {
            // Nothing is sent for a null NAS. The NAS goes as JSON params with infinite true, and
            // the result arrives through onNasListUpdate or onStateChanged.
            sendCommand(this.cameraHash, currentStorageKey(), "remove_nas", null, nas.toJson().toString(), nas.name, 0, true, true);
        }
    }

    public final void updateDiskStatus(final HashMap<String, Object> infoMap) {
        String status;
        // Status priority runs no disk, unmounted, formatting, needs formatting, then ready. For
        // example, hadDisk true, mounted true and formatting true give "formatting".
        if (!this.hadDisk) {
            status = getResources().getString(R.string.Edge_Storage_no_disk);
        } else if (!this.mounted) {
            status = getResources().getString(R.string.Edge_Storage_unmounted);
        } else if (this.formatting) {
            status = getResources().getString(R.string.Edge_Storage_formatting);
        } else if (this.needsFormatting) {
            status = getResources().getString(R.string.Edge_Storage_needs_formatting);
        } else {
            status = getResources().getString(R.string.Edge_Storage_ready);
        }
        this.diskStatusLabel.setText(String.format(getResources().getString(R.string.Edge_Storage_disk_status_format), status));
        updateSpaceUsage(infoMap);
        // Init actions come from SD when SD is current, and from NAS otherwise.
        boolean formatEnabled = (this.currentStorage == RecordingConfig.StorageLocation.STORAGE_SD ? this.camera.data.provider.sdInitActions : this.camera.data.provider.nasInitActions).formatAction;
        if (this.supportedFileSystems == null) {
            this.supportedFileSystems = new ArrayList<>();
        }
        // With a map, the list is replaced by its "supportedFs" entry, which is null if the key is
        // absent. The format button then formats without a choice dialog.
        if (infoMap != null) {
            this.supportedFileSystems = (ArrayList) infoMap.get("supportedFs");
        }
        // 0 is VISIBLE and 4 is INVISIBLE, so a hidden button keeps its layout space.
        this.formatButton.setVisibility(formatEnabled ? 0 : 4);
        if (this.mounted) {
            this.formatButton.setEnabled(true);
        } else {
            this.formatButton.setEnabled(false);
        }
        updateNasTestButton();
        if (this.unmountButton != null) {
            String mountText = "Mount";
            if (this.mounted) {
                mountText = "Unmount";
            }
            this.unmountButton.setText(mountText);
        }
        boolean mountActionEnabled = (this.currentStorage == RecordingConfig.StorageLocation.STORAGE_SD ? this.camera.data.provider.sdInitActions : this.camera.data.provider.nasInitActions).mountAction;
        this.unmountButton.setVisibility(mountActionEnabled ? 0 : 4);
        // These checks override the mounted-based enable above. Format, recording switch and test
        // need usable, mounted storage, while the mount button needs only usable storage.
        if (hasUsableStorage(true)) {
            this.formatButton.setEnabled(true);
            this.recordingSwitch.setEnabled(true);
            this.nasTestButton.setEnabled(true);
        } else {
            this.formatButton.setEnabled(false);
            this.recordingSwitch.setEnabled(false);
            this.nasTestButton.setEnabled(false);
        }
        if (hasUsableStorage(false)) {
            this.unmountButton.setEnabled(true);
        } else {
            this.unmountButton.setEnabled(false);
        }
    }

    /**
     * Every action button starts disabled until a status reply. The test button shows only for NAS
     * with a test action, and the SD and NAS selector buttons use 8 (GONE) when the provider
     * disables them or no init actions exist.
     */
    public void updateButtonVisibility() {
        InitActions initActions = this.currentStorage == RecordingConfig.StorageLocation.STORAGE_SD ? this.camera.data.provider.sdInitActions : this.camera.data.provider.nasInitActions;
        boolean testEnabled = initActions != null && initActions.testAction && this.currentStorage == RecordingConfig.StorageLocation.STORAGE_NAS;
        this.nasTestButton.setVisibility(testEnabled ? 0 : 4);
        boolean formatEnabled = initActions != null && initActions.formatAction;
        this.formatButton.setVisibility(formatEnabled ? 0 : 4);
        this.formatButton.setEnabled(false);
        boolean mountEnabled = initActions != null && initActions.mountAction;
        this.unmountButton.setVisibility(mountEnabled ? 0 : 4);
        this.unmountButton.setEnabled(false);
        this.recordingSwitch.setEnabled(false);
        this.sdButton.setVisibility((initActions == null || !this.camera.data.provider.sdEnabled) ? 8 : 0);
        this.nasButton.setVisibility((initActions == null || !this.camera.data.provider.nasEnabled) ? 8 : 0);
    }

    public final void updateNasTestButton() {
        boolean testEnabled = this.camera.data.provider.nasInitActions.testAction;
        // The button is visible only while the NAS selector button is highlighted. An invisible
        // button keeps its previous enabled state.
        this.nasTestButton.setVisibility((this.nasButton.isSelected() && testEnabled) ? 0 : 4);
        if (this.nasTestButton.getVisibility() == 0) {
            // Testing needs a connected, mounted, selected NAS on usable storage.
            this.nasTestButton.setEnabled(this.connected && this.mounted && this.selectedNas != null && hasUsableStorage(false));
        }
    }

    public final String currentStorageKey() {
        // Gives "sd" or "nas" for the two locations, and null for STORAGE_NONE.
        return this.currentStorage == RecordingConfig.StorageLocation.STORAGE_SD ? "sd" : this.currentStorage == RecordingConfig.StorageLocation.STORAGE_NAS ? "nas" : null;
    }

    public boolean hasUsableStorage(boolean mustBeMounted) {
        // SD and NAS count as usable when their config exists, and STORAGE_NONE always does.
        // Formatting makes any of them unusable, and mustBeMounted also requires mounted. For
        // example, NAS with a config and not mounted gives true for false and false for true.
        boolean hasUsable = this.currentStorage == RecordingConfig.StorageLocation.STORAGE_SD ? this.sdStorage != null : !(this.currentStorage == RecordingConfig.StorageLocation.STORAGE_NAS && this.nasStorage == null);
        boolean hasUsable2 = hasUsable && !this.formatting;
        return (!hasUsable2 || !mustBeMounted) ? hasUsable2 : this.mounted;
    }

    public void formatDisk(String type) {
        LogUtils.log(requireContext(), "EdgeStorageFragment", "selected Format: " + type);
        if (this.cameraModel != null && this.cameraHash != null) {
            // Sent with notify false. The success alert appears right away rather than waiting for
            // a reply.
            sendCommand(this.cameraHash, currentStorageKey(), "init", "format", type, type, 0, false);
            showAlert(getString(R.string.EdgeStorage_Format_Success_Title), getString(R.string.EdgeStorage_Format_Success_Description));
            // The formatting flag blocks hasUsableStorage. Clearing storageConnected makes
            // notifyActivityStatus disable the activity buttons, and a null map zeroes the shown
            // usage.
            this.formatting = true;
            this.storageConnected.clear();
            updateDiskStatus(null);
            notifyActivityStatus();
        }
    }

    /**
     * infoMap must not be null. An alert needs "alert_Title" and is suppressed when "connected" is
     * "false", unless a mount switch is running. For example, a title with connected "false" and
     * no switch shows nothing.
     */
    public void showAlertFromMap(HashMap<String, Object> infoMap, boolean updateProgress) {
        boolean canShowAlert = false;
        if (infoMap.containsKey("alert_Title")) {
            String title = (String) infoMap.get("alert_Title");
            String message = (String) infoMap.get("alert_Description");
            if (this.switchMounting.booleanValue()) {
                canShowAlert = true;
            } else if (!infoMap.containsKey("connected") || !infoMap.get("connected").equals("false")) {
                canShowAlert = true;
            }
            if (canShowAlert) {
                if (updateProgress) {
                    finishProgress();
                }
                showAlertWithListener(title, message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
    }

    public void switchStorage(RecordingConfig.StorageLocation newStorage, boolean showStatus, int sequence) {
        // With showStatus true, choosing the current location does nothing. With showStatus false
        // a status query is always sent, which probing and refresh use without changing
        // currentStorage.
        if (this.currentStorage != newStorage || !showStatus) {
            // STORAGE_NONE matches neither case, so no command is sent for it.
            switch (newStorage) {
                case STORAGE_SD:
                    if (showStatus) {
                        this.sdButton.setSelected(true);
                        this.nasButton.setSelected(false);
                    }
                    sendCommand(this.cameraHash, "sd", "status", null, null, null, sequence, true);
                    break;
                case STORAGE_NAS:
                    if (showStatus) {
                        this.sdButton.setSelected(false);
                        this.nasButton.setSelected(true);
                    }
                    sendCommand(this.cameraHash, "nas", "status", null, null, null, sequence, true);
                    break;
            }
            // Only visible switches change currentStorage. They rebuild the rows and disable every
            // action until the new status arrives.
            if (showStatus) {
                this.currentStorage = newStorage;
                refreshSettingsRows();
                updateButtonVisibility();
                this.formatButton.setEnabled(false);
                this.recordingSwitch.setEnabled(false);
                this.nasTestButton.setEnabled(false);
                this.unmountButton.setEnabled(false);
            }
        }
    }

    public void showNoDeviceAlert() {
        finishProgress();
        showAlertWithListener(getString(R.string.Edge_Storage_no_device_title), getString(R.string.Edge_Storage_no_device_description), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onStateChanged(ResultCode rc, HashMap<String, Object> infoMap, String action) {
        String msg;
        String title;
        // While a selector operation runs, the reply only ends the selector's busy state. It uses
        // the map's alert texts or the generic failure texts, and clears whichever of addingNas
        // and removingNas was set.
        if (this.selectorActivity != null) {
            String title2 = getResources().getString(R.string.Edge_Storage_operation_failed_title);
            String msg2 = getResources().getString(R.string.Edge_Storage_operation_failed_message);
            if (infoMap.containsKey("alert_Title")) {
                String title3 = (String) infoMap.get("alert_Title");
                msg = (String) infoMap.get("alert_Description");
                title = title3;
            } else {
                msg = msg2;
                title = title2;
            }
            if (this.addingNas != null) {
                this.selectorActivity.setBusy(false, title, msg);
                this.addingNas = null;
            } else if (this.removingNas != null) {
                this.selectorActivity.setBusy(false, title, msg);
                this.removingNas = null;
            }
            this.selectorActivity = null;
            return;
        }
        this.pendingNas = null;
        if (action != null) {
            // A failed status ends probing, forgets both configs so hasUsableStorage fails for SD
            // and NAS, and disables the activity buttons through the emptied map.
            if (action.equals("status")) {
                this.pendingStorage = RecordingConfig.StorageLocation.STORAGE_NONE;
                this.pendingStorages.clear();
                this.storageConnected.clear();
                notifyActivityStatus();
                this.sdStorage = null;
                this.nasStorage = null;
                this.diskStatusLabel.setText(String.format(getResources().getString(R.string.Edge_Storage_disk_status_format), getString(R.string.Edge_Storage_not_connected)));
                showAlertFromMap(infoMap, true);
            } else if (!action.equals("format")) {
                this.diskStatusLabel.setText(String.format(getResources().getString(R.string.Edge_Storage_disk_status_format), getString(R.string.Edge_Storage_not_connected)));
                showAlertFromMap(infoMap, true);
            }
        } else {
            this.diskStatusLabel.setText(String.format(getResources().getString(R.string.Edge_Storage_disk_status_format), getString(R.string.Edge_Storage_not_connected)));
            showAlertFromMap(infoMap, true);
        }
        refreshSettingsRows();
    }

    // Queries the next storage still waiting for a connection check, then the current one
    public void refreshCurrentStorage() {
        // The queue head is taken off here. Its reply comes back to onStateUpdated's
        // pendingStorage branch, which calls this method again. For example, [SD, NAS] probes SD,
        // then NAS, then the current location.
        this.pendingStorage = this.pendingStorages.isEmpty() ? RecordingConfig.StorageLocation.STORAGE_NONE : this.pendingStorages.remove();
        if (this.pendingStorage != RecordingConfig.StorageLocation.STORAGE_NONE) {
            switchStorage(this.pendingStorage, false, 0);
        } else if (!this.cameraModel.isBusy() && this.currentStorage != RecordingConfig.StorageLocation.STORAGE_NONE) {
            this.diskStatusLabel.setText(String.format(getResources().getString(R.string.Edge_Storage_disk_status_processing)));
            switchStorage(this.currentStorage, false, 0);
        }
    }

    @Override
    public void onStateUpdated(ResultCode rc, HashMap<String, Object> infoMap, String action) {
        boolean ok;
        // infoMap drives the branches below. "switchMount" marks a switch and falls through to
        // scheduleStatusRefresh, "umountFinishedNowDelete" deletes the selected NAS, maps without
        // "requireRefresh" are status reports, and maps with it are action results.
        if (infoMap == null) {
            return;
        }
        if (infoMap.containsKey("switchMount")) {
            this.switchMounting = true;
        } else if (infoMap.containsKey("umountFinishedNowDelete")) {
            showAlertFromMap(infoMap, true);
            removeNas(this.selectedNas);
            return;
        } else if (!infoMap.containsKey("requireRefresh")) {
            showAlertFromMap(infoMap, true);
            RecordingConfig.StorageLocation otherStorage = RecordingConfig.StorageLocation.STORAGE_NAS;
            // During probing, only the probed location's connection is recorded, with no UI
            // update, and the next probe starts.
            if (this.pendingStorage != RecordingConfig.StorageLocation.STORAGE_NONE) {
                this.connected = infoMap.containsKey("connected") && Boolean.parseBoolean((String) infoMap.get("connected"));
                this.storageConnected.put(this.pendingStorage, Boolean.valueOf(this.connected));
                notifyActivityStatus();
                refreshCurrentStorage();
                return;
            }
            // Flags arrive as the strings "true" or "false", and a missing key reads as false.
            this.mounted = infoMap.containsKey("mounted") && Boolean.parseBoolean((String) infoMap.get("mounted"));
            this.connected = infoMap.containsKey("connected") && Boolean.parseBoolean((String) infoMap.get("connected"));
            this.storageConnected.put(this.currentStorage, Boolean.valueOf(this.connected));
            notifyActivityStatus();
            this.hadDisk |= this.connected;
            this.formatting = infoMap.containsKey("formatting") && Boolean.parseBoolean((String) infoMap.get("formatting"));
            this.needsFormatting = infoMap.containsKey("needsFormatting") && Boolean.parseBoolean((String) infoMap.get("needsFormatting"));
            if (infoMap.containsKey("configured")) {
                Boolean.parseBoolean((String) infoMap.get("configured"));
            }
            RecordingConfig.StorageLocation storageLoc = RecordingConfig.StorageLocation.STORAGE_SD;
            // On connection, the current location's config is rebuilt from the camera values,
            // which replaces unsaved edits held in the previous object. A disconnected reply keeps
            // the old config.
            if (this.connected) {
                if (this.currentStorage == otherStorage) {
                    String edgeStorageString = (String) this.camera.data.values.get(otherStorage.toApiValue());
                    this.nasStorage = new RecordingConfig(edgeStorageString, otherStorage);
                } else {
                    String edgeStorageString2 = (String) this.camera.data.values.get(storageLoc.toApiValue());
                    this.sdStorage = new RecordingConfig(edgeStorageString2, storageLoc);
                }
            }
            updateDiskStatus(infoMap);
            // For NAS, a pending mount writes its nasId (or removes "nas_id" when null) to the
            // camera values and control model. An unmounted NAS with nothing pending clears
            // "nas_id", and the list refresh then reselects the matching device.
            if (this.currentStorage == otherStorage && this.userModel != null) {
                if (this.pendingNas != null) {
                    if (this.pendingNas.nasId == null) {
                        this.camera.data.values.remove("nas_id");
                    } else {
                        this.camera.data.values.put("nas_id", this.pendingNas.nasId);
                    }
                    this.controlModel.putStepValue("nas_id", this.pendingNas.nasId);
                    this.pendingNas = null;
                } else if (!this.mounted) {
                    this.camera.data.values.remove("nas_id");
                    this.controlModel.putStepValue("nas_id", null);
                }
                if (this.userModel != null) {
                    // The listener is added before each refresh, and onNasListUpdate removes it,
                    // so each refresh is answered once.
                    this.userModel.addNasListener(this);
                    this.userModel.refreshNasList();
                }
            }
            // Same enable rules as updateDiskStatus, applied again after the NAS handling.
            if (hasUsableStorage(true)) {
                this.formatButton.setEnabled(true);
                this.recordingSwitch.setEnabled(true);
                this.nasTestButton.setEnabled(true);
            } else {
                this.formatButton.setEnabled(false);
                this.recordingSwitch.setEnabled(false);
                this.nasTestButton.setEnabled(false);
            }
            if (hasUsableStorage(false)) {
                this.unmountButton.setEnabled(true);
            } else {
                this.unmountButton.setEnabled(false);
            }
            refreshSettingsRows();
            // A disk never seen is handled by disk type. No "diskType" leaves the screen, a type
            // other than "SD_CARD" shows the map's alert with BackButtonListener, a missing SD
            // with NAS enabled falls back to NAS, and otherwise hadDisk is set and a no-device
            // alert shows.
            if (!this.connected) {
                if (!this.hadDisk) {
                    if (!infoMap.containsKey("diskType")) {
                        requireActivity().onBackPressed();
                    } else if (!((String) infoMap.get("diskType")).equals("SD_CARD")) {
                        finishProgress();
                        if (infoMap.containsKey("alert_Title")) {
                            String title4 = (String) infoMap.get("alert_Title");
                            String message2 = (String) infoMap.get("alert_Description");
                            showAlertWithListener(title4, message2, new BackButtonListener(this));
                        }
                    } else if (this.camera.getConfig().nasEnabled) {
                        // No SD card found: fall back to the NAS
                        this.sdButton.setEnabled(false);
                        switchStorage(otherStorage, true, 0);
                    } else {
                        // Setting hadDisk makes later disconnected replies take the plain
                        // no-device alert below.
                        this.hadDisk = true;
                        showNoDeviceAlert();
                    }
                } else if (!this.connected) {
                    showNoDeviceAlert();
                }
            }
            finishProgress();
            return;
        } else {
            // Action results: "mount" or "unmount" go to scheduleStatusRefresh, "format" is
            // ignored, and any other action shows its alert and queries status with sequence 1 and
            // infinite true.
            if (action != null) {
                if (action.equals("mount")) {
                    ok = true;
                } else {
                    ok = action.equals("unmount");
                }
            } else {
                ok = false;
            }
            if (!ok) {
                if (action == null || !action.equals("format")) {
                    showAlertFromMap(infoMap, true);
                    sendCommand(this.cameraHash, currentStorageKey(), "status", null, null, null, 1, true, true);
                }
                return;
            }
        }
        scheduleStatusRefresh(infoMap);
    }

    public void notifyActivityStatus() {
        // The host must be an EdgeStorageActivity. Its buttons are enabled when at least one
        // location has reported a connection.
        EdgeStorageActivity activity = (EdgeStorageActivity) requireActivity();
        if (activity != null) {
            activity.setButtonsEnabled(null, this.storageConnected.size() > 0);
        }
    }

    @Override
    public void onActionStarted(ActionType type, String protocol) {
    }

    @Override
    public void onProgress(boolean isVideo, String s) {
    }

    @Override
    public void onActionsReady(ActionType type, ArrayList<String> actionNames, HashMap<String, Object> infoMap) {
    }

    @Override
    public void onFieldAction(ActionType type, String fieldName) {
    }

    @Override
    public void onValuesChanged(ActionType type, HashMap<String, Object> infoMap) {
    }

    @Override
    public void onErrorText(ActionType type, String error) {
    }

    @Override
    public void onNavigate(Class c, Bundle args) {
    }

    @Override
    public void onCommandError(ActionType type, ResultCode rc, String errorDescription, HashMap<String, Object> info) {
        // A failed save ends progress, resets the activity buttons, shows the failure alert and
        // stops listening to the recording loader.
        finishProgress();
        EdgeStorageActivity activity = (EdgeStorageActivity) requireActivity();
        if (activity != null) {
            activity.resetButtons();
        }
        showAlert(getString(R.string.EdgeStorage_Save_Failure_Title), getString(R.string.EdgeStorage_Save_Failure_Description));
        CameraSessionController.instance.recordingLoader.removeListener(this);
    }

    @Override
    public void onResult(ActionType type, HashMap<String, Object> info) {
    }

    @Override
    public void onTestSucceeded(ActionType type, HashMap<String, Object> info) {
    }

    @Override
    public void onSetupFinished(ActionType type) {
        finishProgress();
        EdgeStorageActivity activity = (EdgeStorageActivity) requireActivity();
        if (activity != null) {
            activity.resetButtons();
        }
        // The camera is looked up again only to read its quality mode, while values are written
        // into this.camera. Quality counts toward validity only when the mode is not CLOUD_ONLY.
        CameraItem camera = this.cameraModel.findCameraByToken(this.cameraHash);
        if (camera != null) {
            boolean hasQuality = camera.data.provider.qualityMode != StorageConfig.QualityMode.CLOUD_ONLY;
            // Each config that passes isValid is stored as JSON under "nas_event" or "sd_event" in
            // both the camera values and the control model. Invalid or null configs leave their
            // stored values unchanged.
            if (this.nasStorage != null && this.nasStorage.isValid(hasQuality)) {
                String nasEvent = this.nasStorage.toJson().toString();
                if (nasEvent == null) {
                    this.camera.data.values.remove("nas_event");
                } else {
                    this.camera.data.values.put("nas_event", nasEvent);
                }
                this.controlModel.putStepValue("nas_event", this.nasStorage.toJson().toString());
            }
            if (this.sdStorage != null && this.sdStorage.isValid(hasQuality)) {
                String sdEvent = this.sdStorage.toJson().toString();
                if (sdEvent == null) {
                    this.camera.data.values.remove("sd_event");
                } else {
                    this.camera.data.values.put("sd_event", sdEvent);
                }
                this.controlModel.putStepValue("sd_event", this.sdStorage.toJson().toString());
            }
        }
        // On success the alert is shown and the fragment stops listening to the recording loader,
        // as after a failure.
        showAlert(getString(R.string.EdgeStorage_Save_Success_Title), getString(R.string.EdgeStorage_Save_Success_Description));
        CameraSessionController.instance.recordingLoader.removeListener(this);
    }

    public void finishProgress() {
        // Progress ends only when the model has no command running, so a chain of commands keeps
        // the activity busy until the last one.
        if (!this.cameraModel.isBusy()) {
            AppUtils.runOnUiThread(new Task() {
                @Override
                public void run() {
                    EdgeStorageActivity activity = (EdgeStorageActivity) EdgeStorageFragment.this.requireActivity();
                    if (activity == null) {
                        return;
                    }
                    EdgeStorageFragment.this.showInfoMessage(EdgeStorageFragment.this.getString(R.string.label_complete), null, true);
                    activity.setRefreshIcon();
                    // The activity's second button state again follows whether any location has
                    // reported a connection.
                    activity.setButtonsEnabled(Boolean.TRUE, EdgeStorageFragment.this.storageConnected.size() > 0);
                }
            });
        }
    }

    @Override
    public void onNasListUpdate(NasConfigList nasList) {
        if (this.userModel != null) {
            // One-shot: the listener is removed on each update, and onStateUpdated adds it again
            // before the next refresh.
            this.userModel.removeNasListener(this);
        }
        this.nasDevices = nasList;
        this.selectedNas = null;
        // The selected device is the entry whose nasId equals the camera's "nas_id", ignoring
        // case. For example, "abc" matches nasId "ABC", and no match leaves selectedNas null.
        String hash = (String) this.camera.data.values.get("nas_id");
        Iterator<NasConfig> it = nasList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            NasConfig nas = it.next();
            if (nas.nasId != null && nas.nasId.equalsIgnoreCase(hash)) {
                this.selectedNas = nas;
                updateNasTestButton();
                break;
            }
        }
        if (this.selectorActivity != null) {
            // An added device's name goes into the selector's adapter. Without an adapter, the
            // name goes into the item list and a new adapter is built with the selector's
            // multi-select and auto-select options.
            if (this.addingNas != null) {
                String newItem = this.addingNas.name;
                if (this.selectorActivity.adapter == null) {
                    StringSelectorActivity activity = this.selectorActivity;
                    if (activity.items != null) {
                        activity.items.add(newItem);
                        this.selectorActivity.adapter = new StringSelectorAdapter(this.selectorActivity, this.selectorActivity.items, this.selectorActivity.multiSelect.booleanValue(), this.selectorActivity.getIntent().getExtras().getBoolean(this.selectorActivity.getResources().getString(R.string.key_string_selector_auto_select_if_no_selected)));
                    }
                } else {
                    this.selectorActivity.adapter.add(newItem);
                }
                this.selectorActivity.setBusy(false, "Nas", "Successfully added Device : " + this.addingNas.name);
                this.addingNas = null;
            } else if (this.removingNas != null) {
                String removedItem = this.removingNas.name;
                if (this.selectorActivity.adapter == null) {
                    StringSelectorActivity activity2 = this.selectorActivity;
                    if (activity2.items != null) {
                        if (activity2.items.contains(removedItem)) {
                            this.selectorActivity.items.remove(removedItem);
                        }
                        this.selectorActivity.adapter = new StringSelectorAdapter(this.selectorActivity, this.selectorActivity.items, this.selectorActivity.multiSelect.booleanValue(), this.selectorActivity.getIntent().getExtras().getBoolean(this.selectorActivity.getResources().getString(R.string.key_string_selector_auto_select_if_no_selected)));
                    }
                } else {
                    this.selectorActivity.adapter.remove(removedItem);
                }
                this.selectorActivity.setBusy(false, "Nas", "Successfully removed Device : " + this.removingNas.name);
                this.removingNas = null;
            }
        }
        // The selector is released after any update, and the rows are rebuilt with the new list
        // and selection.
        this.selectorActivity = null;
        refreshSettingsRows();
    }

    /**
     * The five fields always appear in the same order. Entries from config are reused by key,
     * keeping typed text and highlight colour after failed validation, and missing ones start
     * blank and white.
     */
    public void showAddNasDialog(StringSelectorActivity selectorActivity, EditTextObjectList config) {
        EditTextObjectList nasConfig = new EditTextObjectList();
        int white = Color.argb(255, 255, 255, 255);
        EditTextObject item = config.findByKey("nas_name");
        nasConfig.add(item != null ? item : new EditTextObject("Nas Name", "", "nas_name", white));
        EditTextObject item2 = config.findByKey("nas_ip");
        nasConfig.add(item2 != null ? item2 : new EditTextObject("Nas IP Address", "", "nas_ip", white));
        EditTextObject item3 = config.findByKey("share_name");
        nasConfig.add(item3 != null ? item3 : new EditTextObject("Share Name", "", "share_name", white));
        EditTextObject item4 = config.findByKey("nas_user");
        nasConfig.add(item4 != null ? item4 : new EditTextObject("Nas User", "", "nas_user", white));
        EditTextObject item5 = config.findByKey("nas_epass");
        nasConfig.add(item5 != null ? item5 : new EditTextObject("Password", "", "nas_epass", white));
        CCButton btnCancel = new CCButton(requireContext());
        CCButton btnSave = new CCButton(requireContext());
        final EditTextArrayDialog nasDialog = EditTextArrayDialog.show(selectorActivity, nasConfig, btnCancel, btnSave);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses without a listener, so nothing is validated or sent.
                nasDialog.dismissWithListener(null);
            }
        });
        // Save dismisses the dialog through NasDialogLauncher, whose dismiss listener calls
        // submitNasForm.
        btnSave.setOnClickListener(new NasDialogLauncher(this, nasDialog, selectorActivity));
    }

    // Validates the add-NAS form; invalid fields are highlighted and the dialog is shown again
    public static void submitNasForm(EdgeStorageFragment fragment, StringSelectorActivity selectorActivity, EditTextObjectList config) {
        String regex_ip_address = "^[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}$";
        boolean error = false;
        int white = Color.argb(255, 255, 255, 255);
        int red = Color.argb(76, 200, 0, 0);
        EditTextObject item = config.findByKey("nas_name");
        String nasName = item.textValue;
        EditTextObject item2 = config.findByKey("nas_ip");
        String nasIP = item2.textValue;
        EditTextObject item3 = config.findByKey("share_name");
        String shareName = item3.textValue;
        EditTextObject item4 = config.findByKey("nas_user");
        String nasUser = item4.textValue;
        EditTextObject item5 = config.findByKey("nas_epass");
        String nasPass = item5.textValue;
        // Every field is reset to white first, and the red tint, with alpha 76, marks only the
        // fields failing this round.
        config.setAllPositions(white);
        if (nasName == null || nasName.length() < 1) {
            EditTextObject item6 = config.findByKey("nas_name");
            item6.position = red;
            error = true;
        }
        if (nasIP == null || nasIP.length() < 4 || AppUtils.findRegexGroup(nasIP, regex_ip_address) == null) {
            EditTextObject item7 = config.findByKey("nas_ip");
            item7.position = red;
            error = true;
        }
        if (shareName == null || shareName.length() < 1) {
            EditTextObject item8 = config.findByKey("share_name");
            item8.position = red;
            error = true;
        }
        // The user name needs at least four characters. For example, a three-letter name turns the
        // field red and reopens the dialog.
        if (nasUser == null || nasUser.length() < 4) {
            EditTextObject item9 = config.findByKey("nas_user");
            item9.position = red;
            error = true;
        }
        if (nasPass == null || nasPass.length() < 1) {
            EditTextObject item10 = config.findByKey("nas_epass");
            item10.position = red;
            error = true;
        }
        if (error) {
            // The same config reopens the dialog with the typed values and red marks kept.
            fragment.showAddNasDialog(selectorActivity, config);
            return;
        }
        // The selector is kept busy until onNasListUpdate or onStateChanged reports the add.
        // addingNas tells those handlers which message to show.
        fragment.selectorActivity = selectorActivity;
        selectorActivity.setBusy(true, null, null);
        HashMap<String, String> nasMap = new HashMap<>();
        nasMap.put("nas_name", config.findByKey("nas_name").textValue);
        nasMap.put("nas_ip", config.findByKey("nas_ip").textValue);
        nasMap.put("share_name", config.findByKey("share_name").textValue);
        nasMap.put("nas_user", config.findByKey("nas_user").textValue);
        nasMap.put("nas_epass", config.findByKey("nas_epass").textValue);
        NasConfig newNasConfig = NasConfig.fromMap(nasMap);
        fragment.addingNas = newNasConfig;
        fragment.sendCommand(fragment.cameraHash, fragment.currentStorageKey(), "add_nas", null, newNasConfig.toJson().toString(), newNasConfig.name, 0, true, true);
    }

    /**
     * setting is the current location's config, with NAS for NAS and SD otherwise. A null config
     * ignores the choice, and unknown tags do nothing.
     */
    @Override
    public void onValueChanged(String cellTag, int position, final String itemTitle, boolean isChecked) {
        RecordingConfig setting;
        RecordingConfig.RecordMode recordCont = RecordingConfig.RecordMode.RECORD_MODE_CONTINUOUS;
        RecordingConfig.StorageLocation otherStorage = RecordingConfig.StorageLocation.STORAGE_SD;
        if (this.currentStorage == RecordingConfig.StorageLocation.STORAGE_NAS) {
            setting = this.nasStorage;
        } else {
            setting = this.sdStorage;
        }
        if (setting != null) {
            if (cellTag.equalsIgnoreCase("QUALITY_CELL_TAG")) {
                // With EDGE_SHARED quality and both locations enabled, the new quality is copied
                // to the other config. The method then returns, and the rows refresh when the
                // alert is closed.
                setting.quality = RecordingConfig.parseQuality(itemTitle);
                boolean shared = false;
                if (this.sdStorage != null && this.nasStorage != null) {
                    shared = this.sdStorage.enabled && this.nasStorage.enabled;
                }
                if (this.camera.data.provider.qualityMode == StorageConfig.QualityMode.EDGE_SHARED && shared) {
                    showAlertWithListener(getString(R.string.Edge_Storage_quality_setting_shared_title), getString(R.string.Edge_Storage_quality_setting_shared_message), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EdgeStorageFragment.this.refreshSettingsRows();
                        }
                    });
                    RecordingConfig otherSetting = this.currentStorage == otherStorage ? this.nasStorage : this.sdStorage;
                    if (otherSetting != null) {
                        otherSetting.quality = setting.quality;
                        return;
                    }
                    return;
                }
            } else if (cellTag.equalsIgnoreCase("RECORD_MODE_CELL_TAG")) {
                RecordingConfig.RecordMode newMode = RecordingConfig.parseRecordMode(itemTitle);
                // A trigger choice toggles that trigger in the list by its checked state and sets
                // the mode to triggered. For example, unchecking "ALARM" removes it while "MOTION"
                // stays.
                if (newMode == RecordingConfig.RecordMode.RECORD_MODE_TRIGGERED) {
                    boolean existing = setting.mediaTriggers.contains(itemTitle);
                    if (isChecked) {
                        if (!existing) {
                            setting.mediaTriggers.add(itemTitle);
                        }
                    } else if (existing) {
                        setting.mediaTriggers.remove(itemTitle);
                    }
                    setting.recordMode = newMode;
                } else {
                    // Another mode is refused when the provider lacks multiRecord and the other
                    // location already records continuously. Accepted, it clears triggers and sets
                    // video capture.
                    boolean otherSelected = this.currentStorage == otherStorage ? this.nasStorage != null && this.nasStorage.recordMode == recordCont : this.sdStorage != null && this.sdStorage.recordMode == recordCont;
                    boolean acceptable = true;
                    if (!this.camera.data.provider.multiRecord && otherSelected) {
                        acceptable = false;
                    }
                    if (!acceptable) {
                        showAlertWithListener(getResources().getString(R.string.Edge_Storage_multi_cr_not_supported_title), getResources().getString(R.string.Edge_Storage_multi_cr_not_supported_message), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EdgeStorageFragment.this.refreshSettingsRows();
                            }
                        });
                        return;
                    }
                    setting.mediaTriggers.clear();
                    setting.recordMode = newMode;
                    setting.captureMode = RecordingConfig.CaptureMode.CAPTURE_MODE_VIDEO;
                }
                boolean shared2 = false;
                if (this.sdStorage != null && this.nasStorage != null) {
                    shared2 = this.sdStorage.enabled && this.nasStorage.enabled;
                }
                // With both locations enabled, the other config takes the same mode and the same
                // trigger list object, so later trigger edits change both. SHARED or EXCLUSIVE
                // record modes then show an alert and refresh only when it closes.
                if (shared2) {
                    RecordingConfig otherSetting2 = this.currentStorage == otherStorage ? this.nasStorage : this.sdStorage;
                    otherSetting2.recordMode = setting.recordMode;
                    otherSetting2.mediaTriggers = setting.mediaTriggers;
                    StorageConfig.StorageRecordMode storageRecordMode = this.camera.data.provider.storageRecordMode;
                    if (storageRecordMode == StorageConfig.StorageRecordMode.SHARED) {
                        showAlertWithListener(getResources().getString(R.string.Edge_Storage_independent_record_mode_not_supported_title), getResources().getString(R.string.Edge_Storage_independent_record_mode_not_supported_message), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EdgeStorageFragment.this.refreshSettingsRows();
                            }
                        });
                        return;
                    } else if (storageRecordMode == StorageConfig.StorageRecordMode.EXCLUSIVE) {
                        showAlertWithListener(getResources().getString(R.string.Edge_Storage_independent_record_mode_not_supported_title), getResources().getString(R.string.Edge_Storage_exculsive_record_mode_message), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EdgeStorageFragment.this.refreshSettingsRows();
                            }
                        });
                        return;
                    }
                }
            } else if (cellTag.equalsIgnoreCase("NAS_CELL_TAG")) {
                // A NAS choice asks for confirmation and then mounts the device with the matching
                // name through mountNas.
                for (final NasConfig nas : this.nasDevices) {
                    if (nas.name.equalsIgnoreCase(itemTitle)) {
                        showConfirmAlert(getString(R.string.Edge_Storage_mount_nas_device_title), getResources().getString(R.string.Edge_Storage_mount_nas_device_description, nas.name), new OkDialog.ResultCallback() {
                            @Override
                            public void onResult(boolean ok) {
                                if (ok) {
                                    EdgeStorageFragment.this.mountNas(nas);
                                }
                            }
                        });
                        return;
                    }
                }
                return;
            } else {
                return;
            }
            // Reached after quality changes that are not shared and record-mode changes without a
            // shared alert, so the rows show the edited config.
            refreshSettingsRows();
        }
    }
}
