package app.ui.wireless;

/** One network of the camera's Wi-Fi scan, as the list shows it. */
public class WirelessListEntry {
    public final String ssid;
    public final String encryptionType;
    public final Integer quality;

    public WirelessListEntry(String ssid, String encryptionType, Integer quality) {
        this.ssid = ssid;
        this.encryptionType = encryptionType;
        this.quality = quality;
    }
}
