package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import app.R;
import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraItem;
import app.galrero.areas.GalreRoAreasFragment;
import app.start.CloudRunner;
import app.playback.timeline.TimelineFragment;
import app.start.Screens;
import app.timeline.state.TimelineState;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager;
import com.fenvotor.android.controller.activity.CCSelectorActivity;
import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.controller.activity.addons.ManageAddOns;
import com.fenvotor.android.controller.activity.camera.CameraSettingsActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.camera.EdgeStorageActivity;
import com.fenvotor.android.controller.activity.camera.MDAreas.MDAreasActivity;
import com.fenvotor.android.controller.activity.camera.edge_analytic.GalreRoActivity;
import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsActivity;
import com.fenvotor.android.controller.activity.notification.NotificationSetting;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonObject;

import standin.cloud.CameraConfigApi;
import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/**
 * Camera configuration (jobs 27 to 35) against the cloud stand-in: ann signs in, taps a camera in
 * the grid and picks Edit in its timeline's menu, as the app opens a camera's settings.
 */
@RunWith(CloudRunner.class)
public class CameraConfigTest {
    private CloudServer cloud;
    private CloudState.Camera camera;
    private CloudState.Camera yard;
    private CloudState.Camera gate;
    private CamerasActivity grid;

    @Before
    public void setUp() throws Exception {
        cloud = Screens.startCloud();
        cloud.addAccount("ann", "Pw-secret-1", "ann@example.org").addOns.put("Ai", 1);
        camera = cloud.addCamera("ann", "Door", "HIKVISION", "DS-E-W");
        yard = cloud.addCamera("ann", "Yard", "AMCREST", "IP2M");
        gate = cloud.addCamera("ann", "Gate", "AXIS_O3C", "M1");
    }

    @After
    public void stop() throws Exception {
        Screens.end(cloud);
    }

    /** Whether a dialog shows that was not the last one shown when this was asked. */
    private static BooleanSupplier newDialog() {
        Dialog before = ShadowDialog.getLatestDialog();
        return () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing();
    }

    /**
     * The camera's settings as the person opens them: signed in (once), a tap on the camera in the
     * grid opens its timeline, whose Edit item opens its settings over it.
     */
    private ActivityController<CameraSettingsActivity> settings(CloudState.Camera camera) throws Exception {
        grid = grid == null ? Screens.signIn("ann", "Pw-secret-1") : grid;
        ActivityController<TimelineActivity> timeline = Screens.timeline(cloud, grid, camera.name());
        // its live video plays (an off-line camera's doesn't) before Edit is picked
        TimelineFragment video = (TimelineFragment) timeline.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        Screens.until(() -> !camera.reachable || video.mediaManager.currentState != null
                && video.mediaManager.currentState.state == TimelineState.TimelineStateKind.TIMELINESTATE_VIDEO_PLAYING, 60);
        Screens.menu(timeline.get(), R.id.action_edit_camera);
        timeline.pause().stop();
        ActivityController<CameraSettingsActivity> settings = Screens.started(CameraSettingsActivity.class);
        // its rows show, and the app's work and the stand-in's requests are over
        Screens.until(cloud, () -> ((ViewGroup) settings.get().findViewById(R.id.camera_settings_recycler_view)).getChildCount() > 0, 60);
        return settings;
    }

    /** The screen a tap on that text opens, once loaded holds for it. */
    private static <T extends Activity> T open(Activity from, String text, Class<T> type, java.util.function.Predicate<T> loaded) throws Exception {
        tap(from, text);
        T screen = Screens.next(type);
        Screens.until(() -> loaded.test(screen), 60);
        return screen;
    }

    private static EditText nameField(Activity activity) {
        return edits(activity.getWindow().getDecorView()).get(0);
    }

    private static List<EditText> edits(View root) {
        List<EditText> edits = new ArrayList<>();
        for (View view : views(root)) {
            if (view instanceof EditText) {
                edits.add((EditText) view);
            }
        }
        return edits;
    }

