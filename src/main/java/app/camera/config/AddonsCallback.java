package app.camera.config;

import android.util.Log;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager;

import java.io.IOException;

import m.m0;

import p.c0;

/**
 * Reads the account's add-ons and flags the edge analytic manager when
 * the "ai" add-on is present.
 */
public class AddonsCallback implements p.f_2<m0> {
	@Override
	public void a(p.d<m0> call, c0<m0> response) {
		try {
			String strResponse = response.b.o();
			// Nothing here clears the flag. An account without the add-on leaves it as it was.
			if ((strResponse != null) && (response.a.d == 200)) {
				Log.e("addonsReponseCode=>", strResponse + "");
				o.b.a json = new o.b.a(strResponse);

				for (int i = 0; i < json.f(); i++) {
					String addon = json.e(i);
					// Matching ignores case, so "AI" also sets the flag. The loop continues past a
					// match.
					if (addon.equalsIgnoreCase("ai")) {
						GalreRoManager.loading = true;
					}
				}
			}
		} catch (IOException | o.b.b_2 error) {
			error.printStackTrace();
			Log.e("addonsReponse=>", error.getMessage().toString());
		}
	}

	@Override
	public void b(p.d<m0> call, Throwable t) {
		Log.e("addonsReponse=>", "error");
	}

	public AddonsCallback(CameraSessionController session) {
	}
}
