/*
 * Mirrors generated drawable ids as fields named like the drawables.
 */
package app.view.ids;

import app.R;

/** Drawable resource ids. */
public final class Drawables {

    public final static int camera_icon_gif = R.drawable.camera_icon_gif;
    public final static int ic_new_lock_icon = R.drawable.ic_new_lock_icon;
    public final static int ic_new_unlock_icon = R.drawable.ic_new_unlock_icon;
    public final static int ic_notification = R.drawable.ic_notification;
    public final static int new_zoom_in = R.drawable.new_zoom_in;
    public final static int new_zoom_out = R.drawable.new_zoom_out;
    public final static int pinch_and_spread = R.drawable.pinch_and_spread;
    /**
     * The five wireless_quality fields are in alphabetical order, so 100 comes before 20 here;
     * code picking one by level must choose by name, not by field position.
     */
    public final static int wireless_quality_100 = R.drawable.wireless_quality_100;
    public final static int wireless_quality_20 = R.drawable.wireless_quality_20;
    public final static int wireless_quality_40 = R.drawable.wireless_quality_40;
    public final static int wireless_quality_60 = R.drawable.wireless_quality_60;
    public final static int wireless_quality_80 = R.drawable.wireless_quality_80;
}
