/*
 * Resizes the selected zone of a GalreRoAreasOverlay with a pinch gesture. onScaleBegin saves the
 * zone's rect into the overlay's orig fields, stores the scaled spans in downX and downY, and sets
 * scaling. onScale then grows or shrinks the zone evenly on both sides by the change in scaled
 * span, clamps the edges, and invalidates the overlay when any axis changed. The listeners share
 * state only through the overlay's public fields, so onScale relies on onScaleBegin having run for
 * the same gesture.
 */
package app.galrero.areas;

import android.graphics.Rect;
import android.view.ScaleGestureDetector;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager;
import com.fenvotor.android.controller.activity.camera.edge_analytic.GalreRoAreasOverlay;

public class AreaScaleListener
    implements ScaleGestureDetector.OnScaleGestureListener
{
    public final GalreRoAreasOverlay overlay;

    public AreaScaleListener(GalreRoAreasOverlay overlay)
    {
        super();

        this.overlay = overlay;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
        GalreRoAreasOverlay.requireOverlay(this.overlay);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        float scaleX = detector.getCurrentSpanX();
        float scaleY = detector.getCurrentSpanY();

        GalreRoAreasOverlay.scaleLimit();
        // Spans are scaled by 10 to match downX and downY. For example, a span X of 100 at begin
        // stores 1000; a span of 110 now gives 1100, a delta of 100, so left moves 100 lower and
        // right 100 higher.
        float width = scaleX * 10.0f;
        float height = scaleY * 10.0f;

        // An out-of-range selection changes nothing, but the event is still consumed by returning
        // true.
        if(this.overlay.selectedZone < this.overlay.zoneCount) {
            int deltaWidth = (int) (width - this.overlay.downX);
            int deltaHeight = (int) (height - this.overlay.downY);

            int left = this.overlay.origLeft - deltaWidth;
            int top = this.overlay.origTop - deltaHeight;
            int right = this.overlay.origRight + deltaWidth;
            int bottom = this.overlay.origBottom + deltaHeight;

            GalreRoManager.GalreRoField_Zone zoneData =
                (GalreRoManager.GalreRoField_Zone) this.overlay.area.getZones().get(this.overlay.selectedZone);
            Rect zoneRect = zoneData.getRect();
            // Each edge is kept between 0 and the right or bottom edge of the zone data's rect.
            left = Math.max(0, Math.min(left, zoneRect.right));
            top = Math.max(0, Math.min(top, zoneRect.bottom));
            right = Math.max(0, Math.min(right, zoneRect.right));
            bottom = Math.max(0, Math.min(bottom, zoneRect.bottom));

            boolean needsInvalidate = false;
            Rect rect = this.overlay.area.getZoneRect(this.overlay.selectedZone);
            // Each axis is checked separately. With left 100, an edge margin of 50 and right 140,
            // 150 is not below 140, so the horizontal edges are kept while the vertical ones may
            // still change.
            int leftPlusMinWidth = left + this.overlay.getEdgeMargin(true);
            if(leftPlusMinWidth < right) {
                rect.left = left;
                rect.right = right;
                needsInvalidate = true;
            }

            int topPlusMinHeight = top + this.overlay.getEdgeMargin(false);
            if(topPlusMinHeight < bottom) {
                rect.top = top;
                rect.bottom = bottom;
                needsInvalidate = true;
            }

            if(needsInvalidate) {
                this.overlay.area.setZoneRect(this.overlay.selectedZone, rect);
                this.overlay.invalidate();
            }
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        float scaleX = detector.getCurrentSpanX();
        float scaleY = detector.getCurrentSpanY();
        GalreRoAreasOverlay.scaleLimit();
        float width = scaleX * 10.0f;
        float height = scaleY * 10.0f;

        // The original rect is saved only for a valid zone, but downX, downY and scaling are set
        // in every case.
        if(this.overlay.selectedZone < this.overlay.zoneCount) {
            Rect rect = this.overlay.area.getZoneRect(this.overlay.selectedZone);
            this.overlay.origLeft = rect.left;
            this.overlay.origTop = rect.top;
            this.overlay.origRight = rect.right;
            this.overlay.origBottom = rect.bottom;
        }
        this.overlay.downX = width;
        this.overlay.downY = height;
        this.overlay.scaling = true;
        return true;
    }
}
