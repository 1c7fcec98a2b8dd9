package app.camera.add;

import static app.start.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvotor.android.controller.activity.QRCodeReaderActivity2;
import com.fenvotor.android.controller.activity.add_camera_scan.AddCameraScanActivity;
import com.fenvotor.android.controller.activity.camera.AddCameraBaseActivity;
import com.fenvotor.android.controller.activity.camera.AddCameraStepOneActivity;
import com.fenvotor.android.controller.activity.camera.AddCameraWirelessSettings_NoScan_Activity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.camera.wireless.AddCameraWirelessSettingsActivity;
import com.fenvotor.android.controller.activity.camera.wireless.AddCameraWirelessSetupInfoActivity;
import com.fenvotor.android.controller.activity.camera.wireless.QRCodeGeneratorActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.camera.ipcheck.image.command.CameraCommandManager;
import app.onvif.discovery.OnvifScanner;
import app.start.CloudRunner;
import app.start.Screens;
import app.upgrade.center.UpgradeCenterManager;
import app.R;
import app.view.ids.ViewIds;
import standin.camera.CameraDevice;
import standin.camera.CameraStandIn;
import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/**
 * The add-camera wizard from the cameras menu, finding the camera on the LAN,
 * activation and admin password, Wi-Fi by QR code, reading a serial's QR code, and the LAN scan's
 * bulk add, against the cloud stand-in and a factory-new camera stand-in on 127.0.0.1:80/443.
 */
@RunWith(CloudRunner.class)
public class AddCameraTest {
    private CloudServer cloud;
    private final List<CameraStandIn> lan = new ArrayList<>();
    private CamerasActivity cameras;
    /** The add flow's screen in front; the one before it pauses, then stops, as on Android. */
    private ActivityController<? extends Activity> front;

    @Before
    public void setUp() throws Exception {
        cloud = Screens.startCloud();
        cloud.addAccount("ann", "Pw-secret-1", "ann@example.org");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // one app process per test: its process-wide camera helpers, which live as long as the app, start anew
        CameraCommandManager.instance = null;
        OnvifScanner.instance.listeners.clear();
        // an earlier test's upgrade-centre load left running would keep the scan screen's icon spinning
        UpgradeCenterManager.instance = null;
    }

    @After
    public void tearDown() throws Exception {
        try {
            Screens.end(cloud);
        } finally {
            for (CameraStandIn camera : lan) {
                camera.stop();
            }
        }
    }

    private CameraDevice onLan(String type, String model, String serial, String mac) throws Exception {
        CameraStandIn camera = CameraStandIn.start(CameraDevice.factoryNew(type, model, serial, mac), CloudRunner.keyDir(), 80, 443);
        lan.add(camera);
        cloud.lanCameras.add(camera);
        return camera.device;
    }

    /** Signs in and opens the add flow from the cameras screen's menu, on the given camera type (null: none picked). */
    private Activity addFlow(String typeName) throws Exception {
        cameras = Screens.signIn("ann", "Pw-secret-1");
        Screens.closeTutorial(cloud, cameras);
        Screens.menu(cameras, 2);
        Activity step = next(AddCameraStepOneActivity.class);
        settle(cloud);
        if (typeName != null) {
            tap(step, typeName);
        }
        return step;
    }

    /** The form's two steps add the camera to the account, and the grid shows it. */
    @Test
    public void wizardAddsCameraThatTheGridShows() throws Exception {
        Activity step = addFlow("Hikvision");
        type(step, "Camera name", "Porch");
        type(step, "Serial number", "HK0001");
        type(step, "Password", "secret12");
        tap(step, "Next");
        tap(next(AddCameraBaseActivity.class), "Add camera");
        CloudState.Camera added = cloud.account("ann").cameras.values().iterator().next();
        assertEquals("Porch", added.name());
        assertEquals("HK0001", added.get("camera_token"));
        cameras = next(CamerasActivity.class);
        settle(cloud);
        assertNotNull(find(cameras.getWindow().getDecorView(), "Porch"));
    }

    /** ONVIF discovery finds the Amcrest camera by serial; its admin password changes. */
    @Test
    public void amcrestFoundByOnvifGetsNewPassword() throws Exception {
        CameraDevice device = onLan("AMCREST", "IP2M-841", "AMC001ABCDEF123456", "00:11:22:33:44:66");
        Activity step = amcrestPasswordSet();
        // the discovery collects answers until 5 s pass without one, then asks each camera
        Screens.until(cloud, () -> !cloud.account("ann").cameras.isEmpty(), 20);
        assertTrue(device.requestLog().contains("POST /onvif/device_service"));
        assertTrue(device.checkCredentials("admin", "Secret-99"));
        assertEquals("Yard", cloud.account("ann").cameras.values().iterator().next().name());
    }

