package app.start;

import static app.start.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import com.fenvotor.android.model.user.User;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.camera.config.CameraSessionController;
import app.util.AppUtils;
import standin.cloud.CloudServer;

/** The start's routing, the push token's registration, the deep links, the session's data. */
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

    /** No session opens the welcome screen; once signed in, reopening the app opens the cameras. */
    @Test
    public void startOpensWelcomeOrTheCamerasOfTheSession() throws Exception {
        assertOpens(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        Screens.signIn("ann", "Pw-secret-1");
        assertOpens(CamerasActivity.class, new Intent(Intent.ACTION_MAIN));
        settle(cloud);
    }

    /** A signed-in app without a push registration gets a token and sends it through login-update. */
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

    /** Each deep link opens its screen (a reset link's code filled in); signed in, settings and the timeline's cameras. */
    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        assertOpens(LoginActivity.class, link("secure-login"));
        assertOpens(UserRegistrationActivity.class, link("sign-up"));
        assertOpens(UsernameRecoveryActivity.class, link("username-request"));
        PasswordResetActivity reset = Screens.open(link("password-reset?layout=confirm&token=123456"), PasswordResetActivity.class);
        assertEquals(2, reset.step);
        assertEquals("123456", reset.confirmCodeInput.getText().toString());
        Screens.signIn("ann", "Pw-secret-1");
        assertOpens(SettingsActivity.class, link("settings"));
        assertOpens(CamerasActivity.class, link("timeline"));
        settle(cloud);
    }

    /** Signing in loads the user, then the notification e-mails, the labels, the cameras and the schedules. */
    @Test
    public void signInLoadsTheSession() throws Exception {
        cloud.addLabel("ann", "Outside", cloud.addCamera("ann", "Door", "HIKVISION", "DS-2CD2"));
        cloud.addEmail("ann", "guard@example.org");
        cloud.addSchedule("ann", "Office");
        Screens.signIn("ann", "Pw-secret-1");
        settle(cloud);
        CameraSessionController session = CameraSessionController.instance;
        User user = session.user.getUser();
        assertEquals("ann@example.org", user.getEmail());
        assertEquals(Collections.singletonList("guard@example.org"), user.emails);
        assertEquals("Outside", user.cameraLabels.get(0).getLabel());
        assertEquals("Door", session.cameraRepository.cameras.get(0).data.getCameraName());
        assertEquals("Office", session.userUpdateListener.getSchedules().get(0).name);
    }

    /** A requirement for an app below a version compares the running version part by part. */
    @Test
    public void appVersionBelowIsComparedPartByPart() throws Exception {
        Screens.signIn("ann", "Pw-secret-1");
        User user = CameraSessionController.instance.user.getUser();
        assertTrue(user.isCapabilityMet("app_version_less_than", "3.8"));
        assertFalse(user.isCapabilityMet("app_version_less_than", "3.7.1.3"));
        assertFalse(user.isCapabilityMet("app_version_less_than", "3.6"));
    }

    private static Intent link(String rest) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(CloudServer.LINK_SCHEME + "://" + rest));
    }
}
