/*
 * An API response carrying a string-keyed value map; the constructor replaces the initial empty
 * map.
 */
package app.api.task;

import app.net.request.ApiResponse;

import java.util.HashMap;

public class MapResult extends ApiResponse {

    public HashMap<String, Object> values = new HashMap<String, Object>();

    public MapResult(HashMap<String, Object> values) {
        this.values = values;
    }
}