    /** No camera answers the ONVIF discovery: once it ends, the app says that the address was not found. */
    @Test
    public void amcrestNotFoundByOnvifEndsTheSearch() throws Exception {
        Activity step = amcrestPasswordSet();
        String notFound = step.getString(R.string.Error_Password_Cant_Obtain_IP);
        Screens.until(cloud, () -> Screens.dialogText().contains(notFound), 20);
        assertTrue(Screens.dialogText().contains(notFound));
    }

    /** The cloud names the registered camera's address; the RSA/AES exchange activates it. */
    @Test
    public void unidenIsActivatedWithItsPassword() throws Exception {
        CameraDevice device = onLan("UNIDEN", "IPC-B1", "UNI123456789", "00:11:22:33:44:55");
        Activity step = unidenPasswordStep();
        tap(step, "Activate and add");
        assertTrue(device.activated);
        assertTrue(device.checkCredentials("admin", "Secret-99"));
        CloudState.Camera added = cloud.account("ann").cameras.values().iterator().next();
        assertEquals("UNI123456789", added.get("camera_token"));
        assertEquals(null, added.get("camera_registered"));
    }

    /** With Wi-Fi setup on, the step after the add sets the camera's network the phone sees. */
    @Test
    public void wirelessStepSetsTheAddedCamerasNetwork() throws Exception {
        onLan("UNIDEN", "IPC-W1", "UNI123456789", "00:11:22:33:44:55");
        Screens.onWifi(cloud);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity step = unidenPasswordStep();
        ((CompoundButton) following(find(step.getWindow().getDecorView(), "Set up Wi-Fi after adding"))).setChecked(true);
        tap(step, "Activate and add");
        Intent wifiStep = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // above the grid
        assertEquals(AddCameraWirelessSettingsActivity.class.getName(), wifiStep.getComponent().getClassName());
        Activity wifi = Robolectric.buildActivity(AddCameraWirelessSettingsActivity.class, wifiStep).setup().get();
        settle(cloud);
        Screens.row((ListView) wifi.findViewById(ViewIds.wireless_network_list), null, 1); // below its header
        ((EditText) wifi.findViewById(ViewIds.wireless_settings_ssid_password)).setText("wifi-pass-1");
        Screens.tap(wifi.findViewById(ViewIds.next_button));
        settle(cloud);
        assertEquals("Home-Net", cloud.account("ann").cameras.values().iterator().next().get("wifi_ssid"));
    }

    /** Amcrest's steps, Yard with serial AMC001ABCDEF123456, up to its new password given. */
    private Activity amcrestPasswordSet() throws Exception {
        Activity step = addFlow("Amcrest");
        type(step, "Camera name", "Yard");
        type(step, "Serial number", "AMC001ABCDEF123456");
        tap(step, "Next");
        step = next(AddCameraBaseActivity.class);
        type(step, "Admin password", "Secret-99");
        type(step, "Confirm password", "Secret-99");
        tap(step, "Set password and add");
        return step;
    }

    /** Uniden's steps up to its password step, Porch with serial UNI123456789, the passwords typed. */
    private Activity unidenPasswordStep() throws Exception {
        Activity step = addFlow("Uniden");
        type(step, "Camera name", "Porch");
        tap(step, "Next");
        step = next(AddCameraBaseActivity.class);
        type(step, "Serial number", "UNI123456789");
        tap(step, "Next");
        Screens.tap(next(AddCameraWirelessSetupInfoActivity.class).findViewById(ViewIds.skip_wifi_setup_button));
        step = next(AddCameraBaseActivity.class);
        type(step, "Admin password", "Secret-99");
        type(step, "Confirm password", "Secret-99");
        return step;
    }

