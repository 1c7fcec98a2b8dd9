/*
 * Handles the response holding the user's saved notification choices and then starts the category
 * load. Every string in every top-level JSON array is appended to setting.selectedNames. The "chc"
 * boolean is appended after them as "true" or "false". A non-200 status or a read or parse error
 * skips straight to NotificationSetting.loadNotifications. A network failure shows a toast and
 * does not load categories.
 */
package app.notification.setting;

import android.widget.Toast;

import com.fenvotor.android.controller.activity.notification.NotificationSetting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class OptionsCallback implements Callback<ResponseBody> {
    public final NotificationSetting setting;

    public OptionsCallback(NotificationSetting setting1) {
        setting = setting1;
    }

    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            // Tests the raw HTTP status, so any other code, including other 2xx codes, skips
            // parsing.
            if (response.raw().code() == 200) {
                String string = response.body().string();
                if (string == null) {
                    NotificationSetting.showProgressFor(setting, false, "");
                } else {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(string);
                    Iterator keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        Object value = jsonObject.get((String) keys.next());
                        if (value instanceof org.json.JSONArray) {
                            org.json.JSONArray jsonArray = (org.json.JSONArray) value;
                            ArrayList arrayList = new ArrayList();
                            ArrayList arrayList2 = new ArrayList();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Appended without clearing, so names from every array end up in
                                // one shared list, not tied to their category.
                                setting.selectedNames.add(jsonArray.getString(i));
                            }
                        }
                    }
                    org.json.JSONObject jsonObject2 = jsonObject;

                    // A missing "chc" throws JSONException after the array names were already
                    // added; the catch still loads categories.
                    String chc = String.valueOf(jsonObject2.getBoolean("chc"));
                    setting.selectedNames.add(chc.toString());
                    NotificationSetting.loadNotifications(setting);
                }
            } else {
                NotificationSetting.loadNotifications(setting);
            }
        } catch (IOException | org.json.JSONException e) {
            // A read or parse failure prints the trace and still loads the categories.
            e.printStackTrace();
            NotificationSetting.loadNotifications(setting);
        }
    }

    public void onFailure(Call<ResponseBody> call, Throwable th) {
        Toast.makeText(setting.getApplicationContext(), "An error has occured", 1).show();
    }
}
