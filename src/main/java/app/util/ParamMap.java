/*
 * A HashMap from any key to a JSONObject, adding nothing beyond a no-argument constructor.
 */
package app.util;

import java.util.HashMap;

public class ParamMap extends HashMap<Object, org.json.JSONObject> {
    public ParamMap() {
        super();
    }
}
