package app.camera.task.scan;

import app.device.status.DeviceInfo;

import java.util.ArrayList;

/** The outcome of one vendor scan: its status and the devices that answered. */
public class ScanEvent {

    public enum ScanStatus {
        SUCCESS,
        FAILURE,
        CANCELLED
    }

    public ScanStatus status = ScanStatus.FAILURE;
    public ArrayList<DeviceInfo> devices = new ArrayList<>();
}
