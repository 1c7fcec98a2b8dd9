/*
 * Runs file downloads and item uploads on a shared pool and relays their progress to one weakly
 * held Listener. startFileTask and startUpgradeTask refuse a task whose key is already in the
 * executor's activeKeys. The success and failure callbacks remove that key again, after which the
 * same key can be started anew. Download callbacks become file events keyed by destination path,
 * and upload callbacks become item events that carry the UpgradeCenterItem. The executor is
 * created lazily by getExecutor, which both start methods call before building a task.
 */
package app.camera.sdk.xml;

import app.upgrade.camera.UpgradeCenterItem;
import app.upgrade.camera.UpgradeCenterItem.Target;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CameraSdkController
        implements DownloadListener, UploadListener {

    /**
     * Receives two parallel families of events: file events for downloads, identified by
     * destination path, and item events for uploads, identified by the UpgradeCenterItem;
     * onNamesLoaded passes on the names an upload reported.
     */
    public interface Listener {
        void onItemStarted(UpgradeCenterItem item, Target  target);

        void onFileStarted(String key, Target target);

        void onItemProgress(UpgradeCenterItem item, Target target, int progress);

        void onFileProgress(String key, Target target, int progress);

        void onItemFinished(UpgradeCenterItem item, Target target);

        void onFileFinished(String key, Target target);

        void onItemFailed(UpgradeCenterItem item, Target target);

        void onFileFailed(String key, Target target);

        void onNamesLoaded(UpgradeCenterItem item, Target target, List<String> names);
    }

    /**
     * ThreadPoolExecutor that also carries the keys of tasks the controller has started and not
     * yet seen succeed or fail.
     */
    public static class TaskExecutor extends ThreadPoolExecutor {
        /**
         * The abort policy throws RejectedExecutionException on a refused submission instead of
         * dropping the task silently.
         */
        public static final RejectedExecutionHandler REJECTION_HANDLER = new ThreadPoolExecutor.AbortPolicy();

        /**
         * Holds download destination paths and upload params.key values in one list, so a download
         * and an upload whose keys are equal strings block each other; the start methods' contains
         * checks keep entries from repeating.
         */
        public ArrayList<String> activeKeys;

        public TaskExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                            BlockingQueue<Runnable> workQueue) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, Executors
                    .defaultThreadFactory(), REJECTION_HANDLER);
            activeKeys = new ArrayList<>();
        }

        /**
         * Keys are cleared before the pool discards its queue, because queued tasks come back
         * unrun, never report success or failure, and would otherwise stay listed.
         */
        @Override
        public List<Runnable> shutdownNow() {
            activeKeys.clear();
            return super.shutdownNow();
        }
    }

    /**
     * Weak reference so the controller does not keep the listener alive; every callback checks
     * get() for null and drops the event once the listener has been collected.
     */
    public WeakReference<Listener> listener;

    /**
     * Stays null until getExecutor runs; the success and failure callbacks use it directly, so
     * they rely on each task having been started through startFileTask or startUpgradeTask.
     */
    public TaskExecutor executor = null;

    public CameraSdkController(Listener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onStart(DownloadTask task, Target target) {
        if (listener.get() != null) {
            listener.get().onFileStarted(task.destinationPath, target);
        }
    }

    @Override
    public void onProgress(DownloadTask task, Target target, int progress) {
        if (listener.get() != null) {
            listener.get().onFileProgress(task.destinationPath, target, progress);
        }
    }

    @Override
    public void onSuccess(DownloadTask task, Target target) {
        // Removing the destination path lets a later startFileTask for the same path run again;
        // onStart and onProgress leave it listed.
        executor.activeKeys.remove(task.destinationPath);
        if (listener.get() != null) {
            listener.get().onFileFinished(task.destinationPath, target);
        }
    }

    @Override
    public void onFailure(DownloadTask task, Target target) {
        executor.activeKeys.remove(task.destinationPath);
        if (listener.get() != null) {
            listener.get().onFileFailed(task.destinationPath, target);
        }
    }

    @Override
    public void onUploadStarted(UploadTask uploadTask, UpgradeCenterItem item, Target target) {
        if (listener.get() != null) {
            listener.get().onItemStarted(item, target);
        }
    }

    @Override
    public void onUploadDataReceived(UploadTask uploadTask, UpgradeCenterItem item, Target target, List<String> names) {
        if (listener.get() != null) {
            listener.get().onNamesLoaded(item, target, names);
        }
    }

    @Override
    public void onUploadProgress(UploadTask uploadTask, UpgradeCenterItem item, Target target, int progress) {
        if (listener.get() != null) {
            listener.get().onItemProgress(item, target, progress);
        }
    }

    @Override
    public void onUploadSucceeded(UploadTask uploadTask, UpgradeCenterItem item, Target target) {
        // Uploads are tracked by params.key rather than a file path, matching what
        // startUpgradeTask added.
        executor.activeKeys.remove(uploadTask.params.key);
        if (listener.get() != null) {
            listener.get().onItemFinished(item, target);
        }
    }

    @Override
    public void onUploadFailed(UploadTask uploadTask, UpgradeCenterItem item, Target target) {
        executor.activeKeys.remove(uploadTask.params.key);
        if (listener.get() != null) {
            listener.get().onItemFailed(item, target);
        }
    }

    /**
     * Takes firmware sources only when target is FIRMWARE; any other target gets the SDK file
     * path, file name, camera URL and request method. The firmware file name is read from the
     * FIRMWARE_FILE_NAME property and cast to String.
     */
    public UploadTask.UploadParams buildUploadItem(UpgradeCenterItem reference, Target target) {
        String filePath = target == Target.FIRMWARE ? reference.getFirmwareFilePath() : reference.getSdkFilePath();
        String fileName = target == Target.FIRMWARE ? (String) reference.properties.getValue("FIRMWARE_FILE_NAME", true) : reference.getSdkFileName();
        String uploadUrl = target == Target.FIRMWARE ? reference.getCameraUrl(UpgradeCenterItem.ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD) : reference.getCameraUrl(UpgradeCenterItem.ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD);
        String uploadMethod = target == Target.FIRMWARE ? reference.getRequestMethod(UpgradeCenterItem.ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD) : reference.getRequestMethod(UpgradeCenterItem.ItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD);

        // Readiness is asked for the chosen target, while hasFirmware and hasSdkSupport are passed
        // whatever the target is.
        return new UploadTask.UploadParams(reference.getId(), filePath, reference.getAddress(), 300L, "UploadedFile", fileName, uploadUrl,
                uploadMethod, reference.hasFirmware(), reference.hasSdkSupport(), reference.isReady(target));
    }

    public final TaskExecutor getExecutor() {
        if (executor == null) {
            // Core and maximum are both 5, with zero keep-alive and an unbounded queue: at most
            // five tasks run at once and the rest wait in order, and the abort policy only rejects
            // once the pool is shut down.
            executor = new TaskExecutor(5, 5, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }
        return executor;
    }

    /**
     * Returns true when a download was submitted and false when its destinationPath is already
     * active. Example: two calls for one path before the first finishes return true, then false;
     * after onSuccess or onFailure removes the path, a third call returns true.
     */
    public final boolean startFileTask(String sourceUrl, String destinationPath, Target target) {
        TaskExecutor executor = getExecutor();
        if (executor != null) {
            DownloadTask task = new DownloadTask(sourceUrl, destinationPath, this, target);
            if (!executor.activeKeys.contains(task.destinationPath)) {
                task.executeOnExecutor(executor, null);
                // The key is listed only after submission, so if executeOnExecutor throws, nothing
                // is added.
                executor.activeKeys.add(task.destinationPath);
                 return true;
            }
        }
        return false;
    }

    /**
     * Same duplicate rule as startFileTask, but keyed by params.key, which shares activeKeys with
     * download paths.
     */
    public final boolean startUpgradeTask(UploadTask.UploadParams params, UpgradeCenterItem reference, Target target) {
        TaskExecutor executor = getExecutor();
        if (executor != null) {
            UploadTask task = new UploadTask(params, reference, this, target);
            if (!executor.activeKeys.contains(task.params.key)) {
                task.executeOnExecutor(executor, null);
                executor.activeKeys.add(task.params.key);
                return true;
            }
        }
        return false;
    }
}
