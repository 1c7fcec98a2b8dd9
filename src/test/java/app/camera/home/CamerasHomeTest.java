package app.camera.home;

import static app.start.Screens.dialogText;
import static app.start.Screens.next;
import static app.start.Screens.settle;
import static app.start.Screens.sideMenu;
import static app.start.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.schedule.SchedulesTest;
import app.start.CloudRunner;
import app.start.CloudSetup;
import app.start.Screens;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.settings.CameraGroupDetailActivity;
import com.fenvotor.android.controller.activity.settings.CameraGroupListActivity;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.controller.activity.welcome.WelcomeActivity;
import com.fenvotor.android.lib.Feedback;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudState;

/**
 * The cameras grid and its label pages, thumbnails, help, the period menu, rating and
 * feedback, groups, global motion and the auto-start of the first camera, against the cloud stand-in.
 */
@RunWith(CloudRunner.class)
@Config(qualifiers = "w360dp-h640dp") // a phone the side menu's rows fit on
public class CamerasHomeTest extends CloudSetup {
    private CamerasActivity screen;

    @Before
    public void signIn() throws Exception {
        CloudState.Camera front = cloud.addCamera("ann", "Front", "HIKVISION", "DS-2CD2");
        CloudState.Camera back = cloud.addCamera("ann", "Back", "HIKVISION", "DS-2CD2");
        CloudState.Camera garage = cloud.addCamera("ann", "Garage", "HIKVISION", "DS-2CD2");
        cloud.addLabel("ann", "Outside", front, back);
        cloud.addLabel("ann", "Indoor", garage);
        screen = Screens.signIn("ann", "Pw-secret-1");
        settle(cloud);
        tap(screen, "Close"); // the pinch tutorial of the first start
        settle(cloud);
    }

    /** Signs out from the side menu and in again: the new session's cameras screen. */
    private void signInAgain() throws Exception {
        sideMenu(cloud, screen, "Sign out", WelcomeActivity.class);
        screen = Screens.signIn("ann", "Pw-secret-1");
        settle(cloud);
    }

    private String title() {
        return ((TextView) screen.getActionBar().getCustomView().findViewById(ViewIds.title)).getText().toString();
    }

    /** The first page shows every camera, the next one only the cameras of its label. */
    @Test
    public void pagesShowAllCamerasThenALabelsCameras() {
        List<Set<String>> grids = new ArrayList<>();
        collectGrids(screen.getWindow().getDecorView(), grids);
        assertEquals(new TreeSet<>(List.of("Back", "Front", "Garage")), grids.get(0));
        assertEquals(new TreeSet<>(List.of("Back", "Front")), grids.get(1));
    }

    /** The first page lists the cameras in the account's order, also at the next sign-in. */
    @Test
    public void firstPageKeepsTheAccountsOrder() throws Exception {
        assertEquals(List.of("Front", "Back", "Garage"), firstPageNames());
        signInAgain();
        assertEquals(List.of("Front", "Back", "Garage"), firstPageNames());
    }

    private List<String> firstPageNames() {
        List<View> grids = new ArrayList<>();
        withId(screen.getWindow().getDecorView(), ViewIds.cameras_grid_view, grids);
        List<View> cells = new ArrayList<>();
        withId(grids.get(0), ViewIds.camera_name_text_view, cells);
        List<String> names = new ArrayList<>();
        for (View cell : cells) {
            names.add(((TextView) cell).getText().toString());
        }
        return names;
    }

    /**
     * A refresh that ends before the page detach its start posted has run (a camera
     * saved while the phone is busy) leaves the new pages and their cameras in place.
     */
    @Test
    public void refreshEndingBeforeThePostedDetachKeepsThePages() throws Exception {
        screen.onStateChanged();
        screen.onIdle();
        settle(cloud);
        List<Set<String>> grids = new ArrayList<>();
        collectGrids(screen.getWindow().getDecorView(), grids);
        assertEquals(new TreeSet<>(List.of("Back", "Front", "Garage")), grids.get(0));
    }

    /** A label picked in the selector names the screen, and the next sign-in opens on its page. */
    @Test
    public void pickedLabelIsTheTitleAndTheNextStart() throws Exception {
        tap(screen.getActionBar().getCustomView().findViewById(ViewIds.groupSelectorContainer));
        settle(cloud);
        tap(screen, "Outside");
        settle(cloud);
        assertEquals("Outside", title());
        signInAgain();
        assertEquals("Outside", title());
        assertEquals("Outside", CamerasActivity.getCurrentLabel(screen));
    }

    /** Each cell of the first page shows its camera's snapshot from the snapshot server. */
    @Test
    public void cellsShowSnapshots() throws Exception {
        List<View> snapshots = new ArrayList<>();
        withId(screen.getWindow().getDecorView(), ViewIds.snapshot, snapshots);
        assertTrue(snapshots.size() >= 3);
        for (View snapshot : snapshots.subList(0, 3)) {
            // Picasso loads and decodes on its own threads
            Screens.until(cloud, () -> ((ImageView) snapshot).getDrawable() != null, 60);
            // A decoded snapshot, not an empty cell
            assertTrue(((BitmapDrawable) ((ImageView) snapshot).getDrawable()).getBitmap().getWidth() > 0);
        }
    }

