package app.settings;

import static app.start.Screens.settle;
import static app.data.schedule.SchedulesTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import app.dialog.EditTextObject;
import app.dialog.EditTextObjectList;
import app.start.CloudRunner;
import app.view.ids.ViewIds;

import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.controller.activity.settings.CameraLabelDetailsActivity;
import com.fenvotor.android.controller.activity.settings.CameraLabelsActivity;
import com.fenvotor.android.controller.activity.settings.EditNotificationEmailsActivity;
import com.fenvotor.android.controller.activity.settings.EditUserProfileActivity;
import com.fenvotor.android.controller.activity.settings.NasListSettingsActivity;
import com.fenvotor.android.controller.activity.settings.SettingsActivity;
import com.fenvotor.android.controller.activity.settings.TimezoneSelectActivity;
import com.fenvotor.android.controller.activity.settings.management.PlanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;

/** Jobs 48 to 55: account switches, profile, notification e-mails, plan and account deletion. */
@RunWith(CloudRunner.class)
public class AccountSettingsTest {
    private CloudServer cloud;
    private CloudServer.Account ann;

    @Before
    public void setUp() throws Exception {
        cloud = app.start.Screens.startCloud();
        ann = cloud.addAccount("ann", "Pw-secret-1", "ann@example.org");
        cloud.addCamera("ann", "Door", "HIKVISION", "DS-2CD2");
        signIn(cloud, "ann", "Pw-secret-1");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Job 48: the newsletter and recording-recycle switches are saved to the account. */
    @Test
    public void switchesAreSaved() throws Exception {
        Activity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settle(cloud);
        ((Switch) screen.findViewById(ViewIds.newsletter_opt_in_switch)).setChecked(true);
        settle(cloud);
        ((Switch) screen.findViewById(ViewIds.storage_buffer_switch)).setChecked(false);
        settle(cloud);
        assertEquals("1", ann.user.get("email_opt_in"));
        assertEquals("CAPPED", ann.user.get("storage_buffer"));
    }

    /** Job 49: the profile is saved; an invalid e-mail address is refused before anything is sent. */
    @Test
    public void profileIsSavedAndBadEmailRefused() throws Exception {
        EditUserProfileActivity screen = Robolectric.buildActivity(EditUserProfileActivity.class).setup().get();
        EditUserProfileFragment form = (EditUserProfileFragment) screen.e().b(android.R.id.content);
        form.emailInput.setText("ann.example.org");
        form.confirmEmailInput.setText("ann.example.org");
        shadowOf(screen).clickMenuItem(ViewIds.action_save);
        settle(cloud);
        assertNotNull(form.emailInput.getError());
        assertEquals("ann@example.org", ann.email);

        form.nameInput.setText("Ann Lee");
        form.emailInput.setText("lee@example.org");
        form.confirmEmailInput.setText("lee@example.org");
        shadowOf(screen).clickMenuItem(ViewIds.action_save);
        settle(cloud);
        assertEquals("Ann Lee", ann.name);
        assertEquals("lee@example.org", ann.email);
    }

    /** Job 50: a time zone picked from the stand-in's list is saved with the profile. */
    @Test
    public void timezoneIsPickedAndSaved() throws Exception {
        TimezoneSelectActivity picker = Robolectric.buildActivity(TimezoneSelectActivity.class).setup().get();
        settle(cloud);
        int position = -1;
        for (int i = 0; i < picker.timezones.size(); i++) {
            position = picker.timezones.get(i).value.equals("Europe/Paris") ? i : position;
        }
        picker.listView.performItemClick(null, position, position);
        settle(cloud);
        EditUserProfileActivity screen = Robolectric.buildActivity(EditUserProfileActivity.class).setup().get();
        screen.onActivityResult(1, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(screen).clickMenuItem(ViewIds.action_save);
        settle(cloud);
        assertEquals("Europe/Paris", ann.timezone);
    }

    /** Job 51: a recipient is added and then removed. */
    @Test
    public void recipientIsAddedAndRemoved() throws Exception {
        EditNotificationEmailsActivity screen = Robolectric.buildActivity(EditNotificationEmailsActivity.class).setup().get();
        shadowOf(screen).clickMenuItem(ViewIds.action_add_notification_email);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("guard@example.org");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(cloud);
        assertTrue(ann.emails.contains("guard@example.org"));

        EditNotificationEmailsFragment list = (EditNotificationEmailsFragment) screen.e().b(android.R.id.content);
        list.adapter.selectedIndex = list.emails.indexOf("guard@example.org");
        new EmailDeleteConfirmListener(list).onResult(true);
        settle(cloud);
        assertFalse(ann.emails.contains("guard@example.org"));
    }

    /** Job 52: a label is added, renamed and given a camera on the details screen, then deleted. */
    @Test
    public void labelIsAddedRenamedAssignedAndDeleted() throws Exception {
        CameraLabelsActivity labels = Robolectric.buildActivity(CameraLabelsActivity.class).setup().get();
        settle(cloud);
        CameraLabelsFragment list = (CameraLabelsFragment) labels.e().b(android.R.id.content);
        list.showAddLabelDialog();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Garage");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(cloud);
        String id = ann.labels.keySet().iterator().next();
        assertEquals("Garage", ann.labels.get(id).name);

        CameraLabelDetailsActivity details = Robolectric.buildActivity(CameraLabelDetailsActivity.class,
                new android.content.Intent().putExtra("key_camera_label_id", id)).setup().get();
        settle(cloud);
        CameraLabelDetailsFragment form = (CameraLabelDetailsFragment) details.e().b(android.R.id.content);
        form.nameField.setText("Garden");
        form.selectedCameras.add(form.cameras.get(0));
        shadowOf(details).clickMenuItem(ViewIds.action_save_camera_label);
        settle(cloud);
        assertEquals("Garden", ann.labels.get(id).name);
        assertEquals(java.util.Collections.singletonList(id), ann.cameras.values().iterator().next().labels);

        list.labelAdapter.selectedLabel = list.cameraLabels.get(0);
        new LabelDeleteConfirmListener(list).onResult(true);
        settle(cloud);
        assertTrue(ann.labels.isEmpty());
    }

    /** Job 53: a share passes the form's checks only with a well-formed address; it is listed, then removed. */
    @Test
    public void shareIsCheckedAddedAndRemoved() throws Exception {
        android.content.Intent intent = new android.content.Intent();
        StringSelectorActivity.putSelectorExtras(RuntimeEnvironment.getApplication(), intent, -1, new java.util.ArrayList<String>(),
                new java.util.ArrayList<Integer>(), false, "NAS LIST", null, false, null, null, null);
        NasListSettingsActivity screen = Robolectric.buildActivity(NasListSettingsActivity.class, intent).setup().get();
        settle(cloud);
        EditTextObjectList form = new EditTextObjectList();
        form.add(new EditTextObject("", "Vault", "nas_name", 0));
        form.add(new EditTextObject("", "10.0.0.5", "nas_ip", 0));
        form.add(new EditTextObject("", "media", "share_name", 0));
        form.add(new EditTextObject("", "keeper", "nas_user", 0));
        form.add(new EditTextObject("", "Secret-9", "nas_epass", 0));
        NasListSettingsActivity.validateAndAddNas(screen, screen, form);
        settle(cloud);
        assertTrue(ann.nas.isEmpty());
        form.findByKey("nas_ip").textValue = "192.168.1.20";
        NasListSettingsActivity.validateAndAddNas(screen, screen, form);
        settle(cloud);
        assertEquals(1, ann.nas.size());

        // opened again, the screen lists the share
        screen = Robolectric.buildActivity(NasListSettingsActivity.class, intent).setup().get();
        settle(cloud);
        NasListFragment list = (NasListFragment) screen.e().b(android.R.id.content);
        assertEquals(1, list.nasListView.getCount());
        list.nasListView.getOnItemLongClickListener().onItemLongClick(list.nasListView, null, 0, 0);
        settle(cloud);
        tap(screen.getString(app.R.string.label_alert_ok));
        settle(cloud);
        assertTrue(ann.nas.isEmpty());
    }

    /** Job 56: the about screen shows the version and mails the account's support address. */
    @Test
    public void aboutMailsSupport() throws Exception {
        Activity screen = Robolectric.buildActivity(com.fenvotor.android.controller.activity.about.AboutActivity.class).setup().get();
        settle(cloud);
        android.view.View root = screen.getWindow().getDecorView();
        assertNotNull(find(root, "3.7.1.3"));
        android.view.View cell = find(root, screen.getString(app.R.string.label_support_email));
        while (!cell.hasOnClickListeners()) {
            cell = (android.view.View) cell.getParent();
        }
        cell.performClick();
        assertEquals("mailto:support@example.com",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** Taps the view of a shown dialog that has this text. */
    private static void tap(String text) {
        android.view.View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        view.performClick();
    }

    private static android.view.View find(android.view.View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Jobs 54 and 55: the plan screen shows the account's limits; deleting the account signs out for good. */
    @Test
    public void planIsShownAndAccountDeleted() throws Exception {
        ann.addOns.put("Ai", 2);
        PlanActivity screen = Robolectric.buildActivity(PlanActivity.class).setup().get();
        for (int i = 0; i < 50 && screen.cameraLimitText.length() == 0; i++) {
            settle(cloud); // the Retrofit calls run on OkHttp's own threads
        }
        assertEquals(". Camera Limit: 10", screen.cameraLimitText.getText().toString());
        assertEquals(1, screen.getPlanList().size());

        screen.deleteButton.performClick();
        settle(cloud);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(cloud);
        assertNull(cloud.account("ann"));
        assertEquals("WelcomeActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getShortClassName()
                        .replaceAll(".*\\.", ""));
    }
}
