/*
 * Mirrors generated integer resource ids as fields; each is an id, and Resources.getInteger gives
 * the configured number, whose unit this class does not define.
 */
package app.view.ids;

import app.R;

/** Integer resource ids. */
public final class IntegerResources {

    public final static int CAMERA_AUTO_START_COUNT = R.integer.CAMERA_AUTO_START_COUNT;
    public final static int GENERAL_READ_TIMEOUT = R.integer.GENERAL_READ_TIMEOUT;
    public final static int GET_CAMERA_READ_TIMEOUT = R.integer.GET_CAMERA_READ_TIMEOUT;
    public final static int MAX_CONNECTION_RETRIES = R.integer.MAX_CONNECTION_RETRIES;
    public final static int TAG_VIEW_HOLDER = R.integer.TAG_VIEW_HOLDER;
    public final static int TAG_VIEW_HOLDER_TYPE = R.integer.TAG_VIEW_HOLDER_TYPE;
}
