/*
 * Holds one NAS storage entry and converts it from a map and to a JSON object using the same seven
 * keys.
 */
package app.camera.settings2;

import java.util.HashMap;

public class NasConfig
{
    public String encryptedPassword = null;
    public String hash = null;
    public String ip = null;
    public String name = null;
    public String nasId = null;
    public String shareName = null;
    public String user = null;

    public NasConfig() {}

    /**
     * Each key is cast to String: a missing key leaves the field null, and a value of another type
     * throws ClassCastException.
     */
    public static NasConfig fromMap(HashMap map)
    {
        NasConfig config = new NasConfig();
        config.name = ((String)map.get("nas_name"));
        config.ip = ((String)map.get("nas_ip"));
        config.hash = ((String)map.get("nas_hash"));
        config.shareName = ((String)map.get("share_name"));
        config.user = ((String)map.get("nas_user"));
        config.encryptedPassword = ((String)map.get("nas_epass"));
        config.nasId = ((String)map.get("nas_id"));
        return config;
    }

    /**
     * Writes exactly the keys fromMap reads, so the two round-trip. If an org.json.JSONException is thrown while
     * filling, null is returned rather than a partial object.
     */
    public org.json.JSONObject toJson()
    {
        org.json.JSONObject json = new org.json.JSONObject();
        try
        {
            // org.json's put removes the key when the value is null, so unset fields are left out
            // of the JSON and come back as null through fromMap.
            json.put("nas_name", this.name);
            json.put("nas_ip", this.ip);
            json.put("nas_hash", this.hash);
            json.put("share_name", this.shareName);
            json.put("nas_user", this.user);
            json.put("nas_epass", this.encryptedPassword);
            json.put("nas_id", this.nasId);
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            json = null;
        }
        return json;
    }
}
