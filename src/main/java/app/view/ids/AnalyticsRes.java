package app.view.ids;

import app.R;

/** XML resource ids for analytics. */
public final class AnalyticsRes {

    public final static int app_tracker = R.xml.app_tracker;
}
