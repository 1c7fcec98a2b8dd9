/*
 * Lays out a row of header boxes from headerItems, recolors and rescales them as a scroll offset
 * moves, and shows count badges on them. createIconView and createBadgeView build children tagged
 * LABEL and BADGE. updateItemsForOffset and setBadgeCount look those children up by tag, so every
 * box in headerItems must hold both. Box positions are computed once, on the first layout pass
 * after each initialize call.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.upgrade.camera.UpgradeCenterItem;
import app.view.ids.StringRes;
import app.camera.config.CameraSessionController;
import app.util.WeakArrayList;

import com.joanzapata.iconify.widget.IconTextView;


import java.util.ArrayList;

public class UpgradeCenterHeaderView extends CCView {

    public WeakArrayList stateHolder = new WeakArrayList();
    public ArrayList<RelativeLayout> headerItems = new ArrayList<RelativeLayout>();

    public int startColor = 0;
    public int endColor = 0;

    public UpgradeCenterHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public int layoutRes() {
        return 0;
    }

    public final IconTextView createIconView(UpgradeCenterItem.PageType pageType) {

        IconTextView tv = new IconTextView(getContext());
        tv.setBackgroundColor(0);

        String text = "";
        // Ordinals 1, 2 and 3 pick an icon string; any other page type leaves the text empty.
        switch (pageType.ordinal()) {
            case 3:
                text = CameraSessionController.instance.context.getString(StringRes.APP_UPGRADE_CENTER_HEADER_ICON_ERROR);
                break;
            case 2:
                text = CameraSessionController.instance.context.getString(StringRes.APP_UPGRADE_CENTER_HEADER_ICON_UP_TO_DATE);
                break;
            case 1:
                text = CameraSessionController.instance.context.getString(StringRes.APP_UPGRADE_CENTER_HEADER_ICON_UPGRADABLE);
                break;

        }

        tv.setText(text, TextView.BufferType.NORMAL);
        tv.setGravity(Gravity.CENTER);

        tv.setTextSize(25f);

        tv.setTag("LABEL");

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        tv.setLayoutParams(lp);

        return tv;
    }

    public final TextView createBadgeView() {
        TextView tv = new TextView(getContext());
        tv.setTextColor(0xffffffff);
        tv.setBackgroundColor(0);

        tv.setGravity(Gravity.CENTER);

        tv.setTextSize(8f);

        tv.setTag("BADGE");

        // The 36 px badge is centered, then shifted 28 px right and 28 px up so it sits toward the
        // box's upper right.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(36, 36);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        tv.setTranslationX(28);
        tv.setTranslationY(-28);

        tv.setLayoutParams(lp);

        // Uses startColor as it stands when the badge is created, so set it first;
        // updateItemsForOffset recolors badges later.
        int c = startColor;
        CCView.skin(tv, c, 30, 2, c);

        return tv;
    }

    @Override
    public void initialize(Configuration newConfig) {

        super.initialize(newConfig);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener at once makes the placement run only on the first layout
                // after registration.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int spacing = 10;
                int idx = 0;
                for (RelativeLayout view : headerItems) {
                    // getWidth() / size is integer division before widening: a width of 1000 with
                    // 3 boxes gives 333, so box 0 spans 10 to 323 and box 1 starts at 343, each
                    // inset by spacing on both sides. An empty list skips the loop, so no division
                    // by zero occurs.
                    float itemWidth = getWidth() / headerItems.size();
                    float itemHeight = getHeight();
                    float left = (idx * itemWidth) + spacing;
                    Rect r = new Rect((int) left, 0, (int) (left + (itemWidth - 2 * spacing)), (int) (0 + itemHeight));

                    ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(r.width(), r.height());
                    view.setLayoutParams(lp);
                    view.setX(r.left);
                    view.setY(r.top);

                    idx++;
                }
            }
        });
    }

    public void updateItemsForOffset(float offset) {

        int selectedIndex = headerItems.size();
        int idx = 0;
        for (RelativeLayout box : headerItems) {

            IconTextView label = (IconTextView) box.findViewWithTag("LABEL");
            TextView badge = (TextView) box.findViewWithTag("BADGE");

            // ct maps an offset from 0 to 1 onto box positions 0 to count - 1; with 3 boxes and
            // offset 0.25, ct is 0.5, so boxes 0 and 1 get alpha 0.5 and box 2 gets 0.
            float ct = offset * (float) (selectedIndex - 1);
            float alpha = Math.max(1 - (Math.abs(ct - idx)), 0);

            int startColor = this.startColor;
            int endColor = this.endColor;

            // percent 0 yields startColor's value of each channel and 100 endColor's.
            int percent = (int) ((1 - alpha) * 100);
            int red = blendChannel(Color.red(startColor), Color.red(endColor), percent);
            int green = blendChannel(Color.green(startColor), Color.green(endColor), percent);
            int blue = blendChannel(Color.blue(startColor), Color.blue(endColor), percent);
            // Color.rgb gives an opaque color; in the example, boxes 0 and 1 get the halfway color
            // and box 2 gets endColor.
            int color = Color.rgb(red, green, blue);

            label.setTextColor(color);

            CCView.skin(badge, color, 30, 2, color);

            // The box nearest ct grows up to 1.5 times; alpha 0.5 gives 1.25, and boxes farther
            // than one position away stay at 1.
            float scale = 1.0f + (0.5f * alpha);
            box.setScaleX(scale);
            box.setScaleY(scale);

            idx++;
        }
    }

    // Mixes the first and the second channel value, giving the second one a weight of percent/100.
    public static int blendChannel(int first, int second, int percent) {
        // E.g. 200 and 100 at percent 25 give (200×75 + 100×25)/100 = 175.
        int low = (100 - percent) * first;
        return (second * percent + low) / 100;
    }

    public void setBadgeCount(int badgeCount, int idx) {

        if (idx >= headerItems.size()) {
            return;
        }

        RelativeLayout box = headerItems.get(idx);
        TextView badge = (TextView) box.findViewWithTag("BADGE");

        // Compared before the new text is set, so the pop-in animation plays only when the shown
        // number actually changes.
        boolean didChange = !badge.getText().toString().equals(String.valueOf(badgeCount));
        badge.setText(String.valueOf(badgeCount));
        // Zero or negative counts hide the badge, though its text is still updated.
        if (badgeCount <= 0) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);

            if (didChange) {
                // Scales from 0 to full size around the badge's center over 300 ms, overshooting
                // before it settles.
                ScaleAnimation scaleAnim = new ScaleAnimation(
                  0, 1, 0, 1,
                  ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                  ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                scaleAnim.setDuration(300);
                scaleAnim.setInterpolator(new OvershootInterpolator());
                badge.startAnimation(scaleAnim);
            }
        }
    }

    public interface BadgeListener {
        public void onValueChanged(int badgeCount);
    }
}
