package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.camera.config.CameraSessionController;
import app.start.CloudRunner;
import app.util.AppUtils;

import com.fenvotor.android.controller.activity.addons.ManageAddOns;
import com.fenvotor.android.controller.activity.camera.CameraSettingsActivity;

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
import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/** Camera configuration (issue 12) against the cloud stand-in, with a signed-in session. */
@RunWith(CloudRunner.class)
public class CameraConfigTest {
    private CloudServer cloud;
    private CloudState.Camera camera;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        cloud = CloudServer.start(CloudServer.DEFAULT_PORT, CloudRunner.keyDir());
        cloud.addAccount("ann", "Pw-secret-1", "ann@example.org").addOns.put("Ai", 1);
        camera = cloud.addCamera("ann", "Door", "HIKVISION", "DS-1");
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
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static EditText nameField(Activity activity) {
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof EditText) {
                return (EditText) view;
            }
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                    views.add(((ViewGroup) view).getChildAt(c));
                }
            }
        }
        return null;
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
}
