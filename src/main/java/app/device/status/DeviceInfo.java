package app.device.status;

/**
 * A camera found on the local network by a scan: where it answers (address, port) and what it
 * says it is.
 */
public class DeviceInfo {

    public String address;

    public int port;

    public String mac;

    public String deviceId;

    public String deviceType;

    public String model;

    public String name;

    public String manufacturer;

    public String serialNumber;
}
