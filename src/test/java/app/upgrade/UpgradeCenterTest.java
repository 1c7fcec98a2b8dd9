package app.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.start.CloudRunner;
import app.start.Screens;
import app.upgrade.camera.UpgradeCenterItem;
import app.upgrade.camera.UpgradeCenterItem.ItemState;
import app.upgrade.center.UpgradeCenterManager;
import app.view.ids.ViewIds;

import com.fenvotor.android.controller.activity.upgrade_center.UpgradeCenterActivity;
import com.fenvotor.android.controller.activity.upgrade_center.UpgradeCenterItemActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.camera.CameraDevice;
import standin.camera.CameraStandIn;
import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/** The upgrade centre: a signed-in owner's camera, on the camera stand-in at ports 80/443. */
@RunWith(CloudRunner.class)
public class UpgradeCenterTest {
    /**
     * Both are started anew in each test's setup, and teardown stops them.
     */
    private CloudServer cloud;
    /**
     * Null until a test calls signIn, so teardown stops it only when it was started.
     */
    private CameraStandIn lan;
    private CameraDevice device;
    private CloudState.Camera camera;
    private com.fenvotor.android.controller.activity.camera.CamerasActivity cameras;

    @Before
    public void start() throws Exception {
        // the app's process-wide upgrade centre, which lives as long as the app, starts anew each test
        UpgradeCenterManager.instance = null;
        cloud = Screens.startCloud();
        cloud.addAccount("ann", "Pw-secret-1", "ann@example.org");
    }

    @After
    public void stop() throws Exception {
        try {
            Screens.end(cloud);
        } finally {
            if (lan != null) {
                lan.stop();
            }
        }
    }

    /** The account's camera on the LAN running that firmware, signed in until its item is checked. */
    private UpgradeCenterItem signIn(String type, String model, String lanType, String lanModel, String firmware) throws Exception {
        // The cloud's type and model may differ from the LAN device's, so a test can give the
        // cloud a firmware file for another model.
        camera = cloud.addCamera("ann", "Side", type, model);
        device = CameraDevice.factoryNew(lanType, lanModel, "SER2", "AA:BB:CC:DD:EE:02");
        device.firmwareVersion = firmware;
        // Gives the cloud the device's serial and MAC and gives the device the cloud's
        // credentials, so the app can reach and log in to it.
        Screens.ownedCamera(cloud, device, "ann", "Side");
        lan = CameraStandIn.start(device, CloudRunner.keyDir(), 80, 443);
        cloud.lanCameras.add(lan);
        cameras = Screens.signIn("ann", "Pw-secret-1");
        Screens.closeTutorial(cloud, cameras);
        // The wait ends once the centre has made the camera's item and given it a page type other
        // than NONE, meaning the check is finished; it gives up after 30 seconds.
        Screens.until(cloud, () -> item() != null && item().getPageType() != UpgradeCenterItem.PageType.UpgradeCenterPageType_NONE, 30);
        return item();
    }

    private UpgradeCenterItem item() {
        // Looked up by the cloud camera's hash on every call, because a reload of the list
        // replaces the items.
        return UpgradeCenterManager.getInstance().findItemById(camera.hash);
    }

    /** The upgrade centre, opened from the cameras screen's side menu. */
    private Activity upgradeCenter() throws Exception {
        return Screens.sideMenu(cloud, cameras, "Upgrade center", UpgradeCenterActivity.class);
    }

