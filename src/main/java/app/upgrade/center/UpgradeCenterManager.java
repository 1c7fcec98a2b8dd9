/*
 * Runs each camera's firmware or SDK upgrade as a state machine over UpgradeCenterItem objects,
 * and keeps the shared item list and its listeners in step. startUpgrade picks a target from the
 * item's state, downloads the file if it is not on disk, and uploads it through the
 * CameraSdkController. Each later step sets a new item state, then queues an UpgradeCenterItemTask
 * in pendingTasks. That task's TaskCallback answer removes it and picks the next step: verify,
 * install, reboot wait, or finish. Download, upload and file events come back through the listener
 * interfaces this class implements. Every state, progress or error change is fanned out to the
 * registered UpgradeListeners. Saved selections are kept in a preferences file as "id___flag"
 * strings.
 */
package app.upgrade.center;

import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraSetupModel;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;
import app.ui.cameraupgrade.UpgradeItemTask;
import app.ui.cameraupgrade.UpgradeState;
import app.upgrade.camera.UpgradeCenterItem;
import app.upgrade.camera.UpgradeCenterItem.AddSubState;
import app.upgrade.camera.UpgradeCenterItem.ItemState;
import app.upgrade.camera.UpgradeCenterItem.PageType;
import app.upgrade.camera.UpgradeCenterItem.Target;
import app.upgrade.camera.UpgradeCenterItem.TaskItem;
import app.upgrade.camera.UpgradeCenterItemTask;
import app.upgrade.camera.UpgradeItemHolder;
import app.camera.sdk.xml.CameraSdkController;
import app.camera.upgrade.TaskStarter;
import app.camera.upgrade.UploadManager;
import app.util.AppUtils;
import app.util.LogConfig;
import app.util.LogConfig.LogType;
import app.util.Preferences;
import app.util.WeakArrayList;
import app.log.DebugLog;

import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.user.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Manages firmware/SDK upgrades for cameras: item tracking, listeners, download/upload, logging.
public class UpgradeCenterManager implements UpgradeCenterItemTask.TaskCallback, CameraSdkController.Listener, UploadManager.UploadListener, UpgradeSelectionSaver.Owner, UpgradeItemHolder.Delegate {

    /**
     * Callbacks for screens that show upgrade items; every notification from this class goes
     * through forEachLive on the listeners list, with each predicate returning true.
     */
    public interface UpgradeListener {
        void onItemsLoaded(UpgradeItemList items);
        void onItemsChanged(UpgradeItemList items);
        boolean matchesValue(String key, String value);
        void onItemStateChanged(UpgradeCenterItem item, boolean notify);
        void onItemFinished(UpgradeCenterItem item);
        void onItemError(UpgradeCenterItem item);
        void onItemMessage(UpgradeCenterItem item, String msg);
        void onBadgeCountChanged(int count);
        void onReset();
        void onRefreshRequested();
    }

    public static class UpgradeItemList extends ArrayList<UpgradeCenterItem> {
    }

    /**
     * Second-stage filter in filterItems, decided by whether an item's id equals the hash of a
     * camera in the session's camera repository.
     */
    public enum ItemFilter {
        NONE,
        USER_DOES_HAVE_CAMERA,
        USER_DOES_NOT_HAVE_CAMERA
    }

    /**
     * Created lazily by getInstance on its first call and reused afterwards.
     */
    public static UpgradeCenterManager instance;
    /**
     * Registered UpgradeListeners; addListener keeps each one in the list at most once.
     */
    public WeakArrayList listeners = new WeakArrayList();
    public UpgradeItemList items = new UpgradeItemList();
    /**
     * Every UpgradeCenterItemTask created by scheduleTask is held here until the matching callback
     * (onUploadVerify, onRebootWait, onError and so on) removes it.
     */
    public List<HttpRequestTask> pendingTasks = new ArrayList<>();
    /**
     * Handles file downloads and upgrade uploads; results come back through onFile* and the item
     * callbacks below.
     */
    public CameraSdkController downloader = new CameraSdkController(this);
    /**
     * Holds one loader per camera type in its tasks map, plus a running flag that loadItems checks
     * so a reload does not start while one is active.
     */
    public UploadManager cache = new UploadManager(this);
    public UpgradeSelectionSaver savedState = new UpgradeSelectionSaver(this);
    // Scan results reach the listeners through the main thread
    public android.os.Handler mainThread = new android.os.Handler(android.os.Looper.getMainLooper());

    /**
     * Not synchronized, so the first call is expected from one thread at a time.
     */
    public static UpgradeCenterManager getInstance() {
        if (instance == null) {
            instance = new UpgradeCenterManager();
        }
        return instance;
    }

