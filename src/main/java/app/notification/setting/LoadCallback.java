/*
 * Handles the response that lists notification categories and builds setting.categories from it.
 * Each top-level JSON array becomes a HeadingItem of StringSelectorOptions. Classifications keep
 * every entry. Detectors keep only entries found in the current camera's analytics capability,
 * with one motion option used if none match. A health heading built from the boolean "chc" field
 * is then added, the list is reordered, its last item is selected and
 * NotificationSetting.setupHeadingList draws it. A read or JSON error, or a network failure, calls
 * showProgressFor with true.
 */
package app.notification.setting;

import android.util.Log;
import android.widget.Toast;

import app.view.ids.StringRes;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager;
import com.fenvotor.android.controller.activity.notification.NotificationSetting;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.model.camera.field.StringSelectorOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class LoadCallback implements Callback<ResponseBody> {
    public final NotificationSetting setting;

    public LoadCallback(NotificationSetting setting1)
    {
        setting = setting1;
    }

    @Override
    public void onResponse(Call<ResponseBody> p1, Response<ResponseBody> response)
    {
        try
        {
            // Called with false before the body is read; the error paths below call it with true
            // instead.
            NotificationSetting.showProgressFor(setting, false, setting.getString(StringRes.please_wait));
            ResponseBody body = response.body();
            if (body == null)
            {
                // A missing body goes to the same catch as a read or parse error.
                throw new IOException("Empty response body, HTTP " + response.code());
            }
            String string = body.string();
            org.json.JSONObject jsonObject = new org.json.JSONObject(string);
            Iterator keys = jsonObject.keys();
            // Replaced on every response, so categories from an earlier load are dropped.
            setting.categories = new ArrayList<>();
            while(keys.hasNext())
            {
                String key = (String) keys.next();
                Log.e("response==>", key);
                Object object = jsonObject.get(key);
                // Non-array values such as the "chc" boolean are skipped here and read after the
                // loop.
                if (object instanceof org.json.JSONArray)
                {
                    org.json.JSONArray jsonArray = (org.json.JSONArray) object;
                    ArrayList categories = new ArrayList();
                    ArrayList<StringSelectorOptions> jsonArray2 = new ArrayList<>();
                    for(int i = 0; i < jsonArray.length(); i++)
                    {
                        // Every classification entry is kept. Its second constructor argument
                        // follows GalreRoManager.loading.
                        if(key.equalsIgnoreCase("classifications"))
                        {
                                if(!GalreRoManager.loading)
                                {
                                    jsonArray2.add(new StringSelectorOptions(jsonArray.getString(i),false));
                                }
                            else
                                {
                                    jsonArray2.add(new StringSelectorOptions(jsonArray.getString(i),true));
                                }
                        }
                        else if(key.equalsIgnoreCase("detectors"))
                        {
                            // Only detectors present in the current analytics list are offered
                            boolean check = false;
                            // With no capabilities, check stays false and the detector is dropped.
                            if(TimelineActivity.Companion.getCurrentCamera().data.getCapabilities() != null) {
                                org.json.JSONArray jsonArray1 = TimelineActivity.Companion.getCurrentCamera().data.getCapabilities().getJSONArray("analytics");
                                // The test is a substring search on the whole array's JSON text;
                                // e.g. a detector "Person" is kept if that text contains "person"
                                // anywhere, including inside a longer name.
                                if (jsonArray1.length() > 0)
                                    check = jsonArray1.toString().contains(jsonArray.getString(i).toLowerCase());
                            }

                            if(check)
                            {
                                jsonArray2.add(new StringSelectorOptions(jsonArray.getString(i),true));
                            }

                        }
                    }
                    // If no detector passed the capability check, the heading gets one enabled
                    // motion option instead of none.
                    if(key.equalsIgnoreCase("detectors") && jsonArray2.isEmpty()) {
                        jsonArray2.add(new StringSelectorOptions(setting.getString(StringRes.motion_text), true));
                    }
                    HeadingItem item = new HeadingItem(key, jsonArray2, false,"");
                    setting.categories.add(item);
                }
        }
            // With no array keys, nothing is added and setupHeadingList is not called.
            if(setting.categories.size() > 0) {
                org.json.JSONObject jsonObject1 = jsonObject;
                ArrayList<StringSelectorOptions> jsonArray2 = new ArrayList<>();
                // getBoolean throws JSONException when "chc" is missing, which sends the response
                // to the catch after categories were already filled.
                String chc = String.valueOf(jsonObject1.getBoolean("chc"));
                    jsonArray2.add(new StringSelectorOptions(chc, true));
                HeadingItem item = new HeadingItem(setting.getString(StringRes.health_text), jsonArray2, false, "");
                setting.categories.add(item);

                // Worked order: [A, B, H] with H the health heading swaps to [B, A, H] and
                // reverses to [H, A, B], so B starts selected; with one array key, [A, H] swaps to
                // [H, A] and reverses back to [A, H], so H starts selected. The list always has at
                // least two items here.
                Collections.swap(setting.categories, 0, 1);
                Collections.reverse(setting.categories);
                setting.categories.get(setting.categories.size() - 1).selected = true;
                NotificationSetting.setupHeadingList(setting);
            }
            Log.e("response11==>",""+setting.categories.size());
        }
        catch (IOException | org.json.JSONException ex)
        {
            ex.printStackTrace();
            NotificationSetting.showProgressFor(setting, true, setting.getString(StringRes.please_wait));
        }

    }

    /**
     * A failed call shows a long toast as well as calling showProgressFor with true.
     */
    @Override
    public void onFailure(Call<ResponseBody> p1, Throwable throwable) {
        NotificationSetting.showProgressFor(setting, true, setting.getString(StringRes.please_wait));
        Toast.makeText(setting.getApplicationContext(), "An error has occured", Toast.LENGTH_LONG).show();
    }
}
