/*
 * Defines a wireless step that runs no network scan and does not send credentials to the camera.
 * Instead, saveNetwork turns the entered Wi-Fi credentials into a QR code image and opens a screen
 * to show it. The payload is rendered to a square bitmap sized as a fraction of the screen width.
 * The bitmap is placed in QrCodeView's static image, and then QRCodeGeneratorActivity is started
 * with the step's extras. onResume records the step number on the shared form, except during
 * configuration changes.
 */
package app.camera.wireless;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.camera.config.WifiEncryption;
import app.ui.dialog.field.QrCodeView;
import app.view.ids.AnimRes;
import app.view.ids.DimenRes;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;

import com.google.zxing.WriterException;

import com.fenvotor.android.controller.activity.camera.wireless.QRCodeGeneratorActivity;

public class WirelessQrSetupFragment
    extends CameraWirelessStepFragment
{
    /**
     * While true, further saveNetwork calls return at once; it is reset at the end of saveNetwork.
     */
    public boolean generatingQr;

    public WirelessQrSetupFragment()
    {
        super();

        this.generatingQr = false;
    }

    @Override
    public int getLayoutId()
    {
        return LayoutRes.camera_wireless_settings_no_scan;
    }

    @Override
    public int getHeaderLayoutId()
    {
        return LayoutRes.camera_wireless_settings_no_scan_header;
    }

    @Override
    public boolean shouldScan()
    {
        return false;
    }

    @Override
    public void onResume()
    {
        app.util.AppUtils.log(requireActivity(), TAG, "onResume");

        super.onResume();
        // Skipped during a rotation or other configuration change, so the current step is updated
        // only on a real resume.
        if(!this.requireActivity().isChangingConfigurations()){
            if(this.stepModel != null) {
                this.stepModel.setCurrentStep(this.stepNumber);
            }
        }
    }

    @Override
    public void onCredentialsChanged(String ssid, String password, WifiEncryption encryption)
    {
        // no-op
    }

    @Override
    public void saveNetwork(String ssid, String password, WifiEncryption encryption)
    {
        if(generatingQr) {
            return;
        }
        generatingQr = true;

        // For escaped values A (SSID) and B (password), and encryption display name C, this gives
        // "WIFI:S:A;T:C;P:B;".
        String wifiFormat = "WIFI:S:%s;T:%s;P:%s;";
        String qrCodeData = String.format(wifiFormat,
            WirelessQrFragment.escapeQrValue(ssid),
            WifiEncryption.getDisplayName(this.requireContext(), encryption),
            WirelessQrFragment.escapeQrValue(password));

        float screenWidth = (float)Resources.getSystem().getDisplayMetrics().widthPixels;
        // getFraction with base 1 returns the plain fraction. For example, 0.8 of a 1080-pixel
        // width gives a 864-pixel square, and the cast truncates any remainder.
        float fraction = this.requireContext().getResources().getFraction(DimenRes.qr_code_screen_width_percent, 1, 1);
        int qrSize = (int)(fraction * screenWidth);

        com.google.zxing.qrcode.QRCodeWriter writer = new com.google.zxing.qrcode.QRCodeWriter();
        Bitmap bm = null;
        try {
            com.google.zxing.common.BitMatrix bitMatrix = writer.encode(qrCodeData,
                com.google.zxing.BarcodeFormat.QR_CODE,
                qrSize,
                qrSize);

            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();
            // Each matrix cell becomes one pixel, black when set and white otherwise; RGB_565
            // stores no alpha.
            bm = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    bm.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        }
        catch (WriterException qrErr) {
            qrErr.printStackTrace();
        }

        // The image is set before the activity starts, since it is handed over through a static
        // field and not through the intent.
        QrCodeView.setImage(bm);

        // Passes the same extras that goToNextStep uses, except the auto-config flag.
        Intent intent = new Intent(this.requireActivity(), QRCodeGeneratorActivity.class);
        intent.putStringArrayListExtra(
            this.getResources().getString(StringRes.add_camera_last_actions),
            this.lastActions);
        intent.putExtra(
            this.getResources().getString(StringRes.add_camera_last_output),
            this.lastOutput);
        intent.putExtra(
            this.getResources().getString(StringRes.add_camera_step_number),
            this.stepNumber);
        intent.putExtra(
            this.getResources().getString(StringRes.add_camera_camera_type),
            this.cameraType);
        this.startActivity(intent);
        requireActivity().overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);

        generatingQr = false;
    }


}
