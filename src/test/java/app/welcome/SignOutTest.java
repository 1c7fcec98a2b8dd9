package app.welcome;

import static app.start.Screens.dialogText;
import static app.start.Screens.next;
import static app.start.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.fenvotor.android.controller.activity.LaunchActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.R;
import app.start.CloudRunner;
import app.start.CloudSetup;
import app.start.Screens;
import app.ui.base.BaseSideMenuActivity.SideMenuCellType;
import app.util.AppUtils;

/** Job 9: signing out from the side menu, and the forced logout when the service refuses the session. */
@RunWith(CloudRunner.class)
public class SignOutTest extends CloudSetup {
    private final Application app = RuntimeEnvironment.getApplication();
    /** Signing out ends the session and lands on welcome; signing in again opens a new session's cameras. */
    @Test
    public void signOutEndsTheSessionAndLandsOnWelcome() throws Exception {
        CamerasActivity cameras = Screens.signIn("ann", "Pw-secret-1");
        settle(cloud);
        String token = AppUtils.getAccessToken(app);
        int signOut = cameras.menuItems.indexOfMenuType(SideMenuCellType.SideMenuCellType_Signout);
        cameras.navListView.performItemClick(null, signOut, signOut);
        settle(cloud);
        assertFalse(next(WelcomeActivity.class).showForcedLogoutMessage);
        assertNull(cloud.accountOfToken(token));
        assertNull(AppUtils.getAccessToken(app));
        Screens.signIn("ann", "Pw-secret-1");
        assertEquals("ann", cloud.accountOfToken(AppUtils.getAccessToken(app)).username);
    }

    /** The app starts with a session the service no longer knows: login-update's 401 logs it out, with the message. */
    @Test
    public void refusedSessionIsLoggedOutWithTheMessage() throws Exception {
        AppUtils.setAccessToken(app, "ended-session");
        Robolectric.buildActivity(LaunchActivity.class, new Intent(app, LaunchActivity.class)).create();
        next(CamerasActivity.class);
        settle(cloud);
        next(WelcomeActivity.class);
        assertTrue(dialogText().contains(app.getString(R.string.forced_logout_message)));
        assertNull(AppUtils.getAccessToken(app));
    }
}
