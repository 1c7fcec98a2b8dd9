package app.playback.timeline;

import android.graphics.Bitmap;

import app.camera.config.CameraSessionController;
import app.view.ids.StringRes;

/**
 * label is read when the object is constructed, so CameraSessionController.instance.context must already be
 * set.
 */
public class LoadingSnapshot
{
    public boolean ready = false;
    public boolean failed = false;
    public Bitmap snapshot = null;
    public String label = CameraSessionController.instance.context.getString(StringRes.label_starting);
}