    /**
     * Builds a loader for each camera type that has none yet and starts them through a posted
     * TaskStarter. When loading is active, it drops every item that is not in progress and tells
     * listeners about the removal, then asks them to refresh.
     */
    public void loadItems() {
        if (!this.cache.running) {
            List<String> types = collectCameraTypes();
            if (!this.cache.running) {
                for (String type : types) {
                    // Types that already have a loader in the map are kept, so calling this twice
                    // does not create a second loader for the same type.
                    if (!this.cache.tasks.containsKey(type)) {
                        UploadManager.UploadTaskBase loader = this.cache.createTask(type);
                        if (loader != null) {
                            this.cache.tasks.put(type, loader);
                        }
                    }
                }
                // The loaders start from a posted task with zero delay, so they run after this
                // method returns, not inside it.
                AppUtils.INSTANCE.postTask(new TaskStarter(this.cache), 0);
                // running becomes true only if at least one loader exists; with no camera types,
                // nothing below runs and the item list is left alone.
                this.cache.running = this.cache.tasks.size() > 0;
            }
            if (this.cache.running) {
                // The cache's owner is cast back to a manager, and the removal and refresh below
                // act on that instance's items and listeners.
                UpgradeCenterManager manager = (UpgradeCenterManager) this.cache.owner;
                final UpgradeItemList itemsRemoved = new UpgradeItemList();
                for (UpgradeCenterItem item : manager.items) {
                    // Items with an upgrade in progress stay in the list, so a reload does not cut
                    // off their state machine.
                    if (!item.isInProgress()) {
                        itemsRemoved.add(item);
                    }
                }

                if (itemsRemoved.size() > 0) {
                    manager.items.removeAll(itemsRemoved);
                    manager.listeners.forEachLive(new ItemsRemovedAction(manager, itemsRemoved));
                }
                manager.listeners.forEachLive(new UpgradeRefreshAction(manager));
            }
        }
    }

