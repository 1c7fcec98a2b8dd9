package app.camera.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.schedule.SchedulesTest;
import app.start.CloudRunner;
import app.ui.base.BaseSideMenuActivity;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.settings.CameraGroupDetailActivity;
import com.fenvotor.android.controller.activity.settings.CameraGroupListActivity;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.lib.Feedback;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/**
 * Jobs 11 to 17: the cameras grid and its label pages, thumbnails, the period menu, feedback, groups,
 * global motion and the auto-start of the first camera, against the cloud stand-in.
 */
@RunWith(CloudRunner.class)
public class CamerasHomeTest {
    private CloudServer cloud;
    private CamerasActivity screen;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start(CloudServer.DEFAULT_PORT, CloudRunner.keyDir());
        cloud.addAccount("ann", "Pw-secret-1", "ann@example.org");
        CloudState.Camera front = cloud.addCamera("ann", "Front", "HIKVISION", "DS-2CD2");
        CloudState.Camera back = cloud.addCamera("ann", "Back", "HIKVISION", "DS-2CD2");
        CloudState.Camera garage = cloud.addCamera("ann", "Garage", "HIKVISION", "DS-2CD2");
        cloud.addLabel("ann", "Outside", front, back);
        cloud.addLabel("ann", "Indoor", garage);
        SchedulesTest.signIn(cloud, "ann", "Pw-secret-1");
        screen = Robolectric.buildActivity(CamerasActivity.class).setup().get();
        SchedulesTest.settle(cloud);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Job 11: the first page shows every camera, the next one only the cameras of its label. */
    @Test
    public void pagesShowAllCamerasThenALabelsCameras() {
        List<Set<String>> grids = new ArrayList<>();
        collectGrids(screen.getWindow().getDecorView(), grids);
        assertEquals(new TreeSet<>(List.of("Back", "Front", "Garage")), grids.get(0));
        assertEquals(new TreeSet<>(List.of("Back", "Front")), grids.get(1));
    }

    /** Job 12: each cell of the first page shows its camera's snapshot from the snapshot server. */
    @Test
    public void cellsShowSnapshots() {
        List<View> snapshots = new ArrayList<>();
        withId(screen.getWindow().getDecorView(), ViewIds.snapshot, snapshots);
        assertTrue(snapshots.size() >= 3);
        for (View snapshot : snapshots.subList(0, 3)) {
            // A decoded snapshot, not an empty cell
            assertTrue(((BitmapDrawable) ((ImageView) snapshot).getDrawable()).getBitmap().getWidth() > 0);
        }
    }

    /** Job 11: a tap on a camera's cell opens that camera's timeline screen. */
    @Test
    public void tapOnCameraOpensItsTimeline() throws Exception {
        // A finger's tap on the camera's name: the grid reads touches, not clicks
        View name = withText(screen.getWindow().getDecorView(), "Front");
        int[] at = new int[2];
        name.getLocationInWindow(at);
        float x = at[0] + name.getWidth() / 2f;
        float y = at[1] + name.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        name.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        name.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        SchedulesTest.settle(cloud);
        Intent opened = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(TimelineActivity.class.getName(), opened.getComponent().getClassName());
        String hash = opened.getStringExtra(screen.getString(StringRes.key_camera_hash));
        assertEquals("Front", cloud.camera(hash).get("camera_name"));
        Robolectric.buildActivity(TimelineActivity.class, opened).setup();
        SchedulesTest.settle(cloud);
        assertEquals(hash, TimelineActivity.Companion.getCurrentCamera().getHash());
    }

    /** Job 14: the feedback form posts the text to the service. */
    @Test
    public void feedbackIsPosted() throws Exception {
        Feedback form = Robolectric.buildActivity(Feedback.class).setup().get();
        ((EditText) form.findViewById(ViewIds.feedback_feedbackinput)).setText("The grid is fine.");
        form.findViewById(ViewIds.send_button).performClick();
        SchedulesTest.settle(cloud);
        assertEquals("The grid is fine.", cloud.account("ann").feedback.get(0).get("feedback").getAsString());
    }

    /** Job 13: the period menu stores the chosen period. */
    @Test
    public void periodMenuStoresThePeriod() {
        Shadows.shadowOf(screen).clickMenuItem(7);
        assertEquals(CamerasActivity.TimelineFrequency.TIMELINE_FREQ_24_HRS.getFrequencyValue(), screen.getTimelineFrequency());
    }

    /** Job 16: the owner's side-menu cell turns motion detection off for the whole account. */
    @Test
    public void globalMotionCellTurnsCamerasOff() throws Exception {
        int cell = screen.menuItems.indexOfMenuType(BaseSideMenuActivity.SideMenuCellType.SideMenuCellType_GlobalMotionDetection);
        screen.navListView.performItemClick(null, cell, cell);
        SchedulesTest.settle(cloud);
        assertEquals("DISABLED", cloud.account("ann").user.get("system_status"));
    }

    /** Job 15: a group is added from the group list, renamed on its detail screen, then deleted. */
    @Test
    public void groupIsAddedRenamedAndDeleted() throws Exception {
        CameraGroupListActivity list = Robolectric.buildActivity(CameraGroupListActivity.class).setup().get();
        list.getActionBar().getCustomView().findViewById(ViewIds.right_button).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(ViewIds.editText)).setText("Porch");
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Add").performClick();
        SchedulesTest.settle(cloud);
        assertEquals(List.of("Outside", "Indoor", "Porch"), labelNames());
        CameraGroupDetailActivity detail = Robolectric.buildActivity(CameraGroupDetailActivity.class).setup().get();
        detail.getCameraNameTextField().setText("Porch two");
        detail.exitWithAnimation();
        SchedulesTest.settle(cloud);
        assertEquals(List.of("Outside", "Indoor", "Porch two"), labelNames());
        detail.getActionBar().getCustomView().findViewById(ViewIds.right_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.okButton).performClick();
        SchedulesTest.settle(cloud);
        assertEquals(List.of("Outside", "Indoor"), labelNames());
    }

    private List<String> labelNames() {
        List<String> names = new ArrayList<>();
        for (CloudState.Label label : cloud.account("ann").labels.values()) {
            names.add(label.name);
        }
        return names;
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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
