/*
 * Runnable that, when run, passes a stored payload to the download task's manager through
 * downloadFile, so delivery can be delayed.
 */
package app.media.task;

public class DelayedCallbackTask implements Runnable {

    public final MediaDownloadTask task;
    public final String payload;

    public DelayedCallbackTask(MediaDownloadTask task, String payload) {
        this.task = task;
        this.payload = payload;
    }

    @Override
    public void run() {
        task.listener.downloadFile(payload);
    }
}
