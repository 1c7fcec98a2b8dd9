/*
 * Parses a response body holding a JSON array of objects and adds each object's "type" value, as a
 * string, to the activity's add-on list. It then builds a new adapter over that list and the
 * user's selection. The success path and the error path both end by hiding the progress indicator.
 */
package app.addons;

import android.util.Log;
import android.widget.ListView;

import com.fenvotor.android.controller.activity.addons.ManageAddOns;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AddOnsFetchCallback implements Callback<ResponseBody> {
    public final ManageAddOns activity;

    public AddOnsFetchCallback(ManageAddOns manageAddOns) {
        this.activity = manageAddOns;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            ResponseBody responseBody = response.body();
            String body;
            if (responseBody != null) {
                body = responseBody.string();
            } else {
                body = null;
            }
            // The list is replaced before parsing, so a null body leaves an empty add-on list and
            // an adapter with no rows.
            this.activity.addOnList = new ArrayList<>();

            if (body != null) {
                JSONArray itemArray = new JSONArray(body);
                Log.e("addonsObject=>", "" + itemArray.toString());
                int length = itemArray.length();
                int i = 0;

                while (i < length) {
                    JSONObject jsonObject = itemArray.getJSONObject(i);
                    Object type = jsonObject.get("type");
                    // toString turns any JSON value of "type" into text; for example, the number 3
                    // becomes "3".
                    this.activity.getAddOnList().add(type.toString());
                    i++;
                }
            }
            ManageAddOns manageAddOns = this.activity;
            ArrayList<String> addOnList = manageAddOns.addOnList;
            // Here the adapter holds the activity's own list objects, so later changes to them
            // show after notifyDataSetChanged.
            AddOnsAdapter addOnsAdapter = new AddOnsAdapter(manageAddOns, addOnList, manageAddOns.userSelectedAddOnsList);
            manageAddOns.addOnsAdapter = addOnsAdapter;
            ListView listView = manageAddOns.listView;
            // If there is no list view yet, the adapter is still stored on the activity but is not
            // attached to anything.
            if (listView != null) {
                listView.setAdapter(addOnsAdapter);
            }
            this.activity.showProgress(false, "");
        } catch (IOException | JSONException e) {
            // A malformed body or an element without "type" ends here; the progress is hidden.
            Log.e("addonsObject=>", "Could not read add-ons", e);
            ManageAddOns.setProgress(this.activity, false, "");
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        ManageAddOns.setProgress(this.activity, false, "");
    }
}
