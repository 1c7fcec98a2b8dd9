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

import b.g.d.r;

import com.fenvotor.android.controller.activity.camera.wireless.QRCodeGeneratorActivity;

/**
 * Variant that never scans. Submitting builds a Wi-Fi QR code and opens the generator screen.
 */
public class WirelessQrSetupFragment
    extends CameraWirelessStepFragment
{
    public boolean generatingQr;

    public WirelessQrSetupFragment()
    {
        super();

        this.generatingQr = false;
    }

    @Override
    public int getMessageRes()
    {
        return LayoutRes.camera_wireless_settings_no_scan;
    }

    @Override
    public int getHeaderRes()
    {
        return LayoutRes.camera_wireless_settings_no_scan_header;
    }

    @Override
    public boolean shouldScan()
    {
        return false;
    }

    @Override
    public void S1()
    {
        f.a.a.a.a.F(m1(), TAG, "onResume");

        super.S1();
        // The current step is recorded only when the activity is not being recreated for a
        // configuration change.
        if(!this.m1().isChangingConfigurations()){
            if(this.stepModel != null) {
                this.stepModel.setCurrentStep(this.stepNumber);
            }
        }
    }

    @Override
    public void onScanResult(String ssid, String password, WifiEncryption encryption)
    {
        // no-op
    }

    @Override
    public void submitWireless(String ssid, String password, WifiEncryption encryption)
    {
        // Ignores a second submit while one is in progress.
        if(generatingQr) {
            return;
        }
        generatingQr = true;

        // For example, SSID "Home", type "WPA" and password "pw" give "WIFI:S:Home;T:WPA;P:pw;".
        // The type is the encryption's display name.
        String wifiFormat = "WIFI:S:%s;T:%s;P:%s;";
        String qrCodeData = String.format(wifiFormat,
            ssid,
            WifiEncryption.getDisplayName(this.q1(), encryption),
            password);

        float screenWidth = (float)Resources.getSystem().getDisplayMetrics().widthPixels;
        float fraction = this.q1().getResources().getFraction(DimenRes.qr_code_screen_width_percent, 1, 1);
        // A square sized as a fraction of the full screen width. For example, 0.6 × 1080 gives 648
        // px.
        int qrSize = (int)(fraction * screenWidth);

        b.g.d.z.b_2 writer = new b.g.d.z.b_2();
        Bitmap bm = null;
        try {
            b.g.d.u.b_2 bitMatrix = writer.a(qrCodeData,
                b.g.d.a.QR_CODE,
                qrSize,
                qrSize);

            int w = bitMatrix.b;
            int h = bitMatrix.c;
            // The bitmap takes its size from the returned matrix, not from qrSize. RGB_565 has no
            // alpha, which suits pure black and white.
            bm = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    bm.setPixel(x, y, bitMatrix.b(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        }
        catch (r qrErr) {
            qrErr.printStackTrace();
        }

        // The image goes through a static setter, not an intent extra.
        QrCodeView.setImage(bm);

        Intent intent = new Intent(this.m1(), QRCodeGeneratorActivity.class);
        intent.putStringArrayListExtra(
            this.w1().getString(StringRes.add_camera_last_actions),
            this.lastActions);
        intent.putExtra(
            this.w1().getString(StringRes.add_camera_last_output),
            this.lastOutput);
        intent.putExtra(
            this.w1().getString(StringRes.add_camera_step_number),
            this.stepNumber);
        intent.putExtra(
            this.w1().getString(StringRes.add_camera_camera_type),
            this.cameraType);
        this.n2(intent);
        m1().overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout);

        generatingQr = false;
    }

}
