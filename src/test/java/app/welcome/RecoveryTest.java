/*
 * Drives the sign-in screen's two recovery flows through the real screens against the server that
 * CloudSetup provides, then checks what the server recorded (mails, reset codes, passwords) as
 * well as what the screens show. Each test starts from the app's main intent and passes welcome
 * and login through fromSignIn. After every tap that sends a request, settle(cloud) runs so the
 * reply is handled before anything is asserted. The reset screen's public step field tells the
 * tests which of its three stages it is on.
 */
package app.welcome;

import static app.start.Screens.dialogText;
import static app.start.Screens.next;
import static app.start.Screens.settle;
import static app.start.Screens.tap;
import static app.start.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.fenvotor.android.controller.activity.welcome.LoginActivity;
import com.fenvotor.android.controller.activity.welcome.PasswordResetActivity;
import com.fenvotor.android.controller.activity.welcome.UsernameRecoveryActivity;
import com.fenvotor.android.controller.activity.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import app.R;
import app.start.CloudRunner;
import app.start.CloudSetup;
import app.start.Screens;
import app.view.ids.ViewIds;
import standin.cloud.CloudServer;

/** The user name sent by e-mail, the password reset in three steps, and their refusals. */
@RunWith(CloudRunner.class)
public class RecoveryTest extends CloudSetup {
    /**
     * Used only to resolve string resources, so assertions compare against the same text the
     * screens show.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** From the app's start: welcome, its Sign in, then the sign-in screen's button of that id. */
    private static <T extends Activity> T fromSignIn(int button, Class<T> screen) {
        // Opening with ACTION_MAIN starts from the app's entry point, so the test covers the whole
        // way from welcome to the recovery screen.
        tap(Screens.open(new Intent(Intent.ACTION_MAIN), WelcomeActivity.class).findViewById(ViewIds.sign_in_button));
        tap(next(LoginActivity.class).findViewById(button));
        // The generic parameter lets each caller get its own activity type back without a cast.
        return next(screen);
    }

    /** An unknown address is told apart (404); the account's gets the user name, and sign-in opens. */
    @Test
    public void usernameIsSentToTheAccountsAddress() throws Exception {
        UsernameRecoveryActivity recovery = fromSignIn(ViewIds.forgot_username_button, UsernameRecoveryActivity.class);
        // An address no account has, so the first request takes the not-registered branch.
        type(recovery, ViewIds.username_recovery_input, "nobody@example.org");
        tap(recovery.submitButton);
        settle(cloud);
        assertTrue(dialogText().contains(app.getString(R.string.username_recovery_not_registered)));
        // Dismissing the dialog lets the same screen be reused for the second attempt.
        tap(recovery, "OK");
        type(recovery, ViewIds.username_recovery_input, "ann@example.org");
        tap(recovery.submitButton);
        settle(cloud);
        // Returning to sign-in is the success signal.
        next(LoginActivity.class);
        // Index 0 must be the account's mail, so the refused address cannot have produced one
        // before it.
        CloudServer.Mail mail = cloud.mails().get(0);
        assertEquals("ann@example.org", mail.to);
        assertTrue(mail.body.contains("ann"));
    }

    /**
     * Returns the same activity so callers can read its step inline after the service has
     * answered.
     */
    private PasswordResetActivity submit(PasswordResetActivity reset) throws Exception {
        tap(reset.findViewById(ViewIds.password_reset_submit_button));
        settle(cloud);
        return reset;
    }

    /** Step 1 mails a code; step 2 checks it with the user name; step 3 sets the new password. */
    @Test
    public void passwordIsResetInThreeSteps() throws Exception {
        PasswordResetActivity reset = fromSignIn(ViewIds.forgot_password_button, PasswordResetActivity.class);
        type(reset, ViewIds.password_reset_email_input, "ann@example.org");
        assertEquals(2, submit(reset).step);
        type(reset, ViewIds.password_reset_confirm_username_input, "ann");
        // The code is read from the server's account record, so no mail has to be parsed.
        type(reset, ViewIds.password_reset_confirm_verification_code_input, cloud.account("ann").resetCode);
        assertEquals(3, submit(reset).step);
        type(reset, ViewIds.password_reset_set_password_input, "New-Secret-22");
        type(reset, ViewIds.password_reset_set_confirm_password_input, "New-Secret-22");
        submit(reset);
        // After the third stage the app returns to sign-in, and the server then holds the new
        // password.
        next(LoginActivity.class);
        assertEquals("New-Secret-22", cloud.account("ann").password);
    }

    /** 401 for a wrong code; 498 for a password the meter passed but the service finds weak (it holds the name). */
    @Test
    public void wrongCodeAndWeakPasswordAreRefused() throws Exception {
        PasswordResetActivity reset = fromSignIn(ViewIds.forgot_password_button, PasswordResetActivity.class);
        type(reset, ViewIds.password_reset_email_input, "ann@example.org");
        submit(reset);
        type(reset, ViewIds.password_reset_confirm_username_input, "ann");
        // Prefixing a character guarantees a code that differs from the one issued.
        type(reset, ViewIds.password_reset_confirm_verification_code_input, "x" + cloud.account("ann").resetCode);
        // A refused code keeps the screen at stage 2 rather than moving on.
        assertEquals(2, submit(reset).step);
        assertTrue(dialogText().contains(app.getString(R.string.username_recovery_not_authorized)));
        tap(reset, "OK");
        // Only the code is typed again; the user name field keeps its earlier value.
        type(reset, ViewIds.password_reset_confirm_verification_code_input, cloud.account("ann").resetCode);
        submit(reset);
        type(reset, ViewIds.password_reset_set_password_input, "Ann-Secret-22");
        // Waiting here lets whatever the first field's typing started finish before the
        // confirmation is typed.
        settle(cloud);
        type(reset, ViewIds.password_reset_set_confirm_password_input, "Ann-Secret-22");
        submit(reset);
        assertTrue(dialogText().contains(app.getString(R.string.WEAK_PASSWORD)));
        // The account keeps the password it was created with, so the refused reset changed
        // nothing.
        assertEquals("Pw-secret-1", cloud.account("ann").password);
    }
}
