/*
 * Handles the reply to an add-ons update. It hides the progress and finishes the activity whatever
 * the outcome, and on HTTP 200 it sets a loading flag when the selection mentions "ai".
 */
package app.addons;

import android.util.Log;

import app.view.ids.StringRes;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager;
import com.fenvotor.android.controller.activity.addons.ManageAddOns;

import kotlin.text.StringsKt;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AddOnsUpdateCallback implements Callback<ResponseBody> {
    public final ManageAddOns activity;

    public AddOnsUpdateCallback(ManageAddOns manageAddOns) {
        this.activity = manageAddOns;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        Log.e("updateResponse=>", "" + String.valueOf(response.code()));
        if (response.code() == 200) {
            String selected = this.activity.userSelectedAddOnsList.toString();
            // The match runs on the selection list's lowercased text: ["Ai", "Uhd"] gives "[ai,
            // uhd]", which contains "ai".
            if (StringsKt.contains(selected.toLowerCase(), "ai", false)) {
                GalreRoManager.loading = true;
            }
        }
        ManageAddOns.setProgress(this.activity, false, "");
        this.activity.finish();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Log.e("updateResponse=>", "error");
        ManageAddOns manageAddOns = this.activity;
        // The please_wait text is passed along, but the progress is still turned off.
        String string = manageAddOns.getString(StringRes.please_wait);
        ManageAddOns.setProgress(manageAddOns, false, string);
        this.activity.finish();
    }
}
