// Stand-in for a camera on the local network (a device, not to be had here): the state of one
// camera that CameraStandIn serves over HTTP(S) and UDP. One plain class, so that other parts of
// the stand-in (firmware upgrade, settings) can read and change the same device. Fields are read
// and written under the device's own lock (synchronized on the object).
package standin.camera;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CameraDevice {
    /** The brand the app knows the camera by: UNIDEN, AMCREST, HANWHATECHWIN, SAMSUNG... */
    public String type;
    public String manufacturer;
    public String model;
    public String serialNumber;
    /** Colon-separated, upper case, as a scan reports it. */
    public String mac;
    public String username = "admin";
    public String password;
    /** A camera that must be activated answers only the challenge and activation until it is. */
    public boolean activated;
    public String firmwareVersion = "V1.0.0";
    public String firmwareReleasedDate = "build 200101";
    /** How many times the camera was told to reboot. */
    public int reboots;
    /** The AES key (32 hex digits) handed out by the last challenge, until activation uses it. */
    public String challengeKey;
    /** Camera settings other parts of the stand-in read and write (flip, mirror, WDR, ...). */
    public final Map<String, String> settings = new LinkedHashMap<>();
    /** Every request the camera got, as "METHOD path", oldest first. */
    public final List<String> requests = new ArrayList<>();

    /**
     * A camera as it leaves the factory: UNIDEN cameras wait for activation with no password,
     * AMCREST ones take admin/admin, the others (the vendor-scan brands) admin/4321.
     */
    public static CameraDevice factoryNew(String type, String model, String serialNumber, String mac) {
        CameraDevice device = new CameraDevice();
        device.type = type;
        device.manufacturer = type;
        device.model = model;
        device.serialNumber = serialNumber;
        device.mac = mac.toUpperCase(Locale.ROOT);
        switch (type) {
            case "UNIDEN":
                device.password = "";
                device.activated = false;
                break;
            case "AMCREST":
                device.password = "admin";
                device.activated = true;
                break;
            default:
                device.password = "4321";
                device.activated = true;
                break;
        }
        return device;
    }

    /** The MAC without separators, as the cloud keeps camera_mac. */
    public synchronized String plainMac() {
        return mac.replaceAll("[^A-Za-z0-9]", "");
    }

    public synchronized boolean checkCredentials(String user, String pass) {
        return username.equals(user) && password.equals(pass);
    }

    public synchronized List<String> requestLog() {
        return new ArrayList<>(requests);
    }
}
