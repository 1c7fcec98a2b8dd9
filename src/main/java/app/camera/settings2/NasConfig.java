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
     * Missing keys leave fields null, and any non-String value throws ClassCastException.
     * share_name is the one key without the nas_ prefix.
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
     * Writes exactly the keys fromMap reads, so the two round-trip. If an o.b.b is thrown while
     * filling, null is returned rather than a partial object.
     */
    public o.b.c toJson()
    {
        o.b.c json = new o.b.c();
        try
        {
            json.p("nas_name", this.name);
            json.p("nas_ip", this.ip);
            json.p("nas_hash", this.hash);
            json.p("share_name", this.shareName);
            json.p("nas_user", this.user);
            json.p("nas_epass", this.encryptedPassword);
            json.p("nas_id", this.nasId);
        }
        catch (o.b.b e)
        {
            e.printStackTrace();
            json = null;
        }
        return json;
    }
}
