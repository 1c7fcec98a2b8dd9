/*
 * Mirrors generated menu resource ids, passed to a MenuInflater to build an action bar's items.
 */
package app.view.ids;

import app.R;

/** Menu resource ids. */
public final class MenuRes {

    /**
     * AddCameraBaseActivity inflates this menu, sets the action_close item's icon, and handles
     * that item in onMenuItemSelected by returning to the flow's parent and going back.
     */
    public final static int add_camera_wireless_actionbar = R.menu.add_camera_wireless_actionbar;
    public final static int add_nas_menu = R.menu.add_nas_menu;
    public final static int camera_label_details_actionbar = R.menu.camera_label_details_actionbar;
    public final static int camera_labels_actionbar = R.menu.camera_labels_actionbar;
    public final static int camera_settings_actionbar = R.menu.camera_settings_actionbar;
    public final static int camera_wireless_actionbar = R.menu.camera_wireless_actionbar;
    public final static int close_activity_menu = R.menu.close_activity_menu;
    public final static int edit_notification_emails_actionbar = R.menu.edit_notification_emails_actionbar;
    public final static int empty_menu = R.menu.empty_menu;
    public final static int save_close_actionbar = R.menu.save_close_actionbar;
    public final static int schedule_profile_actionbar = R.menu.schedule_profile_actionbar;
    public final static int simple_menu = R.menu.simple_menu;
    public final static int timeline_actionbar = R.menu.timeline_actionbar;
}
