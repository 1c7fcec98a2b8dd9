/*
 * Draws the zones of one analytics area over a view and lets one finger drag the selected zone. A
 * zone's bounds come from area.getZoneRect and are measured against the zone's own getRect. That
 * rect's right and bottom act as the full width and height of the coordinate space, and drawing
 * and dragging convert between that space and the view size cached by onSizeChanged. Touches are
 * declined unless an area is set, the fragment in activityRef exists and reports the field
 * enabled, and the selected zone exists. ACTION_DOWN records the starting bounds and touch point,
 * and each move places the zone from them through area.setZoneRect.
 */
package com.fenvotor.android.controller.activity.camera.edge_analytic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;

import app.galrero.areas.AreaScaleListener;
import app.galrero.areas.GalreRoAreasFragment;
import app.util.WeakValue;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager;
import com.fenvotor.android.view.CCView;

import app.util.AppUtils;

public class GalreRoAreasOverlay extends View {

    public Paint paint;
    /**
     * Starts null. onTouchEvent dereferences it as soon as area is non-null, so it must be
     * assigned together with area.
     */
    public WeakValue<GalreRoAreasFragment> activityRef;

    public GalreRoManager.GalreRoField_Area area;
    /**
     * Limits both the draw loop and the indexes accepted by setCurrentRegionIndex.
     */
    public int zoneCount;

    public int viewWidth;
    public int viewHeight;
    public int selectedZone;

    public VelocityTracker velocityTracker = null;
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Bounds of the selected zone captured on ACTION_DOWN; each move is applied to these, not to
     * the current rect.
     */
    public int origLeft, origTop, origRight, origBottom;

    public float downX;
    public float downY;

    public ScaleGestureDetector scaleDetector;
    public boolean scaling;

    public GalreRoAreasOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint =new Paint(Paint.ANTI_ALIAS_FLAG);
        this.activityRef = null;
        this.area = null;

        zoneCount = 0;
        viewWidth = 0;
        viewHeight = 0;
        this.selectedZone = 0;

        velocityTracker = null;
        lastTouchX = lastTouchY = 0;
        origLeft = origRight = origTop = origBottom = 0;
        downX = downY = 0;
        scaleDetector = new ScaleGestureDetector(this.getContext(), new AreaScaleListener(this));

