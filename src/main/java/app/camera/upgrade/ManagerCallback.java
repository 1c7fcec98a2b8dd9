/*
 * Marker type with no methods; upload tasks keep their manager through it and cast it to
 * UploadManager.
 */
package app.camera.upgrade;

public interface ManagerCallback {}
