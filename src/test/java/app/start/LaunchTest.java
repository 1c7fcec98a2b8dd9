package app.start;

import static app.start.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.fenvotor.android.FenvotorApplication;
import com.fenvotor.android.controller.activity.LaunchActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.settings.SettingsActivity;
import com.fenvotor.android.controller.activity.welcome.LoginActivity;
import com.fenvotor.android.controller.activity.welcome.PasswordResetActivity;
import com.fenvotor.android.controller.activity.welcome.UserRegistrationActivity;
import com.fenvotor.android.controller.activity.welcome.UsernameRecoveryActivity;
import com.fenvotor.android.controller.activity.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.util.AppUtils;
import standin.cloud.CloudServer;

/** Jobs 1 to 3: the start's routing, the push token's registration, the deep links. */
@RunWith(CloudRunner.class)
public class LaunchTest extends CloudSetup {
    private final Application app = RuntimeEnvironment.getApplication();
    /** Starts the app with the intent: it routes and finishes in onCreate, so it goes no further. */
    private Intent launch(Intent intent) {
        Robolectric.buildActivity(LaunchActivity.class, intent.setClass(app, LaunchActivity.class)).create();
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), launch(intent).getComponent().getClassName());
    }

    /** Job 1: no session opens the welcome screen; a session, the cameras, with a notification's camera. */
    @Test
    public void startOpensWelcomeOrTheCamerasOfTheSession() {
        assertOpens(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        AppUtils.setAccessToken(app, "a-session");
        Intent cameras = launch(new Intent().putExtra("notification_received", true).putExtra("key_camera_hash", "c0ffee"));
        assertEquals(CamerasActivity.class.getName(), cameras.getComponent().getClassName());
        assertEquals("c0ffee", cameras.getStringExtra("key_camera_hash"));
    }

    /** Job 2: a signed-in app without a push registration gets a token and sends it through login-update. */
    @Test
    public void pushTokenReachesTheServiceThroughLoginUpdate() throws Exception {
        Screens.signIn("ann", "Pw-secret-1");
        assertEquals("", cloud.account("ann").pushToken);
        launch(new Intent(Intent.ACTION_MAIN));
        settle(cloud);
        String token = ((FenvotorApplication) app).getRegistrationId(app);
        assertFalse(token.isEmpty());
        assertEquals(token, cloud.account("ann").pushToken);
        assertEquals(AppUtils.getDeviceId(app), cloud.account("ann").deviceId);
    }

    /** Job 3: each deep link opens its screen; a reset link's code is filled in. */
    @Test
    public void deepLinksOpenTheirScreens() {
        assertOpens(LoginActivity.class, link("secure-login"));
        assertOpens(UserRegistrationActivity.class, link("sign-up"));
        assertOpens(UsernameRecoveryActivity.class, link("username-request"));
        Intent resetLink = launch(link("password-reset?layout=confirm&token=123456"));
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class, resetLink).setup().get();
        assertEquals(2, reset.step);
        assertEquals("123456", reset.confirmCodeInput.getText().toString());
        AppUtils.setAccessToken(app, "a-session");
        assertOpens(SettingsActivity.class, link("settings"));
        assertOpens(CamerasActivity.class, link("timeline"));
    }

    private static Intent link(String rest) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(CloudServer.LINK_SCHEME + "://" + rest));
    }
}
