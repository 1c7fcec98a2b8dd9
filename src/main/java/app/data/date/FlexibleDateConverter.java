/*
 * Reads a JSON date string into a Date for the LoganSquare mappers, taking either a
 * space-separated date and time or an ISO-style form with a T separator and a literal Z. The
 * pattern is picked by whether the text holds any letter. Both patterns read the text as UTC. A
 * failed parse gets one retry with the ISO pattern before it surfaces as an IOException.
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

public class FlexibleDateConverter extends DateTypeConverter {
    public DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public FlexibleDateConverter() {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public DateFormat getDateFormat() {
        return dateFormat;
    }

    @Override
    public synchronized Date parse(JsonParser eventCal) throws IOException {
        Date dateValue;
        DateFormat dateFormat;
        try {

            String eventDate=eventCal.getText();
            // Any letter anywhere, such as the T separator, picks the ISO pattern; text made only
            // of digits, dashes, spaces and colons gets the space pattern.
            if(eventDate.matches(".*[a-zA-Z]+.*"))
            {
                // Each parse builds its own local format, so getDateFormat keeps the
                // space-separated pattern. parse holds the instance's lock, as the mappers share one.
                dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            }
            else
            {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            }
            // Fixing UTC makes the wall-clock text mean UTC; without it the device's zone would
            // shift the resulting instant.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateValue= dateFormat.parse(eventCal.getText());
            String dateText=dateValue.toString();

            // Date.toString renders in the device's default zone, so the logged text can differ
            // from the input by the zone offset.
            Log.e("dateText=>",dateText);

        } catch (ParseException e) {

            // Second attempt with the ISO pattern; a failure here is rethrown as IOException, the
            // only checked exception parse declares.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                dateValue= dateFormat.parse(eventCal.getText());
                String dateTextelse=dateValue.toString();
                Log.e("dateTextElse=>",dateTextelse);
            } catch (ParseException e1) {
                e1.printStackTrace();
                throw new IOException("Parse Exception");
            }
        }
        return dateValue;
    }
}
