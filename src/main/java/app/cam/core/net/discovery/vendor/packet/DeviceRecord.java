package app.cam.core.net.discovery.vendor.packet;

/**
 * The device entry of a vendor discovery reply, as read from the packet. Text fields keep the
 * packet's fixed-length padding (trailing NUL characters); DeviceReport trims them.
 */
public class DeviceRecord {

    public String deviceId;

    public String deviceType;

    public String model;

    public String name;
}
