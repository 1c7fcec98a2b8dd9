/*
 * Handles the Retrofit response that lists the account's add-ons. When the HTTP code is 200 and
 * the body parses as a JSON array, it sets the static GalreRoManager.loading flag to true if any
 * entry equals "ai" in any case. Read, parse and transport failures are only logged.
 */
package app.camera.config;

import android.util.Log;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Reads the account's add-ons and flags the edge analytic manager when
 * the "ai" add-on is present.
 */
public class AddonsCallback implements retrofit2.Callback<ResponseBody> {
	@Override
	public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
		try {
			// The body can be read only once, so its text is kept here; a null body skips all
			// processing.
			String strResponse = (response.body() != null) ? response.body().string() : null;
			if ((strResponse != null) && (response.raw().code() == 200)) {
				Log.e("addonsReponseCode=>", strResponse + "");
				org.json.JSONArray json = new org.json.JSONArray(strResponse);

				for (int i = 0; i < json.length(); i++) {
					String addon = json.getString(i);
					// There is no break, so a repeated "ai" entry just sets the flag again; this
					// callback only ever sets it to true.
					if (addon.equalsIgnoreCase("ai")) {
						GalreRoManager.loading = true;
					}
				}
			}
		} catch (IOException | org.json.JSONException error) {
			error.printStackTrace();
			Log.e("addonsReponse=>", error.getMessage().toString());
		}
	}

	@Override
	public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
		Log.e("addonsReponse=>", "error");
	}

	public AddonsCallback(CameraSessionController session) {
	}
}
