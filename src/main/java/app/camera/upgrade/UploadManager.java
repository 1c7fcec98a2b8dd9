/*
 * Keeps one upload task per camera type in tasks and drives each camera item through a chain of
 * UpgradeCenterItemTask steps. A task first receives firmware groups through onFamiliesLoaded, and
 * then onBound builds and queues its items. Step callbacks funnel into advanceState, which drops
 * the finished step from runningTasks and either starts the next step or reports the item to the
 * owner, which must be an UpgradeCenterManager. A task with no running steps removes itself. When
 * the map empties, running is cleared, the selection of upgradable items is saved, and a
 * scan-finished action is posted.
 */
package app.camera.upgrade;

import app.camera.config.CameraSessionController;
import app.camera.sdk.xml.CameraSdkXmlTask;
import app.camera.sdk.xml.UpgradeFolder;
import app.camera.sdk.xml.UpgradeItem;
import app.camera.settings2.CameraItem;
import app.net.request.ResultCode;
import app.upgrade.camera.UpgradeCenterItem;
import app.upgrade.camera.UpgradeCenterItem.ItemState;
import app.upgrade.camera.UpgradeCenterItem.PageType;
import app.upgrade.camera.UpgradeCenterItem.Target;
import app.upgrade.camera.UpgradeCenterItemTask;
import app.upgrade.center.UpgradeCenterManager;
import app.upgrade.center.UpgradeItemChangedAction;
import app.upgrade.center.UpgradeItemsAddedAction;
import app.upgrade.center.UpgradeScanFinishedAction;
import app.upgrade.center.UpgradeSelectionSaver;
import app.util.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs one task per camera type that collects camera items for the Upgrade Center.
 */
public class UploadManager implements ManagerCallback {
    // Whether or not the UploadManager is running
    public boolean running = false;

    /**
     * Values live in a list of one-entry maps searched linearly by key. For example,
     * putValue("MODEL", "X") adds a map, and a later putValue("MODEL", null) removes it again.
     */
    public static class ItemParams {
        public ItemState state = ItemState.UpgradeCenterItemState_NOT_DETERMINED;
        public ArrayList<HashMap<String, Object>> params = new ArrayList();

