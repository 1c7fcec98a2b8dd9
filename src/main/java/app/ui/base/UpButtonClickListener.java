/*
 * Routes taps on the custom action bar's menu button into onOptionsItemSelected with a new
 * HomeMenuItem, following the options-menu path.
 */
package app.ui.base;

import android.view.View;

public class UpButtonClickListener implements View.OnClickListener {

    public final BaseSideMenuActivity activity;

    public UpButtonClickListener(BaseSideMenuActivity baseSideMenuActivity) {
        this.activity = baseSideMenuActivity;
    }

    @Override
    public void onClick(View currentView) {
        activity.onOptionsItemSelected(new HomeMenuItem(activity));
    }
}
