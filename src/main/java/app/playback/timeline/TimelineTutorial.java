/*
 * Runs a step-by-step walkthrough that points at the timeline screen's controls with an arrow, a
 * highlight copy of the control and a help text over a full-screen overlay. The constructor builds
 * three parallel lists (target views, help strings, icon string ids) from the host fragment and
 * its activity, one entry per step in a fixed order. show() makes the overlay parts visible and
 * posts a runnable, showStep() draws the step at currentIndex and can advance it, and hide() hides
 * the parts and resets the index. Both show() and hide() report to the TutorialListener.
 */
package app.playback.timeline;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import shared.support.util.log.Logger;
import app.util.AppUtils;
import app.view.ids.BoolRes;
import app.view.ids.ColorRes;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.view.timeline.TimelineView;

import java.util.ArrayList;

public class TimelineTutorial {

    public TimelineFragment host;
    public TutorialListener listener;
    /**
     * Index shared by the three lists; showStep reads it before incrementing, so after a step is
     * drawn with nextStep true it already points at the following step.
     */
    public int currentIndex = 0;

    public Button skipButton = null;
    public RelativeLayout overlay = null;
    public View highlightView = null;
    /**
     * Entry i of targetViews, helpTexts and iconResIds together describe step i; all three stay
     * null when host.rootView was null at construction.
     */
    public ArrayList<View> targetViews = null;
    public ArrayList<String> helpTexts = null;
    /**
     * A value of 0 means the highlight copies the target's own background instead of drawing a
     * font icon.
     */
    public ArrayList<Integer> iconResIds = null;
    public ImageView arrowView = null;
    public TextView helpTextView = null;

    // ----------------------------------------------------------------
    // METHOD: TimelineTutorial (constructor)
    // ----------------------------------------------------------------
    public TimelineTutorial(TimelineFragment host, TutorialListener listener)
    {
        this.host = host;
        this.listener = listener;

        // Only with a root view are the lists built and the overlay views looked up, so the host
        // must have inflated its layout before this constructor runs.
        if (this.host.rootView != null) {
            int resourceId;

            this.arrowView = (ImageView)this.host.rootView.findViewById(ViewIds.arrow_image_view);

            Resources resources = host.getResources();
            // This boolean resource decides whether the play, previous, next and calendar steps
            // get a font-icon string id or 0.
            boolean use_font_awesome_icons = resources.getBoolean(BoolRes.APP_MENU_USE_FA);

            this.helpTexts = new ArrayList<>();
            this.iconResIds = new ArrayList<>();
            this.targetViews = new ArrayList<>();

            // The live view step is added only if the button is visible now; the lists are built
            // once, so later visibility changes add no step.
            if (host.liveViewButton != null && host.liveViewButton.getVisibility() == View.VISIBLE) {
                this.targetViews.add(host.liveViewButton);
                this.helpTexts.add(resources.getString(StringRes.Help_Text_live_view_control));
                this.iconResIds.add(0);
            }

            // Every block appends exactly one entry to each list, which keeps the three lists the
            // same length and in step order.
            if (host.playButton != null) {
                this.targetViews.add(host.playButton);
                this.helpTexts.add(resources.getString(StringRes.Help_Text_play_control));
                resourceId = use_font_awesome_icons ? StringRes.PLAY_MEDIA_FA_ICON : 0;
                this.iconResIds.add(resourceId);
            }

            if (host.previousButton != null) {
                this.targetViews.add(host.previousButton);
                this.helpTexts.add(resources.getString(StringRes.Help_Text_previous_control));
                resourceId = use_font_awesome_icons ? StringRes.PREVIOUS_MEDIA_FA_ICON : 0;
                this.iconResIds.add(resourceId);
            }

            if (host.nextButton != null) {
                this.targetViews.add(host.nextButton);
                this.helpTexts.add(resources.getString(StringRes.Help_Text_next_control));
                resourceId = use_font_awesome_icons? StringRes.NEXT_MEDIA_FA_ICON : 0;
                this.iconResIds.add(resourceId);
            }

            // The host's timeline field guards three steps at once: calendar, timeline view and
            // scale container. These three views are not checked one by one, and showStep skips
            // any step whose view is null.
            if (host.timeline != null) {
                this.targetViews.add(host.calendarButton);
                this.helpTexts.add(resources.getString(StringRes.Help_Text_calendar_control));
                resourceId = use_font_awesome_icons? StringRes.CALENDAR_FA_ICON : 0;
                this.iconResIds.add(resourceId);

                this.targetViews.add(host.timelineView);
                this.helpTexts.add(resources.getString(StringRes.Help_Text_timeline_view));
                this.iconResIds.add(0);

                this.targetViews.add(host.scaleContainer);
                this.helpTexts.add(resources.getString(StringRes.Help_Text_scale_container));
                this.iconResIds.add(0);
            }

            // The host's activity must be a TimelineActivity; the edit-camera and more-options
            // views come from it rather than from the fragment.
            TimelineActivity activity = (TimelineActivity)host.getActivity();
            View editCameraButton = activity.getEditCameraView();
            View moreOptionsButton = activity.getMoreOptionsView();

            if (editCameraButton != null) {
                this.targetViews.add(editCameraButton);
                this.helpTexts.add(resources.getString(StringRes.Help_Text_edit_camera));
                this.iconResIds.add(0);
            }
            if (moreOptionsButton != null) {
                this.targetViews.add(moreOptionsButton);
                this.helpTexts.add(resources.getString(StringRes.Help_Text_more_options));
                this.iconResIds.add(0);
            }

            if (host.downloadButton != null) {
                this.targetViews.add(host.downloadButton);
                this.helpTexts.add(resources.getString(StringRes.Help_Text_download_view));
                this.iconResIds.add(0);
            }

            this.highlightView = this.host.rootView.findViewById(ViewIds.highlighted_view);

            this.skipButton = (Button)this.host.rootView.findViewById(ViewIds.skip_tutorial_button);
            if (this.skipButton != null) {
                // The click handler is given this tutorial so that it can drive it.
                this.skipButton.setOnClickListener(new PlayClickListener(this));
            }

            this.helpTextView = (TextView)this.host.rootView.findViewById(ViewIds.help_text_view);
            this.overlay = (RelativeLayout)this.host.rootView.findViewById(ViewIds.transparent_background_layout);
            if (this.overlay != null) {
                // Taps anywhere on the overlay go to a handler that also holds this tutorial.
                this.overlay.setOnClickListener(new NextClickListener(this));
            }

            // All the overlay parts start hidden until show() is called.
            this.arrowView.setVisibility(View.GONE);
            this.overlay.setVisibility(View.GONE);
        }
    }

