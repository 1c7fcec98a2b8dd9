package app.camera.task.scan.impl;

import android.os.AsyncTask;

import app.camera.task.scan.DeviceScanner;
import app.camera.task.scan.ScanEvent;

/**
 * Runs one vendor scan off the main thread and hands its progress and result to the holder's
 * listener. The owner's task reference is cleared when the scan ends.
 */
public class ScanAsyncTask extends AsyncTask<Void, Integer, ScanEvent> {

    public final ScanTaskHolder holder;
    public final ScanTaskHolder owner;
    public final DeviceScanner.ScanRequestData request = DeviceScanner.ScanRequestData.broadcast();

    public ScanAsyncTask(ScanTaskHolder holder, ScanTaskHolder owner) {
        this.holder = holder;
        this.owner = owner;
    }

    @Override
    protected ScanEvent doInBackground(Void... params) {
        publishProgress(0);
        ScanEvent event = DeviceScanner.scan(request);
        publishProgress(100);
        return event;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        DeviceScanner.ScanListener listener = holder.getListener();
        if (listener != null && !isCancelled()) {
            listener.onScanProgress(request, values[0]);
        }
    }

    @Override
    protected void onPostExecute(ScanEvent event) {
        if (owner.task == this) {
            owner.task = null;
        }
        DeviceScanner.ScanListener listener = holder.getListener();
        if (listener != null) {
            listener.onScanFinished(event);
        }
    }
}
