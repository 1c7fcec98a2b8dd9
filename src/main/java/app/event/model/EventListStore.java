package app.event.model;

import com.fenvotor.android.model.media.EventItem;

import java.util.ArrayList;

import o.b.a;
import o.b.b_2;
import o.b.c;

public class EventListStore {

    public static boolean isEnabled = true;
    public static ArrayList<EventItem> events = new ArrayList<>();
    public static ArrayList<EventItem> pendingEvents = new ArrayList<>();

    /**
     * Replaces the list rather than clearing it, so references taken earlier keep the old events.
     */
    public static void clearEvents() {
        events = new ArrayList<EventItem>();
    }

    /**
     * Joins each classification's "name" with commas, taking the first one as is. For example,
     * "person" then "car" gives "person,car".
     */
    public static String joinClassifications(c json) {
        String classesAsString = "";
        try {
            a classes = json.e("classifications");
            for(int i = 0; i < classes.f(); i++) {
                c classification = classes.c(i);
                String className = classification.h("name");
                if(classesAsString.equals("")) {
                    classesAsString = className;
                } else {
                    classesAsString += ("," + className);
                }
            }
            return classesAsString;
        } catch (b_2 ex) {
            ex.printStackTrace();
            return classesAsString;
        }
    }

}
