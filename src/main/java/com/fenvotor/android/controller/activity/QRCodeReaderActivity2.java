/*
 * Scans QR codes with the camera and returns the first decoded value to the caller as the activity
 * result. Each onResume checks the camera permission and either calls setUpCamera or asks for the
 * permission. Request code 1 ties that request to onRequestPermissionsResult, which then either
 * sets up the camera or finishes. setUpCamera builds a barcode detector limited to QR codes and a
 * camera source that passes its frames to it; the source starts once the preview surface exists.
 * The cameraSource field is shared by the surface callback and onStop, and each path nulls it
 * after releasing so the other one skips it.
 */
package com.fenvotor.android.controller.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;
import app.ui.base.BaseActivity;
import app.dialog.OkDialog;
import com.google.android.gms.internal.vision.BarcodeDetectorHandle;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import app.util.AppUtils;

import com.google.android.gms.internal.vision.zzf;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.IOException;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class QRCodeReaderActivity2 extends BaseActivity {

    /**
     * Lets the anonymous listeners below reach the activity, since inside them `this` is the
     * listener; reassigned in onCreate.
     */
    public QRCodeReaderActivity2 activity = this;

    public SurfaceView cameraView = null;
    public BarcodeDetector barcodeDetector  = null;
    public com.google.android.gms.vision.CameraSource cameraSource = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;

        AppUtils.log(this, "QRCodeReaderActivity2", "onCreate");

        // Window features must be requested before any content is added, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(LayoutRes.activity_qr_code_reader2);
    }

    @Override
    public int getOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the request code used in onResume; results for other codes are ignored. An
        // empty grantResults counts as a denial and closes the screen.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setUpCamera();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the permission is checked again after returning from the
        // permission prompt or from the background.
        if (androidx.core.content.ContextCompat.a(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (androidx.core.app.ActivityCompat.i(activity, Manifest.permission.CAMERA)) {
                // When the second check on the camera permission is true, the request is only made
                // from the dialog's button; otherwise it is made at once.
                OkDialog.show(
                        this,
                        getString(StringRes.label_alert_camera_permission_required_title),
                        getString(StringRes.label_alert_camera_permission_required_message),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                androidx.core.app.ActivityCompat.h(activity, new String[]{Manifest.permission.CAMERA}, 1);
                            }
                        }
                );
            } else {
                androidx.core.app.ActivityCompat.h(activity, new String[]{Manifest.permission.CAMERA}, 1);
            }
        } else {
            setUpCamera();
        }
    }

    public void setUpCamera() {
        // The layout is inflated again so that a fresh SurfaceView is looked up and given a new
        // callback on each setup.
        setContentView(LayoutRes.activity_qr_code_reader2);
        cameraView = findViewById(ViewIds.camera_view);
        zzf zzf = new zzf();
        // QR_CODE format
        zzf.formats = 256;
        BarcodeDetectorHandle x3 = new BarcodeDetectorHandle(this, zzf);
        barcodeDetector = new BarcodeDetector(x3, null);
        // camera source that feeds its frames to the barcode detector
        com.google.android.gms.vision.CameraSource source = new com.google.android.gms.vision.CameraSource(null);
        // The source is configured field by field; the frame processor wraps barcodeDetector, so
        // each frame the source produces goes to the detector.
        source.context = this;
        source.autoFocusEnabled = true;
        source.frameProcessor = source.new FrameProcessingRunnable(barcodeDetector);
        cameraSource = source;

        AppUtils.log(this.getApplicationContext(), "TAG", "getting cameraView");

        // Without a view or holder no callback is added and the camera never starts, but the
        // detector still receives its processor below.
        if (cameraView != null && cameraView.getHolder() != null) {
            cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    try {
                        AppUtils.log(activity.getApplicationContext(), "TAG", "starting source");

                        if (cameraSource != null) {

                            // The permission is checked again because the surface can be created
                            // well after onResume; if it is missing, the method returns without
                            // starting.
                            if (androidx.core.content.ContextCompat.a(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            cameraSource.start(cameraView.getHolder());
                        }
                    } catch (IOException e) {
                        // A start failure closes the screen without calling setResult, so the
                        // caller gets RESULT_CANCELED.
                        AppUtils.log(activity.getApplicationContext(), "TAG", "CAMERA SOURCE");
                        finish();
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    if (cameraSource != null) {
                        // Nulling the field after release stops onStop from releasing the same
                        // source again.
                        cameraSource.release();
                        cameraSource = null;
                    }
                }
            });
        }

        // processor registered on the barcode detector
        com.google.android.gms.vision.Detector.Processor<Barcode> barcodeProcessor = new com.google.android.gms.vision.Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(com.google.android.gms.vision.Detector.Detections<Barcode> detections) {
                // The first decoded code is handed back as the result, as QRCodeReaderActivity does.
                android.util.SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Frames keep arriving until the source is released, so without the isFinishing
                // check each later detection would set the result and call finish again.
                if (barcodes.size() > 0 && !isFinishing()) {
                    android.content.Intent intent = new android.content.Intent();
                    // When one frame holds several codes, only the entry at index 0 of the
                    // SparseArray, the one with the lowest key, is returned.
                    intent.putExtra(getString(StringRes.qr_code_activity_result_key), barcodes.valueAt(0).rawValue);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        };
        // The processor is assigned while holding the detector's processorLock, the lock that
        // object exposes for its processor field.
        synchronized (barcodeDetector.processorLock) {
            barcodeDetector.processor = barcodeProcessor;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // After a stop the source is gone; the next onResume calls setUpCamera and builds a new
        // one.
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }
}
