/*
 * Holds a target url, the ActionType that produced the request, caller-supplied extras and a
 * params map filled through putParam.
 */
package app.camera.task;

import app.net.request.ApiResponse;
import app.camera.config.ActionType;

import java.util.HashMap;

public class StreamRequest extends ApiResponse
{
    public String url;
    public HashMap<String, Object> params;
    public HashMap<String, Object> extras;
    public ActionType source;

    public StreamRequest() {
        super();
        this.url = null;
        this.params = new HashMap<String, Object>();
        this.source = null;
    }

    /**
     * Stores extras as given, which may be null; the no-argument constructor leaves it null.
     */
    public StreamRequest(final ActionType source, final String url, final HashMap<String, Object> extras) {
        super();
        this.url = null;
        this.params = new HashMap<String, Object>();
        this.source = null;
        this.source = source;
        this.url = url;
        this.extras = extras;
    }

    /**
     * Drops entries with an empty key or null value; a repeated key overwrites the earlier value.
     */
    public void putParam(final String key, final Object value) {
        if (key.length() > 0 && value != null) {
            this.params.put(key, value);
        }
    }
}
