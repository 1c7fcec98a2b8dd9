/*
 * Reads a JSON array of the user's chosen add-ons into a fresh selection list, storing each
 * element's string form, and then asks the activity to load the available add-ons. Each handled
 * outcome, including a network failure or an unreadable body, ends in a loadAddOns call, so the
 * add-on list loads even without a selection.
 */
package app.addons;

import android.util.Log;

import com.fenvotor.android.controller.activity.addons.ManageAddOns;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class UserAddOnsCallback implements Callback<ResponseBody> {
    public final ManageAddOns activity;

    public UserAddOnsCallback(ManageAddOns manageAddOns) {
        this.activity = manageAddOns;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            String str = null;
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                str = responseBody.string();
            }
            // The selection is cleared before parsing, so a failed read leaves an empty selection
            // rather than stale entries.
            this.activity.userSelectedAddOnsList = new ArrayList<>();
            int i = 0;
            if (str != null) {
                JSONArray itemArray = new JSONArray(str);
                Log.e("addonsObject11=>", "" + itemArray.toString());
                int length = itemArray.length();
                int index = 0;
                while (index < length) {
                    this.activity.userSelectedAddOnsList.add(itemArray.get(index).toString());
                    index++;
                }
                ManageAddOns.loadAddOns(this.activity);
            }
            // Only a null body reaches the load through this flag. An empty string has already
            // failed in the JSONArray constructor and gone to the catch.
            if (str == null || str.length() == 0) {
                i = 1;
            }
            if (i != 0) {
                ManageAddOns.loadAddOns(this.activity);
            }
        } catch (IOException | JSONException e) {
            Log.e("addonsObject11=>", "Could not read user add-ons", e);
            ManageAddOns.loadAddOns(this.activity);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        ManageAddOns.loadAddOns(this.activity);
    }
}
