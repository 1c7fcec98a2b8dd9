package app.media.timeline;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;

/**
 * Maps both "MOTION" and "TRIGGERED" to false and "CONTINUOUS" to true, i.e. whether
 * a media item is continuous rather than motion triggered.
 */
public class RecordingModeConverter extends StringBasedTypeConverter<Boolean> {
    @Override
    public Boolean getFromString(String string) {
        if(string != null) {
            // Case-sensitive, unlike MediaTypeConverter; unknown values give null.
            if (string.equals("MOTION") || string.equals("TRIGGERED")) {
                return false;
            } else if (string.equals("CONTINUOUS")) {
                return true;
            }
        }
        return null;
    }

    @Override
    public String convertToString(Boolean mediaType) {
        if(mediaType == null)
            return null;
        // false is written as "MOTION", so a "TRIGGERED" value is read back as "MOTION".
        return mediaType?  "CONTINUOUS" : "MOTION";
    }
}