    /** The views under root, breadth first. */
    private static List<View> views(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            for (int c = 0; views.get(i) instanceof ViewGroup && c < ((ViewGroup) views.get(i)).getChildCount(); c++) {
                views.add(((ViewGroup) views.get(i)).getChildAt(c));
            }
        }
        return views;
    }

    /** A finger's tap (Screens.tap), then what the main looper has due (the app answers on the phone). */
    private static void tap(View view) throws Exception {
        tap(view, () -> true);
    }

    /** A finger's tap (Screens.tap), then the app's answer: until done holds. */
    private static void tap(View view, BooleanSupplier done) throws Exception {
        Screens.tap(view);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.until(done, 60);
    }

    private static void tap(Activity activity, String text) throws Exception {
        tap(activity, text, () -> true);
    }

    /** Taps the last view showing that text (a settings row, not the heading of its section), until done holds. */
    private static void tap(Activity activity, String text, BooleanSupplier done) throws Exception {
        View last = null;
        for (View view : views(activity.getWindow().getDecorView())) {
            last = view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text) ? view : last;
        }
        tap(last, done);
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void toolbarButton(Activity activity, int id, BooleanSupplier done) throws Exception {
        tap(activity.getActionBar().getCustomView().findViewById(id), done);
    }

    /**
     * Picks the choice in the list the row opens (the string selector, which closes on it, or on
     * Back for a list of several choices) and hands its result back to the settings, paused
     * meanwhile, as Android does; the list.
     */
    private static StringSelectorActivity choose(ActivityController<CameraSettingsActivity> settings, String row, String choice) throws Exception {
        tap(settings.get(), row);
        StringSelectorActivity list = Screens.next(StringSelectorActivity.class);
        settings.pause();
        tap(list, choice);
        if (!list.isFinishing()) {
            list.onBackPressed();
        }
        shadowOf(settings.get()).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        settings.resume();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The row that shows as chosen in the list a settings row opens. */
    private static String chosen(ActivityController<CameraSettingsActivity> settings, String row) throws Exception {
        tap(settings.get(), row);
        StringSelectorActivity list = Screens.next(StringSelectorActivity.class);
        for (int i = 0; i < list.listView.getChildCount(); i++) {
            View line = list.listView.getChildAt(i);
            if (line.findViewById(R.id.string_selector_check).getVisibility() == View.VISIBLE) {
                return ((TextView) line.findViewById(R.id.string_selector_text_view)).getText().toString();
            }
        }
        return null;
    }

    /** The edited name and the quality chosen are saved on leaving and read back; an empty name is refused. */
    @Test
    public void editCameraSettings() throws Exception {
        ActivityController<CameraSettingsActivity> first = settings(camera);
        nameField(first.get()).setText("Front door");
        choose(first, "Quality", "Medium");
        first.get().onBackPressed();
        // it closes once saved; the cameras' data the app loads again meanwhile reach the grid
        Screens.until(cloud, () -> first.get().isFinishing(), 60);
        assertEquals("Front door", camera.name());
        assertEquals("MEDIUM", camera.get("camera_quality"));
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();

        ActivityController<CameraSettingsActivity> again = settings(camera);
        assertEquals("Front door", nameField(again.get()).getText().toString());
        assertEquals("Medium", chosen(again, "Quality"));
        nameField(again.get()).setText("");
        BooleanSupplier refused = newDialog();
        again.get().onBackPressed();
        Screens.until(refused, 60);
        assertEquals("Front door", camera.name());
        assertFalse(again.get().isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A Recording of Motion, one of the account's two schedules (offered while recording
     * is on) and one of its labels are saved and read back chosen; Continuous again too.
     */
    @Test
    public void recordingScheduleAndLabels() throws Exception {
        cloud.addSchedule("ann", "Nights");
        CloudState.Schedule weekends = cloud.addSchedule("ann", "Weekends");
        CloudState.Label inside = cloud.addLabel("ann", "Inside");
        ActivityController<CameraSettingsActivity> first = settings(camera);
        choose(first, "Recording", "Motion");
        View schedules = choose(first, "Motion schedule", "Weekends").getWindow().getDecorView();
        assertNotNull(Screens.withText(schedules, "Nights"));
        choose(first, "Labels", "Inside");
        first.get().onBackPressed();
        Screens.until(cloud, () -> first.get().isFinishing(), 60);
        assertEquals("TRIGGERED", camera.get("record_mode"));
        // the app writes the schedule picked as the camera's status
        assertEquals(weekends.hash, camera.get("camera_status"));
        assertEquals(java.util.Collections.singletonList(inside.id), camera.labels);
        first.pause().stop().destroy();

        ActivityController<CameraSettingsActivity> again = settings(camera);
        assertEquals("Motion", chosen(again, "Recording"));
        assertEquals("Weekends", chosen(again, "Motion schedule"));
        assertEquals("Inside", chosen(again, "Labels"));
        choose(again, "Recording", "Continuous");
        again.get().onBackPressed();
        Screens.until(cloud, () -> again.get().isFinishing(), 60);
        assertEquals("CONTINUOUS", camera.get("record_mode"));
        again.pause().stop().destroy();
        assertEquals("Continuous", chosen(settings(camera), "Recording"));
    }

    /** An add-on tapped in the settings' Add-ons screen is sent on leaving and the camera has it. */
    @Test
    public void manageAddOns() throws Exception {
        ManageAddOns addOns = open(settings(camera).get(), "Add-ons", ManageAddOns.class, screen -> screen.listView.getAdapter() != null);
        assertEquals(1, addOns.listView.getAdapter().getCount());
        tap(addOns.listView.getChildAt(0));
        addOns.onBackPressed();
        Screens.until(addOns::isFinishing, 60);
        assertEquals("Ai", camera.get("addons"));
        assertTrue(addOns.isFinishing());
    }

    /** The test tells a camera that went off line; reconfiguring connects it again. */
    @Test
    public void testAndReconfigure() throws Exception {
        camera.reachable = false;
        Activity settings = settings(camera).get();
        tap(settings, "Test connection", newDialog());
        assertTrue(Screens.dialogText().contains("Connection: failed"));
        ShadowDialog.getLatestDialog().dismiss();
        tap(settings, "Reconfigure camera", newDialog());
        assertTrue(camera.reachable);
        ShadowDialog.getLatestDialog().dismiss();
        tap(settings, "Test connection", newDialog());
        assertTrue(Screens.dialogText(), Screens.dialogText().contains("Connection: passed"));
    }

    /** All media go only after DELETE is typed; an O3C camera deleted with the factory reset asked for. */
    @Test
    public void deleteMediaAndCamera() throws Exception {
        camera.media.add(new JsonObject());
        ActivityController<CameraSettingsActivity> door = settings(camera);
        for (String typed : new String[] {"delete", "DELETE"}) {
            tap(door.get(), "Delete all recordings", newDialog());
            ((EditText) dialog().findViewById(R.id.editText)).setText(typed);
            // a mistyped word is told in a dialog
            tap(Screens.withText(dialog(), "OK"), typed.equals("DELETE") ? camera.media::isEmpty : newDialog());
            assertEquals(typed.equals("DELETE"), camera.media.isEmpty());
            if (!camera.media.isEmpty()) {
                tap(Screens.withText(dialog(), "OK")); // the notice that it wasn't confirmed
            }
        }

        door.get().onBackPressed();
        door.pause().stop();
        tap(settings(gate).get().findViewById(R.id.action_delete_camera), newDialog());
        tap(dialog().findViewById(R.id.okButton), newDialog());
        tap(Screens.withText(dialog(), "Yes"), () -> !cloud.account("ann").cameras.containsKey(gate.hash));
        assertFalse(cloud.account("ann").cameras.containsKey(gate.hash));
        assertTrue(CameraConfigApi.of(cloud).resetRequests.contains(gate.hash));
    }

    /** A second motion area turned on is saved and reads back on. */
    @Test
    public void motionAreas() throws Exception {
        Activity settings = settings(camera).get();
        MDAreasActivity areas = open(settings, "Motion areas", MDAreasActivity.class, CameraConfigTest::areasShown);
        tap(areas, "Area off");
        Object saved = camera.fields.get("md_areas");
        toolbarButton(areas, R.id.right_button, () -> camera.fields.get("md_areas") != saved);
        assertEquals(2, ((com.google.gson.JsonArray) camera.fields.get("md_areas")).size());
        areas.finish();
        assertNull(Screens.withText(open(settings, "Motion areas", MDAreasActivity.class, CameraConfigTest::areasShown).getWindow().getDecorView(), "Area off"));
    }

    /** Whether the motion areas screen shows an area, on or off. */
    private static boolean areasShown(Activity areas) {
        return Screens.withText(areas.getWindow().getDecorView(), "Area off") != null || Screens.withText(areas.getWindow().getDecorView(), "Area on") != null;
    }

    /** Whether the analytics screen shows the camera's analytic. */
    private static boolean analyticShown(GalreRoActivity analytics) {
        GalreRoAreasFragment fragment = (GalreRoAreasFragment) analytics.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return fragment != null && fragment.pageAdapter != null && fragment.pageAdapter.getAnalyticItem() != null;
    }

    /** The motion analytic switched off is saved and reads back off. */
    @Test
    public void edgeAnalytics() throws Exception {
        Activity settings = settings(yard).get();
        GalreRoActivity analytics = open(settings, "Analytics", GalreRoActivity.class, CameraConfigTest::analyticShown);
        tap(analytics.findViewById(R.id.toggle));
        toolbarButton(analytics, R.id.right_button, newDialog());
        analytics.finish();
        assertFalse(((CompoundButton) open(settings, "Analytics", GalreRoActivity.class, CameraConfigTest::analyticShown).findViewById(R.id.toggle)).isChecked());
    }

    /** An object chosen in the analytic's selector is saved and reads back chosen. */
    @Test
    public void edgeAnalyticsSelector() throws Exception {
        Activity settings = settings(yard).get();
        GalreRoActivity analytics = open(settings, "Analytics", GalreRoActivity.class, CameraConfigTest::analyticShown);
        tap(analytics, "Objects");
        CCSelectorActivity selector = Screens.next(CCSelectorActivity.class);
        tap(selector, "Person");
        tap(selector, "Person");
        tap(selector, "Vehicle");
        selector.onBackPressed();
        toolbarButton(analytics, R.id.right_button, newDialog());
        analytics.finish();
        tap(open(settings, "Analytics", GalreRoActivity.class, CameraConfigTest::analyticShown), "Objects");
        CCSelectorActivity.Item vehicle = CCSelectorActivity.SelectorState.getInstance().items.get(1);
        assertEquals("Vehicle", vehicle.getTitle());
        assertTrue(vehicle.selected);
        assertTrue(CCSelectorActivity.SelectorState.getInstance().items.get(0).selected);
    }

    /** An analytic field's options that the camera doesn't meet are dropped, also from a list of one field. */
    @Test
    public void edgeAnalyticsOptionsFollowTheCamera() throws Exception {
        Screens.signIn("ann", "Pw-secret-1");
        Screens.settle(cloud);
        CameraItem door = null;
        for (CameraItem item : CameraSessionController.instance.cameraRepository.cameras) {
            door = "Door".equals(item.data.getCameraName()) ? item : door;
        }
        JSONArray fields = new JSONArray("[{\"name\": \"objects\", \"option\": [{\"name\": \"person\"},"
                + " {\"name\": \"boat\", \"requirements\": {\"camera_type\": [\"AXIS_O3C\"]}}]}]");
        JSONArray kept = GalreRoManager.getInstance().filterFieldsFor(door, fields);
        assertEquals(1, kept.getJSONObject(0).getJSONArray("option").length());
    }

    /** The SD card formatted on the camera reads back ready. */
    @Test
    public void edgeStorage() throws Exception {
        Activity settings = settings(camera).get();
        EdgeStorageActivity storage = open(settings, "Edge storage", EdgeStorageActivity.class, CameraConfigTest::storageShown);
        assertTrue(((TextView) storage.findViewById(R.id.disk_status_label)).getText().toString().contains("Needs formatting"));
        tap(storage.findViewById(R.id.sd_card_format_button), newDialog());
        storage.finish();
        storage = open(settings, "Edge storage", EdgeStorageActivity.class, CameraConfigTest::storageShown);
        assertTrue(((TextView) storage.findViewById(R.id.disk_status_label)).getText().toString().contains("Ready"));
    }

    /** Whether the edge storage screen shows the disk's status. */
    private static boolean storageShown(Activity storage) {
        return ((TextView) storage.findViewById(R.id.disk_status_label)).getText().toString().startsWith("Status:");
    }

    /** Whether the Wi-Fi screen has no retrieve, scan or save under way (the app's own state: a refusal shows nothing). */
    private static boolean noOperation(WirelessSettingsActivity wifi) {
        try {
            java.lang.reflect.Field state = WirelessSettingsActivity.class.getDeclaredField("operationState");
            state.setAccessible(true);
            return state.get(wifi) == app.camera.wireless.ProgressState.NONE;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** An empty network name is refused; a scanned network with its password is set on the camera. */
    @Test
    public void cameraWifi() throws Exception {
        ActivityController<CameraSettingsActivity> settings = settings(camera);
        tap(settings.get(), "Wireless settings");
        WirelessSettingsActivity wifi = Screens.next(WirelessSettingsActivity.class);
        settings.pause();
        Screens.until(() -> Screens.withText(wifi.getWindow().getDecorView(), "Home-Net") != null && noOperation(wifi), 60);
        tap(wifi, "Home-Net");
        List<EditText> form = edits(wifi.findViewById(R.id.currentSettings));
        form.get(1).setText("secret-pass-1");
        form.get(0).setText("");
        tap(wifi, "Save", () -> noOperation(wifi));
        assertNotEquals("Home-Net", camera.get("wifi_ssid"));
        assertFalse(wifi.isFinishing());
        tap(Screens.withText(dialog(), "OK")); // the notice of the refusal
        form.get(0).setText("Home-Net");
        tap(wifi, "Save", wifi::isFinishing);
        assertEquals("Home-Net", camera.get("wifi_ssid"));
        assertTrue(wifi.isFinishing());
    }

    /** A detector chosen is saved on Back and reads back chosen; the Cloud AI notice reads its text. */
    @Test
    public void notificationCategories() throws Exception {
        Activity settings = settings(camera).get();
        NotificationSetting setting = open(settings, "Notifications", NotificationSetting.class, screen -> screen.selectorAdapter != null);
        tap(setting, "Motion");
        tap(setting, "Cloud AI");
        TextView notice = setting.findViewById(R.id.cloudAiDisableText);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("Cloud AI is turned off for this camera.", notice.getText().toString());
        setting.onBackPressed();
        Screens.until(setting::isFinishing, 60);
        assertTrue(setting.isFinishing());
        setting = open(settings, "Notifications", NotificationSetting.class, screen -> screen.selectorAdapter != null);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.string_selector_check).getVisibility());
    }
}
