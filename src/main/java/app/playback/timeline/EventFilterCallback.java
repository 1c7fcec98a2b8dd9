/*
 * Parses the event filter reply, a JSON object whose keys are filter names. For each key whose
 * value is an array, it appends one EventFilterResponse to the static
 * TimelineActivity.eventFilters list, and each string in the array becomes an option marked true.
 * Values that are not arrays are only logged. Read or parse errors are printed and stop the loop,
 * but filters added before the error are kept. The activity passed to the constructor is not
 * stored, and failures do nothing.
 */
package app.playback.timeline;

import android.util.Log;

import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.obfuscation.sliders.EventFilterOption;
import com.fenvotor.android.obfuscation.sliders.EventFilterResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

/**
 * Callback that collects the event filter options of the response
 */


public class EventFilterCallback implements Callback<ResponseBody> {

    public EventFilterCallback(TimelineActivity activity) {
    }


    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            // lets the catch below name the exceptions the body may throw
            if (false) {
                throw (IOException) null;
            }
            if (false) {
                throw (JSONException) null;
            }

            ResponseBody body = response.body();
            if (body == null) {
                return;
            }
            // string() reads the whole body once; a null body returns without changing anything.
            String str = body.string();

            JSONObject jsonObject = new JSONObject(str);

            for (Iterator i = jsonObject.keys(); i.hasNext(); ) {
                String key = (String)i.next();

                Log.e("response==>",key);

                Object object = jsonObject.get(key);

                if (object instanceof JSONArray) {

                    JSONArray jsonArray = (JSONArray) object;
                    ArrayList<String> listData = new ArrayList<>();
                    ArrayList<EventFilterOption>  options = new ArrayList<>();

                    // For {"type":["motion","sound"]}, this builds one response named type with
                    // two options, both set to true.
                    for (int j = 0; j < jsonArray.length(); j++) {
                        EventFilterOption optionData = new EventFilterOption(jsonArray.getString(j),true);
                        options.add(optionData);
                    }

                    EventFilterResponse eventFilterResponse = new EventFilterResponse(key,options);
                    // The filter is appended to the shared static list, so a second reply adds its
                    // filters again instead of replacing them.
                    TimelineActivity.eventFilters.add(eventFilterResponse);

                } else {
                    // A value that is not an array is logged with the tag "object1=>" when it is a
                    // JSONObject instance, and with "object2=>" otherwise.
                    String res = "object1=>";
                    if (!(object instanceof JSONObject)) {
                        res = "object2=>";
                    }
                    Log.e(res, "");
                }
            }
        } catch (IOException | JSONException e) {
            // When parsing fails midway, the filters already added stay in eventFilters.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {

    }
}
