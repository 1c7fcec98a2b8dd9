package app.config;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import app.start.CloudRunner;
import app.util.AppUtils;

import com.fenvotor.android.controller.activity.addons.ManageAddOns;
import com.fenvotor.android.controller.activity.notification.NotificationSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.io.InputStream;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

@RunWith(CloudRunner.class)
public class ScratchConfigRun {
    static void settle(int ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    static void collect(android.view.View v, java.util.List<android.view.View> out) {
        out.add(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void run() throws Exception {
        CloudServer cloud = CloudServer.start(18445, CloudRunner.keyDir());
        System.setProperty("api.url.host", "127.0.0.1:18445");
        try {
            cloud.addAccount("ann", "Pw-secret-1", "ann@example.org");
            cloud.account("ann").addOns.put("Ai", 2);
            cloud.account("ann").addOns.put("Uhd", 1);
            CloudState.Camera cam = cloud.addCamera("ann", "Door", "HIKVISION", "DS-1");
            InputStream in = new URL("https://127.0.0.1:18445/api/v1/login?username=ann&password=Pw-secret-1").openStream();
            String body = new String(in.readAllBytes());
            String token = body.replaceAll(".*\"token\":\"([0-9a-f]+)\".*", "$1");
            Context context = RuntimeEnvironment.getApplication();
            AppUtils.setAccessToken(context, token);
            Intent intent = new Intent(context, ManageAddOns.class).putExtra("key_camera_hash", cam.hash);
            ActivityController<ManageAddOns> c = Robolectric.buildActivity(ManageAddOns.class, intent).setup();
            settle(3000);
            ManageAddOns a = c.get();
            System.out.println("ADDONS list=" + a.addOnList + " selected=" + a.userSelectedAddOnsList + " user=" + a.userId);
            ListView list = a.listView;
            System.out.println("ADDONS rows=" + (list.getAdapter() == null ? -1 : list.getAdapter().getCount()));
            list.performItemClick(null, 0, 0);
            a.onBackPressed();
            settle(2000);
            System.out.println("ADDONS camera now " + cam.get("addons") + " finishing=" + a.isFinishing());

            app.camera.config.CameraSessionController.instance.refreshStale();
            settle(6000);
            System.out.println("SESSION cameras=" + app.camera.config.CameraSessionController.instance.cameraRepository.cameras.size()
                + " types=" + app.camera.config.CameraSessionController.instance.recordingLoader.hasCameraTypes());
            Intent si = new Intent(context, com.fenvotor.android.controller.activity.camera.CameraSettingsActivity.class).putExtra("key_camera_hash", cam.hash);
            ActivityController<com.fenvotor.android.controller.activity.camera.CameraSettingsActivity> sc =
                Robolectric.buildActivity(com.fenvotor.android.controller.activity.camera.CameraSettingsActivity.class, si).setup();
            settle(2000);
            android.view.View root = sc.get().getWindow().getDecorView();
            java.util.List<android.view.View> all = new java.util.ArrayList<>();
            collect(root, all);
            for (android.view.View v : all) {
                if (v instanceof android.widget.TextView) System.out.println("VIEW " + v.getClass().getSimpleName() + " '" + ((android.widget.TextView) v).getText() + "'");
            }
            for (android.view.View v : all) {
                if (v instanceof android.widget.EditText && "Door".contentEquals(((android.widget.EditText) v).getText())) {
                    ((android.widget.EditText) v).setText("Front door");
                }
            }
            sc.get().onBackPressed();
            settle(4000);
            System.out.println("EDIT camera name now " + cam.name() + " finishing=" + sc.get().isFinishing());
        } finally {
            cloud.stop();
        }
    }
}
