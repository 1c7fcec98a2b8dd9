/*
 * Callbacks a DownloadTask reports through, each naming the task and the target being fetched;
 * progress is a whole percent.
 */
package app.camera.sdk.xml;

import app.upgrade.camera.UpgradeCenterItem;

public interface DownloadListener {
    void onStart(DownloadTask task, UpgradeCenterItem.Target item);

    void onProgress(DownloadTask task, UpgradeCenterItem.Target item, int progress);

    void onSuccess(DownloadTask task, UpgradeCenterItem.Target item);

    void onFailure(DownloadTask task, UpgradeCenterItem.Target item);
}
