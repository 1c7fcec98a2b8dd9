/*
 * Shows a live camera preview on a SurfaceView and registers itself as its holder's callback in
 * the constructor. When the surface appears it becomes the preview display. On each size or format
 * change the preview is stopped and restarted rotated 90 degrees, with the preview and autofocus
 * callbacks attached again, and it stops when the surface goes away. The caller supplies the
 * Camera, and this class neither opens nor releases it.
 */
package app.dialog;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public SurfaceHolder holder;
    public Camera camera;
    public Camera.PreviewCallback previewCallback;
    public Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewcallback, Camera.AutoFocusCallback autofocuscallback){
        super(context);
        this.camera = camera;
        this.previewCallback = previewcallback;
        this.autoFocusCallback = autofocuscallback;

        holder = getHolder();
        holder.addCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // A change can be reported before the surface exists, and starting the preview then would
        // give it nowhere to draw.
        if (this.holder.getSurface() == null) {
            return;
        }

        // The preview may not be running yet.
        try {
            camera.stopPreview();
        } catch (Exception e){ }

        try {
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(this.holder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e){
            if(e.getMessage() != null)
                Log.d("DBG", "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (Exception e){
            if(e.getMessage() != null)
                Log.d("DBG", "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.stopPreview();
    }
}
