/*
 * Shows the current Wi-Fi credentials as a QR code and refreshes it whenever they change.
 * onCredentialsChanged stores the values and validates them through the inherited validateInputs.
 * On success it builds a WIFI: payload with escaped fields, encodes it with ZXing into a square
 * bitmap sized from the display width, and shows it; on failure it hides the image and may show a
 * dialog. The callback writes to views looked up in onCreateView, so that method has to have run
 * by the time validation reports back.
 */
package app.camera.wireless;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import app.camera.config.WifiEncryption;
import app.dialog.OkDialog;
import app.dialog.TextFieldDialog.ResultCallback;
import app.ui.base.BaseActivity;
import app.view.ids.DimenRes;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.view.CCView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class WirelessQrFragment extends CameraWirelessFragment {

	public static final String TAG2 = WirelessQrFragment.class.getSimpleName();
	
	/**
	 * Last values passed to onCredentialsChanged; onCreateView replays them so a recreated view
	 * matches them.
	 */
	public String ssid;
	public String password;
	public WifiEncryption wifiSettings;
	
	public PercentRelativeLayout imageContainer;
	public ImageView qrImageView;
	public TextView bottomTextView;
	/**
	 * When true, a failed validation with a non-empty SSID and password opens an OK dialog with
	 * the validator's title and message.
	 */
	public boolean errorShown = false;

	@Override
	public String getLogTag() {
		return TAG2;
	}

	// Prefixes the Wi-Fi QR special characters \ ; , : " with a backslash.
	static String escapeQrValue(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// Each character is checked against the five specials, so a;b becomes a\;b; a null value
		// returns null.
		for (char c : value.toCharArray()) {
			if ("\\;,:\"".indexOf(c) >= 0) { //$NON-NLS-1$
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}
	
	@Override
	public int getHeaderLayoutId() {
		return LayoutRes.camera_wireless_settings_qr_header;
	}
	
	@Override
	public int getLayoutId() {
		return LayoutRes.camera_wireless_settings_qr;
	}
	
	
	/**
	 * Called for the activity to read the fragment arguments
	 * 
	 * @param args
	 *          Arguments passed to the fragment
	 */
	@Override
	public boolean loadModel(Bundle args) {
		// The flag is set to true even when the base load that follows returns false.
		initialized = true;
		return super.loadModel(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		qrImageView = (ImageView) v.findViewById(ViewIds.qrCodeImage);
		bottomTextView = (TextView) v.findViewById(ViewIds.bottomText);
		imageContainer = (PercentRelativeLayout) v.findViewById(ViewIds.imageContainer);
		CCView.skin(bottomTextView);
		// Replays the stored credentials so the QR image or off text matches them once the views
		// exist; before any change they are null.
		onCredentialsChanged(ssid, password, wifiSettings);
		
		return v;
	}

	

	/**
	 * Override called whenever the credentials change
	 * 
	 * @param ssid
	 *        The SSID currently shown 
	 * @param password
	 *        The password currently shown 
	 * @param encryption
	 *        The encryption currently shown 
	 */
	@Override
	public void onCredentialsChanged(final String ssid, final String password, final WifiEncryption encryption) {
		this.ssid = ssid;
		this.password = password;
		this.wifiSettings = encryption;
		validateInputs(ssid, password, encryption, new SaveCallback() {
			 @Override
			 public void onValidated(boolean success, String title, String message) {
				 
				 if (success == true) {
					 // Sizing uses the system display width, not the width of this fragment's
					 // container.
					 Resources sysResources = Resources.getSystem();
					 float width = sysResources.getDisplayMetrics().widthPixels;
					
					 // Special characters in the values are escaped, and T is the encryption display name. For
					 // example, home, WPA and pass give "WIFI:S:home;T:WPA;P:pass;".
					 String data = String.format("WIFI:S:%s;T:%s;P:%s;", escapeQrValue(ssid), //$NON-NLS-1$
							 	WifiEncryption.getDisplayName(getContext(), encryption), escapeQrValue(password));
					 // getFraction with base 1 returns the resource fraction itself, so a fraction
					 // of 0.5 on a 1080-pixel-wide display gives a 540-pixel square.
					 int qrSize = (int) (width * getContext().getResources()
							 	.getFraction(DimenRes.qr_code_screen_width_percent, 1, 1));
					 
					 Bitmap bitmap = null;
					 QRCodeWriter writer = new QRCodeWriter();
					 try {
						 // ZXing can return a matrix larger than requested when the code needs
						 // more room, so the bitmap follows the matrix size rather than qrSize.
						 BitMatrix bitMatrix = writer.encode(data, BarcodeFormat.QR_CODE, qrSize, qrSize);
						 int aWidth = bitMatrix.getWidth();
						 int aHeight = bitMatrix.getHeight();
						 bitmap = Bitmap.createBitmap(aWidth, aHeight, Bitmap.Config.RGB_565);
						 for (int x = 0; x < aWidth; x++) {
							 for (int y = 0; y < aHeight; y++) {
								 // Set bits become black pixels and the rest white, so RGB_565
								 // without alpha is enough.
								 bitmap.setPixel(x, y, bitMatrix.get(x, y) == true ? Color.BLACK : Color.WHITE);
							 }
						 }
					 } catch (WriterException e) {
						 e.printStackTrace();
					 }
					 qrImageView.setImageBitmap(bitmap);
					 bottomTextView.setText(getResources().getString(StringRes.sCameraWirelessSettings_QR_Text_On));
					 imageContainer.setVisibility(View.VISIBLE);
					 
				 } else {
					 bottomTextView.setText(getResources().getString(StringRes.sCameraWirelessSettings_QR_Text_Off));
					 imageContainer.setVisibility(View.GONE);
					 // The dialog appears only when both fields are non-empty, so partly typed
					 // input just hides the QR code.
					 if (ssid != null && password != null &&
							 ssid.length() > 0 && password.length() > 0) {
						 if (errorShown == true) {
							 OkDialog.show((BaseActivity) getActivity(), title, message, null);
						 }
					 }
				 }
			 }
		 });
	}
}