        /**
         * An existing key is replaced in place and keeps its position; a new key is appended as
         * its own map. A null value deletes an existing key and is ignored for a missing one.
         */
        public void putValue(String key, Object value) {
            HashMap<String, Object> obj = findParamMap(key);
            if (obj != null) {
                if (value == null) {
                    if (params != null) {
                        params.remove(obj);
                    }
                } else {
                    obj.put(key, value);
                }
            } else {
                if (value != null && params != null) {
                    obj = new HashMap<>();
                    obj.put(key, value);
                    params.add(obj);
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            if ((o != null) && (o instanceof ItemParams)) {
                return getValue("ID", true).equals(((ItemParams) o).getValue("ID", true));
            }
            return false;
        }

        /**
         * Only the first key of each non-empty map is compared; with maps written by putValue that
         * is the map's single key. Returns the first match or null.
         */
        public final HashMap<String, Object> findParamMap(String key) {
            if (params != null) {
                for (HashMap<String, Object> obj : params) {
                    if (obj.size() > 0) {
                        Set<String> keys = obj.keySet();
                        Object[] keyArray = keys.toArray();
                        if ((keyArray != null) && (keyArray.length > 0)) {
                            if (((String) keyArray[0]).equals(key)) {
                                return obj;
                            }
                        }
                    }
                }
            }
            return null;
        }

        /**
         * With checkNull set, a missing or null value throws NullPointerException instead of being
         * returned.
         */
        public Object getValue(String key, boolean checkNull) {
            Object result = null;
            HashMap<String, Object> obj = findParamMap(key);
            if (obj != null) {
                result = obj.get(key);
            }
            if (checkNull) {
                java.util.Objects.requireNonNull(result);
            }
            return result;
        }

        @Override
        public String toString() {
            return params != null ? params.toString() : super.toString();
        }
    }

    /**
     * Base class for one camera type's work. groups holds the loaded firmware families,
     * runningTasks holds item steps in flight, and asyncTask holds the catalogue load. The manager
     * reaches these through tasks and removeTask.
     */
    public static abstract class UploadTaskBase implements CameraSdkXmlTask.CameraSdkXmlListener, UpgradeCenterItemTask.TaskCallback {
        public ArrayList<UpgradeFolder> groups = new ArrayList<>();
        /**
         * Whenever this becomes empty after a step ends, the task removes itself from the manager.
         */
        public ArrayList<UpgradeCenterItemTask> runningTasks = new ArrayList<>();
        public CameraSdkXmlTask asyncTask;
        public String cameraType;

        public abstract String getTypeName();

        public abstract boolean matchKey(String filter, String checking);

        /**
         * The object must be an UploadManager at runtime, because removeTask calls and reportItem
         * cast it.
         */
        public ManagerCallback manager = null;

        public abstract void onItemReady(UpgradeCenterItem item);

        public UploadTaskBase(ManagerCallback manager, String type) {
            this.manager = manager;
            this.cameraType = type;
        }

        public void onBound() {
        }

        /**
         * removeTask calls this before dropping the task. It cancels the catalogue load and every
         * in-flight step, then empties the list.
         */
        public void cancelTasks() {
            if (asyncTask != null) {
                asyncTask.cancel(true);
                asyncTask = null;
            }
            for (UpgradeCenterItemTask task : runningTasks) {
                task.cancel(true);
            }
            runningTasks.clear();
        }

        /**
         * Tests every child key of every item in every group against code with matchKey. Returns a
         * matching item, or null when nothing matches or groups is empty.
         */
        public UpgradeItem findFirmware(String code) {
            UpgradeItem result = null;
            for (UpgradeFolder group : groups) {
                for (UpgradeItem item : group.items) {
                    for (String c : item.children) {
                        if (matchKey(code, c)) {
                            result = item;
                            break;
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Builds a new list on each call from the session's camera repository, keeping only
         * cameras whose type equals cameraType.
         */
        public List<CameraItem> fetchCameras() {
            ArrayList<CameraItem> result = new ArrayList<>();
            for (CameraItem cam : CameraSessionController.instance.cameraRepository.cameras) {
                if (cam.data.getCameraType().equals(cameraType)) {
                    result.add(cam);
                }
            }
            return result;
        }

        /**
         * Firmware takes precedence: a differing FIRMWARE value means a firmware upgrade, and only
         * otherwise is the SDK compared, giving an SDK upgrade or up to date. The center is told
         * which check begins before each comparison. FIRMWARE must already be stored (onSdkUpload
         * does this), or getValue throws.
         */
        public ItemState computeState(UpgradeCenterItem item) {
            ItemState result = null;
            UpgradeCenterManager.getInstance().beginSdkCheck(UpgradeCenterItem.Target.FIRMWARE);
            boolean value = item.isFirmwareVersionDifferent((String) item.properties.getValue("FIRMWARE", true));
            if (value) {
                result = ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REQUIRES_UPGRADE;
            } else {
                UpgradeCenterManager.getInstance().beginSdkCheck(UpgradeCenterItem.Target.SDK);
                boolean sdkNewer = item.isSdkVersionNewer(item.getSdk());
                if (sdkNewer) {
                    result = ItemState.UpgradeCenterItemState_UPLOAD_SDK_REQUIRES_UPGRADE;
                } else {
                    result = ItemState.UpgradeCenterItemState_UPGRADE_UP_TO_DATE;
                }
            }
            return result;
        }

        public void enqueueItem(UpgradeCenterItem item, ItemState state, Target target, boolean isNew) {
            // items the upgrade center already lists are only queued again when forced
            if (UpgradeCenterManager.getInstance().findItemById(item.getId()) == null || isNew) {
                // Any state other than OBTAIN_IP_ADDRESS needs an address. Without one, the item
                // is reported at once as a connection-timeout failure and never enters
                // runningTasks.
                if (state != ItemState.UpgradeCenterItemState_OBTAIN_IP_ADDRESS && item.getAddress() == null) {
                    ItemParams p = item.properties;
                    p.state = ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_CONNECTION_TIMED_OUT;
                    reportItem(p);
                } else {
                    item.properties.state = state;
                    // The new step gets this task as its callback, so its results come back
                    // through the TaskCallback methods below.
                    UpgradeCenterItemTask task = new UpgradeCenterItemTask(item, state, this, target);
                    runningTasks.add(task);
                }
            }
        }

        /**
         * Handles every finished step. It removes origin from runningTasks, either queues a
         * follow-up step or reports the item, and finally drops the whole task once nothing is
         * running. A null origin only skips the removal from the list.
         */
        public void advanceState(UpgradeCenterItemTask origin, UpgradeCenterItem item, ItemState state, boolean success) {
            ItemState startOld = ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD;
            Target sdkTarget = Target.SDK;
            if (origin != null) {
                runningTasks.remove(origin);
            }
            boolean report = false;
            // The START_OLD state is checked before success, so both a successful and a failed
            // upload start recompute the state from the versions and report it.
            if (state == startOld) {
                item.properties.state = computeState(item);
                report = true;
            } else if (success) {
                // the next step is chosen by the position of the finished state in the enum
                int ordinal = state.ordinal();
                if (ordinal == 2) {
                    ItemState itemState = ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_CHECK;
                    Target target = Target.FIRMWARE;
                    item.properties.state = itemState;
                    UpgradeCenterItemTask task = new UpgradeCenterItemTask(item, itemState, this, target);
                    runningTasks.add(task);
                } else if (ordinal == 3) {
                    // When the SDK target is not installing, no SDK check step is queued. The item
                    // goes straight to onSdkUpload with no task and no version, and the return
                    // leaves reporting and the empty-list check to that call.
                    if (!item.isInstalling(sdkTarget)) {
                        this.onSdkUpload(null, sdkTarget, item, null, false, null);
                        return;
                    }
                    ItemState itemState = ItemState.UpgradeCenterItemState_UPLOAD_SDK_CHECK;
                    item.properties.state = itemState;
                    UpgradeCenterItemTask task = new UpgradeCenterItemTask(item, itemState, this, sdkTarget);
                    runningTasks.add(task);
                } else if (ordinal == 11
                        && CameraSessionController.instance.cameraRepository.findCameraByToken(item.getId()) != null) {
                    String sdk = item.getSdk();
                    boolean sdkStarted = item.isSdkStarted();
                    // An SDK value other than "0" whose upload has not started gets a START_OLD
                    // step; "0" or an already started upload is reported as it stands.
                    if (!sdk.equals("0") && !sdkStarted) {
                        item.properties.state = startOld;
                        UpgradeCenterItemTask task = new UpgradeCenterItemTask(item, startOld, this, sdkTarget);
                        runningTasks.add(task);
                    } else {
                        report = true;
                    }
                } else {
                    report = true;
                }
            } else {
                // A failed step is reported with whatever state the caller set beforehand.
                report = true;
            }
            if (report) {
                reportItem(item.properties);
            }
            if (runningTasks.size() <= 0) {
                ((UploadManager) manager).removeTask(this, true);
            }
        }

        public void reportItem(ItemParams item) {
            // The manager's owner must be an UpgradeCenterManager.
            UpgradeCenterManager centerManager = (UpgradeCenterManager) ((UploadManager) manager).owner;
            if (item != null) {
                UpgradeCenterItem existing = centerManager.findItemById((String) item.getValue("ID", true));
                // An unknown ID becomes a new item appended to the center's list on the calling
                // thread, and an added action is posted to the main thread. A known ID only posts
                // a changed action for the already listed item.
                if (existing == null) {
                    UpgradeCenterManager.UpgradeItemList added = new UpgradeCenterManager.UpgradeItemList();
                    added.add(UpgradeCenterItem.create(item, true));
                    if (added.size() > 0) {
                        centerManager.items.addAll(added);
                        centerManager.mainThread.post(new UpgradeItemsAddedAction(centerManager, added));
                    }
                } else {
                    centerManager.mainThread.post(new UpgradeItemChangedAction(centerManager, existing));
                }
            }
        }

        @Override
        public void onTaskStarted(CameraSdkXmlTask task) {
        }

        @Override
        public void onFamiliesLoaded(CameraSdkXmlTask task, ArrayList<UpgradeFolder> groups) {
            // groups must be stored before onBound runs, so that findFirmware sees them while
            // items are built.
            this.groups = groups;
            onBound();
        }

        @Override
        public void onTaskFailed(CameraSdkXmlTask task) {
            ((UploadManager) manager).removeTask(this, false);
        }

        @Override
        public void onPreStartSetup(UpgradeCenterItemTask task, UpgradeCenterItem item) {
        }

        @Override
        public void onIpAddressReceived(UpgradeCenterItemTask task, UpgradeCenterItem item, String foundIp) {
            // The found address is stored first, so it is present when advanceState reports the
            // item or queues its next step.
            item.properties.putValue("ADDRESS", foundIp);
            advanceState(task, item, ItemState.UpgradeCenterItemState_OBTAIN_IP_ADDRESS, true);
        }

        @Override
        public void onCheckResult(UpgradeCenterItemTask task, Target target, UpgradeCenterItem item, boolean isMd) {
        }

        @Override
        public void onStopOld(UpgradeCenterItemTask task, UpgradeCenterItem item) {
        }

        @Override
        public void onUploadVerify(UpgradeCenterItemTask task, Target target, UpgradeCenterItem item, String serialNumber) {
        }

        @Override
        public void onInstallResult(UpgradeCenterItemTask task, Target target, UpgradeCenterItem item, boolean md) {
        }

        @Override
        public void onUploadStart(UpgradeCenterItemTask task, UpgradeCenterItem item) {
            // SDK_STARTED is kept as the string "true" or "false". Both this and the failure
            // callback advance from START_OLD, which recomputes the state.
            item.properties.putValue("SDK_STARTED", "true");
            advanceState(task, item, ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD, true);
        }

        @Override
        public void onUploadStartFailed(UpgradeCenterItemTask task, UpgradeCenterItem item) {
            item.properties.putValue("SDK_STARTED", "false");
            advanceState(task, item, ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD, false);
        }

        @Override
        public void onRebootToInstall(UpgradeCenterItemTask task, Target target, UpgradeCenterItem item) {
        }

        @Override
        public void onRebootWait(UpgradeCenterItemTask task, Target target, UpgradeCenterItem item, boolean reboot) {
        }

        @Override
        public void onError(UpgradeCenterItemTask task, UpgradeCenterItem item, ResultCode code) {
            // The error decides the state up front. Advancing from NOT_DETERMINED with success
            // false always takes the report branch, so this mapped state is what gets reported.
            ItemState state = item.mapErrorState(code);
            item.properties.state = state;
            advanceState(task, item, ItemState.UpgradeCenterItemState_NOT_DETERMINED, false);
        }

        @Override
        public void onSdkUpload(UpgradeCenterItemTask task, Target target, UpgradeCenterItem item, String sdk, boolean sdkStarted, String serialNumber) {
            ItemState state;
            switch (target.ordinal()) {
                case 1:
                    state = ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_CHECK;
                    item.properties.putValue("FIRMWARE", sdk);
                    item.properties.putValue("SERIAL_NUMBER", serialNumber);
                    advanceState(task, item, state, true);
                    return;
                case 2:
                    state = ItemState.UpgradeCenterItemState_UPLOAD_SDK_CHECK;
                    if (sdk == null) {
                        sdk = "0";
                    }
                    item.properties.putValue("SDK", sdk);
                    item.properties.putValue("SDK_STARTED", sdkStarted ? "true" : "false");
                    item.properties.state = computeState(item);
                    advanceState(task, item, state, true);
                    return;
            }
        }
    }

    /**
     * Has no methods. removeTask casts the owner to UpgradeCenterManager, so any owner must be
     * one.
     */
    public interface UploadListener {
    }

    // upload tasks keyed by camera type
    public HashMap<String, UploadTaskBase> tasks = new HashMap<>();

    // The UploadListener that owns this manager
    public UploadListener owner;

    public UploadManager(UploadListener listener) {
        this.owner = listener;
    }

    /**
     * @param type The type of upload task to create.
     * @return UploadTaskBase A new upload task with the specified type, or null for an unknown type.
     */
    public final UploadTaskBase createTask(String type) {
        // Only "CAMC_SDK" and "UNIDEN" are recognised. The new task is not added to tasks here.
        UploadTaskBase t = null;
        if (type != null) {
            if (type.equals("CAMC_SDK")) {
                t = new CamcSdkUploadTask(this, type);
            } else if (type.equals("UNIDEN")) {
                t = new UnidenUpgradeCenterTask(this, type);
            }
        }
        return t;
    }

    public void removeTask(UploadTaskBase task, boolean notify) {
        // The entry is looked up by camera type, so the task cancelled is whichever one is stored
        // under that key.
        String key = task.cameraType;
        if (key != null) {
            UploadTaskBase t = this.tasks.get(key);
            if (t != null) {
                t.cancelTasks();
            }
            this.tasks.remove(key);
            // Only the removal of the last task triggers the selection save and the scan-finished
            // notice.
            if (this.tasks.size() <= 0) {
                this.running = false;
                UpgradeCenterManager centerManager = (UpgradeCenterManager) owner;
                PageType pageType = PageType.UpgradeCenterPageType_UPGRADABLE;
                UpgradeSelectionSaver saver = centerManager.savedState;
                // Only upgradable items for cameras the user has are considered, and hidden items
                // are then skipped.
                ArrayList items = centerManager.filterItems(pageType, null, null,
                        UpgradeCenterManager.ItemFilter.USER_DOES_HAVE_CAMERA);
                HashSet selection = new HashSet<>();
                if (items != null) {
                    for (UpgradeCenterItem item : (ArrayList<UpgradeCenterItem>) items) {
                        if (item.matchesPageType(pageType) && !item.hidden) {
                            String id = item.getId();
                            Set saved = (Set) Preferences.getFromFile("UPGRADE_CENTER_SAVE", "UPGRADE_CENTER_SAVE", new HashSet<>());
                            // saved entries have the form "<id>___<choice>", new items default to "YES"
                            String choice = "YES";
                            if (saved != null) {
                                for (Object entry : saved) {
                                    // For example, "cam1___NO" splits into "cam1" and "NO", so
                                    // item cam1 keeps NO, while an ID absent from the saved set
                                    // stays YES.
                                    String[] parts = ((String) entry).split("___");
                                    String savedId = parts[0];
                                    String savedChoice = parts[1];
                                    if (savedId.equals(id)) {
                                        choice = savedChoice;
                                        break;
                                    }
                                }
                            }
                            selection.add(id + "___" + choice);
                        }
                    }
                }
                // The rebuilt set holds only items that passed the filter. It is saved before the
                // finished action is posted, so handlers of that action run after the save.
                saver.saveSelection(selection);
                centerManager.mainThread.post(new UpgradeScanFinishedAction(centerManager));
            }
        }
    }
}
