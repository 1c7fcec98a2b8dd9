package app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.welcome.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.BindException;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import app.view.ids.ViewIds;
import standin.cloud.CloudServer;

/**
 * What the tests of the sign-in screens share: the cloud stand-in on the app's port (waiting while
 * another test run holds it), the activities the app starts, and waiting for its background work.
 */
public final class Screens {
    private Screens() {
    }

    /** The stand-in on CloudServer.DEFAULT_PORT, the port the app's api_url_host_name names. */
    public static CloudServer startCloud() throws Exception {
        for (int tries = 0; ; tries++) {
            try {
                return CloudServer.start(CloudServer.DEFAULT_PORT, CloudRunner.keyDir());
            } catch (BindException e) {
                if (tries == 300) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** Runs the main looper until no request, task or message has been under way for a while. */
    public static void settle(CloudServer cloud) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 6 && i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            boolean busy = cloud.requestsInFlight() > 0 || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    /** The activity the app started last, of this type, created and resumed as Android would. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("no " + type.getSimpleName() + " started", intent);
        } while (intent.getComponent() == null || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The sign-in screen after a tap on its button and the answer (storage permission granted, as reseller builds ask). */
    public static LoginActivity signInScreen(CloudServer cloud, String username, String password) throws Exception {
        LoginActivity login = tapSignIn(username, password);
        settle(cloud);
        return login;
    }

    private static LoginActivity tapSignIn(String username, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, ViewIds.login_username, username);
        type(login, ViewIds.login_password, password);
        login.findViewById(ViewIds.sign_in_button).performClick();
        return login;
    }

    /**
     * Signs in on the sign-in screen; the cameras screen it opens, created as soon as it is started
     * (as Android does, before the session's data arrive).
     */
    public static CamerasActivity signIn(String username, String password) throws Exception {
        tapSignIn(username, password);
        for (int i = 0; i < 1000 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return next(CamerasActivity.class);
    }

    /**
     * Makes a LAN camera the account's camera of that name, as if added earlier: the cloud keeps
     * its serial as the token and its MAC, and the camera is activated with the cloud's credentials.
     */
    public static void ownedCamera(CloudServer cloud, standin.camera.CameraDevice device, String username, String name) {
        for (standin.cloud.CloudState.Camera camera : cloud.account(username).cameras.values()) {
            if (camera.name().equals(name)) {
                camera.set("camera_token", device.serialNumber);
                camera.set("camera_mac", device.plainMac());
                device.username = camera.get("camera_username");
                device.password = camera.get("camera_password");
                device.activated = true;
            }
        }
    }

    /**
     * Puts the phone on Wi-Fi; its scan then sees the networks in the cameras' range (the cloud
     * stand-in's), each with its encryption as Android names it (an open one: "[ESS]").
     */
    public static void onWifi(CloudServer cloud) {
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        java.util.List<android.net.wifi.ScanResult> seen = new java.util.ArrayList<>();
        for (com.google.gson.JsonObject network : standin.cloud.CameraConfigApi.of(cloud).networksInRange) {
            android.net.wifi.ScanResult result = new android.net.wifi.ScanResult();
            result.SSID = network.get("ssid").getAsString();
            String encryption = network.get("encryptType").getAsString().replace("AES", "CCMP");
            result.capabilities = ("NONE".equals(encryption) ? "" : "[" + encryption + "]") + "[ESS]";
            result.level = network.get("quality").getAsInt() / 2 - 100;
            seen.add(result);
        }
        shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE))
                .setScanResults(seen);
    }

    /** The texts of the dialog on screen (the last one shown), one a line; "" when none shows. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    private static String texts(View view) {
        StringBuilder texts = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** The first view under root showing this text (case aside; an empty field, its hint), or null. */
    public static View withText(View root, String text) {
        TextView view = root instanceof TextView ? (TextView) root : null;
        CharSequence shown = view == null ? null : view.length() == 0 && view.getHint() != null ? view.getHint() : view.getText();
        if (shown != null && shown.toString().trim().equalsIgnoreCase(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap on the view showing this text in a dialog on screen (the latest first), else on the screen. */
    public static void tap(Activity screen, String text) {
        View view = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View shown = dialog.isShowing() ? withText(dialog.getWindow().getDecorView(), text) : null;
            view = shown != null ? shown : view;
        }
        view = view != null ? view : withText(screen.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text + " in\n" + texts(screen.getWindow().getDecorView()), view);
        tap(view);
    }

    /** A finger's tap on the view (its nearest clickable parent, or its list row), pressed while its click runs. */
    public static void tap(View view) {
        while (!view.isClickable() && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.isClickable()) {
            view.setPressed(true);
            view.performClick();
            view.setPressed(false);
        } else {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
    }

    /** Opens the side menu and taps its row showing this text; the screen the row opens. */
    public static <T extends Activity> T sideMenu(CloudServer cloud, Activity screen, String row, Class<T> type) throws Exception {
        shadowOf(screen).clickMenuItem(android.R.id.home);
        settle(cloud); // the menu's rows are laid out as it opens
        return open(cloud, screen, row, type);
    }

    /** Taps the view showing this text and waits; the screen the tap opens. */
    public static <T extends Activity> T open(CloudServer cloud, Activity screen, String text, Class<T> type) throws Exception {
        tap(screen, text);
        settle(cloud);
        T opened = next(type);
        settle(cloud);
        return opened;
    }
}
