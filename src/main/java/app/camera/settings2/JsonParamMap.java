/*
 * A HashMap whose toString writes a flat JSON object in which every value becomes a quoted string.
 */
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
            // Values go through String.valueOf, so a null value is written as the string "null",
            // and numbers come out quoted.
            json = json + "\"" + escape(k) + "\":\"" + escape(String.valueOf(get(k))) + "\"";
        }
        json = json + "}";
        return json;
    }

    private static String escape(String s)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '"' || c == '\\')
            {
                sb.append('\\').append(c);
            }
            else if (c < 0x20)
            {
                sb.append(String.format("\\u%04x", (int) c));
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
