package app.data.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.motion.detection.schedule.entry.DeleteEntryListener;
import app.motion.detection.schedule.entry.DeleteScheduleListener;
import app.motion.detection.schedule.entry.ScheduleProfileFragment;
import app.motion.detection.schedule.entry.SchedulesFragment;
import app.start.CloudRunner;
import app.start.CloudSetup;
import app.start.Screens;
import app.ui.base.BaseSideMenuActivity;
import app.view.ids.ViewIds;

import com.fenvotor.android.controller.activity.schedule.ScheduleEntryActivity;
import com.fenvotor.android.controller.activity.schedule.ScheduleProfileActivity;
import com.fenvotor.android.controller.activity.schedule.SchedulesActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/** Jobs 45 to 47: schedule profiles, their cameras and their entries, against the cloud stand-in. */
@RunWith(CloudRunner.class)
public class SchedulesTest extends CloudSetup {
    public static void settle(CloudServer cloud) throws InterruptedException {
        Screens.settle(cloud);
    }

    /** Signs in on the sign-in screen and waits for the session's data. */
    public static void signIn(CloudServer cloud, String user, String password) throws Exception {
        Screens.signIn(user, password);
        settle(cloud);
    }



    /** Job 45: an owner with scheduling adds a profile by name and deletes it. */
    @Test
    public void ownerAddsAndDeletesAProfile() throws Exception {
        signIn(cloud, "ann", "Pw-secret-1");
        ActivityController<SchedulesActivity> screen = Robolectric.buildActivity(SchedulesActivity.class).setup();
        settle(cloud);
        SchedulesFragment fragment = (SchedulesFragment) screen.get().e().b(ViewIds.frame_container);
        fragment.showAddScheduleDialog();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Office");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(cloud);
        assertEquals("Office", cloud.account("ann").schedules.values().iterator().next().name);
        assertEquals(1, fragment.adapter.getCount());
        fragment.adapter.selected = fragment.adapter.profileAt(0);
        new DeleteScheduleListener(fragment).onResult(true);
        settle(cloud);
        assertTrue(cloud.account("ann").schedules.isEmpty());
    }

    /** Job 45's start: once the cameras and schedules have loaded, the side menu's Schedules row takes a tap. */
    @Test
    public void sideMenuOffersSchedulesToAnOwner() throws Exception {
        BaseSideMenuActivity cameras = Screens.signIn("ann", "Pw-secret-1");
        settle(cloud);
        assertTrue(cameras.menuAdapter.isEnabled(cameras.menuItems.indexOfMenuType(BaseSideMenuActivity.SideMenuCellType.SideMenuCellType_Schedules)));
    }

    @Test
    public void nonOwnerGetsNoSchedulesScreen() throws Exception {
        cloud.account("ann").user.put("subuser_type", "VIEWER");
        signIn(cloud, "ann", "Pw-secret-1");
        ActivityController<SchedulesActivity> screen = Robolectric.buildActivity(SchedulesActivity.class).setup();
        assertNull(((Fragment) screen.get().e().b(ViewIds.frame_container)).getView());
    }

    /** Job 46: the profile is renamed and given two cameras. */
    @Test
    public void profileIsRenamedAndGivenCameras() throws Exception {
        CloudState.Schedule schedule = cloud.addSchedule("ann", "Office");
        cloud.addCamera("ann", "Door", "HIKVISION", "DS-2CD2");
        cloud.addCamera("ann", "Yard", "HIKVISION", "DS-2CD2");
        signIn(cloud, "ann", "Pw-secret-1");
        ActivityController<ScheduleProfileActivity> screen = Robolectric.buildActivity(ScheduleProfileActivity.class,
                new Intent().putExtra("key_schedule_hash", schedule.hash)).setup();
        ScheduleProfileFragment fragment = (ScheduleProfileFragment) screen.get().e().b(android.R.id.content);
        fragment.profileNameField.setText("Shop");
        screen.get().onActivityResult(1, Activity.RESULT_OK, new Intent().putIntegerArrayListExtra(
                "key_string_selector_selected_list_response", new ArrayList<>(Arrays.asList(1, 2))));
        shadowOf(screen.get()).clickMenuItem(ViewIds.action_save_schedule);
        settle(cloud);
        assertEquals("Shop", schedule.name);
        for (CloudState.Camera camera : cloud.account("ann").cameras.values()) {
            assertEquals(schedule.hash, camera.get("schedule_hash"));
        }
    }

    /** Job 47: an entry for weekdays 08:00 to 18:00 is added, edited and deleted. */
    @Test
    public void entryIsAddedEditedAndDeleted() throws Exception {
        CloudState.Schedule schedule = cloud.addSchedule("ann", "Office");
        signIn(cloud, "ann", "Pw-secret-1");
        ScheduleEntryActivity screen = Robolectric.buildActivity(ScheduleEntryActivity.class,
                new Intent().putExtra("key_schedule_hash", schedule.hash).putExtra("key_schedule_index", 0)).setup().get();
        View root = screen.findViewById(android.R.id.content);
        for (int day : new int[] {ViewIds.effective_day_monday_toggle_button, ViewIds.effective_day_tuesday_toggle_button,
                ViewIds.effective_day_wednesday_toggle_button, ViewIds.effective_day_thursday_toggle_button,
                ViewIds.effective_day_friday_toggle_button}) {
            root.findViewById(day).performClick();
        }
        settle(cloud);
        ((Spinner) root.findViewById(ViewIds.time_start_at_hour_spinner)).setSelection(8);
        ((Spinner) root.findViewById(ViewIds.time_end_at_hour_spinner)).setSelection(6);
        settle(cloud);
        ((Switch) root.findViewById(ViewIds.time_end_at_ampm_switch)).setChecked(true);
        screen.onBackPressed();
        settle(cloud);
        CloudState.Entry entry = schedule.entries.get(0);
        assertEquals(8, entry.startHour);
        assertEquals(18, entry.endHour);
        assertTrue(entry.days[1] && entry.days[5] && !entry.days[0]);

        screen = Robolectric.buildActivity(ScheduleEntryActivity.class,
                new Intent().putExtra("key_schedule_hash", schedule.hash).putExtra("key_schedule_index", 0)).setup().get();
        screen.findViewById(ViewIds.all_day_checkbox).performClick();
        screen.onBackPressed();
        settle(cloud);
        assertTrue(schedule.entries.get(0).allDay);

        ScheduleProfileFragment profile = (ScheduleProfileFragment) Robolectric.buildActivity(ScheduleProfileActivity.class,
                new Intent().putExtra("key_schedule_hash", schedule.hash)).setup().get().e().b(android.R.id.content);
        profile.adapter.selected = profile.adapter.getItem(0);
        new DeleteEntryListener(profile).onResult(true);
        settle(cloud);
        assertTrue(schedule.entries.isEmpty());
    }
}