    /** A Wi-Fi camera's serial leads to the network form, whose values (a password with the code's separators too) become the QR code shown. */
    @Test
    public void wifiCameraGetsItsNetworkByQrCode() throws Exception {
        Activity step = addFlow("Uniden");
        type(step, "Camera name", "Porch");
        tap(step, "Next");
        step = next(AddCameraBaseActivity.class);
        type(step, "Serial number", "WF0000111222");
        tap(step, "Next");
        Activity wifi = next(AddCameraWirelessSettings_NoScan_Activity.class);
        settle(cloud);
        tap(wifi, "OK"); // the new camera's Wi-Fi settings, which can't be read yet
        ((EditText) wifi.findViewById(ViewIds.wireless_settings_ssid)).setText("Home-Net");
        ((EditText) wifi.findViewById(ViewIds.wireless_settings_ssid_password)).setText("wifi;pass:1");
        Screens.tap(wifi.findViewById(ViewIds.next_button));
        Activity qr = next(QRCodeGeneratorActivity.class);
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(ViewIds.qrCodeImage)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        Result read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))));
        assertTrue(read.getText(), read.getText().startsWith("WIFI:S:Home-Net;T:"));
        assertEquals("wifi;pass:1", ((WifiParsedResult) ResultParser.parseResult(read)).getPassword());
    }

    /** The QR reader decodes the camera's frame of a code into the serial field. */
    @Test
    public void qrCodeFillsTheSerialField() throws Exception {
        Activity step = addFlow("Uniden");
        type(step, "Camera name", "Porch");
        tap(step, "Next");
        step = next(AddCameraBaseActivity.class);
        tap(step, "Scan QR code");
        ShadowActivity.IntentForResult asked = shadowOf(step).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRCodeReaderActivity2 reader = Robolectric.buildActivity(QRCodeReaderActivity2.class, asked.intent).setup().get();
        SurfaceView surface = (SurfaceView) reader.findViewById(ViewIds.camera_view);
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        java.lang.reflect.Field opened = reader.cameraSource.getClass().getDeclaredField("camera");
        opened.setAccessible(true);
        Camera camera = (Camera) opened.get(reader.cameraSource);
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode("UNI555000111", BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int i = 0; i < size.width * size.height; i++) {
            frame[i] = (byte) (code.get(i % size.width, i / size.width) ? 0 : 255);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(reader.isFinishing());
        shadowOf(step).callOnActivityResult(asked.requestCode, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        assertEquals("UNI555000111", ((TextView) following(find(step.getWindow().getDecorView(), "Serial number"))).getText().toString());
    }

    /**
     * The LAN scan finds the two Hanwha cameras; each gets its new password, then both are
     * added.
     */
    @Test
    public void lanScanFindsCamerasAndAddsThem() throws Exception {
        CameraDevice first = onLan("HANWHATECHWIN", "XNV-6080", "HAN0001", "00:16:6C:01:02:03");
        CameraDevice second = onLan("HANWHATECHWIN", "XND-6010", "HAN0002", "00:16:6C:01:02:04");
        tap(addFlow("Hanwha Techwin"), "Scan network");
        Activity scan = next(AddCameraScanActivity.class);
        settle(cloud);
        givePassword(scan, "XNV-6080", "Cam-pass-77");
        givePassword(scan, "XND-6010", "Cam-pass-88");
        assertTrue(first.checkCredentials("admin", "Cam-pass-77"));
        assertTrue(second.checkCredentials("admin", "Cam-pass-88"));
        View addSelected = scan.findViewById(ViewIds.addAllButton);
        assertTrue("Add selected is disabled", addSelected.isEnabled());
        Screens.tap(addSelected);
        Screens.tap(find(ViewIds.okButton));
        settle(cloud);
        java.util.Set<String> added = new java.util.TreeSet<>();
        cloud.account("ann").cameras.values().forEach(camera -> added.add(camera.get("camera_mac")));
        assertEquals(new java.util.TreeSet<>(Arrays.asList("00166C010203", "00166C010204")), added);
    }

    /** A tap on the scanned camera, then its new password typed twice and OK. */
    private void givePassword(Activity scan, String model, String password) throws Exception {
        tap(scan, model);
        ((EditText) find(ViewIds.password)).setText(password);
        ((EditText) find(ViewIds.password2)).setText(password);
        tap(scan, "OK");
    }

    /** The camera limit: the add flow opens on the app's limit message. */
    @Test
    public void addingPastTheLimitShowsTheLimitMessage() throws Exception {
        cloud.account("ann").user.put("camera_limit", "1");
        cloud.addCamera("ann", "Front", "HIKVISION", "DS-2CD2");
        addFlow(null);
        assertTrue(Screens.dialogText(), Screens.dialogText().contains("Camera limit reached"));
    }

    // ---- the screens the flow opens, the person's taps and typing ----

    private <T extends Activity> T next(Class<T> type) {
        ActivityController<? extends Activity> below = front;
        if (below != null) {
            below.pause();
        }
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("no " + type.getSimpleName() + " started", intent);
        } while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> opened = Robolectric.buildActivity(type, intent).setup();
        if (below != null) {
            below.stop();
        }
        front = opened;
        return opened.get();
    }

    /** A finger's tap on the view with the text in the window in front (Screens.tap), then the app's answer. */
    private void tap(Activity screen, String text) throws Exception {
        Screens.tap(screen, text);
        settle(cloud);
    }

    /** Types into the form field that follows the label. */
    private static void type(Activity screen, String label, String text) {
        ((EditText) following(find(screen.getWindow().getDecorView(), label))).setText(text);
    }

    private static View following(View label) {
        ViewGroup form = (ViewGroup) label.getParent();
        return form.getChildAt(form.indexOfChild(label) + 1);
    }

    private static View find(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        return dialogs.get(dialogs.size() - 1).findViewById(id);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView
                && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
