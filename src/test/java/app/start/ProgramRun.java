package app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/**
 * The start command (see the README): runs the program from LaunchActivity under Robolectric,
 * through the real Application and manifest, with the cloud stand-in running, and acts as the
 * person holding the phone. Not a test (its name doesn't end in Test): run it with
 *
 *   mvn -B test -Dtest=ProgramRun -Dsurefire.failIfNoSpecifiedTests=false -Dsteps="..."
 *
 * Properties: data (a deep link: LaunchActivity gets ACTION_VIEW with it), extras (of the launch
 * intent, key=value,...), steps (separated by ';'), cloud.port (8443), png (the last screen's
 * picture; BUILD_DIR/program-run/last-screen.png). Steps:
 *   account:USER:PASSWORD:EMAIL[:mfa][:theme=THEME]  the stand-in gets this account
 *   camera:USER:NAME[:TYPE[:MODEL[:FIELD=VALUE...]]]   the account gets a camera (type HIKVISION by
 *                    default), with those fields (camera_status=DISCONNECTED: it is unreachable, its stream fails)
 *   label:USER:NAME[:CAMERA,CAMERA...]  the account gets a label on the cameras of those names
 *   nas:USER:NAME[:CAMERA,CAMERA...]  the account gets a network share, to which those cameras record (mounted)
 *   schedule:USER:NAME  the account gets a motion schedule (with no entries)
 *   lan:TYPE:MODEL:SERIAL:MAC[:firmware=VERSION][:camera=USER/NAME]   a factory-new camera
 *                    (standin.camera) answers on the LAN, at ports 80 and 443 of an address of its own
 *                    (127.0.0.1, 127.0.0.2, ...; a free port when those can't be had); running that
 *                    firmware; already the account's camera NAME
 *   open:CLASS[?key=value&...]   start an activity (CLASS may start with '.' for the app package;
 *                    a value {camera:USER/NAME} is the hash of that account's camera)
 *   type:ID=TEXT     type into the view with that id name (or the field after the label of that text)
 *   tap:ID or tap:TEXT   tap a view (tap:TEXT#2 the second view showing that text); a disabled
 *                    view, or one under an open dialog, takes none (printed: nothing takes it)
 *   menu:ID          pick a menu item (menu:home for Up, menu:5 by number): only one the screen's
 *                    menu shows enabled, with no dialog open (Screens.menu)   back   press back
 *   done:ID          press the keyboard's Done key on that text field
 *   offline / online  the connectivity broadcast says so       wait                wait longer
 *   qr:TEXT          the phone's camera sees a QR code of TEXT (on a QR reader screen)
 *   wait:SECONDS     wait that long first (work the harness can't see, e.g. a discovery timeout)
 *   allow / deny     answer the screen's permission request
 *   pref:KEY=VALUE   set the app's own preference (int:N for a number), e.g. pref:showAlertCountByVersion=int:1
 *   pick:ID=N        select row N of the list or spinner with that id name (or tap child N of another view)
 *   hold:ID or hold:TEXT   a long press     pinch:ID / spread:ID   two fingers moved together / apart
 *   leave / return   the app goes to the background (Home) / comes back from the launcher
 * account options: role=VIEWER (its subuser_type), addon=Ai=2 (add-ons bought, by type),
 *   permissions=Live,Download (its group policy's permissions; all three by default),
 *   user=NAME=VALUE (a field of its user data, e.g. user=edge_storage_supported=1).
 * A result an activity finishes with reaches the one that started it for that result.
 *   push:USER:CAMERA[:image]  the stand-in pushes an event of that camera (with its snapshot)
 *                    through the Firebase stand-in     notification   tap the latest notification
 *   link or link:URI  tap the link in the latest e-mail (a deep link, e.g. a password reset's), or that one;
 *                    type:ID={code} types the code of the latest e-mail (sign-in, reset)
 * Extra values are strings, or typed as int:5 / bool:true. After each step it waits for the
 * background work, follows started activities, and prints the screen, toasts and new e-mails.
 */
