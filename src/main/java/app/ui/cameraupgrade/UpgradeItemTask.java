/*
 * Runs the post-upgrade setup of one item as a chain of settings requests, ending with adding the
 * camera. The capabilities reply stores motionSettings and starts the timezone read, or skips it.
 * A matching timezone option is then written, and cameras that support motion detection get a
 * motion-detection write. The last step starts AddCameraTask. currentTask holds the one running
 * request, each new step cancels the previous one, and every step reports through
 * UpgradeCenterManager.onItemChanged.
 */
package app.ui.cameraupgrade;

import app.camera.config.CameraSessionController;
import app.camera.task.AddCameraTask;
import app.device.status.StatusFlags;
import app.net.request.HttpRequestTask;
import app.net.request.ResultCode;
import app.upgrade.camera.UpgradeCenterItem;
import app.upgrade.camera.UpgradeItemHolder;
import app.upgrade.camera.UpgradeItemSettingsTask;
import app.upgrade.center.UpgradeCenterManager;
import app.util.AppUtils;

import com.fenvotor.android.model.user.UserModel;

import app.log.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class UpgradeItemTask extends UpgradeItemHolder implements UpgradeItemSettingsTask.Listener, AddCameraTask.AddCameraListener {
    /**
     * Becomes ADDING_CAMERA when adding starts, a result state when the add finishes, and
     * FAILURE_UNKNOWN when a step fails or no timezone matches.
     */
    public UpgradeState state = UpgradeState.UpgradeCenterItemPostUpgrade_AddCamera_State_NONE;

    /**
     * The request now in flight; every new step cancels and replaces it, and the add result clears
     * it.
     */
    public HttpRequestTask currentTask = null;

    @Override
    public void onResult(UpgradeCenterItem item, final boolean success, final ResultCode result) {
        // Results for an item other than the owned one are ignored.
        if (ownerRef.get() == item) {
            if (currentTask != null) {
                currentTask.cancel(true);
                currentTask = null;
            }
            // Success maps to SUCCESS, CAMERA_IN_USE and LIMIT_REACHED map to their own failures,
            // and any other code maps to FAILURE_UNKNOWN.
            state = success ? UpgradeState.UpgradeCenterItemPostUpgrade_AddCamera_State_SUCCESS :
                    (result == ResultCode.CAMERA_IN_USE ? UpgradeState.UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_CAMERA_IN_USE :
                            (result == ResultCode.LIMIT_REACHED ? UpgradeState.UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_CAMERA_LIMIT_REACHED :
                                    UpgradeState.UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_UNKNOWN));
            ((UpgradeCenterManager) data).onItemChanged(this, item);
        }
    }

    public final void startAddCamera() {
        state = UpgradeState.UpgradeCenterItemPostUpgrade_AddCamera_State_ADDING_CAMERA;
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        // This holder listens for the add result, which arrives in onResult.
        currentTask = new AddCameraTask(ownerRef.get(), this);
        ((UpgradeCenterManager) data).onItemChanged(this, ownerRef.get());
    }


    /**
     * Get_None cancels any pending request and starts nothing, which ends the chain; the manager
     * is notified in both cases.
     */
    public final void startTask(final UpgradeCenterItem.TaskItem taskItem, final Object userData) {
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        if (taskItem != UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Get_None) {
            currentTask = new UpgradeItemSettingsTask(ownerRef.get(), taskItem, userData, this);
        }
        ((UpgradeCenterManager) data).onItemChanged(this, ownerRef.get());
    }

    @Override
    public void onSuccess(UpgradeItemSettingsTask task, UpgradeCenterItem item, UpgradeCenterItem.TaskItem operation, Object userData, String responseString) {
        switch (operation) {
            case UpgradeCenterOperation_Task_Item_Get_Timezone_Settings:
                // find the camera's timezone entry matching the user's timezone
                final UserModel user = CameraSessionController.instance.user;
                // Turns the user's stored timezone into the manufacturer-specific value that the
                // camera's lines are compared against.
                final String key = user.getTimezoneForValue(user.getUser().getTimezone()).getValueForManufacturer("HANWHATECHWIN");
                UpgradeCenterItem.NamedFlag option = null;

                if (key != null) {
                    BufferedReader bufferedReader = null;
                    try {
                        bufferedReader = new BufferedReader(new StringReader(responseString));
                        // Each response line is read as "key: value"; lines without a colon are
                        // skipped, and the first matching line wins.
                        for (String line; (line = bufferedReader.readLine()) != null; ) {
                            final String[] parts = line.split(":");
                            if (parts.length < 2) {
                                continue;
                            }
                            final String currentKey = parts[0].trim();
                            // The value is everything after the first colon, so a line "A:B:C"
                            // gives key "A" and value "B:C", not parts[1].
                            final String value = line.substring(currentKey.length() + 1).trim();
                            if (value.equals(key)) {
                                final String group = AppUtils.findRegexGroup(value, "\\[*.*\\]");
                                // The option flag records whether findRegexGroup returned a group
                                // for the matched value.
                                final boolean checked = group != null;
                                option = new UpgradeCenterItem.NamedFlag();
                                option.name = currentKey;
                                option.flag = checked;
                                break;
                            }
                        }
                    } catch (final IOException e) {
                        DebugLog.log("DEBUG_LOG", e.getMessage());
                    } finally {
                        try {
                            if (bufferedReader != null) {
                                bufferedReader.close();
                            }
                        } catch (final IOException e) {
                            DebugLog.log("DEBUG_LOG", e.getMessage());
                        }
                    }
                }

                // When there is no key or no matching line, the step marks failure and ends the
                // chain, so the camera is not added.
                if (option != null) {
                    startTask(UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Set_Timezone_Settings, option);
                } else {
                    if (item == ownerRef.get()) {
                        state = UpgradeState.UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_UNKNOWN;
                    }
                    startTask(UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Get_None, null);
                }
                break;
            case UpgradeCenterOperation_Task_Item_Set_Timezone_Settings:
                // only cameras that support motion detection get MD settings
                final Object supportsMd = ownerRef.get().properties.getValue("SUPPORTS_MD", false);
                if (supportsMd != null && (Boolean) supportsMd) {
                    final UpgradeCenterItem.Timing timing = new UpgradeCenterItem.Timing();
                    // Requires motionSettings from onCapabilities; with startCode 3 and endCode 5,
                    // start and end become 2, and pause and total become 4.
                    timing.startTime = motionSettings.startCode - 1;
                    timing.endTime = motionSettings.startCode - 1;
                    timing.pauseTime = motionSettings.endCode - 1;
                    timing.totalTime = motionSettings.endCode - 1;
                    startTask(UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Set_MD_Settings, timing);
                    break;
                }
                // Intentional fall through to add the camera
            case UpgradeCenterOperation_Task_Item_Set_MD_Settings:
                startAddCamera();
                break;
            // Other operations, such as a password set, do not advance this chain.
            default:
                break;
        }
    }

    @Override
    public void onCapabilities(final UpgradeItemSettingsTask task, final UpgradeCenterItem item, final String capabilities) {
        // Stored for the motion-detection timing built after the timezone write.
        motionSettings = item.getDeviceInfo(capabilities);
        // read the timezone settings only if the user's timezone is known, otherwise skip the read
        final UserModel user = CameraSessionController.instance.user;
        if (user.getTimezoneForValue(user.getUser().getTimezone()) == null) {
            // With no known timezone, this runs the handler as if the timezone write had finished,
            // so the chain moves straight to motion detection or adding.
            onSuccess(task, item, UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Set_Timezone_Settings, null, null);
        } else {
            startTask(UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Get_Timezone_Settings, null);
        }
    }

    @Override
    public void onError(UpgradeItemSettingsTask task, UpgradeCenterItem item, UpgradeCenterItem.TaskItem operation, ResultCode result) {
        // Any failed settings request marks the owned item as failed and ends the chain without
        // adding the camera.
        if (item == ownerRef.get()) {
            state = UpgradeState.UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_UNKNOWN;
        }
        startTask(UpgradeCenterItem.TaskItem.UpgradeCenterOperation_Task_Item_Get_None, null);
    }

    /**
     * Set in onCapabilities and read when the motion-detection timing is built.
     */
    public StatusFlags motionSettings = null;

    public UpgradeItemTask(final UpgradeCenterItem item) {
        super(item);
    }
}
