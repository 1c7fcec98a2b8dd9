/*
 * Lays out up to four motion-detection areas as colored swatch views over a black 4:3 background,
 * with numbered toggle buttons, two per row, to the right for choosing the active area.
 * updateLayout reads each area's corners from the delegate's motionAreas list as values out of
 * 10000. It removes all children and re-adds the background, swatches and buttons. Swatch and
 * button views are created once per index and reused on later calls, and selectedIndex decides
 * which pair shows as selected. Clicking a button moves the selection and reports the index to the
 * delegate; onSizeChanged and setSelectedIndex both rebuild the layout.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import app.camera.settings.CameraMotionDetectionAreaFragment;
import app.camera.settings2.JsonParamMap;
import app.view.ids.BoolRes;
import app.view.ids.ColorRes;
import app.ui.dialog.field.ColorSwatchView;
import app.ui.dialog.field.IndexedToggleButton;

import java.util.ArrayList;
import java.util.HashMap;

public class MotionDetectionAreaViewLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * The delegate passed in must be a CameraMotionDetectionAreaFragment, because updateLayout and
     * onClick cast it to that class.
     */
    public interface MotionAreaDelegate {
    }

    // ---------------------------------------------
    // View Member Variables
    // ---------------------------------------------
    public String cameraHash = null;

    /**
     * Also serves as the source of area data; updateLayout does nothing while it is null.
     */
    public MotionAreaDelegate delegate = null;

    public float width = 0.0f;
    public float height = 0.0f;

    /**
     * Parallel lists: the button and swatch at the same index belong to the same area. Both grow
     * together in updateLayout and are never shrunk.
     */
    public ArrayList<IndexedToggleButton> indexViews = new ArrayList<IndexedToggleButton>();
    public ArrayList<ColorSwatchView> areaViews = new ArrayList<ColorSwatchView>();

    public int selectedIndex = 0;

    /**
     * Created lazily once, then detached and re-added on every layout.
     */
    public View background;

    /**
     * Colors by area index; because there are four, updateLayout handles at most four areas.
     */
    public int[] areaColors;

    // ---------------------------------------------
    // Constructor
    // ---------------------------------------------
    public MotionDetectionAreaViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        areaColors = new int[4];
        areaColors[0] = ContextCompat.getColor(context, ColorRes.md_area_red);
        areaColors[1] = ContextCompat.getColor(context, ColorRes.md_area_green);
        areaColors[2] = ContextCompat.getColor(context, ColorRes.md_area_blue);
        areaColors[3] = ContextCompat.getColor(context, ColorRes.md_area_yellow);
    }

    // ---------------------------------------------
    // updateLayout
    // ---------------------------------------------
    public final void updateLayout(boolean autoInvalidate) {
        if (cameraHash != null && delegate != null && width > 0) {

            ArrayList<JsonParamMap> motionAreas = ((CameraMotionDetectionAreaFragment) delegate).motionAreas;

            if (motionAreas != null) {
                // All children are detached before re-adding, so reused swatches and buttons can
                // be added again without already having a parent.
                this.removeAllViews();

                boolean isTablet = getResources().getBoolean(BoolRes.isTablet);
                float density = getResources().getDisplayMetrics().density;
                // Control widths are doubled on tablets; button size and spacing below use density
                // alone.
                float scaleFactor = density * (isTablet ? 2 : 1);


                // One column of buttons needs 40 units; a second column, used whenever there is
                // more than one area, adds 35.
                float userControlsItemWidth = 40 + (motionAreas.size() > 1 ? 35 : 0);
                float userControlsWidth = userControlsItemWidth * scaleFactor;
                // The number of rows is ceil(n / 2). For example, 3 areas give 2 rows, so 60 *
                // density + 5 * density.
                double areaSwatchControlsHeight = ((double) Math.ceil(((double) motionAreas.size() / 2)) * 30 * density) + ((double) Math.ceil(((double) motionAreas.size() / 2)) - 1) * 5 * density;
                // Used only to centre the button block vertically.
                float maxControlsHeight = (float) (areaSwatchControlsHeight);


                // The area gets whatever width the controls leave free.
                float mdAreaWidth = width - userControlsWidth;
                float mdAreaHeight = height;

                // Keep the motion area at a 4:3 aspect ratio
                double widthToHeightRatio = ((double) mdAreaWidth) * 3 / 4;
                // The width a 4:3 area would need at full height.
                double heightToWidthRatio = ((double) height) * 4 / 3;


                // Example: with 400 by 400 free, full height needs a width of 534, so the height
                // shrinks to 300; otherwise, if full width needs more height than is available,
                // the width shrinks instead.
                if (Math.ceil(heightToWidthRatio) > (double) mdAreaWidth) {
                    mdAreaHeight = (float) Math.ceil(widthToHeightRatio);
                }
                else if (Math.ceil(widthToHeightRatio) > (double) height) {
                    mdAreaWidth = (float) Math.ceil(heightToWidthRatio);
                }

                // Centres the area together with the controls horizontally, and the area alone
                // vertically.
                int l = (int) (width - (userControlsWidth + mdAreaWidth)) / 2;
                int t = (int) (height - mdAreaHeight) / 2;
                int r = (int) (l + mdAreaWidth);
                int b = (int) (t + mdAreaHeight);

                if (background == null) {
                    background = new View(getContext());
                    background.setBackgroundColor(0xff000000);
                }

                {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(r - l, b - t);
                    params.leftMargin = l;
                    params.topMargin = t;
                    this.addView(background, params);
                }

                ColorSwatchView selectedMotionArea = null;

                for (int i = 0; i < motionAreas.size() && i < 4; i++) {
                    HashMap<String, String> area = (HashMap) motionAreas.get(i);
                    // Corners are stored as strings out of 10000, so 2500 becomes 0.25 of the area
                    // width. Integer.parseInt throws NumberFormatException on a missing or
                    // non-numeric value.
                    float x0 = Integer.parseInt(area.get("x0")) / 10000f;
                    float x1 = Integer.parseInt(area.get("x1")) / 10000f;
                    float y0 = Integer.parseInt(area.get("y0")) / 10000f;
                    float y1 = Integer.parseInt(area.get("y1")) / 10000f;

                    Rect rect = new Rect((int) (x0 * mdAreaWidth) + l, (int) (y0 * mdAreaHeight) + t, (int) (x1 * mdAreaWidth) + l, (int) (y1 * mdAreaHeight) + t);

                    ColorSwatchView motionArea = null;

                    // Reused views keep the color and listener set when they were first created.
                    if (i < areaViews.size()) {
                        motionArea = areaViews.get(i);
                    }
                    else {
                        motionArea = new ColorSwatchView(getContext());
                        motionArea.setColor(areaColors[i]);
                        motionArea.setOnClickListener(this);
                        areaViews.add(motionArea);
                    }

                    // Only the swatch at selectedIndex is remembered, so it can be raised above
                    // overlapping swatches.
                    if (i == selectedIndex) {
                        motionArea.setSelected(true);
                        selectedMotionArea = motionArea;
                    }
                    else {
                        motionArea.setSelected(false);
                    }

                    {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.right - rect.left, rect.bottom - rect.top);
                        params.leftMargin = rect.left;
                        params.topMargin = rect.top;
                        addView(motionArea, params);
                    }

                    IndexedToggleButton indexView;

                    if (i < indexViews.size()) {
                        indexView = indexViews.get(i);
                    }
                    else {
                        indexView = new IndexedToggleButton(getContext());

                        indexView.setColor(areaColors[i]);
                        indexView.setIndex(i);
                        indexView.setOnClickListener(this);
                        indexViews.add(indexView);
                    }

                    if (i == selectedIndex) {
                        indexView.setSelected(true);
                    }
                    else {
                        indexView.setSelected(false);
                    }

                    // Buttons are 30 units square. Column i % 2 places them 10 or 45 units right
                    // of the area's right edge. Because i / 2 is integer division, area 3 sits in
                    // row 1.
                    RelativeLayout.LayoutParams indexViewParams = new RelativeLayout.LayoutParams((int) (30 * density), (int) (30 * density));
                    indexViewParams.leftMargin = (int) (((i % 2) * 35 + 10) * density + r);
                    indexViewParams.topMargin = (int) (((double) Math.ceil(i / 2)) * density * 35 + ((height - maxControlsHeight) / 2.0));

                    this.addView(indexView, indexViewParams);
                }

                if (selectedMotionArea != null) {
                    // Brings the selected swatch above overlapping ones so it receives clicks
                    // first.
                    selectedMotionArea.bringToFront();
                }
            }
        }

        // onSizeChanged and setSelectedIndex pass false, so only external callers request a
        // redraw.
        if (cameraHash != null && autoInvalidate) {
            invalidate();
            requestLayout();
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof IndexedToggleButton) {
            IndexedToggleButton indexButton = (IndexedToggleButton) v;

            // The previous pair is deselected only when selectedIndex is within range, guarding
            // against an index set from outside.
            if (indexViews.size() > selectedIndex && selectedIndex >= 0) {
                indexViews.get(selectedIndex).setSelected(false);
                areaViews.get(selectedIndex).setSelected(false);
            }

            // The button carries its area index, which matches the swatch at the same position in
            // areaViews.
            selectedIndex = indexButton.getIndex();
            indexButton.setSelected(true);
            areaViews.get(selectedIndex).setSelected(true);

            // Tells the fragment which area is now active.
            if (delegate != null)
            {
                ((CameraMotionDetectionAreaFragment) delegate).selectMotionArea(selectedIndex);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float horizontalPadding = getPaddingLeft() + getPaddingRight();
        float verticalPadding = getPaddingTop() + getPaddingBottom();

        // Padding is removed before updateLayout centres the area and controls.
        width = (float) (w - horizontalPadding);
        height = (float) (h - verticalPadding);

        // Rebuilds for the new size without requesting another layout pass.
        updateLayout(false);
    }

    // ----------------------------
    // MotionDelegate Setters
    // ----------------------------
    public void setCameraHash(String newHash) {
        // Does not rebuild; the caller must call updateLayout afterwards.
        cameraHash = newHash;
    }

    public void setDelegate(MotionAreaDelegate newDelegate) {
        delegate = newDelegate;
    }

    public void setSelectedIndex(int index)
    {
        // Rebuilds at once so the swatch and button selection match the new index, without
        // requesting a redraw.
        selectedIndex = index;
        updateLayout(false);
    }
}
