/*
 * TOKEN, CAMERA_SETTINGS or NONE, held as the setup's retrieve, scan and save types.
 */
package app.camera.wireless;

public enum RetrieveType {
	TOKEN, CAMERA_SETTINGS, NONE
}
