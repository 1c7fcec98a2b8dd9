/*
 * Dialog callback that moves the wireless settings activity to its next step only on a true
 * result; a false result does nothing.
 */
package app.camera.wireless;

import app.dialog.OkDialog;

import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsActivity;

public final class WirelessSettingsCallback implements OkDialog.ResultCallback {
	public final WirelessSettingsActivity activity;
	
	public WirelessSettingsCallback(WirelessSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onResult(boolean result) {
		if (result == true) {
			activity.goToNextStep();
		}
	}
}
