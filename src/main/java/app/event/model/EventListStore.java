/*
 * Holds process-wide static lists of event items and an enabled flag, and turns the
 * "classifications" array of a JSON object into one comma-separated string of names.
 */
package app.event.model;

import com.fenvotor.android.model.media.EventItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListStore {

    public static boolean isEnabled = true;
    public static ArrayList<EventItem> events = new ArrayList<>();
    public static ArrayList<EventItem> pendingEvents = new ArrayList<>();

    /**
     * Assigns a new empty list instead of clearing in place, so a reference taken earlier keeps
     * its old contents; pendingEvents is not touched.
     */
    public static void clearEvents() {
        events = new ArrayList<EventItem>();
    }

    /**
     * Example: [{"name":"a"},{"name":"b"}] gives "a,b". On a missing key or entry, the exception
     * is printed and the names joined so far are returned, so a failure on the second entry still
     * yields "a".
     */
    public static String joinClassifications(JSONObject json) {
        String classesAsString = "";
        try {
            JSONArray classes = json.getJSONArray("classifications");
            for(int i = 0; i < classes.length(); i++) {
                JSONObject classification = classes.getJSONObject(i);
                String className = classification.getString("name");
                if(classesAsString.equals("")) {
                    classesAsString = className;
                } else {
                    classesAsString += ("," + className);
                }
            }
            return classesAsString;
        } catch (JSONException ex) {
            ex.printStackTrace();
            return classesAsString;
        }
    }

}
