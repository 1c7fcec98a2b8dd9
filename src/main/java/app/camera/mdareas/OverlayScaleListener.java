/*
 * Turns pinch gestures into resizing of the selected region on an MDAreasOverlay. The start of a
 * pinch begins a resize from the current finger spans, each scale step resizes the region to the
 * new spans, and the end of the pinch hands control back to the overlay.
 */
package app.camera.mdareas;

import android.view.ScaleGestureDetector;

import com.fenvotor.android.controller.activity.camera.MDAreas.MDAreasOverlay;

public class OverlayScaleListener
        implements ScaleGestureDetector.OnScaleGestureListener
{
    public final MDAreasOverlay overlay;

    public OverlayScaleListener(MDAreasOverlay overlay)
    {
        super();
        this.overlay = overlay;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        float spanX = detector.getCurrentSpanX();
        float spanY = detector.getCurrentSpanY();
        MDAreasOverlay.scaleLimit();
        // Spans are multiplied by ten here and in onScale alike, so the overlay gets values in the
        // same units throughout one gesture.
        MDAreasOverlay.beginResize(overlay, spanX * 10.0f, spanY * 10.0f);
        overlay.scaling = true;
        // Returning true lets the detector go on with this gesture.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        float spanX = detector.getCurrentSpanX();
        float spanY = detector.getCurrentSpanY();
        MDAreasOverlay.scaleLimit();
        MDAreasOverlay.resizeSelectedRegion(overlay, spanX * 10.0f, spanY * 10.0f);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
        MDAreasOverlay.requireOverlay(overlay);
    }
}
