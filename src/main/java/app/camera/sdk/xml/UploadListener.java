/*
 * Callbacks through which UploadTask reports one upload. Start comes before any request is built,
 * progress comes only when the whole percent changes, and streamed lines come as they arrive.
 * After the task finishes it sends success or failure.
 */
package app.camera.sdk.xml;

import app.upgrade.camera.UpgradeCenterItem;

import java.util.List;

/**
 * Provides callback methods for the states of an upload's life cycle.
 */
public interface UploadListener {
    void onUploadStarted(UploadTask task, UpgradeCenterItem op, UpgradeCenterItem.Target target);

    void onUploadFailed(UploadTask task, UpgradeCenterItem op, UpgradeCenterItem.Target target);

    void onUploadSucceeded(UploadTask task, UpgradeCenterItem op, UpgradeCenterItem.Target target);

    void onUploadProgress(UploadTask task, UpgradeCenterItem op, UpgradeCenterItem.Target target, int progress);

    void onUploadDataReceived(UploadTask task, UpgradeCenterItem op, UpgradeCenterItem.Target target, List<String> data);
}
