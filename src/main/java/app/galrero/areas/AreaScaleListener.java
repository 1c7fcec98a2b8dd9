package app.galrero.areas;

import android.graphics.Rect;
import android.view.ScaleGestureDetector;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager;
import com.fenvotor.android.controller.activity.camera.edge_analytic.GalreRoAreasOverlay;

/**
 * Resizes the selected area with a pinch. onScaleBegin records the area's starting edges and span.
 * onScale then grows or shrinks the area evenly around that start.
 */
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
        GalreRoAreasOverlay.endScale(this.overlay);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        float scaleX = detector.getCurrentSpanX();
        float scaleY = detector.getCurrentSpanY();

        GalreRoAreasOverlay.prepareScale();
        // Both spans are scaled by 10, just as in onScaleBegin, so the deltas compare like units.
        // For example, a span that grows from 100 to 112 gives 1000 to 1120, a delta of 120.
        float width = scaleX * 10.0f;
        float height = scaleY * 10.0f;

        // An index at or past areaCount means no area is selected. The gesture is still consumed,
        // but nothing is resized.
        if(this.overlay.selectedIndex < this.overlay.areaCount) {
            int deltaWidth = (int) (width - this.overlay.startSpanX);
            int deltaHeight = (int) (height - this.overlay.startSpanY);

            // Each edge moves by the full delta in its own direction, so a delta of d changes the
            // width by 2d.
            int left = this.overlay.startLeft - deltaWidth;
            int top = this.overlay.startTop - deltaHeight;
            int right = this.overlay.startRight + deltaWidth;
            int bottom = this.overlay.startBottom + deltaHeight;

            GalreRoManager.GalreRoField_Zone zoneData =
                (GalreRoManager.GalreRoField_Zone) this.overlay.areaModel.getZones().get(this.overlay.selectedIndex);
            Rect zoneRect = zoneData.getBounds();
            // Every edge is clamped to the range from 0 to the zone's right or bottom bound.
            left = Math.max(0, Math.min(left, zoneRect.right));
            top = Math.max(0, Math.min(top, zoneRect.bottom));
            right = Math.max(0, Math.min(right, zoneRect.right));
            bottom = Math.max(0, Math.min(bottom, zoneRect.bottom));

            boolean needsInvalidate = false;
            Rect rect = this.overlay.areaModel.getAreaRect(this.overlay.selectedIndex);
            // Width and height are checked separately. An axis that would reach the minimum size
            // keeps its old edges, while the other axis may still change.
            int leftPlusMinWidth = left + this.overlay.minAreaSize(true);
            if(leftPlusMinWidth < right) {
                rect.left = left;
                rect.right = right;
                needsInvalidate = true;
            }

            int topPlusMinHeight = top + this.overlay.minAreaSize(false);
            if(topPlusMinHeight < bottom) {
                rect.top = top;
                rect.bottom = bottom;
                needsInvalidate = true;
            }

            // The area is written back and redrawn only when at least one axis changed.
            if(needsInvalidate) {
                this.overlay.areaModel.setAreaRect(this.overlay.selectedIndex, rect);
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
        GalreRoAreasOverlay.prepareScale();
        float width = scaleX * 10.0f;
        float height = scaleY * 10.0f;

        if(this.overlay.selectedIndex < this.overlay.areaCount) {
            Rect rect = this.overlay.areaModel.getAreaRect(this.overlay.selectedIndex);
            this.overlay.startLeft = rect.left;
            this.overlay.startTop = rect.top;
            this.overlay.startRight = rect.right;
            this.overlay.startBottom = rect.bottom;
        }
        // The start span and the scaling flag are set even when no area is selected. The start
        // edges are not.
        this.overlay.startSpanX = width;
        this.overlay.startSpanY = height;
        this.overlay.scaling = true;
        return true;
    }
}
