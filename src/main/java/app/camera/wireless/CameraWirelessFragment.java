/*
 * Binds a wireless-settings screen to one camera's settings. loadModel resolves the camera from a
 * hash argument and stores its settings, and the other methods then pass those settings to the
 * model to retrieve, scan and save Wi-Fi networks. One camera type takes a different path:
 * refreshNetworks does nothing for it, and startScan hands off to the base class. onStatusChanged
 * finishes the activity on a successful save, or shows an error dialog otherwise.
 */
package app.camera.wireless;

import android.app.Activity;
import android.os.Bundle;

import app.camera.config.WifiEncryption;
import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraSettings2;
import app.net.request.ResultCode;
import app.view.ids.StringRes;

import app.util.AppUtils;

public class CameraWirelessFragment extends CameraBaseFragment {

	public static final String TAG = CameraWirelessFragment.class.getSimpleName();

	/**
	 * Null until loadModel succeeds; refreshNetworks and getCameraType check for that before using
	 * it.
	 */
	public CameraSettings2 cameraSettings = null;

	/**
	 * Called for the activity to read the fragment arguments
	 * 
	 * @param args
	 *          Arguments passed to the fragment
	 */
	@Override
	public boolean loadModel(Bundle args) {
		// The base class load runs first, and its failure stops the lookup here.
		if (super.loadModel(args) == false) {
			return false;
		}
		Bundle arguments = getArguments();
		if (arguments == null) {
			return false;
		}
		CameraItem cameraItem = null;
		// A missing or empty hash skips the lookup, so cameraItem stays null and the method logs
		// and returns false.
		String cameraHash = arguments.getString(getResources().getString(StringRes.key_camera_hash));
		if (cameraHash != null &&
				cameraHash.length() > 0) {
			cameraItem = model.findCameraByToken(cameraHash);
		}
		if (cameraItem == null) {
			AppUtils.log(getActivity(), TAG, "Bad camera hash: " + cameraHash);
			return false;
		}
		cameraSettings = cameraItem.data;
		if (cameraSettings == null) {
			return false;
		}
		return true;
	}

	@Override
	public void refreshNetworks() {
		if (cameraSettings != null &&
				!cameraSettings.getCameraType().equals("AMCREST")) {
			model.retrieveWireless(cameraSettings);
			// The retrieving message goes up right after the model request is issued.
			showWarningMessage(getResources().getString(StringRes.label_camera_wireless_retrieving), null, true);
		}
	}
	/**
	 * Called when the controller has the result of saving action
	 * 
	 * @param result The result
	 */
	@Override
	public void onStatusChanged(ResultCode result) {
		// Any result other than SUCCESS counts as a failure and shows its localized name; the info
		// message follows in both cases.
		boolean finished = (result == ResultCode.SUCCESS);
		Activity activity = getActivity();
		if (finished) {
			activity.finish();
		} else {
			showErrorDialog(activity.getResources().getString(StringRes.label_camera_wireless_saving_failed_title),
					result.getLocalizedName(getActivity()));
		}
		showInfoMessage(getString(finished ? StringRes.spinner_text_success :
			StringRes.spinner_text_failure), null, true);
	}

	@Override
	public String getLogTag() {
		return TAG;
	}

	@Override
	public void saveNetwork(String ssid, String password, WifiEncryption encryption) {
		model.setWireless(cameraSettings, ssid, encryption, password);
	}

	@Override
	public void onCredentialsChanged(String ssid, String password, WifiEncryption encryption) {
	}

	@Override
	public void startScan() {
		// For this one type, scanning is left to the base class rather than the model.
		if (cameraSettings != null &&
				cameraSettings.getCameraType().equals("AMCREST")) {
			super.startScan();
			return;
		}
		model.scanWireless(cameraSettings);
	}

	@Override
	public String getCameraType() {
		if (cameraSettings != null) {
			return cameraSettings.getCameraType();
		}
		return null;
	}	
}
