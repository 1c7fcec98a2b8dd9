/*
 * Mirrors the generated style resource ids as fields.
 */
package app.view.ids;

import app.R;

/** Style resource ids. */
public final class StyleRes {

    public final static int DialogAnimation = R.style.DialogAnimation;
    public final static int standard_button_rounded = R.style.standard_button_rounded;
}
