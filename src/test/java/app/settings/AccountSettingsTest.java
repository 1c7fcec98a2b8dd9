/*
 * Exercises the account settings screens against the local cloud server supplied by CloudSetup.
 * Before each test, a camera with the "Ai" add-on is added, the account signs in, and the tutorial
 * is closed, which leaves the cameras screen in a field. Each test walks screens through the
 * static Screens helpers and calls settle(cloud) after every step that reaches the server. It then
 * asserts on the account object fetched once in signIn, whose fields are expected to reflect what
 * the app saved.
 */
package app.settings;

import static app.start.Screens.next;
import static app.start.Screens.open;
import static app.start.Screens.settle;
import static app.start.Screens.sideMenu;
import static app.start.Screens.tap;
import static app.start.Screens.type;
import static app.start.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.start.CloudRunner;
import app.start.CloudSetup;
import app.start.Screens;
import app.view.ids.ViewIds;

import com.fenvotor.android.controller.activity.about.AboutActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.settings.CameraLabelDetailsActivity;
import com.fenvotor.android.controller.activity.settings.CameraLabelsActivity;
import com.fenvotor.android.controller.activity.settings.EditNotificationEmailsActivity;
import com.fenvotor.android.controller.activity.settings.EditUserProfileActivity;
import com.fenvotor.android.controller.activity.settings.NasListSettingsActivity;
import com.fenvotor.android.controller.activity.settings.SettingsActivity;
import com.fenvotor.android.controller.activity.settings.TimezoneSelectActivity;
import com.fenvotor.android.controller.activity.settings.management.PlanActivity;
import com.fenvotor.android.controller.activity.welcome.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;

/** Account switches, profile, notification e-mails, labels, shares, plan, account deletion and about. */
@RunWith(CloudRunner.class)
public class AccountSettingsTest extends CloudSetup {
    /**
     * Fetched before signing in and read by every assertion, so the checks see the server's side,
     * not the app's views.
     */
    private CloudServer.Account ann;
    private CamerasActivity cameras;

    @Before
    public void signIn() throws Exception {
        ann = cloud.account("ann");
        // This camera uses one of the account's "Ai" add-ons; the plan test relies on that for its
        // "1 of" count.
        cloud.addCamera("ann", "Door", "HIKVISION", "DS-2CD2").set("addons", "Ai");
        cameras = Screens.signIn("ann", "Pw-secret-1");
        // Closes the tutorial first, so later taps on the cameras screen reach their targets.
        Screens.closeTutorial(cloud, cameras);
    }

    /** The settings screen, from the side menu. */
    private Activity settings() throws Exception {
        return sideMenu(cloud, cameras, "Settings", SettingsActivity.class);
    }

    /** The newsletter and recording-recycle switches are saved to the account. */
    @Test
    public void switchesAreSaved() throws Exception {
        Activity screen = settings();
        tap(screen.findViewById(ViewIds.newsletter_opt_in_switch));
        settle(cloud);
        tap(screen.findViewById(ViewIds.storage_buffer_switch));
        settle(cloud);
        // One tap on each switch turns the newsletter flag into "1" and the storage buffer into
        // "CAPPED" on the server.
        assertEquals("1", ann.user.get("email_opt_in"));
        assertEquals("CAPPED", ann.user.get("storage_buffer"));
    }

    /** The profile is saved; an invalid e-mail address is refused before anything is sent. */
    @Test
    public void profileIsSavedAndBadEmailRefused() throws Exception {
        Activity screen = open(cloud, settings(), "Edit profile", EditUserProfileActivity.class);
        // The same malformed value goes into both fields, so the confirmation check cannot be what
        // rejects it; only the format check can.
        type(screen, ViewIds.edit_user_profile_email_input, "ann.example.org");
        type(screen, ViewIds.edit_user_profile_confirm_email_input, "ann.example.org");
        Screens.menu(screen, ViewIds.action_save);
        settle(cloud);
        assertNotNull(((EditText) screen.findViewById(ViewIds.edit_user_profile_email_input)).getError());
        // The error sits on the e-mail field, and the server still holds the old address, so the
        // save never reached it.
        assertEquals("ann@example.org", ann.email);

        // A second save, with a valid address typed identically in both fields, now goes through.
        type(screen, ViewIds.edit_user_profile_name_input, "Ann Lee");
        type(screen, ViewIds.edit_user_profile_email_input, "lee@example.org");
        type(screen, ViewIds.edit_user_profile_confirm_email_input, "lee@example.org");
        Screens.menu(screen, ViewIds.action_save);
        settle(cloud);
        assertEquals("Ann Lee", ann.name);
        assertEquals("lee@example.org", ann.email);
    }

