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

import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.R;
import app.start.CloudRunner;
import app.start.CloudSetup;
import app.start.Screens;
import app.util.AppUtils;

/** Signing out from the side menu, and the forced logout when the service refuses the session. */
@RunWith(CloudRunner.class)
public class SignOutTest extends CloudSetup {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signing out ends the session in the service and lands on welcome, with no message. */
    @Test
    public void signOutEndsTheSessionAndLandsOnWelcome() throws Exception {
        CamerasActivity cameras = Screens.signIn("ann", "Pw-secret-1");
        Screens.closeTutorial(cloud, cameras);
        String token = AppUtils.getAccessToken(app);
        Screens.sideMenu(cameras, "Sign out");
        settle(cloud);
        next(WelcomeActivity.class);
        assertFalse(dialogText().contains(app.getString(R.string.forced_logout_message)));
        assertNull(cloud.accountOfToken(token));
        assertNull(AppUtils.getAccessToken(app));
    }

    /** A sign-out the service refuses (426) leaves the app signed in, so it keeps the session's token. */
    @Test
    public void refusedSignOutKeepsTheToken() throws Exception {
        CamerasActivity cameras = Screens.signIn("ann", "Pw-secret-1");
        Screens.closeTutorial(cloud, cameras);
        String token = AppUtils.getAccessToken(app);
        cloud.setUpgradeRequired(true);
        Screens.sideMenu(cameras, "Sign out");
        settle(cloud);
        assertEquals(token, AppUtils.getAccessToken(app));
    }

    /** Signs in as ann, has the service end the session, and opens the app again. */
    private void reopenAfterTheSessionEnded() throws Exception {
        Screens.signIn("ann", "Pw-secret-1");
        settle(cloud);
        cloud.endSessions("ann");
        Screens.open(new Intent(Intent.ACTION_MAIN), CamerasActivity.class);
        settle(cloud);
    }

    /** The service ends the session; reopened, the app's login-update is refused (401) and it logs out, with the message. */
    @Test
    public void refusedSessionIsLoggedOutWithTheMessage() throws Exception {
        reopenAfterTheSessionEnded();
        next(WelcomeActivity.class);
        assertTrue(dialogText().contains(app.getString(R.string.forced_logout_message)));
        assertNull(AppUtils.getAccessToken(app));
    }

    /** After a forced logout the message shows once: welcome recreated (the phone turned) does not show it again. */
    @Test
    public void forcedLogoutMessageIsNotShownAgainOnRotation() throws Exception {
        reopenAfterTheSessionEnded();
        ActivityController<WelcomeActivity> welcome = Screens.started(WelcomeActivity.class);
        assertTrue(dialogText().contains(app.getString(R.string.forced_logout_message)));
        ShadowDialog.getLatestDialog().dismiss();
        welcome.recreate();
        assertFalse(dialogText().contains(app.getString(R.string.forced_logout_message)));
    }
}
