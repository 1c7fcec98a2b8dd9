package app.playback.timeline;

import android.util.Log;

import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.obfuscation.sliders.EventFilterOption;
import com.fenvotor.android.obfuscation.sliders.EventFilterResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import m.m0;

import o.b.a;
import o.b.b_2;
import o.b.c;

import p.c0;
import p.d;
import p.f_2;

/**
 * Callback that collects the event filter options of the response
 */


public class EventFilterCallback implements f_2<m0> {

    /**
     * The activity is not kept. Results go to the static list on TimelineActivity.
     */
    public EventFilterCallback(TimelineActivity activity) {
    }


    @Override
    public void a(d<m0> call, c0<m0> response) {
        try {
            // lets the catch below name the exceptions the body may throw
            if (false) {
                throw (IOException) null;
            }
            if (false) {
                throw (b_2) null;
            }

            // Only IOException and b_2 are caught. Any other exception thrown from here on leaves
            // this method.
            String str = response.b.o();

            c jsonObject = new c(str);

            // Each top-level key becomes one filter group. Keys whose value is not an array are
            // only logged.
            for (Iterator i = jsonObject.j(); i.hasNext(); ) {
                String key = (String)i.next();

                Log.e("response==>",key);

                Object object = jsonObject.b(key);

                if (object instanceof a) {

                    a jsonArray = (a) object;
                    ArrayList<String> listData = new ArrayList<>();
                    ArrayList<EventFilterOption>  options = new ArrayList<>();

                    for (int j = 0; j < jsonArray.f(); j++) {
                        // Every option is built with the flag set to true.
                        EventFilterOption optionData = new EventFilterOption(jsonArray.e(j),true);
                        options.add(optionData);
                    }

                    EventFilterResponse eventFilterResponse = new EventFilterResponse(key,options);
                    // Groups are added to the static list, and this method does not clear that
                    // list first.
                    TimelineActivity.eventFilterResponses.add(eventFilterResponse);

                } else {
                    // A value that is not an array is logged with the tag "object1=>" when it is a
                    // c instance, and with "object2=>" otherwise.
                    String res = "object1=>";
                    if (!(object instanceof c)) {
                        res = "object2=>";
                    }
                    Log.e(res, "");
                }
            }
        } catch (IOException | b_2 e) {
            e.printStackTrace();
        }
    }

    @Override
    public void b(d<m0> call, Throwable t) {

    }
}