    /** A time zone picked from the stand-in's list is saved with the profile. */
    @Test
    public void timezoneIsPickedAndSaved() throws Exception {
        Activity profile = open(cloud, settings(), "Edit profile", EditUserProfileActivity.class);
        tap(profile.findViewById(ViewIds.edit_user_profile_timezone_layout));
        settle(cloud);
        TimezoneSelectActivity picker = next(TimezoneSelectActivity.class);
        settle(cloud);
        ListView zones = picker.findViewById(ViewIds.basic_list_view);
        // Row text carries a prefix before the zone id, hence endsWith. The loop goes on scanning
        // the rows after a match.
        for (int i = 0; i < zones.getCount(); i++) {
            if (zones.getItemAtPosition(i).toString().endsWith(" Europe/Paris")) {
                // Scrolling first gives the row a view, which the tap by text needs in order to
                // find it.
                zones.setSelection(i); // scrolled to it
                settle(cloud);
                tap(picker, zones.getItemAtPosition(i).toString());
            }
        }
        // the picker's result reaches the profile screen, which started it for that result
        shadowOf(profile).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Screens.menu(profile, ViewIds.action_save);
        settle(cloud);
        assertEquals("Europe/Paris", ann.timezone);
    }

    /** A recipient is added, then ticked and deleted. */
    @Test
    public void recipientIsAddedAndRemoved() throws Exception {
        Activity screen = open(cloud, settings(), "Notification e-mails", EditNotificationEmailsActivity.class);
        Screens.menu(screen, ViewIds.action_add_notification_email);
        // The add dialog's view is the EditText itself, as the cast requires.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("guard@example.org");
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        settle(cloud);
        assertTrue(ann.emails.contains("guard@example.org"));

        // Finds the row through its text, goes up to the row's parent and ticks the checkbox
        // there, which marks the row for the delete action.
        tap(((View) withText(screen.getWindow().getDecorView(), "guard@example.org").getParent()).findViewById(ViewIds.basic_checkbox));
        Screens.menu(screen, ViewIds.action_delete_notification_email);
        // Confirms the delete in the dialog.
        tap(screen, "OK");
        settle(cloud);
        assertFalse(ann.emails.contains("guard@example.org"));
    }

    /** A label is added, renamed and given a camera on the details screen, then deleted. */
    @Test
    public void labelIsAddedRenamedAssignedAndDeleted() throws Exception {
        // the labels list, which nothing in the app opens
        CameraLabelsActivity labels = Robolectric.buildActivity(CameraLabelsActivity.class).setup().get();
        // Lets the list load from the server before the add action is used.
        settle(cloud);
        Screens.menu(labels, ViewIds.action_add_camera_label);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Garage");
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        settle(cloud);
        // The account had no labels, so the only key is the new label's id. The rename is checked
        // against the same id, which shows the label was changed, not replaced.
        String id = ann.labels.keySet().iterator().next();
        assertEquals("Garage", ann.labels.get(id).name);

        Activity details = open(cloud, labels, "Garage", CameraLabelDetailsActivity.class);
        type(details, ViewIds.camera_label_name, "Garden");
        // Tapping the camera's name assigns it to the label. There is only one camera, so the
        // iterator's first value on the next line is that camera.
        tap(details, "Door");
        Screens.menu(details, ViewIds.action_save_camera_label);
        settle(cloud);
        assertEquals("Garden", ann.labels.get(id).name);
        assertEquals(java.util.List.of(id), ann.cameras.values().iterator().next().labels);

        // Ticks the renamed label's row selector, which the delete action then acts on.
        tap(((View) withText(labels.getWindow().getDecorView(), "Garden").getParent()).findViewById(ViewIds.labelSelect));
        Screens.menu(labels, ViewIds.action_delete_camera_label);
        tap(labels, "OK");
        settle(cloud);
        assertTrue(ann.labels.isEmpty());
    }

