/*
 * Draws the motion-detection regions over a view and lets one finger drag the selected region.
 * Each region stores its bounds as the strings x0, y0, x1 and y1 in a 0..9999 space. Drawing
 * scales them to the view size cached by onSizeChanged, and a drag converts the pixel delta into
 * that space and rewrites the strings. ACTION_DOWN must come first, because it records the
 * starting bounds and touch point that every later move is measured from. beginResize followed by
 * resizeSelectedRegion does the same for symmetric resizing, and a set scaling flag suppresses
 * drags.
 */
package com.fenvotor.android.controller.activity.camera.MDAreas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;

import app.camera.mdareas.MDAreasFragment;
import app.camera.mdareas.OverlayScaleListener;
import app.util.WeakArrayList;

import com.fenvotor.android.view.CCView;

import java.util.HashMap;

public class MDAreasOverlay extends View {

    /**
     * Smallest width or height a resize may leave: 5% of the 9999 range, which is 499.95 units.
     */
    public static float edgeMargin = 9999 * 0.05F;

    public Paint paint;
    public WeakArrayList regions;

    public int viewWidth;
    public int viewHeight;
    public int selectedIndex;

    public VelocityTracker velocityTracker = null;
    public float lastTouchX;
    public float lastTouchY;
    /**
     * Bounds of the selected region, captured on ACTION_DOWN or by beginResize. Moves and resizes
     * start from these rather than from the current values, so rounding does not build up over a
     * gesture.
     */
    public int origX0, origY0, origX1, origY1;

    public float downX;
    public float downY;

    public ScaleGestureDetector scaleDetector;
    public boolean scaling;

    public MDAreasOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint =new Paint(Paint.ANTI_ALIAS_FLAG);
        this.regions = new WeakArrayList();

        viewWidth = 0;
        viewHeight = 0;
        this.selectedIndex = 0;

        velocityTracker = null;
        lastTouchX = lastTouchY = 0;
        origX0 = origX1 = origY0 = origY1 = 0;
        downX = downY = 0;
        // The listener is given this overlay; every touch event reaches the detector before the
        // drag handling.
        scaleDetector = new ScaleGestureDetector(this.getContext(), new OverlayScaleListener(this));

