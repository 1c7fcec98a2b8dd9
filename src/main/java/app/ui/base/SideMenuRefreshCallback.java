/*
 * Pairs the activity with a forceReload flag; reloadMenuData installs it with true and the
 * sign-out cell with false.
 */
package app.ui.base;

import app.camera.config.CameraSessionController;

public class SideMenuRefreshCallback implements CameraSessionController.ExtraListener {

    public final BaseSideMenuActivity activity;
    public final boolean forceReload;

    public SideMenuRefreshCallback(BaseSideMenuActivity activity, boolean forceReload) {
        this.activity = activity;
        this.forceReload = forceReload;
    }
}
