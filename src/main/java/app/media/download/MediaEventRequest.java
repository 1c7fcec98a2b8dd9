/*
 * Holds the outcome of one camera's media or event request; only cameraHash and isEvent are set on
 * construction, the rest start null or false.
 */
package app.media.download;

import app.net.request.ApiResponse;

public class MediaEventRequest extends ApiResponse
{
    public String url = null;
    public String error = null;
    public String cameraHash = null;
    public String token = null;
    public Boolean succeeded = false;
    public boolean isEvent = false;
    public MediaEventRequest(String cameraHash, boolean isEvent)
    {
        this.cameraHash = cameraHash;
        this.isEvent = isEvent;
    }
}
