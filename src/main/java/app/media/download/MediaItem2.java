/*
 * Holds one media entry at a list position, with its GetMediaData, end time, label and file name.
 */
package app.media.download;

import app.net.request.ApiResponse;
import com.fenvotor.android.model.media.GetMediaData;

public class MediaItem2 extends ApiResponse {
    public int position = -1;
    public GetMediaData mediaData = null;
    public Long endTime;
    public String label = null;
    public String fileName = null;
    public MediaItem2(int pos) {
        position = pos;
    }
    public Long timestamp;
    /**
     * Reads from mediaData rather than the field set by setTimestamp, and returns null when
     * mediaData is unset.
     */
    public Long getTimestamp() {
        if (mediaData == null) {
            return null;
        }
        return mediaData.timestamp;
    }

    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }
}