    /** A tap on a camera's cell opens that camera's timeline screen. */
    @Test
    public void tapOnCameraOpensItsTimeline() throws Exception {
        // A finger's tap on the camera's name: the grid reads touches, not clicks
        Screens.tap(Screens.withText(screen.getWindow().getDecorView(), "Front"));
        settle(cloud);
        Intent opened = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(TimelineActivity.class.getName(), opened.getComponent().getClassName());
        String hash = opened.getStringExtra(screen.getString(StringRes.key_camera_hash));
        assertEquals("Front", cloud.camera(hash).get("camera_name"));
        Robolectric.buildActivity(TimelineActivity.class, opened).setup();
        settle(cloud);
        assertEquals(hash, TimelineActivity.Companion.getCurrentCamera().getHash());
    }

    /** The pinch tutorial the first start showed (closed in signIn) shows again from the overflow menu's Help. */
    @Test
    public void helpShowsThePinchTutorial() throws Exception {
        assertFalse(dialogText().contains("Pinch to zoom"));
        Screens.menu(screen, 9);
        settle(cloud);
        assertTrue(dialogText().contains("Pinch to zoom"));
    }

    /**
     * The start that ends the countdown (one start left in the app's preferences) asks for a
     * rating; "No, thanks" opens Feedback, whose message of more than 10 characters reaches the service and closes it.
     */
    @Test
    public void rateDialogLeadsToFeedback() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFERENCES_FILE", 0).edit()
                .putInt("showAlertCountByVersion", 1).commit();
        signInAgain();
        assertTrue(dialogText(), dialogText().startsWith("Please rate Skyvault.\n") && dialogText().contains("\nRate\nNo, thanks\n"));
        tap(screen, "No, thanks");
        settle(cloud);
        Feedback form = next(Feedback.class);
        Screens.type(form, ViewIds.feedback_feedbackinput, "Too short"); // 10 characters at most are refused
        tap(form.findViewById(ViewIds.send_button));
        settle(cloud);
        assertTrue(cloud.account("ann").feedback.isEmpty());
        Screens.type(form, ViewIds.feedback_feedbackinput, "The grid is fine.");
        tap(form.findViewById(ViewIds.send_button));
        Screens.until(cloud, form::isFinishing, 30);
        assertEquals("The grid is fine.", cloud.account("ann").feedback.get(0).get("feedback").getAsString());
        assertTrue(form.isFinishing());
    }

    /** The period menu stores the chosen period. */
    @Test
    public void periodMenuStoresThePeriod() {
        Screens.menu(screen, 7);
        assertEquals(CamerasActivity.TimelineFrequency.TIMELINE_FREQ_24_HRS.getFrequencyValue(), screen.getTimelineFrequency());
    }

    /** The owner's side-menu cell turns motion detection off for the whole account. */
    @Test
    public void globalMotionCellTurnsCamerasOff() throws Exception {
        Screens.menu(screen, android.R.id.home);
        settle(cloud);
        tap(screen, "Turn cameras off");
        settle(cloud);
        assertEquals("DISABLED", cloud.account("ann").user.get("system_status"));
    }

    /** A group is added from the group list, renamed on its detail screen, then deleted. */
    @Test
    public void groupIsAddedRenamedAndDeleted() throws Exception {
        tap(screen.getActionBar().getCustomView().findViewById(ViewIds.groupSelectorContainer));
        settle(cloud);
        CameraGroupListActivity list = Screens.open(cloud, screen, "Manage labels", CameraGroupListActivity.class);
        tap(list.getActionBar().getCustomView().findViewById(ViewIds.right_button));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(ViewIds.editText)).setText("Porch");
        tap(list, "Add");
        settle(cloud);
        assertEquals(List.of("Outside", "Indoor", "Porch"), labelNames());
        CameraGroupDetailActivity detail = next(CameraGroupDetailActivity.class); // the list opens the new group
        settle(cloud);
        detail.getCameraNameTextField().setText("Porch two");
        tap(detail.getActionBar().getCustomView().findViewById(ViewIds.back_button));
        settle(cloud);
        assertEquals(List.of("Outside", "Indoor", "Porch two"), labelNames());
        detail = Screens.open(cloud, list, "Porch two", CameraGroupDetailActivity.class);
        tap(detail.getActionBar().getCustomView().findViewById(ViewIds.right_button));
        tap(ShadowDialog.getLatestDialog().findViewById(ViewIds.okButton));
        settle(cloud);
        assertEquals(List.of("Outside", "Indoor"), labelNames());
    }

    private List<String> labelNames() {
        List<String> names = new ArrayList<>();
        for (CloudState.Label label : cloud.account("ann").labels.values()) {
            names.add(label.name);
        }
        return names;
    }

    private static void withId(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            withId(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    private static void collectGrids(View view, List<Set<String>> grids) {
        if (view instanceof RecyclerView && view.getId() == ViewIds.cameras_grid_view) {
            Set<String> names = new TreeSet<>();
            collectNames(view, names);
            grids.add(names);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectGrids(((ViewGroup) view).getChildAt(i), grids);
            }
        }
    }

    private static void collectNames(View view, Set<String> names) {
        if (view instanceof TextView && view.getId() == ViewIds.camera_name_text_view) {
            names.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectNames(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }
}
