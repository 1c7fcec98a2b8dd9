/*
 * Stages of adding a camera after its upgrade: none, configuring, adding, success, and failures
 * for camera in use, camera limit reached, and any other error.
 */
package app.ui.cameraupgrade;

public enum UpgradeState {
    UpgradeCenterItemPostUpgrade_AddCamera_State_NONE,
    UpgradeCenterItemPostUpgrade_AddCamera_State_CONFIGURING_CAMERA,
    UpgradeCenterItemPostUpgrade_AddCamera_State_ADDING_CAMERA,
    UpgradeCenterItemPostUpgrade_AddCamera_State_SUCCESS,
    UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_UNKNOWN,
    UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_CAMERA_IN_USE,
    UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_CAMERA_LIMIT_REACHED
}
