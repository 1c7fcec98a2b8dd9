/*
 * LoganSquare JSON converter that maps the media type strings VIDEO and IMAGE to true and false
 * and back; any other string, or null, gives null.
 */
package app.media.timeline;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;

public class MediaTypeConverter extends StringBasedTypeConverter<Boolean> {
    @Override
    public Boolean getFromString(String string) {
        // Upper-casing makes the match ignore case; toUpperCase uses the default locale.
        String s = string != null ? string.toUpperCase() : null;
        if(s != null) {
            switch (s) {
                case "VIDEO":
                    return true;
                case "IMAGE":
                    return false;
            }
        }
        return null;
    }

    @Override
    public String convertToString(Boolean mediaType) {
        if(mediaType == null)
            return null;
        return mediaType?  "VIDEO" : "IMAGE";
    }
}
