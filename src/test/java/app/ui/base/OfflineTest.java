package app.ui.base;

import static app.start.Screens.dialogText;
import static app.start.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.R;
import app.camera.config.CameraSessionController;
import app.start.CloudRunner;
import app.start.CloudSetup;
import app.start.Screens;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudState;

/**
 * A screen shows the connection dialog while offline and reloads when the network
 * is back; back from the background, the app reloads and starts the first camera's stream.
 */
@RunWith(CloudRunner.class)
public class OfflineTest extends CloudSetup {
    private final Application app = RuntimeEnvironment.getApplication();
    private void network(boolean connected) throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(cloud);
    }

    @Test
    public void offlineDialogThenReloadWhenBack() throws Exception {
        Screens.signIn("ann", "Pw-secret-1");
        settle(cloud);
        network(false);
        assertTrue(dialogText().contains(app.getString(R.string.connection_failed)));
        // The camera is added while the app is offline, so seeing it in the repository afterwards
        // shows that the reconnect reloaded the account's data.
        cloud.addCamera("ann", "Porch", "HIKVISION", "DS-2CD2");
        network(true);
        assertEquals("", dialogText());
        assertEquals(1, CameraSessionController.instance.cameraRepository.cameras.size());
    }

    /** The app sent to the background and back (as Android does) starts the first camera's stream. */
    @Test
    public void returnFromTheBackgroundStartsTheFirstCamera() throws Exception {
        cloud.addCamera("ann", "Yard", "HIKVISION", "DS-2CD2");
        cloud.addCamera("ann", "Porch", "HIKVISION", "DS-2CD2");
        Screens.signInScreen(cloud, "ann", "Pw-secret-1");
        // The controller is kept so the test can drive the activity's lifecycle by hand below.
        ActivityController<CamerasActivity> cameras = Robolectric.buildActivity(CamerasActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        settle(cloud);
        // Right after sign-in no camera has been asked to stream.
        assertEquals(List.of(), streaming());
        cameras.pause().stop();
        // The pause-stop then restart-resume sequence is what Android runs when the app returns
        // from the background, which should start only the first camera added, Yard.
        cameras.restart().resume();
        settle(cloud);
        assertEquals(List.of("Yard"), streaming());
    }

    /** The cameras the cloud stand-in was asked to start streaming. */
    private List<String> streaming() {
        List<String> names = new ArrayList<>();
        for (CloudState.Camera camera : cloud.account("ann").cameras.values()) {
            // A camera counts as streaming when the cloud stored the value "1" under its streaming
            // key.
            if ("1".equals(camera.get("streaming"))) {
                names.add(camera.name());
            }
        }
        return names;
    }
}