    /** A share passes the form's checks only with a well-formed address (parts of one to three digits); it is listed, then removed by a long press. */
    @Test
    public void shareIsCheckedAddedAndRemoved() throws Exception {
        NasListSettingsActivity screen = sideMenu(cloud, cameras, "Storage", NasListSettingsActivity.class);
        tap(screen.findViewById(ViewIds.no_nas_list_button));
        // "10.0.5" has only three parts, so the form must reject it and nothing is stored.
        fillShareForm("10.0.5");
        tap(screen, "OK");
        settle(cloud);
        assertTrue(ann.nas.isEmpty());
        ((EditText) withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "10.0.5")).setText("10.0.0.5");
        tap(screen, "OK");
        settle(cloud);
        assertEquals(1, ann.nas.size());

        // The long press on the row's name opens the remove confirmation, which the next tap
        // accepts.
        withText(screen.findViewById(ViewIds.nas_list), "Vault").performLongClick();
        tap(screen, "OK");
        settle(cloud);
        assertTrue(ann.nas.isEmpty());
    }

    /** Fills the open share form: Vault at that address, share media, user keeper. */
    private static void fillShareForm(String address) {
        // Pairs of the text each field shows and the value to type into it, five fields in all.
        String[][] form = {{"Nas Name", "Vault"}, {"Nas IP Address", address}, {"Share Name", "media"}, {"Nas User", "keeper"},
                {"Password", "Secret-9"}};
        for (String[] field : form) {
            ((EditText) withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), field[0])).setText(field[1]);
        }
    }

    /** The side menu's storage row opens the share list once. */
    @Test
    public void storageOpensOnce() throws Exception {
        // Uses the overload that only taps the row, so the started activities can be counted
        // afterwards.
        sideMenu(cameras, "Storage");
        settle(cloud);
        int opened = 0;
        // Drains the whole queue until it returns null; a count of exactly 1 catches a row that
        // starts the list twice.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (NasListSettingsActivity.class.getName().equals(intent.getComponent().getClassName())) {
                opened++;
            }
        }
        assertEquals(1, opened);
    }

    /** The share list, paused and shown again, lists a share added afterwards. */
    @Test
    public void shareListUpdatesAfterPause() throws Exception {
        sideMenu(cameras, "Storage");
        settle(cloud);
        // Pausing and resuming before the form is used makes the list reload through its resume
        // path.
        NasListSettingsActivity screen = Screens.started(NasListSettingsActivity.class).pause().resume().get();
        settle(cloud);
        tap(screen.findViewById(ViewIds.no_nas_list_button));
        fillShareForm("192.168.1.20");
        tap(screen, "OK");
        settle(cloud);
        assertEquals(1, ann.nas.size());
        assertNotNull(withText(screen.findViewById(ViewIds.nas_list), "Vault"));
    }

    /** The about screen shows the version and mails the account's support address. */
    @Test
    public void aboutMailsSupport() throws Exception {
        Activity screen = sideMenu(cloud, cameras, "About", AboutActivity.class);
        // The version must appear as the text of some view on the screen.
        assertNotNull(withText(screen.getWindow().getDecorView(), "3.7.1.3"));
        // Tapping the support address starts an intent whose data must be a mailto link to that
        // address.
        tap(screen, screen.getString(app.R.string.label_support_email));
        assertEquals("mailto:support@example.com",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** The plan screen shows the account's limits and add-ons; deleting the account signs out for good. */
    @Test
    public void planIsShownAndAccountDeleted() throws Exception {
        // With one camera using "Ai", these counts give "1 of 2" for Cloud AI and "0 of 3" for
        // Ultra HD, since no camera uses "Uhd".
        ann.addOns.put("Ai", 2);
        ann.addOns.put("Uhd", 3);
        PlanActivity screen = open(cloud, settings(), "Account plan", PlanActivity.class);
        // the Retrofit calls run on OkHttp's own threads
        Screens.until(cloud, () -> screen.cameraLimitText.length() > 0, 60);
        // The camera limit comes from the server's account data.
        assertEquals(". Camera Limit: 10", screen.cameraLimitText.getText().toString());
        View rows = screen.findViewById(ViewIds.PlanList);
        assertNotNull(withText(rows, ". Cloud AI: 1 of 2 Cloud AI add-ons in use"));
        assertNotNull(withText(rows, ". Ultra HD: 0 of 3 Ultra HD add-ons in use"));

        tap(screen.deleteButton);
        settle(cloud);
        // The positive button confirms the deletion.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        settle(cloud);
        // The server must no longer know the account.
        assertNull(cloud.account("ann"));
        // After the deletion, the app must start the welcome screen.
        next(WelcomeActivity.class);
    }
}
