/*
 * Holds one recorded media clip for the timeline, filled from JSON by its LoganSquare mapper.
 * compareTo orders clips newest first by datetime. getPrefixedMediaId passes recordMode and
 * mediaId to buildPrefixedId, which returns the id with a one-letter prefix.
 */
package com.fenvotor.android.model.media;

import app.media.timeline.MediaTypeConverter;
import app.media.timeline.RecordingModeConverter;
import app.data.date.FlexibleDateConverter;
import app.data.date.IsoDateConverter;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Date;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class MediaItem implements Comparable
{
    /**
     * A null inRecordMode returns null; true gives the prefix "C" and false gives "M". For
     * example, true with mediaId "42" returns "C42".
     */
    public static String buildPrefixedId(Boolean inRecordMode, String mediaId)
    {
        if(inRecordMode!=null)
        {
            String prefix = "M";
            if(inRecordMode == true)
            {
                prefix = "C";
            }
            return prefix + mediaId;
        }
        return null;
    }

    @JsonField(name = "camera_hash")
    public String cameraHash;

    @JsonField(name = "datetime", typeConverter = FlexibleDateConverter.class)
    public Date datetime;

    @JsonField(name = "end_date", typeConverter = FlexibleDateConverter.class)
    public Date endDate;

    @JsonField(name = "media_id")
    public String mediaId;

    @JsonField(name = "trigger")
    public String trigger = null;

    /**
     * Kept as a Boolean so an unknown mode stays null, which makes getPrefixedMediaId return null.
     */
    @JsonField(name = "record_mode", typeConverter = RecordingModeConverter.class)
    public Boolean recordMode;

    @JsonField(name = "start_date", typeConverter = IsoDateConverter.class)
    public Date startDate;

    @JsonField(name = "storage")
    public String storage;

    @JsonField(name = "type", typeConverter = MediaTypeConverter.class)
    public Boolean type;

    @JsonField(name = "video_length")
    public Integer videoLength;

    @JsonField
    public String bucket;

    @JsonField
    public String name;

    /**
     * label has no JSON key, so the mapper neither reads nor writes it.
     */
    public String label = null;

    public String videoUrl = null;

    public String edgeStoragePlaybackUrl = null;
    public String edgeStorageDownloadUrl = null;
    public boolean edgeStorageMediaReady = false;

    @Override
    public int compareTo(Object another)
    {
        // Reversing the comparison sorts newest first; the other object must be a MediaItem, and
        // both datetimes must be non-null.
        return  ((MediaItem) another).datetime.compareTo(datetime);
    }

    public String getPrefixedMediaId()
    {
        return MediaItem.buildPrefixedId(recordMode, mediaId);
    }
}