        scaling = false;
    }

    // Grows or shrinks the selected region symmetrically by the distance moved since beginResize.
    public static void resizeSelectedRegion(MDAreasOverlay overlay, float x, float y) {
        MDAreasFragment.Region selectedRegion = overlay.getSelectedRegion();
        if (selectedRegion != null) {
            HashMap<String, String> values = (HashMap) selectedRegion.values;

            if (values != null) {
                // The deltas are raw view pixels since beginResize and are added straight to the
                // stored coordinates. x0 moves opposite to x1, so the region grows or shrinks
                // about its centre: bounds 2000..4000 with a drag of +300 become 1700..4300.
                int deltaX = (int) (x - overlay.downX);
                int deltaY = (int) (y - overlay.downY);
                int x0 = Math.max(0, Math.min(overlay.origX0 - deltaX, 9999));
                int y0 = Math.max(0, Math.min(overlay.origY0 - deltaY, 9999));
                int x1 = Math.max(0, Math.min(overlay.origX1 + deltaX, 9999));
                int y1 = Math.max(0, Math.min(overlay.origY1 + deltaY, 9999));

                boolean redraw = false;
                // Each axis is written only if it stays wider than edgeMargin. A drag of -800 on
                // 2000..4000 would give 2800..3200, which is too narrow, so x keeps its old values
                // while y may still change.
                if (x0 + edgeMargin < x1) {
                    values.put("x0", Integer.toString(x0));
                    values.put("x1", Integer.toString(x1));
                    redraw = true;
                }
                if (y0 + edgeMargin < y1) {
                    values.put("y0", Integer.toString(y0));
                    values.put("y1", Integer.toString(y1));
                    redraw = true;
                }
                if (redraw) {
                    overlay.invalidate();
                }
            }
        }
    }

    // Caches the selected region's bounds and the starting point of a resize.
    public static void beginResize(MDAreasOverlay overlay, float x, float y) {
        MDAreasFragment.Region selectedRegion = overlay.getSelectedRegion();
        if (selectedRegion != null) {
            HashMap<String, String> values = (HashMap) selectedRegion.values;

            if (values != null) {
                overlay.origX0 = Integer.parseInt(values.get("x0"));
                overlay.origY0 = Integer.parseInt(values.get("y0"));
                overlay.origX1 = Integer.parseInt(values.get("x1"));
                overlay.origY1 = Integer.parseInt(values.get("y1"));
            }
        }
        overlay.downX = x;
        overlay.downY = y;
    }

    public static void requireOverlay(MDAreasOverlay overlay) {
        if (overlay == null) {
            // throw null raises a NullPointerException, so a null overlay fails at once.
            throw null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event, including those the switch ignores, so its pinch
        // tracking stays current.
        scaleDetector.onTouchEvent(event);

        Point point = new Point();
        point.x = (int) event.getX();
        point.y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a single-finger down starts a drag. A down with more pointers falls through
                // to the up and cancel handling.
                if (event.getPointerCount() == 1) {
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    }
                    else {
                        // Clearing a reused tracker drops velocity samples from the previous
                        // gesture.
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(event);

                    MDAreasFragment.Region selectedRegion = getSelectedRegion();
                    if (selectedRegion != null) {
                        HashMap<String, String> values = (HashMap) selectedRegion.values;

                        if (values != null) {
                            origX0 = Integer.parseInt(values.get("x0"));
                            origY0 = Integer.parseInt(values.get("y0"));
                            origX1 = Integer.parseInt(values.get("x1"));
                            origY1 = Integer.parseInt(values.get("y1"));
                        }
                    }
                    /// Cache initial touch point so that delta
                    /// values can later be calculated and used.
                    lastTouchX = point.x;
                    lastTouchY = point.y;
                    break;
                }
                // Otherwise fall through to pointer check
            case MotionEvent.ACTION_CANCEL:
            // Up and cancel end the gesture. scaling is reset only when the event reports a single
            // pointer, which lets drags work again.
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
                    }
                    else {
                        // We have a touch event.
                        velocityTracker.addMovement(event);
                        // With units of 10 ms the velocity is in pixels per 10 ms, so the 0.5
                        // threshold below equals 50 pixels per second.
                        velocityTracker.computeCurrentVelocity(10);

                        float velocityX = velocityTracker.getXVelocity();
                        float velocityY = velocityTracker.getYVelocity();
                        float velocity = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);
                        // lastTouchX and lastTouchY are set only on ACTION_DOWN, so this is the
                        // total distance from the down point, not the step since the last move.
                        int deltaX = (int) (point.x - lastTouchX);
                        int deltaY = (int) (point.y - lastTouchY);

                        if (velocity > 0.5f) {
                            // Example: in a 1000-pixel-wide view, a 100-pixel drag is 0.1 of the
                            // width, giving offsetX 999 units.
                            float relativeDeltaX = ((float) deltaX / (float) viewWidth);
                            float relativeDeltaY = ((float) deltaY / (float) viewHeight);
                            int maxValue = 9999;
                            int offsetX = (int) (relativeDeltaX * maxValue);
                            int offsetY = (int) (relativeDeltaY * maxValue);

                            MDAreasFragment.Region selectedRegion = getSelectedRegion();
                            if (selectedRegion != null) {
                                HashMap<String, String> values = (HashMap) selectedRegion.values;

                                if (values != null) {
                                    int originalWidth = origX1 - origX0;
                                    int originalHeight = origY1 - origY0;
                                    int newX0 = origX0 + offsetX;
                                    int newY0 = origY0 + offsetY;
                                    // Clamping x0 to 0..(9999 minus width) keeps the whole region
                                    // in range at its original size. For bounds 2000..4000, x0 may
                                    // run from 0 to 7999, so an offset of 999 gives 2999..4999.
                                    newX0 = Math.max(0, Math.min(newX0, maxValue - originalWidth));
                                    newY0 = Math.max(0, Math.min(newY0, maxValue - originalHeight));
                                    int newX1 = newX0 + originalWidth;
                                    int newY1 = newY0 + originalHeight;
                                    values.put("x0", Integer.toString(newX0));
                                    values.put("y0", Integer.toString(newY0));
                                    values.put("x1", Integer.toString(newX1));
                                    values.put("y1", Integer.toString(newY1));
                                    invalidate();
                                }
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

        // Returning true consumes every event so this view keeps receiving the rest of the
        // gesture.
        return true;
    }

    public static float scaleLimit() {
        return 10.0F;
    }

    public final void onTouchFinished() {
    }

    public final void drawRegion(Canvas canvas, MDAreasFragment.Region region) {
        // Inactive regions are not drawn.
        if (region.isActive()) {
            final int maxValue = 9999;
            // Each value is divided by 9999 and multiplied by the view size. An x0 of 2000 in a
            // 1000-pixel-wide view is drawn at about 200.
            float x0 = Float.parseFloat((String) region.values.get("x0"));
            float y0 = Float.parseFloat((String) region.values.get("y0")) / maxValue;
            float x1 = Float.parseFloat((String) region.values.get("x1")) / maxValue;
            float y1 = Float.parseFloat((String) region.values.get("y1")) / maxValue;
            x0 = (x0 / maxValue) * this.viewWidth;
            y0 = y0 * this.viewHeight;
            x1 = x1 * this.viewWidth;
            y1 = y1 * this.viewHeight;

            int fillColor, strokeColor;

            // The selected region gets a 0.75 alpha fill and its full colour as stroke; the others
            // get 0.25 fill and 0.5 stroke.
            if (this.selectedIndex == region.index) {
                fillColor = region.withAlpha(0.75f);
                strokeColor = region.color;
            }
            else {
                fillColor = region.withAlpha(0.25f);
                strokeColor = region.withAlpha(0.5f);
            }
            fillRect(canvas, x0, y0, x1, y1, fillColor);
            strokeRect(canvas, x0, y0, x1, y1, strokeColor);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Non-selected regions are drawn first and the selected one afterwards, so it lies on top.
        final Canvas fcanvas = canvas;
        // Draw regions using painter's algorithm so that the currently selected
        // one will be drawn last.
        this.regions.forEachLive(new WeakArrayList.IndexedPredicate() {
            @Override
            public boolean test(Object item, int index) {
                MDAreasFragment.Region region = (MDAreasFragment.Region) item;
                if (MDAreasOverlay.this.selectedIndex != region.index) {
                    drawRegion(fcanvas, region);
                }
                return true;
            }
        });
        MDAreasFragment.Region region = (MDAreasFragment.Region) this.regions.get(this.selectedIndex);
        if (region != null) {
            drawRegion(fcanvas, region);
        }
    }

    @Override
    public void  onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Cached for the pixel conversions in drawing and dragging; both stay 0 until the first
        // layout.
        this.viewWidth = w;
        this.viewHeight = h;
    }

    private MDAreasFragment.Region getSelectedRegion() {
        MDAreasFragment.Region region = null;

        // A negative or too-large index yields null, and the touch handlers then leave every
        // region unchanged.
        if (this.selectedIndex >= 0 && this.selectedIndex < this.regions.size()) {
            region = (MDAreasFragment.Region) this.regions.get(this.selectedIndex);
        }
        return region;
    }

    /**
     * No range check here. An index with no region makes getSelectedRegion return null, so
     * dragging changes nothing.
     */
    public void setCurrentRegionIndex(int index) {
        this.selectedIndex = index;
        invalidate();
    }

    public final void fillRect(Canvas canvas, float x0, float y0, float x1, float y1, int color) {
        // The one Paint is shared by fill and stroke, so each draw sets style and colour before
        // drawing.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(x0, y0, x1, y1, paint);
    }

    public final void strokeRect(Canvas canvas, float x0, float y0, float x1, float y1, int color) {
        float strokeWidth = 6.0f * CCView.UIMULTIPLIER();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        canvas.drawRect(x0, y0, x1, y1, paint);
    }



}
