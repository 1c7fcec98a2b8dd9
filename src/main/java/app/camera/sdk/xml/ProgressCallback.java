/*
 * Single-method callback that receives progress as an int percent value.
 */
package app.camera.sdk.xml;

public interface ProgressCallback {
    void onProgress(int percent);
}
