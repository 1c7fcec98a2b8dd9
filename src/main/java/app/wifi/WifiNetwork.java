/*
 * Describes one Wi-Fi network, built either from explicit values or from a JSON object, with
 * equality and hashing defined over ssid, network and quality.
 */
package app.wifi;

import app.camera.config.WifiEncryption;
import org.json.JSONObject;
import app.util.AppUtils;

public class WifiNetwork {
    public String ssid = null;
    public String encryptType = null;
    public WifiEncryption network = null;
    public Integer quality = 0;

    public WifiNetwork(String ssid, WifiEncryption encryptType, Integer quality) {
        this.ssid = ssid;
        this.network = encryptType;
        this.quality = quality;
    }
    /**
     * Fills encryptType as a string but leaves network null, so the two constructors set different
     * fields.
     */
    public WifiNetwork(JSONObject jsonObject) {

        this.ssid = AppUtils.optString(jsonObject, "ssid");
        this.encryptType = AppUtils.optString(jsonObject, "encryptType");
        this.quality = AppUtils.optInteger(jsonObject, "quality");
    }
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        if (WifiNetwork.class != other.getClass())
            return false;
        WifiNetwork other2 = (WifiNetwork) other;
        if (ssid == null) {
            if (other2.ssid != null)
                return false;
        } else if (!ssid.equals(other2.ssid))
            return false;
        // network is compared by reference, and encryptType takes no part, so two JSON-built
        // entries with the same ssid and quality are equal whatever their encryptType.
        if (network != other2.network)
            return false;
        if (!quality.equals(other2.quality))
            return false;

        return true;
    }
	@Override
	public int hashCode() {
		// Combines the same three fields that equals compares, so equal networks get equal hash
		// codes.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((ssid == null) ? 0 : ssid.hashCode());
		result = prime * result + ((network == null) ? 0 : network.hashCode());
		result = prime * result + ((quality == null) ? 0 : quality.hashCode());
		return result;
	}
}
