package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import app.R;
import app.camera.config.CameraSessionController;
import app.start.CloudRunner;
import app.start.Screens;
import app.util.AppUtils;

import com.fenvotor.android.controller.activity.CCSelectorActivity;
import com.fenvotor.android.controller.activity.addons.ManageAddOns;
import com.fenvotor.android.controller.activity.camera.CameraSettingsActivity;
import com.fenvotor.android.controller.activity.camera.EdgeStorageActivity;
import com.fenvotor.android.controller.activity.camera.MDAreas.MDAreasActivity;
import com.fenvotor.android.controller.activity.camera.edge_analytic.GalreRoActivity;
import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsActivity;
import com.fenvotor.android.controller.activity.notification.NotificationSetting;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

import standin.cloud.CameraConfigApi;
import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/** Camera configuration (issue 12) against the cloud stand-in, with a signed-in session. */
@RunWith(CloudRunner.class)
public class CameraConfigTest {
    private CloudServer cloud;
    private CloudState.Camera camera;
    private CloudState.Camera yard;
    private CloudState.Camera gate;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        cloud = CloudServer.start(CloudServer.DEFAULT_PORT, CloudRunner.keyDir());
        cloud.addAccount("ann", "Pw-secret-1", "ann@example.org").addOns.put("Ai", 1);
        camera = cloud.addCamera("ann", "Door", "HIKVISION", "DS-E-W");
        yard = cloud.addCamera("ann", "Yard", "AMCREST", "IP2M");
        gate = cloud.addCamera("ann", "Gate", "AXIS_O3C", "M1");
        try (InputStream in = new URL("https://127.0.0.1:" + cloud.port()
                + "/api/v1/login?username=ann&password=Pw-secret-1").openStream()) {
            AppUtils.setAccessToken(context, new String(in.readAllBytes()).replaceAll(".*\"token\":\"([0-9a-f]+)\".*", "$1"));
        }
        CameraSessionController.instance.refreshStale();
        settle(6000);
    }

    @After
    public void stop() {
        cloud.stop();
    }

    private static void settle(int ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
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

    /** The first view showing that text under root, or null. */
    private static TextView text(View root, String text) {
        for (View view : views(root)) {
            if (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)) {
                return (TextView) view;
            }
        }
        return null;
    }

    /** A finger's tap on the view (or its nearest clickable parent), pressed while its click runs. */
    private static void tap(View view) throws Exception {
        while (!view.isClickable()) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                list.performItemClick(view, list.getPositionForView(view), 0);
                settle(2500);
                return;
            }
            view = (View) view.getParent();
        }
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        settle(2500);
    }

    private static void tap(Activity activity, String text) throws Exception {
        tap(text(activity.getWindow().getDecorView(), text));
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void toolbarButton(Activity activity, int id) throws Exception {
        tap(activity.getActionBar().getCustomView().findViewById(id));
    }

    private static <T extends Activity> T open(Class<T> type, CloudState.Camera camera) throws Exception {
        T activity = Robolectric.buildActivity(type, new Intent(context(), type).putExtra("key_camera_hash", camera.hash)
                .putExtra("camera_hash", camera.hash)).setup().get();
        settle(3000);
        return activity;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private ActivityController<CameraSettingsActivity> openSettings() throws Exception {
        Intent intent = new Intent(context, CameraSettingsActivity.class).putExtra("key_camera_hash", camera.hash);
        ActivityController<CameraSettingsActivity> controller = Robolectric.buildActivity(CameraSettingsActivity.class, intent).setup();
        settle(2000);
        return controller;
    }

    /** Job 27: the edited name is saved on leaving and reads back; an empty name is refused. */
    @Test
    public void editCameraSettings() throws Exception {
        ActivityController<CameraSettingsActivity> first = openSettings();
        Activity settings = first.get();
        nameField(settings).setText("Front door");
        settings.onBackPressed();
        settle(3000);
        assertEquals("Front door", camera.name());
        assertTrue(settings.isFinishing());
        first.pause().stop().destroy();

        Activity again = openSettings().get();
        assertEquals("Front door", nameField(again).getText().toString());
        nameField(again).setText("");
        again.onBackPressed();
        settle(3000);
        assertEquals("Front door", camera.name());
        assertFalse(again.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Job 35: a tapped add-on is sent on leaving and the camera has it. */
    @Test
    public void manageAddOns() throws Exception {
        Intent intent = new Intent(context, ManageAddOns.class).putExtra("key_camera_hash", camera.hash);
        ManageAddOns addOns = Robolectric.buildActivity(ManageAddOns.class, intent).setup().get();
        settle(3000);
        assertEquals(1, addOns.listView.getAdapter().getCount());
        addOns.listView.performItemClick(null, 0, 0);
        addOns.onBackPressed();
        settle(3000);
        assertEquals("Ai", camera.get("addons"));
        assertTrue(addOns.isFinishing());
    }

    /** Job 28: the test tells a camera that went off line; reconfiguring connects it again. */
    @Test
    public void testAndReconfigure() throws Exception {
        camera.set("camera_status", "DISCONNECTED");
        Activity settings = openSettings().get();
        tap(settings, "Test connection");
        assertTrue(Screens.dialogText().contains("Connection: failed"));
        ShadowDialog.getLatestDialog().dismiss();
        tap(settings, "Reconfigure camera");
        assertEquals("CONNECTED", camera.get("camera_status"));
        ShadowDialog.getLatestDialog().dismiss();
        tap(settings, "Test connection");
        assertTrue(Screens.dialogText(), Screens.dialogText().contains("Connection: passed"));
    }

    /** Job 29: all media go only after DELETE is typed; an O3C camera deleted with the factory reset asked for. */
    @Test
    public void deleteMediaAndCamera() throws Exception {
        camera.media.add(new JsonObject());
        ActivityController<CameraSettingsActivity> door = openSettings();
        Activity settings = door.get();
        for (String typed : new String[] {"delete", "DELETE"}) {
            tap(settings, "Delete all recordings");
            ((EditText) dialog().findViewById(R.id.editText)).setText(typed);
            tap(text(dialog(), "OK"));
            assertEquals(typed.equals("DELETE"), camera.media.isEmpty());
        }

        door.pause();
        camera = gate;
        tap(openSettings().get().findViewById(R.id.action_delete_camera));
        tap(dialog().findViewById(R.id.okButton));
        tap(text(dialog(), "Yes"));
        assertFalse(cloud.account("ann").cameras.containsKey(gate.hash));
        assertTrue(CameraConfigApi.of(cloud).resetRequests.contains(gate.hash));
    }

    /** Job 30: a second motion area turned on is saved and reads back on. */
    @Test
    public void motionAreas() throws Exception {
        MDAreasActivity areas = open(MDAreasActivity.class, camera);
        tap(areas, "Area off");
        toolbarButton(areas, R.id.right_button);
        assertEquals(2, ((com.google.gson.JsonArray) camera.fields.get("md_areas")).size());
        areas.finish();
        assertNull(text(open(MDAreasActivity.class, camera).getWindow().getDecorView(), "Area off"));
    }

    /** Job 31: the motion analytic switched off is saved and reads back off. */
    @Test
    public void edgeAnalytics() throws Exception {
        GalreRoActivity analytics = open(GalreRoActivity.class, yard);
        tap(analytics.findViewById(R.id.toggle));
        toolbarButton(analytics, R.id.right_button);
        analytics.finish();
        assertFalse(((CompoundButton) open(GalreRoActivity.class, yard).findViewById(R.id.toggle)).isChecked());
    }

    /** Job 31: an object chosen in the analytic's selector is saved and reads back chosen. */
    @Test
    public void edgeAnalyticsSelector() throws Exception {
        GalreRoActivity analytics = open(GalreRoActivity.class, yard);
        tap(analytics, "Objects");
        CCSelectorActivity selector = Screens.next(CCSelectorActivity.class);
        tap(selector, "Person");
        tap(selector, "Person");
        tap(selector, "Vehicle");
        selector.onBackPressed();
        toolbarButton(analytics, R.id.right_button);
        analytics.finish();
        tap(open(GalreRoActivity.class, yard), "Objects");
        CCSelectorActivity.Item vehicle = CCSelectorActivity.SelectorState.getInstance().items.get(1);
        assertEquals("Vehicle", vehicle.getTitle());
        assertTrue(vehicle.selected);
        assertTrue(CCSelectorActivity.SelectorState.getInstance().items.get(0).selected);
    }

    /** Job 32: the SD card formatted on the camera reads back ready. */
    @Test
    public void edgeStorage() throws Exception {
        EdgeStorageActivity storage = open(EdgeStorageActivity.class, camera);
        assertTrue(((TextView) storage.findViewById(R.id.disk_status_label)).getText().toString().contains("Needs formatting"));
        tap(storage.findViewById(R.id.sd_card_format_button));
        storage.finish();
        storage = open(EdgeStorageActivity.class, camera);
        assertTrue(((TextView) storage.findViewById(R.id.disk_status_label)).getText().toString().contains("Ready"));
    }

    /** Job 33: a scanned network with its password is set on the camera; an empty network name is refused. */
    @Test
    public void cameraWifi() throws Exception {
        for (String ssid : new String[] {"Home-Net", ""}) {
            ActivityController<CameraSettingsActivity> settings = openSettings();
            tap(settings.get(), "Wireless settings");
            WirelessSettingsActivity wifi = Screens.next(WirelessSettingsActivity.class);
            settings.pause();
            settle(3000);
            tap(wifi, "Home-Net");
            List<EditText> form = edits(wifi.findViewById(R.id.currentSettings));
            form.get(0).setText(ssid);
            form.get(1).setText("secret-pass-1");
            tap(wifi, "Save");
            assertEquals("Home-Net", camera.get("wifi_ssid"));
            assertEquals(ssid.isEmpty(), !wifi.isFinishing());
        }
    }

    /** Job 34: a detector chosen is saved on Back and reads back chosen. */
    @Test
    public void notificationCategories() throws Exception {
        TimelineActivity.Companion.setCurrentCamera(CameraSessionController.instance.cameraRepository.findCameraByToken(camera.hash));
        NotificationSetting setting = open(NotificationSetting.class, camera);
        tap(setting, "Motion");
        setting.onBackPressed();
        settle(2000);
        assertTrue(setting.isFinishing());
        setting = open(NotificationSetting.class, camera);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.string_selector_check).getVisibility());
    }
}
