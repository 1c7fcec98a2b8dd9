/*
 * Four progress states: NONE, RETRIEVING, SCANNING and SAVING.
 */
package app.camera.wireless;

public enum ProgressState {
	NONE, RETRIEVING, SCANNING, SAVING
}
