/*
 * Three button kinds, held as executeSaveType in WirelessSettingsActivitySetup.
 */
package app.camera.wireless;

public enum SaveButtonType {
	NAV_SAVE_BUTTON, NEXT_BUTTON, SAVE_BUTTON
}
