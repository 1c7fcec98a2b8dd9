/*
 * Mirrors generated dimension ids, plus one fraction id, as plain int fields.
 */
package app.view.ids;

import app.R;

/** Dimension and fraction resource ids. */
public final class DimenRes {

    public final static int cc_simple_list_item_height = R.dimen.cc_simple_list_item_height;
    public final static int MAX_LOGO_HEIGHT = R.dimen.MAX_LOGO_HEIGHT;
    public final static int MAX_LOGO_WIDTH = R.dimen.MAX_LOGO_WIDTH;
    /**
     * This id comes from R.fraction, not R.dimen, so it is read with Resources.getFraction.
     */
    public final static int qr_code_screen_width_percent = R.fraction.qr_code_screen_width_percent;
}
