package app.camera.settings2;

import java.util.HashMap;

public class JsonParamMap
        extends HashMap<String, Object>
{
    public JsonParamMap() {}

    public JsonParamMap(JsonParamMap map)
    {
        super(map);
    }

    /**
     * Keys appear in HashMap order and every value is quoted via its toString. So 1 is written as
     * {"a":"1"}.
     */
    @Override
    public String toString()
    {
        String json = "{";
        for (String k : keySet())
        {
            if (json.length() > 1)
            {
                json = json + ",";
            }
            json = json + "\"" + k + "\":\"" + get(k) + "\"";
        }
        json = json + "}";
        return json;
    }
}
