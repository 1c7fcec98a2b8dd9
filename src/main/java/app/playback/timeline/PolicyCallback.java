/*
 * Reads the access policy reply and collects permissions for group principals. For each policy
 * whose first principal has type Group, ignoring case, its permission strings are appended to the
 * static TimelineActivity.permissionArray. The timeline fragment's source is then reloaded. Only
 * status 200 is parsed; other statuses and failures change nothing, and parse errors are printed.
 */
package app.playback.timeline;

import android.util.Log;

import com.fenvotor.android.controller.activity.timeline.TimelineActivity;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class PolicyCallback implements Callback<ResponseBody> {

    public final TimelineActivity activity;

    public PolicyCallback(TimelineActivity activity){
        this.activity = activity;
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

            if (response.raw().code() == 200) {

                String str = response.body().string();

                JSONObject jsonObject = new JSONObject(str);

                JSONArray policiesArray = jsonObject.getJSONArray("policies");

                for (int i = 0; i < policiesArray.length(); i++) {

                    JSONObject obj = policiesArray.getJSONObject(i);
                    JSONArray principalsArray = obj.getJSONArray("principals");

                    // Only the first principal's type is checked, and a policy with an empty
                    // principals list is skipped before any index is read.
                    if (principalsArray.length() > 0 && principalsArray.getJSONObject(0).getString("type").equalsIgnoreCase("Group")) {

                        JSONArray permissions = obj.getJSONArray("permissions");

                        for (int j = 0; j < permissions.length(); j++) {
                            // Permissions are appended, so several group policies or repeated
                            // calls can add the same string more than once.
                            TimelineActivity.permissionArray.add(permissions.getString(j));
                        }

                        // The fragment is looked up in the content container; if none is there,
                        // the permissions are stored but nothing reloads.
                        TimelineFragment fragment = (TimelineFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
                        if (fragment != null) {
                            // The reload runs once for each matching policy, so two group policies
                            // cause two reloads.
                            fragment.reloadSource(fragment.getSourceKey());
                        }

                        Log.e("permissionArray =>", TimelineActivity.permissionArray.toString());
                    }
                }
            }
        }catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {

    }
}
