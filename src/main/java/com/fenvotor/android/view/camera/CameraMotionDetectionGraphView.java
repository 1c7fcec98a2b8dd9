/*
 * Draws a horizontal strip of filled rectangles for one camera, marking motion recordings and
 * events inside a recent time window, plus a one-pixel baseline along the bottom. onSizeChanged
 * stores the padded content size and the baseline rect, then calls updateMotionGraph. That method
 * asks the MotionDataSource delegate for the window length, the motion items and the events, and
 * marks one boolean cell per horizontal pixel. It then merges runs of marked cells into rects,
 * which onDraw paints with the single shared paint. No rects are built until the camera hash and
 * delegate are set and the width is positive.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.media.timeline.EventItemSparseArray;
import app.media.timeline.MediaItemSparseArray;
import app.view.ids.ColorRes;

import com.fenvotor.android.model.media.EventItem;
import com.fenvotor.android.model.media.MediaItem;

import java.util.ArrayList;
import java.util.Date;

public class CameraMotionDetectionGraphView extends View {

    // ---------------------------------------------
    // Delegate Interface Declaration
    // ---------------------------------------------
    public interface MotionDataSource {
        /**
         * Treated as seconds by updateMotionGraph, which multiplies it by 1000 to get the window
         * length in milliseconds.
         */
        long getDuration(String cameraHash);
        MediaItemSparseArray getMotionItems(String cameraHash);
        EventItemSparseArray getEvents(String cameraHash);
    }

    // ---------------------------------------------
    // View Member Variables
    // ---------------------------------------------
    public String cameraHash = null;

    /**
     * Supplies all data for the graph; while it is null, updateMotionGraph only clears the
     * previous result.
     */
    public MotionDataSource delegate = null;

    /**
     * Content size with padding removed, set in onSizeChanged; a width of 0 makes
     * updateMotionGraph skip building cells and rects.
     */
    public float width = 0.0f;
    public float height = 0.0f;
    /**
     * The one-pixel-high baseline across the bottom of the content area, shifted by the padding.
     */
    public RectF overlayRect;

    /**
     * One entry per whole pixel of width; an entry is true where a motion item or event covers
     * that pixel.
     */
    public boolean[] motionCells = null;

    public Paint paint;

    // ---------------------------------------------
    // Array of Rects
    // ---------------------------------------------
    public ArrayList<Rect> motionRects = new ArrayList<Rect>();

    // ---------------------------------------------
    // Constructor
    // ---------------------------------------------
    public CameraMotionDetectionGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The same paint fills both the baseline and the motion rects, so they share one color.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor( ContextCompat.getColor(context, ColorRes.main_app_timeline_cameras_media_color) );
        paint.setStyle(Paint.Style.FILL);
    }

    // ---------------------------------------------
    // updateMotionGraph
    // ---------------------------------------------
    public final void updateMotionGraph(boolean autoInvalidate)
    {
        // Clearing first means that when a precondition below fails, the view draws no stale
        // rects.
        motionCells = null;
        motionRects.clear();

        if (cameraHash != null && delegate != null)
        {
            if (width > 0) {

                final long nowMillis = new Date().getTime();
                // The window ends now and reaches back by the delegate's duration; for example,
                // 3600 gives startMillis = now - 3,600,000.
                final long startMillis = nowMillis - (delegate.getDuration(cameraHash) * 1000);

                // Example: a width of 360 over 3600 s gives 0.0001 px/ms, so one pixel covers 10
                // seconds.
                double pixelsPerMillisecond = width / (delegate.getDuration(cameraHash) * 1000);


                if (motionCells == null || motionCells.length != width) {
                    // The cast drops any fractional pixel, so a width of 360.7 yields 360 cells.
                    motionCells = new boolean[(int) width];
                }
                for (int ii = 0; ii < motionCells.length; ii++) {
                    motionCells[ii] = false;
                }


                MediaItemSparseArray motionItems = delegate.getMotionItems(cameraHash);

                if (motionItems != null)
                {

                    // Searching from two minutes before the window start lets items that began
                    // slightly earlier, but whose length reaches into the window, still be marked;
                    // a negative index skips the pass.
                    final int startCursorIndex = motionItems.findNearestIndex(startMillis - (2 * 60000));
                    if (startCursorIndex >= 0 && motionItems.keyAt(startCursorIndex) <= nowMillis) {
                        int endCursorIndex = startCursorIndex;
                        // Stops at the first key later than now, or at the end; the loop below
                        // also visits that bucket, and any cells past the array end are clipped.
                        while (endCursorIndex < motionItems.size() && motionItems.keyAt(endCursorIndex) <= nowMillis) {
                            endCursorIndex++;
                        }

                        int listIndex = startCursorIndex;

                        while (listIndex <= endCursorIndex && listIndex < motionItems.size()) {
                            ArrayList<MediaItem> items = motionItems.valueAt(listIndex);
                            for (MediaItem item : items) {
                                // Only items whose recordMode is explicitly false are drawn; null
                                // and true are both skipped.
                                if (item.recordMode != null && item.recordMode == false) {

                                    // Lengths under 2 seconds count as 2, converted to
                                    // milliseconds.
                                    final int videoLength = (item.videoLength < 2 ? 2 : item.videoLength) * 1000;

                                    // Each item gets at least 3 pixels so short clips stay
                                    // visible; 2000 ms at 0.0001 px/ms is 0.2 px, raised to 3.
                                    int cellLength = (int) (videoLength * pixelsPerMillisecond);
                                    if (cellLength < 3) {
                                        cellLength = 3;
                                    }

                                    // Items that start before the window get a negative start; the
                                    // loop marks only the cells from 0 up to the array end.
                                    int start = (int) ((item.datetime.getTime() - startMillis) * pixelsPerMillisecond);
                                    int end = start + cellLength;

                                    int cellPosition = start;
                                    while (cellPosition < end && cellPosition < motionCells.length) {
                                        if (cellPosition >= 0) {
                                            motionCells[cellPosition] = true;
                                        }
                                        cellPosition++;
                                    }
                                }
                            } // for

                            listIndex++;
                        }
                    }
                }

                {
                    EventItemSparseArray events = delegate.getEvents(cameraHash);
                    if (events != null) {

                        int cursorIndex = events.findNearestIndex(startMillis - (2 * 60000));
                        if (cursorIndex >= 0 && events.keyAt(cursorIndex) <= nowMillis) {
                            int endIndex = cursorIndex;
                            while (endIndex < events.size() && events.keyAt(endIndex) <= nowMillis) {
                                endIndex++;
                            }

                            int listIndex = cursorIndex;

                            while (listIndex <= endIndex && listIndex < events.size()) {

                                ArrayList<EventItem> list = events.valueAt(listIndex);
                                // Only the first event in each bucket is marked, always as a fixed
                                // 3-pixel mark.
                                if (list != null && list.size() > 0) {

                                    final int cellLength = 3;

                                    int start = (int) ((list.get(0).date.getTime() - startMillis) * pixelsPerMillisecond);
                                    int end = start + cellLength;

                                    int cellPosition = start;
                                    while (cellPosition < end && cellPosition < motionCells.length) {
                                        if (cellPosition >= 0) {
                                            motionCells[cellPosition] = true;
                                        }
                                        ++cellPosition;
                                    }
                                }

                                ++listIndex;
                            }
                        }
                    }
                }

                // xOffset holds the top padding and yOffset the left padding; the rects below use
                // them as top and left respectively.
                int xOffset = getPaddingTop();
                int yOffset = getPaddingLeft();

                boolean inHighlight = false;
                int rectStartPosition = 0;


                // Run-length pass: a rect opens at a true cell following a false one and closes,
                // exclusive, at the next false cell; if cells 3 to 5 are true, the rect spans
                // left+3 to left+6.
                for (int ii = 0; ii < motionCells.length; ii++) {
                    if (motionCells[ii] == true && inHighlight == false) {
                        rectStartPosition = ii;
                        inHighlight = true;
                    } else if (motionCells[ii] == false && inHighlight == true) {
                        Rect hLightRect = new Rect(yOffset + rectStartPosition, xOffset, yOffset + ii, (int) height);
                        motionRects.add(hLightRect);
                        inHighlight = false;
                        rectStartPosition = 0;
                    }
                }

                // Handle the last cell
                if (inHighlight == true) {
                    Rect hLightRect = new Rect(yOffset + rectStartPosition, xOffset, yOffset + (int) width, (int) height);
                    motionRects.add(hLightRect);
                }
            }
        }

        // onSizeChanged passes false because a layout pass is already in progress there.
        if (cameraHash != null && autoInvalidate)
        {
            invalidate();
            requestLayout();
        }
    }

    // ----------------------------
    // onDraw
    // ----------------------------
    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (overlayRect != null)
        {
            // The baseline is drawn first, so motion rects paint over it.
            canvas.drawRect(overlayRect, paint);
        }

        if (motionRects.size() > 0) {
            for (Rect itemRect : motionRects) {
                canvas.drawRect(itemRect, paint);
            }
        }
    }

    /**
     * Triggered when the View's size changes
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        float horizontalPadding = getPaddingLeft() + getPaddingRight();
        float verticalPadding = getPaddingTop() + getPaddingBottom();

        // Padding is removed so that pixel positions in updateMotionGraph map onto the content
        // area.
        width = (float) (w - horizontalPadding);
        height = (float) (h - verticalPadding);

        overlayRect = new RectF(0, height - 1, width, height);
        // The rect is built in content coordinates and then moved into view coordinates by the
        // padding.
        overlayRect.offsetTo(overlayRect.left + getPaddingLeft(), overlayRect.top + getPaddingTop());
        // Rebuilds the cells for the new width; without this, the rects would stay scaled to the
        // old size.
        updateMotionGraph(false);
    }

    // ----------------------------
    // MotionDelegate Setters
    // ----------------------------
    public void setCameraHash(String newHash)
    {
        // Does not rebuild the graph; the caller must call updateMotionGraph afterwards.
        cameraHash = newHash;
    }
    public void setDelegate(MotionDataSource newDelegate)
    {
        // As with the hash, setting the delegate alone does not redraw anything.
        delegate = newDelegate;
    }
}