        scaling = false;
    }

    public static void requireOverlay(GalreRoAreasOverlay overlay) {
        if (overlay == null) {
            throw null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false declines the event, so Android stops sending the rest of that gesture to
        // this view.
        if (this.area == null) return false;
        if (activityRef.get() == null) return false;

        if (!activityRef.get().isFieldEnabled(this.area)) return false;

        // Safeguard against making adjustments to zones that are not defined.
        if (!this.area.hasZone(this.selectedZone)) return false;

        scaleDetector.onTouchEvent(event);

        Point point = new Point();
        point.x = (int) event.getX();
        point.y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() == 1) {
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    }
                    else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(event);

                    // Bounds are captured only when the selected zone is below zoneCount, which
                    // the move branch checks again.
                    if (this.selectedZone < this.zoneCount) {
                        Rect area = this.area.getZoneRect(this.selectedZone);
                        origLeft = area.left;
                        origTop = area.top;
                        origRight = area.right;
                        origBottom = area.bottom;
                    }
                    /// Cache initial touch point so that delta
                    /// values can later be calculated and used.
                    lastTouchX = point.x;
                    lastTouchY = point.y;
                    break;
                }
                // Otherwise fall through to pointer check
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onTouchFinished();
                if (scaling) {
                    if (event.getPointerCount() == 1) {
                        scaling = false;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() == 1) {
                    if (scaling) {
                        // Do nothing for swipes while we were scaling.
                    } else {
                        // We have a touch event.
                        velocityTracker.addMovement(event);
                        // Velocity is in pixels per 10 ms, so the 0.5 threshold below equals 50
                        // pixels per second.
                        velocityTracker.computeCurrentVelocity(10);

                        float velocityX = velocityTracker.getXVelocity();
                        float velocityY = velocityTracker.getYVelocity();
                        float velocity = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);
                        // lastTouchX and lastTouchY change only on ACTION_DOWN, so this is the
                        // total drag since the down point.
                        int deltaX = (int) (point.x - lastTouchX);
                        int deltaY = (int) (point.y - lastTouchY);

                        if (velocity > 0.5f) {
                            float relativeDeltaX = ((float) deltaX / (float) viewWidth);
                            float relativeDeltaY = ((float) deltaY / (float) viewHeight);

                            // Offsets are scaled by the zone space's right and bottom. In a
                            // 1000-pixel-wide view, a 100-pixel drag with right 640 gives offsetX
                            // 64.
                            Rect rect = ((GalreRoManager.GalreRoField_Zone) this.area.getZones()
                                    .get(this.selectedZone)).getRect();
                            int offsetX = (int) (relativeDeltaX * rect.right);
                            int offsetY = (int) (relativeDeltaY * rect.bottom);

                            if (this.selectedZone < this.zoneCount) {
                                int originalWidth = origRight - origLeft;
                                int originalHeight = origBottom - origTop;
                                int newX0 = origLeft + offsetX;
                                int newY0 = origTop + offsetY;
                                rect = ((GalreRoManager.GalreRoField_Zone) this.area.getZones()
                                        .get(this.selectedZone)).getRect();
                                // The clamp keeps the zone inside the space at its size. With
                                // origLeft 100, width 200 and right 640, left may run from 0 to
                                // 440, so offset 64 moves the zone to 164..364.
                                newX0 = Math.max(0, Math.min(newX0, rect.right - originalWidth));
                                newY0 = Math.max(0, Math.min(newY0, rect.bottom - originalHeight));
                                rect = new Rect(newX0, newY0, newX0 + originalWidth, newY0 + originalHeight);
                                // Only setZoneRect changes the zone; the captured orig values stay
                                // fixed for the rest of the gesture.
                                this.area.setZoneRect(this.selectedZone, rect);
                                invalidate();
                            }
                        } else {
                            // Swipe is too small.  Ignore.
                        }
                    }
                } else {
                    // We have a multi-finger move taking place
                }
            } break;
        }

        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    public static float scaleLimit() {
        return 10.0F;
    }

    /**
     * Gives 5% of the selected zone's right extent when widthBased is true, otherwise of its
     * bottom extent. A right of 640 gives 32.
     */
    public final int getEdgeMargin(boolean widthBased) {
        Rect zoneRect = ((GalreRoManager.GalreRoField_Zone) this.area.getZones().get(this.selectedZone))
                .getRect();
        return (int) (((widthBased) ? (float)zoneRect.right : (float)zoneRect.bottom) * 0.05f);
    }

    public final void fillRect(Canvas canvas, float x0, float y0, float x1, float y1, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(x0, y0, x1, y1, paint);
    }

    public final void drawZone(Canvas canvas, int zoneIndex) {

        // Indexes without a zone are skipped, including an out-of-range selected index passed by
        // onDraw.
        if (this.area.hasZone(zoneIndex)) {
            // Calculate fill rectangle
            Rect areaRect = this.area.getZoneRect(zoneIndex);
            GalreRoManager.GalreRoField_Zone zone = (GalreRoManager.GalreRoField_Zone) this.area
                    .getZones().get(zoneIndex);
            Rect zoneRect = zone.getRect();
            boolean selected = (zoneIndex == selectedZone);

            // x1 and y1 first hold the space's extent and are then reused as pixel positions. A
            // left of 160 in a space 640 wide, shown in a 1000-pixel view, is drawn at 250.
            float x0 = (float)areaRect.left;
            float y0 = (float)areaRect.top;
            float x1 = (float)zoneRect.right;
            float y1 = (float)zoneRect.bottom;
            float x2 = (float)areaRect.right / x1;
            float y2 = (float)areaRect.bottom / y1;

            x0 = (x0 / x1) * this.viewWidth;
            y0 = (y0 / y1) * this.viewHeight;
            x1 = x2 * this.viewWidth;
            y1 = y2 * this.viewHeight;

            int fillColor, strokeColor;

            // The selected zone gets a 0.75 alpha fill and its full colour as stroke; the others
            // get 0.25 fill and 0.5 stroke.
            if (selected) {
                fillColor = AppUtils.withAlpha(zone.getColor(), 0.75f);
                strokeColor = zone.getColor();
            }
            else {
                fillColor = AppUtils.withAlpha(zone.getColor(), 0.25f);
                strokeColor = AppUtils.withAlpha(zone.getColor(), 0.5f);
            }
            fillRect(canvas, x0, y0, x1, y1, fillColor);
            strokeRect(canvas, x0, y0, x1, y1, strokeColor);
        }
    }

    public final void strokeRect(Canvas canvas, float x0, float y0, float x1, float y1, int color) {
        float strokeWidth = 6.0f * CCView.UIMULTIPLIER();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        canvas.drawRect(x0, y0, x1, y1, paint);
    }

    public final void onTouchFinished() {
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Zones below zoneCount other than the selected one are drawn first, then the selected
        // one, so it lies on top.
        if (this.area != null) {
            // Draw regions using painter's algorithm so that the currently selected
            // one will be drawn last.
            for (int i = 0; i < this.zoneCount; i++) {
                if (i == this.selectedZone) continue;
                drawZone(canvas, i);
            }
            // Draw currently selected region last.
            drawZone(canvas, this.selectedZone);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Cached for the pixel conversions in drawing and dragging; both are 0 before the first
        // layout.
        this.viewWidth = w;
        this.viewHeight = h;
    }

    public void setCurrentRegionIndex(int index) {

        // Out-of-range indexes are ignored, and an unchanged index skips the redraw.
        if (index >= 0 && index < this.zoneCount) {
            if (this.selectedZone != index) {
                this.selectedZone = index;
                invalidate();
            }
        }
    }


}
