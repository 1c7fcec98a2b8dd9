/*
 * Signs up through the welcome screen's registration form and checks the result on the server.
 * Unlike the other welcome tests, it does not extend CloudSetup: it starts its own server before
 * each test and ends it after, so each test gets a fresh server. signUp fills every field,
 * including the repeated password and e-mail fields, taps sign up, agrees in the dialog that
 * follows and waits for the reply. Success is judged by the cameras screen and the server's
 * records, and refusals by the dialog's text.
 */
package app.welcome;

import static app.start.Screens.dialogText;
import static app.start.Screens.next;
import static app.start.Screens.settle;
import static app.start.Screens.tap;
import static app.start.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.welcome.UserRegistrationActivity;
import com.fenvotor.android.controller.activity.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.R;
import app.start.CloudRunner;
import app.start.Screens;
import app.util.AppUtils;
import app.view.ids.ViewIds;
import standin.cloud.CloudServer;

/** Signing up from the welcome screen, and the service's refusals the form shows. */
@RunWith(CloudRunner.class)
public class SignUpTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned anew in setUp for each test and ended in tearDown.
     */
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Screens.startCloud();
    }

    @After
    public void tearDown() throws Exception {
        Screens.end(cloud);
    }

    /** From the app's start: welcome's Sign up, then fills in the form and agrees to the terms. */
    private void signUp(String username, String email) throws Exception {
        // Each call starts again from the main intent, so signUp can run twice in one test.
        tap(Screens.open(new Intent(Intent.ACTION_MAIN), WelcomeActivity.class).findViewById(ViewIds.sign_up_button));
        UserRegistrationActivity form = next(UserRegistrationActivity.class);
        type(form, ViewIds.user_registration_name, "Bob Smith");
        type(form, ViewIds.user_registration_username, username);
        type(form, ViewIds.user_registration_password, "Tr1cky-Pass");
        type(form, ViewIds.user_registration_password2, "Tr1cky-Pass");
        type(form, ViewIds.user_registration_email, email);
        type(form, ViewIds.user_registration_email2, email);
        tap(form.findViewById(ViewIds.sign_up_button));
        // The latest dialog must be the one sign up opened; its positive button agrees to the
        // terms and sends the request.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        settle(cloud);
    }

    @Test
    public void newUserSignsUpAndIsSignedIn() throws Exception {
        signUp("bob", "bob@example.org");
        next(CamerasActivity.class);
        // The saved token belongs to the new account, so registration also signed the user in.
        assertEquals("bob", cloud.accountOfToken(AppUtils.getAccessToken(app)).username);
        assertEquals("Tr1cky-Pass", cloud.account("bob").password);
    }

    /** 430 and 431: a user name or an e-mail address in use is refused with its reason. */
    @Test
    public void nameOrAddressInUseIsRefused() throws Exception {
        // Registers the account both refusals collide with, one by name and one by address.
        cloud.addAccount("bob", "Pw-secret-1", "bob@example.org");
        signUp("bob", "robert@example.org");
        assertTrue(dialogText().contains(app.getString(R.string.USER_REGISTRATION_USERNAME_IN_USE)));
        signUp("robert", "bob@example.org");
        assertTrue(dialogText().contains(app.getString(R.string.USER_REGISTRATION_EMAIL_IN_USE)));
        // Neither refused attempt created an account.
        assertEquals(null, cloud.account("robert"));
    }
}
