/*
 * Full-screen camera preview that passes each frame to a ZBar ImageScanner and closes once a
 * symbol is decoded. The first symbol's text goes back to the caller as the activity result, and
 * preview and autofocus then stop. While scanning, and only on devices with autofocus, a focus
 * pass is followed one second later by another through the Handler. Pausing releases the camera
 * and finishes the screen, so a scan never resumes after the user leaves.
 */
package com.fenvotor.android.controller.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import app.ui.base.NetworkAwareActivity;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;
import app.dialog.CameraPreview;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

import app.util.AppUtils;

public class QRCodeReaderActivity extends NetworkAwareActivity {
    /**
     * Created only on devices with autofocus. The runnable and callback post to it only under the
     * same feature check, so it is set whenever they use it.
     */
    public Handler handler;
    public Camera camera;
    public CameraPreview previewView;
    public ImageScanner scanner;
    public boolean scanning = true;
    public Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            if (QRCodeReaderActivity.this.getPackageManager().hasSystemFeature("android.hardware.camera.autofocus") && QRCodeReaderActivity.this.scanning) {
                QRCodeReaderActivity.this.camera.autoFocus(QRCodeReaderActivity.this.autoFocusCallback);
            }
        }
    };
    public Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // Y800 is 8-bit grey scale; ZBar reads the luminance plane at the start of the preview
            // bytes.
            Image image = new Image(size.width, size.height, "Y800");
            image.setData(data);
            // scanImage returns the number of symbols found, so 0 means this frame had none.
            if (QRCodeReaderActivity.this.scanner.scanImage(image) != 0) {
                // Clearing scanning stops the autofocus loop, and removing the preview callback
                // stops further frames from reaching the scanner.
                QRCodeReaderActivity.this.scanning = false;
                QRCodeReaderActivity.this.camera.setPreviewCallback(null);
                QRCodeReaderActivity.this.camera.stopPreview();
                for (Symbol symbol : QRCodeReaderActivity.this.scanner.getResults()) {
                    AppUtils.log(QRCodeReaderActivity.this.getApplicationContext(), "QRCodeReaderActivity", "QR Code Received: " + symbol.getData());
                    Intent intent = new Intent();
                    intent.putExtra(QRCodeReaderActivity.this.getResources().getString(StringRes.qr_code_activity_result_key), symbol.getData());
                    // -1 is Activity.RESULT_OK, and the break means only the first decoded symbol
                    // is returned.
                    QRCodeReaderActivity.this.setResult(-1, intent);
                    QRCodeReaderActivity.this.finish();
                    break;
                }
            }
        }
    };
    public Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (QRCodeReaderActivity.this.getPackageManager().hasSystemFeature("android.hardware.camera.autofocus")) {
                // Each focus pass schedules the next one 1000 ms later; the runnable stops the
                // loop once scanning is false.
                QRCodeReaderActivity.this.handler.postDelayed(QRCodeReaderActivity.this.autoFocusRunnable, 1000);
            }
        }
    };

    @Override
    public int getOrientation() {
        return 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is Window.FEATURE_NO_TITLE and 1024 is FLAG_FULLSCREEN; window features must be
        // requested before setContentView.
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        setContentView(LayoutRes.qr_code_reader_view);
        if (getPackageManager().hasSystemFeature("android.hardware.camera.autofocus")) {
            this.handler = new Handler();
        }
        try {
            this.camera = Camera.open();
        } catch (Exception e) {
            // A failed open leaves camera null, and that null is passed on to CameraPreview.
            this.camera = null;
        }
        this.scanner = new ImageScanner();
        // Scan density of 3 in both directions
        this.scanner.setConfig(0, 256, 3);
        this.scanner.setConfig(0, 257, 3);
        this.previewView = new CameraPreview(this, this.camera, this.previewCallback, this.autoFocusCallback);
        ((FrameLayout) findViewById(ViewIds.cameraPreview)).addView(this.previewView);
    }

    @Override
    public void onPause() {
        if (this.camera != null) {
            // Preview stops, scanning stops and frame delivery is cleared before the camera is
            // released, so no callback runs against a released camera.
            this.camera.stopPreview();
            this.scanning = false;
            this.camera.setPreviewCallback(null);
            this.camera.lock();
            this.camera.release();
            this.camera = null;
        }
        this.previewView.getHolder().removeCallback(this.previewView);
        // The camera is opened only in onCreate, so finishing here keeps the screen from resuming
        // without one.
        finish();
        super.onPause();
    }
}