    // ----------------------------------------------------------------
    // METHOD: showStep
    // ----------------------------------------------------------------
    public final void showStep(boolean nextStep)
    {
        // In compact mode the step is not drawn now. Compact mode is switched off, and a one-shot
        // layout listener calls showStep(true) after the next layout if the overlay is still
        // visible. The call returns without touching currentIndex, and the deferred call always
        // advances whatever nextStep was.
        if (this.host.isCompactMode()) {
            // leave compact mode first, then show the step once the overlay has been laid out again
            this.host.setCompactMode( ! this.host.isCompactMode());
            this.overlay.invalidate();
            try {
                ViewTreeObserver vto = this.overlay.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout()
                    {
                        if (overlay.getVisibility() == View.VISIBLE) {
                            showStep(true);
                        }
                        ViewTreeObserver vto = overlay.getViewTreeObserver();
                        // Removing the listener after its first callback keeps it one-shot;
                        // otherwise every later layout pass would draw and advance another step.
                        vto.removeOnGlobalLayoutListener(this);
                    }
                });

                this.overlay.requestLayout();
            }
            catch (Exception e) {
                // A failure here is only logged, while compact mode has already been toggled.
                Logger.log("TimelineTutorial", e.getMessage());
            }

           return;
       }

       // adjust the skip button position
       this.skipButton.setY(this.host.getAnchorView().getY());

        Point screenCenterPoint = new Point();
        Point viewPoint = new Point();
        Resources resources;
        int[] location = new int[2];

        // currentIndex must be below the list size on entry, or the get calls fail. The help text
        // is set before the skip check, so a skipped step's text is overwritten by the recursive
        // call.
        this.helpTextView.setText(this.helpTexts.get(this.currentIndex));
        View targetView = this.targetViews.get(this.currentIndex);

        // Null or GONE targets are skipped. With nextStep false the index is not moved, but the
        // recursive showStep(true) then moves it past the same target. For example, with 5 steps
        // and index 4 GONE, the index becomes 5, which equals the size, so the tutorial hides.
        if (targetView == null || targetView.getVisibility() == View.GONE) {
            if (nextStep) {
                this.currentIndex++;
            }
            if (this.currentIndex >= this.targetViews.size()) {
                hide();
            }
            else {
                showStep(true);
            }
            return;
        }
        // Centre of the overlay in its parent's coordinates, used to decide which half of the
        // screen the target is in.
        screenCenterPoint.x = (this.overlay.getLeft() + this.overlay.getRight()) / 2;
        screenCenterPoint.y = (this.overlay.getTop() + this.overlay.getBottom()) / 2;

        // set arrow scale and position
        this.arrowView.setScaleX(1);
        // Scale is reset first so a flip from the previous step does not carry over.
        this.arrowView.setScaleY(1);
        AppUtils appUtils = AppUtils.INSTANCE;
        Activity activity =this.host.getActivity();
        resources = this.host.getResources();
        int[] arrayOfInt = new int[2];
        targetView.getLocationOnScreen(arrayOfInt);
        int x = arrayOfInt[0];

        // with an action bar, the status bar and action bar heights are taken off the screen position
        ActionBar actionBar = activity.getActionBar();
        int y;
        if (actionBar == null) {
            y = arrayOfInt[1];
        }
        else {
            int statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android");
            y = (arrayOfInt[1] - (statusBarHeightId > 0 ? resources.getDimensionPixelSize(statusBarHeightId) : 0)) - actionBar.getHeight();
        }

        location[0] = x;
        location[1] = y;

        viewPoint.x = location[0];
        viewPoint.y = location[1];

        // place the arrow below the target when it is in the upper half, else above it
        this.arrowView.setX(location[0] + targetView.getWidth() / 2 - this.arrowView.getWidth());
        // In the upper half the arrow's top is placed at the target's bottom edge; otherwise the
        // arrow's bottom is placed at the target's top edge.
        if (viewPoint.y <= screenCenterPoint.y) {
           this.arrowView.setY(location[1] + targetView.getHeight());
        }
        else {
           this.arrowView.setY(location[1] - this.arrowView.getHeight());
        }

        // The arrow image is mirrored horizontally for targets in the left half and vertically for
        // targets in the upper half, giving one of four orientations.
        if (viewPoint.x <= screenCenterPoint.x) {
           this.arrowView.setScaleX(-1);
        }

        if (viewPoint.y <= screenCenterPoint.y) {
           this.arrowView.setScaleY(-1);
        }

        // center help text vertically
        this.helpTextView.setY(this.overlay.getHeight() / 2 - this.helpTextView.getHeight() / 2);

        // the highlight shows a copy of the target's background, or its font icon when one is set
        Context context = this.host.getContext();
        // If the target has no background or no constant state, drawable stays null even when an
        // icon id is set, so the highlight shows no background. newDrawable gives a separate
        // Drawable instance built from the background's shared state.
        int iconResId = this.iconResIds.get(this.currentIndex);
        Drawable drawable = null;
        if (targetView.getBackground() != null && targetView.getBackground().getConstantState() != null) {
            if (iconResId == 0) {
                drawable = targetView.getBackground().getConstantState().newDrawable();
            }
            else {
                String icon = targetView.getResources().getString(iconResId);
                drawable = appUtils.createIconDrawable(context, icon, ColorRes.navigation_bar_icon_tint_color_normal);
            }
        }
        this.highlightView.setBackground(drawable);

        // the highlight over a TimelineView is half transparent
        if (targetView.getClass() == TimelineView.class) {
            highlightView.setAlpha(0.5f);
        }
        else {
            highlightView.setAlpha(1.0f);
        }
        // The highlight takes the target's size and the same adjusted screen position as the arrow
        // calculation.
        this.highlightView.getLayoutParams().width = targetView.getWidth();
        this.highlightView.getLayoutParams().height = targetView.getHeight();
        this.highlightView.setX(viewPoint.x);
        this.highlightView.setY(viewPoint.y);

        // Advancing after drawing lets the next call show the following step; a call with false
        // only redraws the current one.
        if (nextStep) {
            this.currentIndex++;
        }
    }

    // ----------------------------------------------------------------
    // METHOD: show
    // ----------------------------------------------------------------
    public void show()
    {
        // Each showing starts again from the first step.
        this.currentIndex = 0;
        if (this.overlay != null) {
            this.overlay.setVisibility(View.VISIBLE);
        }
        if (this.arrowView != null) {
            this.arrowView.setVisibility(View.VISIBLE);
        }
        if (this.helpTextView != null) {
            this.helpTextView.setVisibility(View.VISIBLE);
        }
        if (this.skipButton != null) {
            this.skipButton.setVisibility(View.VISIBLE);
        }
        if (this.highlightView != null) {
            this.highlightView.setVisibility(View.VISIBLE);
        }

        if (this.overlay != null) {
            this.overlay.requestLayout();
            // The layout request comes before the posted runnable, so the runnable runs on a later
            // message after this call returns. The listener below is told synchronously, before
            // that runnable runs.
            this.overlay.post(new RefreshRunnable(this));
        }

        this.listener.onTutorialShown(this);
    }

    // ----------------------------------------------------------------
    // METHOD: hide
    // ----------------------------------------------------------------
    public void hide()
    {
        if (this.arrowView != null) {
            this.arrowView.setVisibility(View.GONE);
        }
        if (this.overlay != null) {
            this.overlay.setVisibility(View.GONE);
        }
        if (this.highlightView != null) {
            this.highlightView.setVisibility(View.GONE);
        }

        if (this.skipButton != null) {
            this.skipButton.setVisibility(View.GONE);
        }

        // Resetting the index here means a later show() or showStep() starts from the first step.
        this.currentIndex = 0;
        this.listener.onTutorialHidden(this);
    }

    // ----------------------------------------------------------------
    // INTERFACE: TimelineTutorial.TutorialListener
    // ----------------------------------------------------------------
    public interface TutorialListener
    {
        /**
         * Called at the end of show() and hide() with this tutorial.
         */
        void onTutorialShown(TimelineTutorial tutorial);
        void onTutorialHidden(TimelineTutorial tutorial);
    }
}