    /**
     * Returns camera type names for the current user, or an empty list if the session, user,
     * camera loader or its type list is null.
     */
    public final List<String> collectCameraTypes() {
        ArrayList<String> result = new ArrayList<>();
        CameraSessionController session = CameraSessionController.instance;
        if (session != null) {
            User user = session.user.getUser();
            if (user != null) {
                CameraSetupModel cameraLoader = session.cameraLoader;
                if (cameraLoader != null) {
                    List<CameraType> types = cameraLoader.cameraTypes;
                    if (types != null) {
                        for (CameraType type : types) {
                            String name = type.getName();
                            // Only two names pass. The first literal is added unchanged. The
                            // second is added as "CAMC_SDK", but only when the user meets both
                            // "camc_supported" and "bulk_add_supported" with value "1"; every
                            // other name is skipped by continue. For example, the list [first,
                            // second, OTHER], where the user has both capabilities, gives [first,
                            // CAMC_SDK].
                            if (!name.equals("UNIDEN")) {
                                if (name.equals("HANWHATECHWIN") && user.isCapabilityMet("camc_supported", "1") && user.isCapabilityMet("bulk_add_supported", "1")) {
                                    name = "CAMC_SDK";
                                } else {
                                    continue;
                                }
                            }
                            result.add(name);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * indexOf guards against duplicates, so registering the same listener twice still gives one
     * notification per event.
     */
    public void addListener(UpgradeListener listener) {
        if (this.listeners.indexOf(listener) < 0) {
            this.listeners.add(listener);
        }
    }

    /**
     * Returns false for every target; the calls in this class do not read the result.
     */
    public boolean beginSdkCheck(Target target) {
        if (target == Target.FIRMWARE || target == Target.SDK) {
            AppUtils appUtils = AppUtils.INSTANCE;
        }
        return false;
    }

    public boolean beginFirmwareCheck(Target target) {
        if (target == Target.FIRMWARE || target == Target.SDK) {
            AppUtils appUtils = AppUtils.INSTANCE;
        }
        return false;
    }

    /**
     * Entry point for one item's upgrade. An addable item goes straight to the post-upgrade
     * bulk-add task. Any other item is marked upgrading and runs the firmware or SDK path that its
     * current state calls for.
     */
    public void startUpgrade(UpgradeCenterItem item) {
        boolean needsDownload = false;
        // The item's bulkAdd task is given this manager as its data and started at the
        // get-capabilities step, in the camera-configuring state.
        if (item.getAddSubState() == AddSubState.UpgradeAddSubState_ADDABLE) {
            setItemState(item, ItemState.UpgradeCenterItemState_UPGRADE_POST_UPGRADE_PROCESS);
            item.bulkAdd.data = this;
            UpgradeItemTask task = (UpgradeItemTask) item.bulkAdd;
            task.state = UpgradeState.UpgradeCenterItemPostUpgrade_AddCamera_State_CONFIGURING_CAMERA;
            task.startTask(TaskItem.UpgradeCenterOperation_Task_Item_Get_Capabilities, null);
        } else {
            if (!item.upgrading) {
                item.upgrading = true;
            }
            // The target comes from the state alone: firmware-requires-upgrade gives FIRMWARE,
            // SDK-requires-upgrade gives SDK, and any other state gives NONE, which leaves the
            // item only flagged as upgrading.
            ItemState itemState = item.properties.state;
            Target target = itemState == ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REQUIRES_UPGRADE
                    ? Target.FIRMWARE
                    : itemState == ItemState.UpgradeCenterItemState_UPLOAD_SDK_REQUIRES_UPGRADE
                    ? Target.SDK
                    : Target.NONE;

            if (target != Target.NONE) {
                beginFirmwareCheck(target);
                if (target == Target.FIRMWARE) {
                    getInstance().beginFirmwareCheck(target);
                    // A file already at the item's local path is reused, and no download is
                    // started for it.
                    if (!new File(item.getFirmwareFilePath()).exists()) {
                        needsDownload = true;
                    }
                } else if (target == Target.SDK) {
                    getInstance().beginFirmwareCheck(target);
                    if (!new File(item.getSdkFilePath()).exists()) {
                        needsDownload = true;
                    }
                }
                // With the file present, upload starts at once. Otherwise the item enters the
                // download state that findItemsByState looks for, so onFileFinished can later find
                // it by path and continue the upload.
                if (!needsDownload) {
                    continueUpload(item, target);
                } else if (target == Target.FIRMWARE) {
                    setItemState(item, ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_DOWNLOAD);
                    // The download URL is read from the item's FIRMWARE_FILE_URL property, and the
                    // file is saved to the same path that was checked above.
                    this.downloader.startFileTask((String) item.properties.getValue("FIRMWARE_FILE_URL", true), item.getFirmwareFilePath(), Target.FIRMWARE);
                } else if (target == Target.SDK) {
                    setItemState(item, ItemState.UpgradeCenterItemState_UPLOAD_SDK_DOWNLOAD);
                    this.downloader.startFileTask((String) item.properties.getValue("SDK_FILE_URL", true), item.getSdkFilePath(), Target.SDK);
                }
            }
        }
    }

    /**
     * Starts the upload for the target. On the SDK path, an old SDK upgrade that was already
     * started, or a cancelled one, is first handled by a separate task, and this method is called
     * again from onUploadStart or onStopOld.
     */
    public final void continueUpload(UpgradeCenterItem item, Target target) {
        if (target == Target.FIRMWARE) {
            setItemState(item, ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD);
            this.downloader.startUpgradeTask(this.downloader.buildUploadItem(item, Target.FIRMWARE), item, Target.FIRMWARE);
        } else if (target == Target.SDK) {
            // The state check stops a loop. The first call sets START_OLD and returns. When
            // onUploadStart calls back, the state already equals START_OLD, so control falls
            // through to the normal SDK upload.
            if (item.isSdkStarted()) {
                if (item.properties.state != ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD) {
                    setItemState(item, ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD);
                    scheduleTask(item, ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD, Target.SDK, 1);
                    return;
                }
            } else if (item.isCancelled() && item.properties.state != ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD) {
                setItemState(item, ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD);
                scheduleTask(item, ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD, Target.SDK, 1);
                return;
            }
            setItemState(item, ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD);
            this.downloader.startUpgradeTask(this.downloader.buildUploadItem(item, Target.SDK), item, Target.SDK);
        }
    }

    /**
     * A pending bulk-add task means the camera still needs adding, so the item is reset into the
     * post-upgrade state and that task starts. Without one, the item is reset to up to date.
     */
    public final void finishUpgrade(final UpgradeCenterItem item) {
        if (item.bulkAdd != null) {
            resetItem(item, ItemState.UpgradeCenterItemState_UPGRADE_POST_UPGRADE_PROCESS);
            item.bulkAdd.data = this;
            UpgradeItemTask task = (UpgradeItemTask) item.bulkAdd;
            task.state = UpgradeState.UpgradeCenterItemPostUpgrade_AddCamera_State_CONFIGURING_CAMERA;
            task.startTask(TaskItem.UpgradeCenterOperation_Task_Item_Get_Capabilities, null);
        } else {
            resetItem(item, ItemState.UpgradeCenterItemState_UPGRADE_UP_TO_DATE);
        }
        // Listeners get onItemFinished in both branches, after the reset has cleared progress,
        // flags and saved selections.
        this.listeners.forEachLive(new WeakArrayList.IndexedPredicate() {
            @Override
            public boolean test(Object obj, int index) {
                ((UpgradeListener) obj).onItemFinished(item);
                return true;
            }
        });
    }

    /**
     * Returns the upgrading items whose local file path equals the given path and whose state is
     * that target's download state. This lets one finished download resume every item that shares
     * the file. A target other than FIRMWARE or SDK matches nothing.
     */
    public final List<UpgradeCenterItem> findItemsByState(String path, Target target) {
        ArrayList<UpgradeCenterItem> matches = new ArrayList<>();
        for (UpgradeCenterItem item : this.items) {
            if (item.upgrading) {
                boolean match = false;
                if (target == Target.FIRMWARE) {
                    match = path.equals(item.getFirmwareFilePath()) && item.properties.state == ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_DOWNLOAD;
                } else if (target == Target.SDK) {
                    match = path.equals(item.getSdkFilePath()) && item.properties.state == ItemState.UpgradeCenterItemState_UPLOAD_SDK_DOWNLOAD;
                }
                if (match) {
                    matches.add(item);
                }
            }
        }
        return matches;
    }

    public final boolean hasCameraModel(String model) {
        for (CameraItem cameraItem : CameraSessionController.instance.cameraRepository.cameras) {
            if (cameraItem.getHash().equals(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Polls once a second until the given number of seconds has passed since item.lastChecked,
     * then sets the state and queues its task at once. lastChecked must be set before this is
     * called. Five minutes or more after lastChecked, the item fails instead.
     */
    public final void delayForState(final UpgradeCenterItem item, final ItemState state, final Target target, final int seconds) {
        long now = new Date().getTime();
        LogConfig.instance.log(LogType.CC_LOG_TYPE_UPGRADE_CENTER, "priv_doDelayForState");
        LogConfig.instance.write(LogType.CC_LOG_TYPE_UPGRADE_CENTER, "state:%s", state.toString());
        // elapsed is measured now and captured, so the posted check one second later compares this
        // value, and each new pass measures it again.
        final long elapsed = now - item.lastChecked.getTime();
        // 300000 ms is five minutes. Example: with seconds 30 and lastChecked 10 s ago, elapsed is
        // 10000, so the check runs again after 1 s. About 20 passes later elapsed reaches 30000,
        // and the state is applied.
        if (elapsed < 300000) {

            AppUtils.INSTANCE.postTask(new AppUtils.Task() {
                @Override
                public void run() {
                    if (elapsed >= seconds * 1000) {
                        setItemState(item, state);
                        scheduleTask(item, state, target, 0);
                    } else {
                        delayForState(item, state, target, seconds);
                    }
                }
            }, 1000);
        } else {
            finishWithError(item, ResultCode.FAILURE);
        }
    }

    /**
     * With seconds of zero or less, the task is created and stored right away. Otherwise its
     * creation is posted seconds*1000 ms later, so the item's new state is visible to listeners
     * before the task exists.
     */
    public final void scheduleTask(final UpgradeCenterItem item, final ItemState state, final Target target, final int seconds) {
        if (seconds <= 0) {
            UpgradeCenterItemTask task = new UpgradeCenterItemTask(item, state, getInstance(), target);
            this.pendingTasks.add(task);
        } else {

            AppUtils.INSTANCE.postTask(new AppUtils.Task() {
                @Override
                public void run() {
                    UpgradeCenterItemTask task = new UpgradeCenterItemTask(item, state, getInstance(), target);
                    pendingTasks.add(task);
                }
            }, seconds * 1000);
        }
    }

    /**
     * On the first wait, lastChecked is null, so the wait lasts the item's progress weight for the
     * reboot-wait state and lastChecked is stamped now. Later waits keep that stamp and use 1
     * second, so the five-minute limit in delayForState counts from the first wait.
     */
    public final void scheduleRebootWait(UpgradeCenterItem item, Target target) {
        int secondsWait = 1;
        ItemState asyncState = ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL_WAIT_FOR_SUCCESS;
        if (item.lastChecked == null) {
            secondsWait = item.getProgressWeight(asyncState);
            item.lastChecked = new Date();
        }
        delayForState(item, asyncState, target, secondsWait);
    }

    /**
     * Order matters: the start, finished, can-upgrade and can-stop checks run in that order, and
     * verify is the fallback. A start-ready SDK item or an upgradable firmware item does nothing
     * here, and the can-stop branch starts an SDK upload whatever the target.
     */
    public final void routeNextStep(UpgradeCenterItem item, Target target) {
        if (item.canStartUpgrade(target)) {
            if (target == Target.FIRMWARE) {
                setItemState(item, ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL);
                scheduleTask(item, ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL, target, 1);
            }
        } else if (item.isFinished(target)) {
            scheduleRebootWait(item, target);
        } else if (item.canUpgrade(target)) {
            if (target == Target.SDK) {
                setItemState(item, ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_PRE_START_SETUP);
                scheduleTask(item, ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_PRE_START_SETUP, Target.SDK, 1);
            }
        } else if (item.canStopUpgrade(target)) {
            startSdkUpload(item, false);
        } else {
            startVerify(item, target);
        }
    }

    /**
     * Sets the target's verify state and queues its task after 1 s; the answer arrives in
     * onUploadVerify. Targets other than FIRMWARE or SDK are ignored.
     */
    public final void startVerify(UpgradeCenterItem item, Target target) {
        if (target == Target.FIRMWARE) {
            setItemState(item, ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY);
            scheduleTask(item, ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY, target, 1);
        } else if (target == Target.SDK) {
            setItemState(item, ItemState.UpgradeCenterItemState_UPLOAD_SDK_VERIFY);
            scheduleTask(item, ItemState.UpgradeCenterItemState_UPLOAD_SDK_VERIFY, target, 1);
        }
    }

    /**
     * Sets the target's install state and queues the install task after 1 s. The result comes back
     * through onInstallResult.
     */
    public final void startInstall(UpgradeCenterItem item, Target target) {
        if (target == Target.FIRMWARE) {
            setItemState(item, ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL);
            scheduleTask(item, ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL, Target.FIRMWARE, 1);
        } else if (target == Target.SDK) {
            setItemState(item, ItemState.UpgradeCenterItemState_UPLOAD_SDK_INSTALL);
            scheduleTask(item, ItemState.UpgradeCenterItemState_UPLOAD_SDK_INSTALL, Target.SDK, 1);
        }
    }

    /**
     * A retry uses the failure-start state. onUploadStart and onUploadStartFailed both turn that
     * state into finishWithError, so a retry is one last start attempt and the item still ends in
     * error.
     */
    public final void startSdkUpload(UpgradeCenterItem item, boolean isRetry) {
        ItemState state = ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW;
        if (isRetry) {
            state = ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_START_SDK;
        }
        setItemState(item, state);
        scheduleTask(item, state, Target.SDK, 1);
    }

    /**
     * Resets progress to 0, logs the switch and tells listeners, all only when the state really
     * changes. Setting the same state again is a no-op, with no reset and no notification.
     */
    public void setItemState(final UpgradeCenterItem item, final ItemState state) {
        if (item.properties.state != state) {
            item.properties.state = state;
            item.setPercent(0);
            LogConfig.instance.log(LogType.CC_LOG_TYPE_UPGRADE_CENTER, "State Switch");
            LogConfig.instance.write(LogType.CC_LOG_TYPE_UPGRADE_CENTER, "state:%s", state.toString());
            // Reads the context from CameraSessionController.instance, so the session must exist
            // whenever a state changes.
            DebugLog.log("DEBUG_LOG", "State Switch: " + item.getStateText(CameraSessionController.instance.context));
            this.listeners.forEachLive(new WeakArrayList.IndexedPredicate() {
                @Override
                public boolean test(Object obj, int index) {
                    ((UpgradeListener) obj).onItemStateChanged(item, false);
                    return true;
                }
            });
        }
    }

    /**
     * Sets the item's enabled flag to the given value and notifies listeners with an
     * ItemChangedAction.
     */
    public void markChecked(final UpgradeCenterItem item, boolean checked) {
        item.enabled = checked;
        this.listeners.forEachLive(new ItemChangedAction(this, item));
    }

    /**
     * Returns the item to idle with the given state. Progress is 0, it is enabled and not
     * upgrading, lastChecked is cleared, and its saved selection entries are removed.
     */
    public final void resetItem(UpgradeCenterItem item, ItemState state) {
        item.setPercent(0);
        item.enabled = true;
        if (item.upgrading) {
            item.upgrading = false;
        }
        // Clearing lastChecked means the next scheduleRebootWait starts a fresh five-minute window
        // and uses the full progress-weight wait.
        item.lastChecked = null;
        // Drop the saved selection entries of this item
        HashSet<String> kept = new HashSet<>();
        Set<String> saved = (Set<String>) Preferences.getFromFile("UPGRADE_CENTER_SAVE", "UPGRADE_CENTER_SAVE", new HashSet<>());
        if (saved != null) {
            for (String entry : saved) {
                // Entries are matched on the text before "___". For item id "abc", "abc___YES" is
                // dropped, but "abcd___YES" and every other id's entries are kept and saved again.
                if (!entry.split("___")[0].equals(item.getId())) {
                    kept.add(entry);
                }
            }
        }
        this.savedState.saveSelection(kept);
        // The state is set last, so listeners see it after the reset. If the item already holds
        // that state, no state notification goes out.
        setItemState(item, state);
    }

    /**
     * The item maps the result code to its own error state. The reset then clears its progress and
     * selections before listeners get onItemError.
     */
    public void finishWithError(final UpgradeCenterItem item, ResultCode code) {
        resetItem(item, item.mapErrorState(code));
        this.listeners.forEachLive(new WeakArrayList.IndexedPredicate() {
            @Override
            public boolean test(Object obj, int index) {
                ((UpgradeListener) obj).onItemError(item);
                return true;
            }
        });
    }

    /**
     * Counts selections through savedState rather than the items list, so it can differ from the
     * number of items currently loaded.
     */
    public int getPendingCount() {
        return this.savedState.countSelected();
    }

    /**
     * Returns the first item with an equal id, or null if none matches.
     */
    public UpgradeCenterItem findItemById(String id) {
        for (UpgradeCenterItem item : this.items) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * A new loader is made for the item's camera type and handed the item directly. It is not
     * stored in the cache's tasks map.
     */
    public void rescheduleItem(UpgradeCenterItem item) {
        this.cache.createTask(item.getCameraType()).onItemReady(item);
    }

    /**
     * A null item is ignored; otherwise listeners receive an ItemChangedAction for it.
     */
    public void onItemChanged(UpgradeItemHolder holder, UpgradeCenterItem item) {
        if (item != null) {
            this.listeners.forEachLive(new ItemChangedAction(this, item));
        }
    }

    @Override
    public void onItemStarted(UpgradeCenterItem item, Target target) {
    }

    /**
     * A downloadable item goes straight to install for that target; any other item goes through
     * routeNextStep to find its next state.
     */
    @Override
    public void onItemFinished(UpgradeCenterItem item, Target target) {
        if (item.isDownloadable(target)) {
            startInstall(item, target);
        } else {
            routeNextStep(item, target);
        }
    }

    /**
     * SDK failures get one retry start through startSdkUpload; every other target fails the item
     * at once.
     */
    @Override
    public void onItemFailed(UpgradeCenterItem item, Target target) {
        if (target == Target.SDK) {
            startSdkUpload(item, true);
        } else {
            finishWithError(item, ResultCode.FAILURE);
        }
    }

    /**
     * The boolean result is not read: after the task is removed, a new SDK upload start is always
     * queued.
     */
    @Override
    public void onCheckResult(UpgradeCenterItemTask task, Target target, UpgradeCenterItem item, boolean result) {
        this.pendingTasks.remove(task);
        startSdkUpload(item, false);
    }

    /**
     * Stores the version the camera reports for the target and decides between finishing, moving
     * on to SDK, or failing. With a null version, the verify step is queued again after 1 s. A
     * target other than FIRMWARE or SDK just drops the task.
     */
    @Override
    public void onUploadVerify(UpgradeCenterItemTask task, Target target, UpgradeCenterItem item, String version) {
        this.pendingTasks.remove(task);
        if (target == Target.FIRMWARE) {
            if (version != null) {
                item.properties.putValue("FIRMWARE", version);
                // The firmware is accepted only when the reported version is not different. After
                // that, an SDK still older than the item's SDK version moves the item to
                // SDK-requires-upgrade.
                if (!item.isFirmwareVersionDifferent(version)) {
                    beginSdkCheck(Target.SDK);
                    if (item.isSdkVersionNewer(item.getSdk())) {
                        setItemState(item, ItemState.UpgradeCenterItemState_UPLOAD_SDK_REQUIRES_UPGRADE);
                        if (item.upgrading) {
                            item.lastChecked = null;
                            // lastChecked is cleared so the SDK path starts fresh timing.
                            // startUpgrade then reads the new state and picks the SDK target.
                            startUpgrade(item);
                        }
                    } else {
                        finishUpgrade(item);
                    }
                } else {
                    onError(task, item, ResultCode.FAILURE);
                }
                return;
            }
        } else if (target == Target.SDK) {
            if (version != null) {
                item.properties.putValue("SDK", version);
                // A reported SDK version that is still older than the wanted one after install
                // counts as a failure; otherwise the upgrade is finished.
                if (item.isSdkVersionNewer(version)) {
                    onError(task, item, ResultCode.FAILURE);
                } else {
                    finishUpgrade(item);
                }
                return;
            }
        } else {
            return;
        }
        startVerify(item, target);
    }

    /**
     * The reboot request was sent, so the item enters the reboot wait loop.
     */
    @Override
    public void onRebootToInstall(UpgradeCenterItemTask task, Target target, UpgradeCenterItem item) {
        this.pendingTasks.remove(task);
        scheduleRebootWait(item, target);
    }

    /**
     * A true result moves on to verify. Firmware first waits its progress weight, timed from a
     * fresh lastChecked. SDK verifies at once. A false result waits again for 1 s while keeping
     * the original lastChecked, so repeated false answers end in failure after five minutes.
     */
    @Override
    public void onRebootWait(UpgradeCenterItemTask task, Target target, UpgradeCenterItem item, boolean result) {
        this.pendingTasks.remove(task);
        if (result) {
            if (target == Target.FIRMWARE) {
                ItemState asyncState = ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY;
                int secondsWait = item.getProgressWeight(asyncState);
                item.lastChecked = new Date();
                delayForState(item, asyncState, target, secondsWait);
            } else {
                startVerify(item, target);
            }
        } else {
            scheduleRebootWait(item, target);
        }
    }

    /**
     * task and item may each be null. A failure in the SDK pre-start setup gets one retry start;
     * any other state fails the item with the given code.
     */
    @Override
    public void onError(UpgradeCenterItemTask task, UpgradeCenterItem item, ResultCode error) {
        if (task != null) {
            this.pendingTasks.remove(task);
        }
        if (item != null) {
            if (item.properties.state == ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_PRE_START_SETUP) {
                startSdkUpload(item, true);
            } else {
                finishWithError(item, error);
            }
        }
    }

    /**
     * Appends the received messages to the item's log for that target and notifies listeners.
     */
    @Override
    public void onNamesLoaded(UpgradeCenterItem item, Target target, List<String> messages) {
        item.appendLogs(target, messages);
        this.listeners.forEachLive(new ItemChangedAction(this, item));
    }

    @Override
    public void onSdkUpload(UpgradeCenterItemTask task, Target target, UpgradeCenterItem item, String cameraName, boolean success, String ipAddress) {
    }

    /**
     * Only progress and a change notification; the state is not touched, unlike setItemState,
     * which resets progress to 0.
     */
    @Override
    public void onItemProgress(UpgradeCenterItem item, Target target, int percent) {
        item.setPercent(percent);
        this.listeners.forEachLive(new ItemChangedAction(this, item));
    }

    /**
     * An SDK that is already complete is checked again through the start-new-check state after 1
     * s; otherwise a new SDK upload start is queued.
     */
    @Override
    public void onPreStartSetup(UpgradeCenterItemTask task, UpgradeCenterItem item) {
        this.pendingTasks.remove(task);
        if (item.isComplete(Target.SDK)) {
            ItemState state = ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW_CHECK;
            setItemState(item, state);
            scheduleTask(item, state, Target.SDK, 1);
            return;
        }
        startSdkUpload(item, false);
    }

    /**
     * The next step is read from the state set before the task ran. The retry state fails,
     * START_OLD goes back to continueUpload, and any other state moves on to verify.
     */
    @Override
    public void onUploadStart(UpgradeCenterItemTask task, UpgradeCenterItem item) {
        this.pendingTasks.remove(task);
        if (item != null) {
            if (item.properties.state == ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_START_SDK) {
                finishWithError(item, ResultCode.FAILURE);
            } else if (item.properties.state == ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD) {
                continueUpload(item, Target.SDK);
            } else {
                startVerify(item, Target.SDK);
            }
        }
    }

    /**
     * Branches exactly like onUploadStart, so a failed start and a successful one lead to the same
     * next step.
     */
    @Override
    public void onUploadStartFailed(UpgradeCenterItemTask task, UpgradeCenterItem item) {
        this.pendingTasks.remove(task);
        if (item != null) {
            if (item.properties.state == ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_START_SDK) {
                finishWithError(item, ResultCode.FAILURE);
            } else if (item.properties.state == ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD) {
                continueUpload(item, Target.SDK);
            } else {
                startVerify(item, Target.SDK);
            }
        }
    }

    /**
     * The old upload is stopped; continueUpload now sees STOP_OLD and goes on to the normal SDK
     * upload.
     */
    @Override
    public void onStopOld(UpgradeCenterItemTask task, UpgradeCenterItem item) {
        this.pendingTasks.remove(task);
        if (item != null) {
            continueUpload(item, Target.SDK);
        }
    }

    /**
     * Listeners are told first. On success the install step for the target is queued again; on
     * failure the item is sent through routeNextStep.
     */
    @Override
    public void onInstallResult(UpgradeCenterItemTask task, Target target, UpgradeCenterItem item, boolean success) {
        this.pendingTasks.remove(task);
        this.listeners.forEachLive(new ItemChangedAction(this, item));
        if (success) {
            startInstall(item, target);
        } else {
            routeNextStep(item, target);
        }
    }

    @Override
    public void onIpAddressReceived(UpgradeCenterItemTask task, UpgradeCenterItem item, String ip) {
    }

    /**
     * Every item waiting on this download, matched by path and download state, moves on to upload.
     */
    @Override
    public void onFileFinished(String uri, Target target) {
        for (UpgradeCenterItem item : findItemsByState(uri, target)) {
            continueUpload(item, target);
        }
    }

    /**
     * Every item sharing the failed download is failed with a generic failure code.
     */
    @Override
    public void onFileFailed(String uri, Target target) {
        for (UpgradeCenterItem item : findItemsByState(uri, target)) {
            finishWithError(item, ResultCode.FAILURE);
        }
    }

    /**
     * Progress from one download is copied to each item that shares the file, and each item gets
     * its own change notification.
     */
    @Override
    public void onFileProgress(String uri, Target target, int percent) {
        for (UpgradeCenterItem item : findItemsByState(uri, target)) {
            item.setPercent(percent);
            this.listeners.forEachLive(new ItemChangedAction(this, item));
        }
    }

    @Override
    public void onFileStarted(String uri, Target target) {
    }

    /**
     * Filters in two passes: page type, label and camera type, then camera ownership. With page
     * type NONE and filter NONE, the manager's own items list is returned, not a copy.
     */
    public UpgradeItemList filterItems(PageType pageType, String label, String cameraType, ItemFilter filter) {
        UpgradeItemList result = this.items;
        if (pageType != PageType.UpgradeCenterPageType_NONE) {
            UpgradeItemList matches = new UpgradeItemList();
            for (UpgradeCenterItem item : result) {
                boolean match;
                // "-1" stands for no label filter
                if (label != null && !label.equals("-1")) {
                    String labels = (String) item.properties.getValue("CAMERA_LABELS", false);
                    // Labels are a comma-separated property compared exactly with no trimming:
                    // "a,b" matches label "b", but "a, b" does not. A missing property matches no
                    // label.
                    List<String> labelList = labels == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(labels.split(",")));
                    match = labelList.contains(label) && item.matchesPageType(pageType);
                } else {
                    match = item.matchesPageType(pageType);
                }
                if (cameraType != null) {
                    // A null camera type leaves the match unchanged; otherwise the item's camera
                    // type must be equal.
                    match = match && item.getCameraType().equals(cameraType);
                }
                if (match) {
                    matches.add(item);
                }
            }
            result = matches;
        }
        // This pass runs on the result of the first pass, so both filters apply together.
        if (filter != ItemFilter.NONE) {
            UpgradeItemList matches = new UpgradeItemList();
            for (UpgradeCenterItem item : result) {
                // The filter compares the item id against camera hashes, so it needs
                // CameraSessionController.instance to be set.
                if ((filter == ItemFilter.USER_DOES_HAVE_CAMERA && hasCameraModel(item.getId()))
                        || (filter == ItemFilter.USER_DOES_NOT_HAVE_CAMERA && !hasCameraModel(item.getId()))) {
                    matches.add(item);
                }
            }
            result = matches;
        }
        return result;
    }

    // Marks every saved upgrade selection as not selected
    public void clearSavedState() {
        HashSet<String> reset = new HashSet<>();
        Set<String> saved = (Set<String>) Preferences.getFromFile("UPGRADE_CENTER_SAVE", "UPGRADE_CENTER_SAVE", new HashSet<>());
        if (saved != null) {
            for (String entry : saved) {
                // Each entry keeps its id and gets the flag NO. For example, "abc___YES" becomes
                // "abc___NO". Because the result is a set, two entries for the same id become one.
                reset.add(entry.split("___")[0] + "___NO");
            }
        }
        Preferences.putToFile("UPGRADE_CENTER_SAVE", "UPGRADE_CENTER_SAVE", reset);
    }
}
