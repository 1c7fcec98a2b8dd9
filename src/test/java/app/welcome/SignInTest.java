/*
 * Signs in through the login screen against the test server and checks each outcome from three
 * sides: the server, which maps a token back to its account; the access token the app saves
 * through AppUtils; and the login screen's error fields, toasts and visibility. signIn carries on
 * to the cameras screen, while signInScreen stays on the login activity for refusals. Per-account
 * flags and the upgrade switch are set on the server before signing in, so the first reply already
 * carries them.
 */
package app.welcome;

import static app.start.Screens.settle;
import static app.start.Screens.signIn;
import static app.start.Screens.signInScreen;
import static app.start.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.welcome.LoginActivity;
import com.fenvotor.android.model.reseller.ResellerInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.R;
import app.start.CloudRunner;
import app.start.CloudSetup;
import app.start.Screens;
import app.util.AppUtils;
import app.view.ids.ViewIds;

/** Signing in, and the rules it rests on (empty fields, 401, 426, the MFA step). */
@RunWith(CloudRunner.class)
public class SignInTest extends CloudSetup {
    /**
     * Resolves the string resources the assertions compare against.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** The reseller build takes the theme and the logo the service names: the cameras' action bar in its colour. */
    @Test
    public void signInOpensTheCamerasInTheResellersLook() throws Exception {
        // Set before signing in so the sign-in reply carries the colour.
        cloud.account("ann").resellerTheme = "#2E7D32";
        CamerasActivity cameras = signIn("ann", "Pw-secret-1");
        settle(cloud);
        // Mapping the saved token back to its account proves the app stored the token the server
        // issued.
        assertEquals("ann", cloud.accountOfToken(AppUtils.getAccessToken(app)).username);
        // The action bar container is a framework view, so its id is looked up by name in the
        // android package.
        int container = cameras.getResources().getIdentifier("action_bar_container", "id", "android");
        // The view offers no getter for its background, so the field is read by reflection; the
        // cast needs it to be a ColorDrawable.
        ColorDrawable bar = ReflectionHelpers.getField(cameras.getWindow().getDecorView().findViewById(container), "mBackground");
        // 0xFF is full alpha added to the RGB value set above.
        assertEquals(0xFF2E7D32, bar.getColor());
        assertEquals(240, ResellerInfoModel.getLogoBitmap(app).getWidth());
    }

    @Test
    public void wrongPasswordShowsTheAppsError() throws Exception {
        LoginActivity login = signInScreen(cloud, "ann", "Pw-secret-2");
        // A wrong password is reported on the user name field, not the password field.
        assertEquals(app.getString(R.string.LOGIN_INVALID), login.usernameInput.getError().toString());
        assertNull(AppUtils.getAccessToken(app));
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() throws Exception {
        // An empty password is checked on the screen: only that field gets an error.
        LoginActivity login = signInScreen(cloud, "ann", "");
        assertNull(login.usernameInput.getError());
        assertEquals(app.getString(R.string.error_field_required), login.passwordInput.getError().toString());
        assertEquals(View.VISIBLE, login.loginForm.getVisibility());
        // No started activity and no token show the form stayed put without signing in.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(AppUtils.getAccessToken(app));
    }

    /** 426: the service wants a newer app; the sign-in screen says so. */
    @Test
    public void upgradeRequiredIsShown() throws Exception {
        cloud.setUpgradeRequired(true);
        signInScreen(cloud, "ann", "Pw-secret-1");
        // The upgrade message comes as a toast rather than a field error.
        assertEquals(app.getString(R.string.UPGRADE_REQUIRED), ShadowToast.getTextOfLatestToast());
        assertNull(AppUtils.getAccessToken(app));
    }

    /** An account with MFA: the code field appears, a wrong code is asked again, the mailed one signs in. */
    @Test
    public void mfaCodeIsAskedForAndChecked() throws Exception {
        cloud.account("ann").mfa = true;
        LoginActivity login = signInScreen(cloud, "ann", "Pw-secret-1");
        // The first reply only reveals the code field and marks it with the MFA error; no token is
        // saved yet.
        assertEquals(View.VISIBLE, login.mfaInput.getVisibility());
        assertEquals(app.getString(R.string.REQUIRES_MFA), login.mfaInput.getError().toString());
        type(login, ViewIds.login_MFA, "000000");
        Screens.tap(login.findViewById(ViewIds.sign_in_button));
        settle(cloud);
        // A code other than the one the server issued is refused, and the app still has no token.
        assertNull(AppUtils.getAccessToken(app));
        // The server has recorded two mails by the time of the two attempts.
        assertEquals(2, cloud.mails().size());
        // The right code is read from the account record rather than from a mail.
        type(login, ViewIds.login_MFA, cloud.account("ann").mfaCode);
        Screens.tap(login.findViewById(ViewIds.sign_in_button));
        settle(cloud);
        // Reaching the cameras screen confirms that the second attempt signed in.
        Screens.next(CamerasActivity.class);
        assertEquals("ann", cloud.accountOfToken(AppUtils.getAccessToken(app)).username);
    }
}
