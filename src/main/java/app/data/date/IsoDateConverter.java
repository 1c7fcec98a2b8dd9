/*
 * Reads a JSON date string made of a date, a T, a time and a literal Z into a Date, treating the
 * time as UTC; the same format field is what getDateFormat hands back.
 */
package app.data.date;

import android.util.Log;

import com.fasterxml.jackson.core.JsonParser;

import com.bluelinelabs.logansquare.typeconverters.DateTypeConverter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class IsoDateConverter extends DateTypeConverter {
    /**
     * SimpleDateFormat holds state, so parse holds the instance's lock, as the mappers share one.
     */
    public DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());

    public IsoDateConverter() {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public DateFormat getDateFormat() {
        return dateFormat;
    }

    @Override
    public synchronized Date parse(JsonParser eventCal) throws IOException {
        try {

            // The text is parsed once for the log line and again for the returned Date.
            String dateText1=dateFormat.parse(eventCal.getText()).toString();
            Log.e("datetext1=>",dateText1);
            return dateFormat.parse(eventCal.getText());

        } catch (ParseException e) {
            // Only a literal trailing Z matches, since the zone comes from setTimeZone; the raw
            // text is logged before the IOException.
            Log.e("datetext1Error=>",eventCal.getText());
            throw new IOException("Parse Exception");
        }
    }
}
