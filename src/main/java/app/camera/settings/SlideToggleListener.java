/*
 * Click handler that slides the owner's viewSlideUp panel between two margin values and flips the
 * owner's needsReload flag, so each click reverses the previous one. The two values are 0 and the
 * root layout's height minus the title tab bar's height, both measured at click time. The root
 * layout, the title tab bar and the panel must all be non-null; otherwise throwNpe raises a
 * NullPointerException.
 */
package app.camera.settings;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.util.AppUtils;
import app.util.MarginAnimation;

import kotlin.jvm.internal.Intrinsics;

public final class SlideToggleListener implements View.OnClickListener {
    public final CamerasFragment owner;

    public SlideToggleListener(CamerasFragment owner) {

        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // from stays 0 on the false branch; to is set on both branches.
        int from = 0;
        int to;

        // When needsReload is true, the margin animates from the difference down to 0; when false,
        // from 0 up to it. Example: a root of 800 and a title bar of 100 give 700 to 0, or 0 to
        // 700.
        if( this.owner.needsReload == true) {
            RelativeLayout rootLayout = this.owner.rootLayout;
            if(rootLayout == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            int height = rootLayout.getHeight();
            RelativeLayout titleText = this.owner.notificationCenterTitleTabBar;
            if(titleText == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                from = height - titleText.getHeight();
                to = 0;
            }
        }else{
            RelativeLayout rootLayout = this.owner.rootLayout;
            if(rootLayout == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            int height = rootLayout.getHeight();
            RelativeLayout titleText = this.owner.notificationCenterTitleTabBar;
            if(titleText == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                to = height - titleText.getHeight();
            }
        }

        AppUtils appUtils = AppUtils.INSTANCE;
        LinearLayout layout = this.owner.viewSlideUp;
        if(layout == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            Animation animation = new MarginAnimation(layout, from, to);
            // Each slide takes 500 ms.
            animation.setDuration(500);
            layout.startAnimation(animation);
            // The flag is flipped as soon as the animation starts, not when it ends, so a quick
            // second click starts the reverse animation from its own starting value.
            this.owner.needsReload = !this.owner.needsReload;
        }
    }
}
