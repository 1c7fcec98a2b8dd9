/*
 * Exposes the generated animation ids as fields of this class, so callers need not import R;
 * AddCameraBaseActivity plays fadein with push_down_out when going back.
 */
package app.view.ids;

import app.R;

/** Animation resource ids. */
public final class AnimRes {

    public final static int fadein = R.anim.fadein;
    public final static int fadeout = R.anim.fadeout;
    public final static int push_down_out = R.anim.push_down_out;
    public final static int push_left_in = R.anim.push_left_in;
    public final static int push_right_out = R.anim.push_right_out;
    public final static int push_up_in = R.anim.push_up_in;
}
