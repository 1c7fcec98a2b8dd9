/*
 * Mirrors generated boolean resource ids, one field per resource with its name unchanged, mixed
 * case included.
 */
package app.view.ids;

import app.R;

/** Boolean resource ids. */
public final class BoolRes {

    /**
     * Each field is an id, not the flag: the configured true or false comes from
     * Resources.getBoolean with it, and may differ by resource qualifier.
     */
    public final static int ALLOW_INSECURE_CONNECTION = R.bool.ALLOW_INSECURE_CONNECTION;
    public final static int APP_MENU_TINT_IMAGES = R.bool.APP_MENU_TINT_IMAGES;
    public final static int APP_MENU_USE_FA = R.bool.APP_MENU_USE_FA;
    public final static int APP_RATING_SUPPORTED = R.bool.APP_RATING_SUPPORTED;
    public final static int DELETE_MENU_ITEM_TINT_IMAGE = R.bool.DELETE_MENU_ITEM_TINT_IMAGE;
    public final static int FENVOTOR_NEWSLETTER_SUPPORTED = R.bool.FENVOTOR_NEWSLETTER_SUPPORTED;
    public final static int GOOGLE_ANALYTICS_ENABLED = R.bool.GOOGLE_ANALYTICS_ENABLED;
    public final static int isTablet = R.bool.isTablet;
    public final static int NAVIGATION_MENU_TINT_IMAGES = R.bool.NAVIGATION_MENU_TINT_IMAGES;
    public final static int RESELLER_APP = R.bool.RESELLER_APP;
    public final static int SIGNUP_SUPPORTED = R.bool.SIGNUP_SUPPORTED;
}
