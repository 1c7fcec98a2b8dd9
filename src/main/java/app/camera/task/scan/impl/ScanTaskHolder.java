package app.camera.task.scan.impl;

import app.camera.task.scan.DeviceScanner;
import app.util.WeakValue;

/**
 * Holds a running vendor scan and the listener that gets its result. The listener is held weakly,
 * so a scan outliving its listener reports to nobody.
 */
public class ScanTaskHolder {

    public WeakValue<DeviceScanner.ScanListener> listener = null;
    public ScanAsyncTask task = null;

    /** Cancels the running scan, if any; its result then reaches no listener. */
    public void stop() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    public DeviceScanner.ScanListener getListener() {
        return listener == null ? null : listener.get();
    }
}
