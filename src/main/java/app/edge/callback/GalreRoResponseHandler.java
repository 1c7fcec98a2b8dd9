package app.edge.callback;

import android.util.Log;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager;

import java.io.IOException;

import o.b.a;
import o.b.b_2;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.Response;

public class GalreRoResponseHandler implements Callback<ResponseBody> {

    public GalreRoResponseHandler(GalreRoManager galreRoManager) {
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            String message = response.body().string();
            if (message != null && response.raw().code() == 200) {
                a addons = new a(message);
                for (int i = 0; i < addons.f(); i++) {
                    if (addons.e(i).equalsIgnoreCase("ai")) {
                        GalreRoManager.loading = true;
                    }
                }
            }
        } catch (IOException | b_2 e) {
            e.printStackTrace();
            Log.e("addonsReponse=>", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Log.e("addonsReponse=>", "error");
    }
}
