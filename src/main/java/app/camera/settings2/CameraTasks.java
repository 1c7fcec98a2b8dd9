/*
 * Central hub for camera operations. It holds the camera list and a label-to-cameras map, one
 * reference per kind of background task, listener sets and state flags. Each start method cancels
 * the running task of the same kind before creating a new one on AsyncTask.THREAD_POOL_EXECUTOR,
 * passing this object to the task. Edge storage commands set pending flags that isBusy reads and
 * that resetPendingFlags clears when the event start or end notifications fire. CameraHandler
 * reaches the instance through CameraSessionController.instance.cameraRepository rather than
 * through a reference of its own.
 */
package app.camera.settings2;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import app.camera.config.ActionType;
import app.camera.config.CameraSessionController;
import app.camera.ScanResult;
import app.camera.config.WifiEncryption;
import app.camera.config.PtzDirection;
import app.wifi.WifiNetwork;
import app.wifi.WifiNetworkList;
import app.net.request.ResultCode;
import app.camera.task.SetMotionDetectionAreasTask;
import app.camera.task.SendPtzTask;
import app.camera.task.StreamStarterTask;
import app.camera.task.DeleteCameraDataTask2;
import app.camera.task.UpdateCamerasDataTask;
import app.camera.task.ModifyCameraDataTask;
import app.camera.task.PTZDataTask;
import app.camera.task.IpAddressTask;
import app.camera.task.BaseTask;
import app.camera.task.AddCameraTask;
import app.camera.task.CameraDataTask;
import app.camera.task.DeleteCameraDataTask;
import app.camera.task.EdgeStorageDataTask;
import app.service.task.StopCameraDataTask;
import app.camera.wireless2.WirelessListResult;
import app.camera.wireless2.WirelessListTask;
import app.camera.wireless2.WirelessNetworkTask;
import app.camera.wireless2.WirelessScanTask;
import app.camera.wireless2.WirelessSetTask;
import common.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraTasks {

    public CameraTasks(CameraSessionController model, Context context) {
        this.model = model;
        this.context = context;
    }

    /*
     * Static mappings
     */
    public static final String actionNames[] = new String[] {
            "add",
            "edit",
            "test",
            "testDefaultCredentials",
            "skip",
            "register",
            "connected",
            "reconfig",
            "obtainIPAddress",
            "doActivationCheck"
    };


    public CameraSessionController model = null;
    public Context context = null;
    /**
     * The last group passed to an "edit" action, held by reference, so later changes to that map
     * show here.
     */
    public HashMap<String, Object> editData;

    // task reference members
    public CameraList cameras = new CameraList();
    /**
     * Rebuilt by rebuildCameraGroups; a camera with several labels sits in several lists.
     */
    public HashMap<String, CameraList> camerasByGroup = new HashMap<>();
    public CameraDataTask refreshTask = null;
    public BaseTask probeTask = null;
    public StreamStarterTask startTask = null;
    public StopCameraDataTask stopTask = null;
    public ModifyCameraDataTask actionTask = null;
    /**
     * Reset to 0 by each executeAction and set to 60 only for a "connected" action whose token
     * matches the Wi-Fi regex.
     */
    public long retryDelay = 0;
    /**
     * Updated by executeAction only when swapState is true, in milliseconds since the epoch.
     */
    public long actionTimestamp = 0;
    public DeleteCameraDataTask saveTask = null;
    /**
     * Cancelled and emptied together in cancelAll.
     */
    public ArrayList<AddCameraTask> pendingTasks = new ArrayList<>();
    public DeleteCameraDataTask2 deleteTask = null;
    public WirelessListTask wirelessConnectTask = null;
    public WirelessNetworkTask wirelessRetrieveTask = null;
    public WirelessScanTask wirelessScanTask = null;
    public WirelessSetTask wirelessSetTask = null;
    public EdgeStorageDataTask edgeStorageTask = null;
    public SetMotionDetectionAreasTask motionAreasTask = null;
    public UpdateCamerasDataTask updateCamerasTask = null;

    // IP Address
    public IpAddressTask liveTask = null;

    // PTZ Controls
    public PTZDataTask ptzTask = null;
    public PTZDataTask audioTask = null;
    public PTZDataTask recordTask = null;
    public PTZDataTask eventTask = null;
    public PTZDataTask zoneTask = null;
    public PTZDataTask privacyTask = null;
    public PTZDataTask sirenTask = null;

    public SendPtzTask ioTask;

    // registered callback listeners
    public HashSet<RefreshListener> refreshListeners = new HashSet<>();
    /**
     * HashSets ignore a repeat registration of an equal listener, and callbacks fire in no set
     * order.
     */
    public HashSet<CameraActionListener> actionCallbacks = new HashSet<>();
    public HashSet<CameraActionListener> errorCallbacks = new HashSet<>();
    public HashSet<CameraUpdateListener> cameraUpdateListeners = new HashSet<>();
    public HashSet<CameraAddListener> addListeners = new HashSet<>();
    public HashSet<CompletionListener> completionListeners = new HashSet<>();
    public HashSet<ActionListener> labelListeners = new HashSet<>();

    public HashSet<ScanListener> scanListeners = new HashSet<>();
    public HashSet<CameraEventListener> eventListeners = new HashSet<>();
    public HashSet<CameraLoadListener> loadListeners = new HashSet<>();
    public HashSet<CameraStateListener> stateListeners = new HashSet<>();
    public HashSet<WirelessListener> wirelessListeners = new HashSet<>();
    public HashSet<PtzListener> ptzListeners = new HashSet<>();

    // active state flags
    public boolean paused = false;
    /**
     * cancelAll clears these; isConnecting reports connecting or reconnecting.
     */
    public boolean reconnecting = false;
    public boolean connecting = false;
    public boolean pausing = false;
    public boolean deleting = false;

    // edge storage related state flags
    public boolean statusPending = false;
    /**
     * Set by runEdgeStorageCommand according to the operation, read together by isBusy and cleared
     * by resetPendingFlags.
     */
    public boolean formatPending = false;
    public boolean switchNasPending = false;
    public boolean unmountPending = false;
    public boolean mountPending = false;
    public boolean unmountRequested = false;
    public boolean testPending = false;
    public boolean addNasPending = false;
    public boolean removeNasPending = false;

    public boolean configPending = false;
    /**
     * storageEnabled and storageMode record the isSD and activityKey arguments of the last edge
     * storage command.
     */
    public boolean storageEnabled = false;
    public String storageMode;

    public Integer retryCount = 0;

    // set once a camera list has been delivered by CameraDataTask
    public boolean loaded = false;

    // event handling
    public CameraHandler handler = null;

    // listener interface
    public interface CameraActionListener {
        void onResult(ActionType type, ResultCode resultCode, String cameraToken, HashMap<String, Object> settings);
        void onFailure(ActionType type, String cameraToken, HashMap<String, Object> settings);
    }

    public interface RefreshListener {
        void onCamerasRefreshed();
    }

    public interface CompletionListener {
        void onComplete(ResultCode resultCode);
    }

    public interface CameraUpdateListener{
        void onCameraUpdated(ResultCode resultCode);
    }

    public interface ActionListener {
        void onActionDone(ResultCode resultCode, String label);
    }

    public interface CameraAddListener {
        void onCameraAdded(CameraItem camera, ResultCode resultCode);
    }

    public interface ScanListener {
        void onScanStarted(ResultCode resultCode, String result);
        void onScanFound(ResultCode resultCode, ScanResult result, String sessionId);
    }

    public interface CameraEventListener {
        void onMotionEvent(ResultCode resultCode, WifiNetwork network);
        void onAlarmEvent(ResultCode resultCode, WifiNetworkList list);
        void onStatusChanged(ResultCode status);
    }

    public interface CameraLoadListener {
        void onCameraLoaded(ResultCode resultCode, CameraItem camera);
    }

    public interface CameraStateListener {
        void onStateChanged(ResultCode resultCode, HashMap<String, Object> result, String reason);
        void onStateUpdated(ResultCode resultCode, HashMap<String, Object> result, String message);
    }

    public interface WirelessListener {
        void onWirelessRetrieved(ResultCode resultCode, String reason);
        void onWirelessSet(ResultCode resultCode, String reason, String cameraType);
    }

    public interface PtzListener {
        void onPtzResponse(ResultCode resultCode, PtzDirection direction, String cameraHash);
    }

    /*
     * Handler that starts a wireless connect for a camera or for a camera type and path
     */
    public static class CameraHandler extends Handler {
        /**
         * The no-argument Handler constructor ties messages to the Looper of the creating thread,
         * so that thread must have one.
         */
        public CameraHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj picks the kind of connect: a CameraSettings2 connects by camera and a
            // CameraTokenPair by type and path, while any other object is ignored. Both paths
            // cancel the running connect first, so only one runs, and start at attempt 1.
            Object obj = msg.obj;
            Integer attempt = 1;
            if (obj instanceof CameraSettings2) {
                CameraSettings2 camera = (CameraSettings2) obj;
                CameraTasks tasks = CameraSessionController.instance.cameraRepository;
                tasks.cancelWirelessConnect();
                tasks.wirelessConnectTask = new WirelessListTask(tasks, camera, attempt);
                tasks.wirelessConnectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            }
            else if (obj instanceof WirelessListResult.CameraTokenPair) {
                WirelessListResult.CameraTokenPair token = (WirelessListResult.CameraTokenPair) obj;
                CameraTasks tasks = CameraSessionController.instance.cameraRepository;
                String cameraType = token.cameraType;
                String cameraPath = token.cameraPath;
                tasks.cancelWirelessConnect();
                tasks.wirelessConnectTask = new WirelessListTask(tasks, cameraType, cameraPath, attempt);
                tasks.wirelessConnectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            }
        }
    }

    //*************************************
    // notify all callbacks registered
    public final void notifyEventStart(ResultCode resultCode, HashMap<String, Object> result, String sessionId) {
        // clear all transactional state
        resetPendingFlags();

        // Flags are cleared before listeners run, so isBusy already returns false inside
        // onStateChanged.
        for (CameraStateListener listener : stateListeners) {
            listener.onStateChanged(resultCode, result, sessionId);
        }
    }

    public final void notifyEventEnd(ResultCode resultCode, HashMap<String, Object> result, String sessionId) {
        // clear all transactional state
        resetPendingFlags();

        // The same clearing happens here, so the state flags are reset at both the start and the
        // end of an event.
        for (CameraStateListener listener : stateListeners) {
            listener.onStateUpdated(resultCode, result, sessionId);
        }
    }

    public final void notifyCameraUpdated(ResultCode resultCode){
        for (CameraUpdateListener updateListener : cameraUpdateListeners) {
            updateListener.onCameraUpdated(resultCode);
        }
    }

    public final void notifyMotionEvent(ResultCode resultCode, WifiNetwork network) {
        for (CameraEventListener listener : eventListeners) {
            listener.onMotionEvent(resultCode, network);
        }
    }

    public final void notifyAlarmEvent(ResultCode resultCode, WifiNetworkList list) {
        for (CameraEventListener listener : eventListeners) {
            listener.onAlarmEvent(resultCode, list);
        }
    }

    //*************************************
    public CameraItem findCameraByToken(String token) {
        // Linear search of the camera hashes: the first match wins, cameras with a null hash are
        // skipped, and null is returned when none match.
        CameraItem findCamera = null;
        for (CameraItem camera : cameras) {
            if ((camera.data.getCameraHash() != null) && (camera.data.getCameraHash().equals(token))) {
                findCamera = camera;
                break;
            }
        }
        return findCamera;
    }

    public final void resetPendingFlags() {
        // reset all pending flags
        statusPending = false;
        formatPending = false;
        switchNasPending = false;
        unmountPending = false;
        configPending = false;
        addNasPending = false;;
        removeNasPending = false;
        testPending = false;
        mountPending = false;
        unmountRequested = false;
    }

    public boolean isBusy() {
        // True while any edge storage command is still pending; all flags false gives false.
        boolean isProcessing = false;
        isProcessing |= statusPending;
        isProcessing |= formatPending;
        isProcessing |= switchNasPending;
        isProcessing |= unmountPending;
        isProcessing |= configPending;
        isProcessing |= addNasPending;
        isProcessing |= removeNasPending;
        isProcessing |= testPending;
        isProcessing |= mountPending;
        isProcessing |= unmountRequested;
        return isProcessing;
    }

    public boolean isConnecting(){
        return (connecting || reconnecting);
    }

    /*
     * Builds and caches a mapping from label to camera
     */
    public final void rebuildCameraGroups() {
        // Clearing first drops groups whose cameras are gone. Each camera is added once per label,
        // so a camera with no labels is in no group; getCameraLabels must not return null.
        camerasByGroup.clear();
        for (CameraItem camera : this.cameras) {
            for (String label : camera.data.getCameraLabels()) {
                CameraList list = camerasByGroup.get(label);
                if (list == null) {
                    list = new CameraList();
                    camerasByGroup.put(label, list);
                }
                list.add(camera);
            }
        }
        // Notify listeners that a fresh update is available
        for (RefreshListener listener : refreshListeners) {
            // Listeners run only after the whole map has been rebuilt.
            listener.onCamerasRefreshed();
        }
    }

    /*
     * local action helper methods
     */
    public void cancelStart() {
        LogUtils.log(context, "CameraModel", "Cancel start camera");
        if (startTask != null) {
            startTask.cancel(true);
            startTask = null;
        }
    }

    public void executeAction(final ActionType actionType, final String name, final HashMap<String, Object> newGroup,
                              boolean swapState) {
        LogUtils.log(context, "CameraModel", "Executing " + name + " action");

        // cancel any active action
        if (actionTask != null) {
            // Only one action task runs at a time: a running one is cancelled and replaced.
            actionTask.cancel(true);
            actionTask = null;
        }

        // Preserve any edit data
        if ("edit".equals(name)) {
            editData = newGroup;
        }

        // special case for adding cameras
        if ("add".equals(name)) {
            // add RTSP protocol to values
            newGroup.put("protocol", "RTSP");
        }

        // determine the retry delay
        retryDelay = 0;
        // newGroup must be non-null, and for "add" it was changed in place above, so the caller's
        // map gains protocol=RTSP.
        String  cameraToken = (String) newGroup.get("camera_token");
        String  wifiRegex   = (String) newGroup.get("WifiRegexStr");

        if ("connected".equals(name)) {
            if ((cameraToken != null) && (wifiRegex != null)) {
                Pattern pattern = Pattern.compile(wifiRegex);
                Matcher matcher = pattern.matcher(cameraToken);
                // find() accepts a match anywhere in the token: regex "^CAM" with token "CAM01"
                // gives retryDelay 60, while token "XCAM" keeps 0.
                if (matcher.find()) {
                    // camera token matches the Wifi pattern
                    retryDelay = 60;
                }
            }
        }

        if (swapState) {
            actionTimestamp = System.currentTimeMillis();
        }

        // create new task to execute an operation on the camera
        actionTask = new ModifyCameraDataTask(this, actionType, name, newGroup);
        actionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    public void startDiscovery() {
        // Any running refresh is cancelled first, so only one CameraDataTask is active.
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        refreshTask = new CameraDataTask(this);
        refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    public void retrieveWireless(CameraSettings2 camera) {
        LogUtils.log(context, "CameraModel", "Retrieve Wireless");
        // The retrieve task targets either a camera record or a type and path pair; this method
        // and retrieveWirelessByCredentials each fill one of them.
        cancelWirelessRetrieve();
        // probe any existing Wireless settings
        wirelessRetrieveTask = new WirelessNetworkTask(this);
        wirelessRetrieveTask.camera = camera;
        wirelessRetrieveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    public void retrieveWirelessByCredentials(String cameraType, String cameraPath) {
        LogUtils.log(context, "CameraModel", "Retrieve Wireless");
        cancelWirelessRetrieve();
        // probe any existing Wireless settings
        wirelessRetrieveTask = new WirelessNetworkTask(this);
        wirelessRetrieveTask.cameraPath = cameraPath;
        wirelessRetrieveTask.cameraType = cameraType;
        wirelessRetrieveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    public void setWireless(CameraSettings2 camera, String ssid, WifiEncryption encryption, String password) {
        LogUtils.log(context, "CameraModel", "Set Wireless");
        // The same cancel as cancelWirelessSet, done inline; setWirelessCredentials repeats it.
        if (wirelessSetTask != null) {
            wirelessSetTask.cancel(true);
            wirelessSetTask = null;
        }

        wirelessSetTask = new WirelessSetTask(this, ssid, encryption, password);
        wirelessSetTask.camera = camera;
        wirelessSetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    public void setWirelessCredentials(String cameraType, String cameraPath, String ssid, WifiEncryption encryption, String password) {
        LogUtils.log(context, "CameraModel", "Set Wireless");
        if (wirelessSetTask != null) {
            wirelessSetTask.cancel(true);
            wirelessSetTask = null;
        }

        wirelessSetTask = new WirelessSetTask(this, ssid, encryption, password);
        wirelessSetTask.cameraPath = cameraPath;
        wirelessSetTask.cameraType = cameraType;
        wirelessSetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    public void scanWireless(CameraSettings2 camera) {
        LogUtils.log(context, "CameraModel", "Scan Wireless");
        // cancelWirelessScan also cancels any wireless connect, so starting a scan stops a connect
        // in progress.
        cancelWirelessScan();
        // start a scan for Wireless networks
        wirelessScanTask = new WirelessScanTask(this, camera);
        wirelessScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    public void cancelAll() {
        // Stops the action, add, refresh, start, stop, save, delete and motion area tasks, then
        // empties the camera list and groups and clears the connection flags. Wireless, edge
        // storage, PTZ, IP address and update tasks, and the edge storage pending flags, are left
        // untouched.
        if (actionTask != null) {
            actionTask.cancel(true);
            actionTask = null;
        }

        for (AddCameraTask addTask : pendingTasks) {
            addTask.cancel(true);
        }
        pendingTasks.clear();

        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        if (startTask != null) {
            startTask.cancel(true);
            startTask = null;
        }

        if (stopTask != null) {
            stopTask.cancel(true);
            stopTask = null;
        }

        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }

        if (deleteTask != null) {
            deleteTask.cancel(true);
            deleteTask = null;
        }

        if (motionAreasTask != null) {
            motionAreasTask.cancel(true);
            motionAreasTask = null;
        }


        // Groups are cleared directly rather than rebuilt, so refresh listeners are not told.
        cameras.clear();
        camerasByGroup.clear();

        paused = false;
        reconnecting = false;
        connecting = false;
        pausing = false;
    }

    public void cancelWirelessScan() {
        if (wirelessScanTask != null) {
            wirelessScanTask.cancel(true);
            wirelessScanTask = null;
        }
        cancelWirelessConnect();
    }

    public final void cancelWirelessConnect() {
        if (wirelessConnectTask != null) {
            wirelessConnectTask.cancel(true);
            wirelessConnectTask = null;
        }
    }

    public void cancelWirelessSet() {
        if (wirelessSetTask != null) {
            wirelessSetTask.cancel(true);
            wirelessSetTask = null;
        }
    }

    public void cancelWirelessRetrieve() {
        if (wirelessRetrieveTask != null) {
            wirelessRetrieveTask.cancel(true);
            wirelessRetrieveTask = null;
        }
    }

    public HashMap<String,CameraList> getCameraGroups() {
        // copy our internal map and sort all list members
        HashMap<String, CameraList> groupMap = new HashMap<>(camerasByGroup);

        for (Map.Entry<String, CameraList> entry : groupMap.entrySet()) {
            entry.getValue().sortByName();
        }

        return groupMap;
    }

    public void runEdgeStorageCommand(String scope, String id, String operation, String action, String uuid, boolean isSD, String activityKey, int buffSize) {
        LogUtils.log(context, "CameraModel", "edgeStorageCommand");

        // Recorded before the task starts; mount and unmount then upper-case storageMode.
        storageEnabled = isSD;
        storageMode = activityKey;

        if (edgeStorageTask != null) {
            // Replacing the task does not clear flags set by an earlier command, so pending flags
            // build up until resetPendingFlags runs.
            edgeStorageTask.cancel(true);
            edgeStorageTask = null;
        }

        // operation must be non-null for the switch, and action must be non-null for "init"; an
        // unmatched operation sets no flag, but the task still starts.
        switch (operation) {
        case "status":
            statusPending = true;
            break;
        case "init":
            // switchMountedNas (exact case) and unmount_then_delete (any case) both send "unmount"
            // to the task, and their own flag is what tells them apart from a plain unmount.
            if (action.equals("switchMountedNas")) {
                switchNasPending = true;
                action = "unmount";
            } else if (action.equalsIgnoreCase("unmount_then_delete")) {
                unmountPending = true;
                action = "unmount";
            } else if (action.equalsIgnoreCase("mount")) {
                mountPending = true;
                if (storageMode != null) storageMode = storageMode.toUpperCase();
            } else if (action.equalsIgnoreCase("unmount")) {
                unmountRequested = true;
                if (storageMode != null) storageMode = storageMode.toUpperCase();
            } else {
                // format is matched case-sensitively; any other init action sets no flag.
                if (action.equals("format")) {
                    formatPending = true;
                }
            }
            break;
        case "config":
        case "delete":
            // config and delete share this one flag.
            configPending = true;
            break;
        case "test":
            testPending = true;
            break;
        case "add_nas":
            addNasPending = true;
            break;
        case "remove_nas":
            removeNasPending = true;
            break;
        }

        // action may have been rewritten above, and the task receives the rewritten value.
        edgeStorageTask = new EdgeStorageDataTask(this, scope, id, operation, action, uuid, buffSize);
        edgeStorageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    public void setMotionAreas(String cameraHash, ArrayList<JsonParamMap> areas) {
        LogUtils.log(context, "CameraModel", "setMotionDetectionAreas");

        // cancel any pending request
        if (motionAreasTask != null) {
            // A newer set of areas replaces any request still running.
            motionAreasTask.cancel(true);
            motionAreasTask = null;
        }

        // prepare the background task
        motionAreasTask = new SetMotionDetectionAreasTask(this, cameraHash, areas);
        motionAreasTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }
}
