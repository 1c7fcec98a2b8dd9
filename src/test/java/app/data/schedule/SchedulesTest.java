package app.data.schedule;

import static app.start.Screens.next;
import static app.start.Screens.settle;
import static app.start.Screens.sideMenu;
import static app.start.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import app.start.CloudRunner;
import app.start.CloudSetup;
import app.start.Screens;
import app.view.ids.ViewIds;

import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.controller.activity.schedule.ScheduleEntryActivity;
import com.fenvotor.android.controller.activity.schedule.ScheduleProfileActivity;
import com.fenvotor.android.controller.activity.schedule.SchedulesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudState;

/** Schedule profiles, their cameras and their entries, from the side menu. */
@RunWith(CloudRunner.class)
public class SchedulesTest extends CloudSetup {
    /** Signs in as ann and opens Schedules from the side menu. */
    private SchedulesActivity schedules() throws Exception {
        // Signing in leaves the cameras grid on screen; its side menu holds the Schedules row.
        com.fenvotor.android.controller.activity.camera.CamerasActivity cameras = Screens.signIn("ann", "Pw-secret-1");
        Screens.closeTutorial(cloud, cameras);
        sideMenu(cameras, "Schedules");
        SchedulesActivity schedules = next(SchedulesActivity.class);
        settle(cloud);
        return schedules;
    }

    /** The profile of that name, opened by a tap on its row. */
    private ScheduleProfileActivity profile(String name) throws Exception {
        tap(schedules(), name);
        return next(ScheduleProfileActivity.class);
    }

    /** An owner adds a profile by name, which opens, then ticks it in the list and deletes it. */
    @Test
    public void ownerAddsAndDeletesAProfile() throws Exception {
        SchedulesActivity schedules = schedules();
        // Ann has no schedules here, so the empty list's add button shows. Its dialog's view is
        // the EditText that takes the new name.
        tap(schedules.findViewById(ViewIds.no_schedules_add_schedule_button));
        ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("Office");
        tap(schedules, "Add schedule");
        settle(cloud);
        // A new profile opens as soon as it is added. Back returns to the list, and the account's
        // first and only schedule must carry the typed name.
        next(ScheduleProfileActivity.class).onBackPressed();
        assertEquals("Office", cloud.account("ann").schedules.values().iterator().next().name);
        // Ticking the row's select box comes first, so the second toolbar button deletes that
        // profile. OK confirms the deletion.
        tap(schedules.findViewById(ViewIds.profileSelect));
        tap(schedules.findViewById(ViewIds.right_button_2));
        tap(schedules, "OK");
        settle(cloud);
        assertTrue(cloud.account("ann").schedules.isEmpty());
    }

    /** The schedules' gate: a viewer's side menu shows Schedules, but the row takes no tap. */
    @Test
    public void viewerCannotOpenSchedules() throws Exception {
        // The role is changed before sign-in, so the app reads the account as a viewer from its
        // first load.
        cloud.account("ann").user.put("subuser_type", "VIEWER");
        com.fenvotor.android.controller.activity.camera.CamerasActivity cameras = Screens.signIn("ann", "Pw-secret-1");
        Screens.closeTutorial(cloud, cameras);
        sideMenu(cameras, "Schedules");
        // No started activity after the tap shows that the Schedules row opened nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The profile is renamed and given both cameras in the selector. */
    @Test
    public void profileIsRenamedAndGivenCameras() throws Exception {
        CloudState.Schedule schedule = cloud.addSchedule("ann", "Office");
        cloud.addCamera("ann", "Door", "HIKVISION", "DS-2CD2");
        cloud.addCamera("ann", "Yard", "HIKVISION", "DS-2CD2");
        ScheduleProfileActivity profile = profile("Office");
        // The name is typed into the profile's field and saved only with the menu's save item
        // below.
        Screens.type(profile, ViewIds.profile_name, "Shop");
        tap(profile.findViewById(ViewIds.schedule_cameras_layout));
        StringSelectorActivity selector = next(StringSelectorActivity.class);
        // a list without options draws its unchecked rows in the enabled colour
        assertEquals(selector.getColor(app.R.color.main_app_table_view_cell_text_color),
                ((TextView) Screens.withText(selector.listView, "Door")).getCurrentTextColor());
        // Each tap ticks one camera in the selector, so both cameras end up chosen.
        tap(selector, "Door");
        tap(selector, "Yard");
        // Back hands the selector's choice back to the profile screen.
        Screens.back(selector, profile);
        Screens.menu(profile, ViewIds.action_save_schedule);
        settle(cloud);
        assertEquals("Shop", schedule.name);
        // Every camera of the account must now point at this schedule's hash.
        for (CloudState.Camera camera : cloud.account("ann").cameras.values()) {
            assertEquals(schedule.hash, camera.get("schedule_hash"));
        }
    }

    /** An entry for weekdays 08:00 to 18:00 is added, made all-day, and deleted. */
    @Test
    public void entryIsAddedEditedAndDeleted() throws Exception {
        CloudState.Schedule schedule = cloud.addSchedule("ann", "Office");
        ScheduleProfileActivity profile = profile("Office");
        tap(profile.findViewById(ViewIds.profile_add_entry_button));
        ScheduleEntryActivity entry = next(ScheduleEntryActivity.class);
        // Monday to Friday are toggled on; the other two days stay off.
        for (int day : new int[] {ViewIds.effective_day_monday_toggle_button, ViewIds.effective_day_tuesday_toggle_button,
                ViewIds.effective_day_wednesday_toggle_button, ViewIds.effective_day_thursday_toggle_button,
                ViewIds.effective_day_friday_toggle_button}) {
            tap(entry.findViewById(day));
        }
        settle(cloud);
        ((Spinner) entry.findViewById(ViewIds.time_start_at_hour_spinner)).setSelection(8);
        ((Spinner) entry.findViewById(ViewIds.time_end_at_hour_spinner)).setSelection(6);
        settle(cloud);
        ((Switch) entry.findViewById(ViewIds.time_end_at_ampm_switch)).setChecked(true);
        entry.onBackPressed();
        settle(cloud);
        assertEquals(8, schedule.entries.get(0).startHour);
        assertEquals(18, schedule.entries.get(0).endHour);
        // After the five weekday toggles, index 0 stays false while indexes 1 and 5 are set.
        assertTrue(schedule.entries.get(0).days[1] && schedule.entries.get(0).days[5] && !schedule.entries.get(0).days[0]);

        ListView entries = profile.findViewById(ViewIds.schedule_list);
        // Tapping the saved entry's row opens it again for editing.
        tap(entries.getChildAt(0));
        entry = next(ScheduleEntryActivity.class);
        tap(entry.findViewById(ViewIds.all_day_checkbox));
        entry.onBackPressed();
        settle(cloud);
        assertTrue(schedule.entries.get(0).allDay);

        // Ticking the entry's select box lets the delete button remove it, and OK confirms.
        tap(entries.getChildAt(0).findViewById(ViewIds.scheduleSelect));
        tap(profile.findViewById(ViewIds.profile_delete_entry_button));
        tap(profile, "OK");
        settle(cloud);
        assertTrue(schedule.entries.isEmpty());
    }
}
