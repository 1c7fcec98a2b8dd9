/*
 * ADD, EDIT or NONE, held as saveResponseAction in WirelessSettingsActivitySetup.
 */
package app.camera.wireless;

public enum SettingsAction {
	ADD, EDIT, NONE
}
