/*
 * Passes the activity twice to the constructor: one copy goes to the superclass toggle and one
 * typed reference is kept. Both overridden drawer callbacks below finish by calling
 * invalidateOptionsMenu on that kept activity.
 */
package app.ui.base;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/*
* Drawer toggle that refreshes the activity's options menu whenever
* the drawer opens or closes.
*/ 
public class SideMenuDrawerToggle extends androidx.appcompat.app.ActionBarDrawerToggle {
    public final BaseSideMenuActivity activity;

    public SideMenuDrawerToggle(BaseSideMenuActivity activity, Activity activity2, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity2, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);

        this.activity = activity;
    }

    // Drawer opened
    @Override
    public void c(View drawerView) {
        f(1.0F);
        if (f) {
            a_4.d(h);
        }

        activity.invalidateOptionsMenu();
    }

    // Drawer closed
    @Override
    public void d(View drawerView) {
        f(0.0F);
        if (f) {
            a_4.d(g);
        }

        activity.invalidateOptionsMenu();
    }
}