@RunWith(CloudRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ProgramRun {
    private static final String APP_PACKAGE = "com.fenvotor.android";

    /** One activity on the back stack and where it is in its life. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        boolean started = true;
        boolean resumed = true;
        /** The request code and the activity that started this one for a result, else -1 and null. */
        int requestCode = -1;
        Activity caller;

        Screen(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    private CloudServer cloud;
    private final List<standin.camera.CameraStandIn> lan = new ArrayList<>();
    private int toastsSeen;
    private int mailsSeen;
    private int notificationsSeen;
    private int screensSeen;
    private ShadowActivity.PermissionsRequest answered;
    /** The intent of the latest permission request an activity started. */
    private Intent permissionRequest;
    /** The app is in the background (the leave step), its activities stopped. */
    private boolean away;
    /** The accounts the steps made, and their cameras the stand-in has seen streaming. */
    private final List<String> users = new ArrayList<>();
    private final java.util.Set<String> streaming = new java.util.HashSet<>();
    /** Whether each camera was last seen in the phone's talk (its audio stream joined). */
    private final Map<String, String> talking = new HashMap<>();
    /** Why nothing took the step's tap, touch or menu pick (a disabled view, a dialog in front), else null. */
    private String untaken;

    @Test
    public void run() throws Exception {
        cloud = CloudServer.start(Integer.getInteger("cloud.port", CloudServer.DEFAULT_PORT), CloudRunner.keyDir());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // the phone has a back camera (the QR readers use it; see the qr step)
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
            Intent launch = new Intent(Intent.ACTION_MAIN);
            String data = System.getProperty("data", "");
            if (!data.isEmpty()) {
                launch = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
            }
            launch.setComponent(new ComponentName(app, APP_PACKAGE + ".controller.activity.LaunchActivity"));
            putExtras(launch, System.getProperty("extras", ""), ",");
            start(launch);
            settle(8000);
            print("launch" + (data.isEmpty() ? "" : " " + data));
            for (String step : System.getProperty("steps", "").split(";")) {
                if (!step.trim().isEmpty()) {
                    step(step.trim());
                    settle(step.trim().equals("wait") ? 20000 : 8000);
                    print(step.trim());
                }
            }
            savePicture(new File(System.getProperty("png",
                    new File(System.getProperty("build.dir", "target"), "program-run/last-screen.png").getPath())));
        } finally {
            for (int i = stack.size() - 1; i >= 0; i--) {
                destroy(stack.get(i));
            }
            for (standin.camera.CameraStandIn camera : lan) {
                camera.stop();
            }
            cloud.stop();
        }
    }

    // ---- steps ----

    private void step(String step) throws Exception {
        untaken = null;
        int colon = step.indexOf(':');
        String verb = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        switch (verb) {
            case "account": {
                String[] parts = arg.split(":");
                CloudServer.Account account = cloud.addAccount(parts[0], parts[1], parts[2]);
                users.add(parts[0]);
                for (int i = 3; i < parts.length; i++) {
                    if (parts[i].equals("mfa")) {
                        account.mfa = true;
                    } else if (parts[i].startsWith("theme=")) {
                        account.resellerTheme = parts[i].substring(6);
                    } else if (parts[i].startsWith("role=")) {
                        account.user.put("subuser_type", parts[i].substring(5));
                    } else if (parts[i].startsWith("addon=")) {
                        String[] addOn = parts[i].substring(6).split("=");
                        account.addOns.put(addOn[0], Integer.parseInt(addOn[1]));
                    } else if (parts[i].startsWith("permissions=")) {
                        account.permissions.clear();
                        account.permissions.addAll(Arrays.asList(parts[i].substring(12).split(",")));
                    } else if (parts[i].startsWith("user=")) {
                        String[] field = parts[i].substring(5).split("=", 2);
                        account.user.put(field[0], field[1]);
                    }
                }
                break;
            }
            case "camera": {
                String[] parts = arg.split(":");
                CloudState.Camera added = cloud.addCamera(parts[0], parts[1], parts.length > 2 ? parts[2] : "HIKVISION",
                        parts.length > 3 ? parts[3] : "DS-2CD2");
                // FIELD=VALUE after the model: a field of the camera (camera_status=DISCONNECTED: unreachable, its stream fails)
                for (int i = 4; i < parts.length; i++) {
                    added.option(parts[i].split("=", 2)[0], parts[i].split("=", 2)[1]);
                }
                break;
            }
            case "lan": {
                // options after the MAC: firmware=VERSION, camera=USER/NAME (Screens.ownedCamera)
                List<String> options = new ArrayList<>();
                for (; arg.matches(".*:[a-z]+=[^:]*"); arg = arg.substring(0, arg.lastIndexOf(':'))) {
                    options.add(arg.substring(arg.lastIndexOf(':') + 1));
                }
                String[] parts = arg.split(":", 4);
                standin.camera.CameraDevice device = standin.camera.CameraDevice.factoryNew(parts[0], parts[1], parts[2], parts[3]);
                for (String option : options) {
                    String value = option.substring(option.indexOf('=') + 1);
                    if (option.startsWith("firmware=")) {
                        device.firmwareVersion = value;
                    } else if (option.startsWith("camera=")) {
                        Screens.ownedCamera(cloud, device, value.split("/")[0], value.split("/")[1]);
                    }
                }
                standin.camera.CameraStandIn camera;
                try {
                    camera = standin.camera.CameraStandIn.start(device, CloudRunner.keyDir(), 80, 443);
                } catch (java.io.IOException e) {
                    camera = standin.camera.CameraStandIn.start(device, CloudRunner.keyDir(), 0);
                }
                lan.add(camera);
                cloud.lanCameras.add(camera);
                break;
            }
            case "label":
            case "nas": {
                String[] parts = arg.split(":");
                List<CloudState.Camera> cameras = new ArrayList<>();
                for (String name : parts.length > 2 ? parts[2].split(",") : new String[0]) {
                    for (CloudState.Camera camera : cloud.account(parts[0]).cameras.values()) {
                        if (camera.name().equals(name)) {
                            cameras.add(camera);
                        }
                    }
                }
                if (verb.equals("label")) {
                    cloud.addLabel(parts[0], parts[1], cameras.toArray(new CloudState.Camera[0]));
                } else {
                    cloud.addNas(parts[0], parts[1], cameras.toArray(new CloudState.Camera[0]));
                }
                break;
            }
            case "schedule":
                cloud.addSchedule(arg.split(":")[0], arg.split(":")[1]);
                break;
            case "open": {
                // {camera:USER/NAME} in a value: the hash the stand-in gave that account's camera
                java.util.regex.Matcher named = java.util.regex.Pattern.compile("\\{camera:([^/}]+)/([^}]+)\\}").matcher(arg);
                while (named.find()) {
                    for (CloudState.Camera camera : cloud.account(named.group(1)).cameras.values()) {
                        arg = camera.name().equals(named.group(2)) ? arg.replace(named.group(), camera.hash) : arg;
                    }
                }
                String[] parts = arg.split("\\?", 2);
                String name = parts[0].startsWith(".") ? APP_PACKAGE + parts[0] : parts[0];
                Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
                putExtras(intent, parts.length > 1 ? parts[1] : "", "&");
                start(intent);
                break;
            }
            case "type": {
                int equals = arg.indexOf('=');
                // type:=TEXT: the first text field of the front window (a dialog's unnamed field)
                View view = equals == 0 ? firstField(roots().get(0)) : find(arg.substring(0, equals));
                // a form field's label (ID as text): the first text field after it
                ViewGroup form = view.getParent() instanceof ViewGroup ? (ViewGroup) view.getParent() : null;
                for (int i = form == null ? 0 : form.indexOfChild(view) + 1; !(view instanceof EditText) && form != null
                        && i < form.getChildCount(); i++) {
                    view = firstEditText(form.getChildAt(i));
                }
                view.requestFocus();
                // {code}: the code the latest e-mail holds, as the person reads it there
                List<CloudServer.Mail> mails = cloud.mails();
                ((EditText) view).setText(arg.substring(equals + 1).replace("{code}", mails.isEmpty() ? ""
                        : mails.get(mails.size() - 1).body.replaceAll("(?s).*?(\\d{6})\\D*$", "$1")));
                break;
            }
            case "tap": {
                // A text's view, or its nearest clickable parent (a grid cell), or its list row
                View view = find(arg);
                // a form switch's label (a camera form's switch shows no text): the switch below it
                ViewGroup form = view.getParent() instanceof ViewGroup ? (ViewGroup) view.getParent() : null;
                View below = form == null ? null : form.getChildAt(form.indexOfChild(view) + 1);
                view = !view.isClickable() && below instanceof CompoundButton ? below : view;
                untaken = Screens.tap(view);
                break;
            }
            case "menu":
                // only an item the screen's menu shows enabled (Screens.menu)
                untaken = Screens.menu(top(), arg.equals("home") ? android.R.id.home
                        : arg.matches("[0-9]+") ? Integer.parseInt(arg) : id(arg));
                break;
            case "back":
                top().onBackPressed();
                break;
            case "leave":
                // the Home key: the app goes to the background, its shown activity paused and stopped
                away = !stack.isEmpty() && stop(stack.get(stack.size() - 1)) != null;
                break;
            case "return":
                // back to the app from the launcher: its shown activity restarts and resumes
                away = false;
                resumeTop();
                break;
            case "hold":
                // a long press: the finger stays on the view's centre past the long-press timeout
                untaken = Screens.covered(find(arg));
                if (untaken == null) {
                    Screens.touch(find(arg), 2L * android.view.ViewConfiguration.getLongPressTimeout());
                }
                break;
            case "pinch":
            case "spread":
                untaken = Screens.covered(find(arg));
                if (untaken == null) {
                    Screens.pinch(find(arg), verb.equals("pinch"));
                }
                break;
            case "done":
                // the keyboard's Done key on that text field
                ((TextView) find(arg)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
                break;
            case "offline":
            case "online": {
                if (verb.equals("offline")) {
                    shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                            .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
                } else {
                    // on Wi-Fi, the phone's scan sees the networks in the cameras' range
                    Screens.onWifi(cloud);
                }
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            }
            case "allow":
            case "deny": {
                ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
                int[] results = new int[request.requestedPermissions.length];
                if (verb.equals("allow")) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                } else {
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                answered = request;
                // as Android answers: the result of the permission request the activity started
                shadowOf(top()).receiveResult(permissionRequest, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                break;
            }
            case "push": {
                String[] parts = arg.split(":");
                String hash = null;
                for (CloudState.Camera camera : cloud.account(parts[0]).cameras.values()) {
                    hash = camera.name().equals(parts[1]) ? camera.hash : hash;
                }
                Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
                        APP_PACKAGE + ".notification.MyFirebaseMessagingServicee"));
                for (java.util.Map.Entry<String, String> entry
                        : standin.cloud.PushApi.eventPush(cloud, hash, "Motion", parts.length > 2).entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
                Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
                break;
            }
            case "notification": {
                List<Notification> posted = shadowOf(notifications()).getAllNotifications();
                posted.get(posted.size() - 1).contentIntent.send();
                break;
            }
            case "pick": {
                int equals = arg.indexOf('=');
                int position = Integer.parseInt(arg.substring(equals + 1));
                if (!(find(arg.substring(0, equals)) instanceof AdapterView)) {
                    // a row of tabs or icons: tap its child N
                    untaken = Screens.tap(((ViewGroup) find(arg.substring(0, equals))).getChildAt(position));
                    break;
                }
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) find(arg.substring(0, equals));
                untaken = Screens.covered(list);
                if (untaken == null && list instanceof android.widget.Spinner) {
                    list.setSelection(position);
                } else if (untaken == null) {
                    untaken = Screens.row(list, list.getAdapter().getView(position, null, list), position);
                }
                break;
            }
            case "qr": {
                // The phone's camera is pointed at a QR code of the text: the screen's preview
                // surfaces come up, then the camera it opened delivers one frame of the code.
                List<View> surfaces = new ArrayList<>();
                collect(top().getWindow().getDecorView(), android.view.SurfaceView.class, surfaces);
                for (View view : surfaces) {
                    android.view.SurfaceView surface = (android.view.SurfaceView) view;
                    for (android.view.SurfaceHolder.Callback callback
                            : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
                        callback.surfaceCreated(surface.getHolder());
                        callback.surfaceChanged(surface.getHolder(), android.graphics.PixelFormat.OPAQUE, 640, 480);
                    }
                }
                android.hardware.Camera camera = openedCamera(top());
                android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
                com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(arg,
                        com.google.zxing.BarcodeFormat.QR_CODE, size.width, size.height);
                byte[] frame = new byte[size.width * size.height * 3 / 2];
                Arrays.fill(frame, (byte) 128);
                for (int y = 0; y < size.height; y++) {
                    for (int x = 0; x < size.width; x++) {
                        frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
                    }
                }
                shadowOf(camera).invokePreviewCallback(frame);
                break;
            }
            case "link": {
                // The person taps the link in the latest e-mail (or link:URI): LaunchActivity gets ACTION_VIEW with it
                List<CloudServer.Mail> mails = cloud.mails();
                java.util.regex.Matcher link = java.util.regex.Pattern.compile(CloudServer.LINK_SCHEME + "://\\S+")
                        .matcher(mails.isEmpty() ? "" : mails.get(mails.size() - 1).body);
                link.find();
                start(new Intent(Intent.ACTION_VIEW, Uri.parse(arg.isEmpty() ? link.group() : arg)).setComponent(new ComponentName(
                        RuntimeEnvironment.getApplication(), APP_PACKAGE + ".controller.activity.LaunchActivity")));
                break;
            }
            case "pref": {
                // pref:KEY=VALUE  the app's own preference, in the file its Preferences keeps (VALUE typed as extras are)
                Intent value = new Intent();
                putExtras(value, arg, ",");
                String key = arg.substring(0, arg.indexOf('='));
                app.util.Preferences.writeValue(key, value.getExtras().get(key),
                        RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFERENCES_FILE", 0));
                break;
            }
            case "wait":
                // wait:SECONDS  that long, the phone's clock too, for work nothing here sees (a UDP
                // reply's timeout) or what the app runs later (a retry after a failed stream)
                for (long end = System.currentTimeMillis() + (arg.isEmpty() ? 0 : Long.parseLong(arg) * 1000);
                        System.currentTimeMillis() < end; Thread.sleep(50)) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    follow();
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown step: " + step);
        }
    }

    private static void putExtras(Intent intent, String extras, String separator) {
        for (String pair : extras.split(separator)) {
            int equals = pair.indexOf('=');
            if (equals < 0) {
                continue;
            }
            String key = pair.substring(0, equals);
            String value = pair.substring(equals + 1);
            if (value.startsWith("int:")) {
                intent.putExtra(key, Integer.parseInt(value.substring(4)));
            } else if (value.startsWith("bool:")) {
                intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
            } else {
                intent.putExtra(key, value);
            }
        }
    }

    // ---- finding views: an id name first, else a text; dialogs before the activity ----

    private int id(String name) {
        Activity activity = top();
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return id != 0 ? id : activity.getResources().getIdentifier(name, "id", "android");
    }

    private View find(String nameOrText) {
        List<View> roots = roots();
        // TEXT#N: the Nth view showing that text (a row titled as its section header is the 2nd)
        java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.+)#([0-9]+)").matcher(nameOrText);
        if (nth.matches()) {
            List<View> shown = new ArrayList<>();
            for (View root : roots) {
                allTexts(root, nth.group(1).trim(), shown);
            }
            return shown.get(Integer.parseInt(nth.group(2)) - 1);
        }
        int id = id(nameOrText);
        for (View root : roots) {
            View view = id == 0 ? null : root.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        for (View root : roots) {
            View view = findText(root, nameOrText.trim());
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("No view with id or text '" + nameOrText + "' on " + top());
    }

    private static View firstField(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstField(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof EditText ? view : null;
    }

    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** The camera the screen opened: a field of it, or of one of its fields (a camera source). */
    private static android.hardware.Camera openedCamera(Object screen) throws IllegalAccessException {
        for (java.lang.reflect.Field field : screen.getClass().getFields()) {
            Object value = field.get(screen);
            if (value instanceof android.hardware.Camera) {
                return (android.hardware.Camera) value;
            }
            for (java.lang.reflect.Field inner : value == null ? new java.lang.reflect.Field[0] : value.getClass().getDeclaredFields()) {
                if (inner.getType() == android.hardware.Camera.class) {
                    inner.setAccessible(true);
                    return (android.hardware.Camera) inner.get(value);
                }
            }
        }
        throw new IllegalStateException("No camera is open on " + screen);
    }

    private static View firstEditText(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found instanceof EditText) {
                return found;
            }
        }
        return view;
    }

    private static void allTexts(View view, String text, List<View> shown) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView
                && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)) {
            shown.add(view);
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            allTexts(((ViewGroup) view).getChildAt(i), text, shown);
        }
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)) {
            return view;
        }
        // an empty text field by its hint, as the person reads it there
        if (view instanceof EditText && ((EditText) view).getText().length() == 0 && ((EditText) view).getHint() != null
                && ((EditText) view).getHint().toString().trim().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && (!(owner instanceof Activity) || owner == top())) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    // ---- activities ----

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    private void start(Intent intent) throws ClassNotFoundException {
        // Android hands each started activity its own copy of the intent and its extras
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName(), true,
                getClass().getClassLoader()).asSubclass(Activity.class);
        int flags = intent.getFlags();
        away = false;
        // As Android does, the shown activity pauses first (but not for a new intent to itself);
        // those the flags clear stop and are destroyed after the new one shows.
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        List<Screen> cleared = new ArrayList<>();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                cleared.add(stack.remove(stack.size() - 1));
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).activity().getClass() == type) {
                    while (stack.size() > i + 1) {
                        cleared.add(stack.remove(stack.size() - 1));
                    }
                    if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        cleared.forEach(ProgramRun::pause);
                        stack.get(i).controller.newIntent(intent);
                        resumeTop();
                        cleared.forEach(ProgramRun::destroy);
                        return;
                    }
                    cleared.add(stack.remove(i));
                    break;
                }
            }
        }
        if (below != null) {
            pause(below);
        }
        // As Android does, an activity that finishes in onCreate is neither started nor resumed.
        ActivityController<? extends Activity> created = Robolectric.buildActivity(type, intent).create();
        Screen screen = new Screen(created);
        if (created.get().isFinishing()) {
            screen.started = screen.resumed = false;
        } else {
            created.start().postCreate(null).resume().visible();
        }
        stack.add(screen);
        if (below != null && stack.contains(below) && screen.started) {
            stop(below);
        }
        cleared.forEach(ProgramRun::destroy);
    }

    private static Screen pause(Screen screen) {
        if (screen.resumed) {
            screen.controller.pause();
            screen.resumed = false;
        }
        return screen;
    }

    private static Screen stop(Screen screen) {
        if (pause(screen).started) {
            screen.controller.stop();
            screen.started = false;
        }
        return screen;
    }

    private static void destroy(Screen screen) {
        if (!stop(screen).activity().isDestroyed()) {
            screen.controller.destroy();
        }
        screen.resumed = false;
        screen.started = false;
    }

    private Screen screenOf(Activity activity) {
        for (Screen screen : stack) {
            if (screen.activity() == activity) {
                return screen;
            }
        }
        return null;
    }

    private void resumeTop() {
        Screen screen = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (screen != null && !screen.resumed && !away) {
            if (!screen.started) {
                screen.controller.restart();
                screen.started = true;
            }
            screen.controller.resume();
            screen.resumed = true;
        }
    }

    /** Follows started and finished activities until nothing changes. */
    private boolean follow() throws ClassNotFoundException {
        boolean changed = false;
        // in the order the app started them (Robolectric hands back the latest first)
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(0, next);
        }
        for (Intent next : started) {
            changed = true;
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                // Android's permission request, which allow and deny answer
                permissionRequest = next;
            } else if (next.getComponent() == null) {
                System.out.println("   (leaves the app: " + next + ")");
            } else {
                Activity caller = top();
                ShadowActivity.IntentForResult forResult = caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
                start(next);
                if (forResult != null && forResult.requestCode >= 0 && top() != caller) {
                    stack.get(stack.size() - 1).requestCode = forResult.requestCode;
                    stack.get(stack.size() - 1).caller = caller;
                }
            }
        }
        // As Android does, a finished activity pauses, the one below comes back (its result handed
        // on before it resumes), and only then the finished one stops and is destroyed.
        List<Screen> finished = new ArrayList<>();
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).activity();
            if (activity.isFinishing() || activity.isDestroyed()) {
                finished.add(pause(stack.remove(i)));
                changed = true;
            }
        }
        Screen top = stack.isEmpty() || away ? null : stack.get(stack.size() - 1);
        if (top != null && !top.started) {
            top.controller.restart();
            top.started = true;
        }
        for (Screen screen : finished) {
            if (screen.caller != null && stack.contains(screenOf(screen.caller))) {
                shadowOf(screen.caller).callOnActivityResult(screen.requestCode,
                        shadowOf(screen.activity()).getResultCode(), shadowOf(screen.activity()).getResultIntent());
            }
        }
        resumeTop();
        finished.forEach(ProgramRun::destroy);
        return changed;
    }

    // ---- waiting for background work ----

    private void settle(long maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 6) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            boolean busy = follow() || cloud.requestsInFlight() > 0 || poolBusy() || maxMillis > 8000 && dueSoon();
            quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
            Thread.sleep(25);
        }
    }

    /** What the main looper is to run within two seconds (a delay or a poll), which a wait step waits for. */
    private static boolean dueSoon() {
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        return !next.isZero() && next.toMillis() - android.os.SystemClock.uptimeMillis() < 2000;
    }

    private static boolean poolBusy() {
        Executor pool = AsyncTask.THREAD_POOL_EXECUTOR;
        if (pool instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor executor = (ThreadPoolExecutor) pool;
            return executor.getActiveCount() > 0 || !executor.getQueue().isEmpty();
        }
        return false;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // ---- printing and the picture ----

    private void print(String step) {
        System.out.println("== " + step);
        if (untaken != null) {
            System.out.println("   nothing takes it: " + untaken);
            untaken = null;
        }
        Activity activity = away ? null : top();
        if (activity == null) {
            System.out.println(away ? "   (the app is in the background)" : "   (no activity on screen)");
        } else {
            System.out.println("   " + activity.getClass().getSimpleName() + "  title: " + activity.getTitle());
            List<View> roots = roots();
            printTexts(activity.findViewById(android.R.id.content), "     ");
            for (int i = roots.size() - 2; i >= 0; i--) {
                System.out.println("   dialog:");
                printTexts(roots.get(i), "     ");
            }
            // a grid's layout: the sizes of its shown cells
            List<View> grids = new ArrayList<>();
            collect(activity.findViewById(android.R.id.content), androidx.recyclerview.widget.RecyclerView.class, grids);
            for (View grid : grids) {
                StringBuilder cells = new StringBuilder();
                for (int i = 0; grid.getGlobalVisibleRect(new android.graphics.Rect()) && i < ((ViewGroup) grid).getChildCount(); i++) {
                    cells.append(' ').append(((ViewGroup) grid).getChildAt(i).getWidth()).append('x').append(((ViewGroup) grid).getChildAt(i).getHeight());
                }
                if (cells.length() > 0 && !(((androidx.recyclerview.widget.RecyclerView) grid).getLayoutManager()
                        instanceof androidx.recyclerview.widget.LinearLayoutManager)) {
                    System.out.println("   grid cells:" + cells);
                }
            }
        }
        // what the stand-in records that no screen shows: a camera's live stream started
        for (String user : users) {
            // (an account deleted through the app is gone from the stand-in)
            for (CloudState.Camera camera : cloud.account(user) == null ? new ArrayList<CloudState.Camera>()
                    : new ArrayList<>(cloud.account(user).cameras.values())) {
                if ("1".equals(camera.get("streaming")) && streaming.add(camera.hash)) {
                    System.out.println("   cloud: " + user + "'s camera " + camera.name() + " streams (started through cameras/start)");
                }
                String talks = camera.get("talking");
                if (talks != null && !talks.equals(talking.put(camera.hash, talks))) {
                    System.out.println("   cloud: " + user + "'s camera " + camera.name() + (talks.equals("1") ? " joined" : " left") + " the phone's talk");
                }
            }
        }
        ShadowActivity.PermissionsRequest request = activity == null ? null : shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != answered) {
            System.out.println("   asks for " + Arrays.toString(request.requestedPermissions) + " (steps: allow, deny)");
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<CloudServer.Mail> mails = cloud.mails();
        for (; mailsSeen < mails.size(); mailsSeen++) {
            System.out.println("   e-mail " + mails.get(mailsSeen));
        }
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        for (; notificationsSeen < posted.size(); notificationsSeen++) {
            Notification notification = posted.get(notificationsSeen);
            System.out.println("   notification [" + notification.getChannelId() + "] "
                    + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + (notification.extras.get(Notification.EXTRA_PICTURE) != null ? " (with picture)" : ""));
        }
        for (com.google.android.gms.analytics.Tracker tracker
                : com.google.android.gms.analytics.GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).trackers) {
            for (; screensSeen < tracker.screens.size(); screensSeen++) {
                System.out.println("   analytics screen " + tracker.screens.get(screensSeen));
            }
        }
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String name = "";
            if (view.getId() != View.NO_ID) {
                try {
                    name = "[" + view.getResources().getResourceEntryName(view.getId()) + "] ";
                } catch (RuntimeException e) {
                    name = "";
                }
            }
            StringBuilder line = new StringBuilder(indent).append(name).append(text.getText());
            if (view instanceof EditText) {
                line.append(text.getText().length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : "");
            }
            if (view instanceof CompoundButton) {
                line.append(((CompoundButton) view).isChecked() ? " [on]" : " [off]");
            }
            if (text.getError() != null) {
                line.append("  ! ").append(text.getError());
            }
            if (line.length() > indent.length()) {
                System.out.println(line);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private void savePicture(File file) throws Exception {
        Activity activity = top();
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        layout(decor, width, height, true);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (View root : roots()) {
            if (root != decor) {
                layout(root, width * 9 / 10, height, false);
                canvas.drawColor(0x80000000);
                canvas.save();
                canvas.translate((width - root.getWidth()) / 2f, (height - root.getHeight()) / 2f);
                root.draw(canvas);
                canvas.restore();
            }
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture of the last screen: " + file.getAbsolutePath());
    }

    private static void layout(View view, int width, int height, boolean exact) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, exact ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, exact ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
    }
}
