// Stand-in for the Mobile Vision CameraSource (Play services, not served here): opens the
// device camera on Android's own android.hardware.Camera, shows its preview on the given surface
// and feeds each preview frame to its frame processor's detector, on the preview callback thread.
package com.google.android.gms.vision;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public class CameraSource {
    public Context context;
    public boolean autoFocusEnabled;
    public FrameProcessingRunnable frameProcessor;
    private Camera camera;

    public CameraSource(Context context) {
        this.context = context;
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return this;
        }
        Camera opened;
        try {
            // This opens only the first back-facing camera. Facing cannot be chosen as with the
            // Play services builder.
            opened = Camera.open();
        } catch (RuntimeException e) {
            throw new IOException("Could not open the camera", e);
        }
        if (opened == null) {
            throw new IOException("This device has no back camera");
        }
        camera = opened;
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (autoFocusEnabled && focusModes != null
                && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // No preview size is set, so frames come at the camera's default preview size. The Play
        // services CameraSource picks a size near the one its builder asks for.
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera source) {
                if (frameProcessor != null && data != null) {
                    Camera.Size size = source.getParameters().getPreviewSize();
                    frameProcessor.detector.receiveFrame(data, size.width, size.height);
                }
            }
        });
        camera.startPreview();
        return this;
    }

    public void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void release() {
        stop();
        if (frameProcessor != null) {
            frameProcessor.detector.release();
        }
    }

    public class FrameProcessingRunnable {
        public final Detector<?> detector;

        public FrameProcessingRunnable(Detector<?> detector) {
            this.detector = detector;
        }
    }
}