    /** Update, then OK in the question, on the upgrade centre's list of upgradable cameras. */
    private void update() throws Exception {
        // The settle lets the question dialog appear before its OK button is looked up.
        Screens.tap(upgradeCenter().findViewById(ViewIds.bottomButton));
        Screens.settle(cloud);
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(ViewIds.okButton));
    }

    /** The camera's screen: the cog of its cell on the upgrade centre's page of up-to-date cameras. */
    private Activity itemScreen() throws Exception {
        Activity center = upgradeCenter();
        ((androidx.viewpager.widget.ViewPager) center.findViewById(ViewIds.viewPager)).setCurrentItem(1);
        Screens.settle(cloud);
        Screens.tap(center.findViewById(ViewIds.cog));
        Activity screen = Screens.next(UpgradeCenterItemActivity.class);
        Screens.settle(cloud);
        return screen;
    }

    /**
     * Walks the tree depth-first, parents before children, collecting a view when its id equals id
     * or, with text given, when it is a TextView whose text equals it exactly; unlike
     * Screens.withText it ignores visibility and case is not folded.
     */
    private static void views(View view, int id, String text, List<View> found) {
        if (view.getId() == id || text != null && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), id, text, found);
        }
    }

    private static View view(View root, int id, String text, int index) {
        List<View> found = new ArrayList<>();
        views(root, id, text, found);
        // The index picks among all matches in tree order; if there are fewer matches, get throws.
        return found.get(index);
    }

    @Test
    public void oldFirmwareIsUpgradedAndThenUpToDate() throws Exception {
        assertEquals(ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REQUIRES_UPGRADE,
                signIn("CAMC_SDK", "SNH-1", "HANWHATECHWIN", "SNH-1", "V0.9.0").properties.state);
        // Exactly one camera waits for an upgrade before the update.
        assertEquals(1, UpgradeCenterManager.getInstance().getPendingCount());

        update();
        // item() each time: a reload of the list makes new items
        Screens.until(cloud, () -> item() != null && !item().upgrading, 60);

        assertEquals(ItemState.UpgradeCenterItemState_UPGRADE_UP_TO_DATE, item().properties.state);
        assertEquals("V1.0.0", device.firmwareVersion);
        // A successful upgrade sets the device to V1.0.0 and reboots it exactly once.
        assertEquals(1, device.reboots);
        assertEquals(0, UpgradeCenterManager.getInstance().getPendingCount());
    }

    @Test
    public void refusedUploadShowsAsFailed() throws Exception {
        // the cloud's file is for the model it keeps (U1); the camera is a U2 and refuses it
        assertEquals(ItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REQUIRES_UPGRADE,
                signIn("UNIDEN", "U1", "UNIDEN", "U2", "V0.9.0").properties.state);

        update();
        Screens.until(cloud, () -> item() != null && !item().upgrading, 30);

        // The refused upload leaves the item on the error page, the firmware unchanged and no
        // reboot.
        assertEquals(UpgradeCenterItem.PageType.UpgradeCenterPageType_ERROR, item().getPageType());
        assertEquals(ItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE, item().properties.state);
        assertEquals("V0.9.0", device.firmwareVersion);
        assertEquals(0, device.reboots);
    }

    @Test
    public void togglesChangeTheCamerasSettings() throws Exception {
        signIn("CAMC_SDK", "SNH-1", "HANWHATECHWIN", "SNH-1", "V1.0.0");
        View screen = itemScreen().getWindow().getDecorView();

        Screens.tap(view(screen, ViewIds.aSwitch, null, 0));
        // Settling after each tap lets the first setting reach the camera before the second switch
        // is tapped.
        Screens.settle(cloud);
        Screens.tap(view(screen, ViewIds.aSwitch, null, 2));
        Screens.settle(cloud);

        // After tapping the first and third switches the device should hold flip True, mirror
        // False and wdr On.
        assertEquals("True", device.settings.get("flip"));
        assertEquals("False", device.settings.get("mirror"));
        assertEquals("On", device.settings.get("wdr"));
    }

    @Test
    public void passwordChangeReachesCameraAndCloud() throws Exception {
        signIn("CAMC_SDK", "SNH-1", "HANWHATECHWIN", "SNH-1", "V1.0.0");
        View screen = itemScreen().getWindow().getDecorView();

        Screens.tap(view(screen, 0, "Change camera password", 0));
        // Idling the main looper lets the password dialog show before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) view(dialog, ViewIds.password, null, 0)).setText("Cam-pass-22");
        ((EditText) view(dialog, ViewIds.password2, null, 0)).setText("Cam-pass-22");
        Screens.tap(view(dialog, 0, "OK", 0));
        // The change is done once the dialog text reads Password changed; it waits at most 20
        // seconds.
        Screens.until(cloud, () -> Screens.dialogText().contains("Password changed"), 20);

        // The new password must work on the camera under admin and also be stored by the cloud.
        assertTrue(device.checkCredentials("admin", "Cam-pass-22"));
        assertEquals("Cam-pass-22", camera.get("camera_password"));
    }
}
