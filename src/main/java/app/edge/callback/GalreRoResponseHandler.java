/*
 * Handles the Retrofit reply to an addons request. A 200 response body is parsed as a JSON array
 * of strings, and any entry equal to "ai" (ignoring case) sets the manager's static loading flag.
 * Read errors, parse errors and transport failures are only logged, and nothing here clears the
 * flag.
 */
package app.edge.callback;

import android.util.Log;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GalreRoResponseHandler implements Callback<ResponseBody> {

    public GalreRoResponseHandler(GalreRoManager galreRoManager) {
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            // string() consumes the body, so it is read exactly once into message; a null body
            // skips parsing.
            String message = response.body() != null ? response.body().string() : null;
            if (message != null && response.raw().code() == 200) {
                JSONArray addons = new JSONArray(message);
                for (int i = 0; i < addons.length(); i++) {
                    if (addons.getString(i).equalsIgnoreCase("ai")) {
                        GalreRoManager.loading = true;
                    }
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            Log.e("addonsReponse=>", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Log.e("addonsReponse=>", "error");
    }
}
