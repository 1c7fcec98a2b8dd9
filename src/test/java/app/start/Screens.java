package app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvotor.android.controller.activity.LaunchActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.controller.activity.welcome.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

    /** Runs the main looper until no request, task or message has been under way for a while; whether that came. */
    public static boolean settle(CloudServer cloud) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (int i = 0; quiet < 6 && i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            boolean busy = cloud.requestsInFlight() > 0 || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
        return quiet == 6;
    }

    /**
     * Ends what a test set going, before the next one begins: closes the screens still open, those
     * in front first (paused, stopped and destroyed, as when the app is closed), so that their
     * streams, timers and loads stop; lets the loads under way end; stops the cloud stand-in; and
     * runs the main looper until the app's background work is over, which it asserts.
     */
    public static void end(CloudServer cloud) throws Exception {
        try {
            for (Activity screen : openScreens()) {
                ((ActivityController<?>) org.robolectric.util.ReflectionHelpers.getField(shadowOf(screen), "controller")).close();
            }
            settle(cloud);
        } finally {
            cloud.stop();
        }
        assertTrue("the app's background work went on after its screens closed", settle(cloud));
        // the app's process ends with the test: the next one's first start is not a return from the background
        app.ui.base.NetworkAwareActivity.needsReload = false;
        app.ui.base.NetworkAwareActivity.wasStopped = false;
    }

    /** The activities not yet destroyed, those in front first, as androidx.test's lifecycle monitor (fed by Robolectric) has them. */
    @SuppressWarnings("unchecked")
    private static java.util.List<Activity> openScreens() throws ReflectiveOperationException {
        Class<?> monitor = Class.forName("androidx.test.runner.lifecycle.ActivityLifecycleMonitor");
        Object registered = Class.forName("androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry").getMethod("getInstance").invoke(null);
        @SuppressWarnings("rawtypes")
        Class stage = Class.forName("androidx.test.runner.lifecycle.Stage");
        java.util.List<Activity> open = new java.util.ArrayList<>();
        for (String name : new String[] {"RESUMED", "PAUSED", "STARTED", "RESTARTED", "STOPPED", "CREATED", "PRE_ON_CREATE"}) {
            open.addAll((java.util.Collection<Activity>) monitor.getMethod("getActivitiesInStage", stage).invoke(registered, Enum.valueOf(stage, name)));
        }
        return open;
    }

    /** The activity the app started last, of this type, created and resumed as Android would. */
    public static <T extends Activity> T next(Class<T> type) {
        return started(type).get();
    }

    /** As next, with its controller, to pause or stop it as Android does when it opens another. */
    public static <T extends Activity> ActivityController<T> started(Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("no " + type.getSimpleName() + " started", intent);
        } while (intent.getComponent() == null || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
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
        tap(login.findViewById(ViewIds.sign_in_button));
        return login;
    }

    /**
     * Signs in on the sign-in screen; the cameras screen it opens, created as soon as it is started
     * (as Android does, before the session's data arrive).
     */
    public static CamerasActivity signIn(String username, String password) throws Exception {
        tapSignIn(username, password);
        for (long end = System.currentTimeMillis() + 60000; shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null
                && System.currentTimeMillis() < end; ) {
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

    /** Runs the main looper until done holds (background work the harness can't see) or the time is up. */
    public static void until(CloudServer cloud, java.util.function.BooleanSupplier done, int seconds) throws InterruptedException {
        until(done, seconds);
        settle(cloud);
    }

    /**
     * Runs the main looper until done holds, for that many seconds of the machine's time at most,
     * without waiting for quiet (a screen with live video streams on meanwhile); whether it holds.
     */
    public static boolean until(java.util.function.BooleanSupplier done, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /**
     * Two fingers on the view, above and below its centre, moved towards each other (a pinch) or
     * apart, as touch events; they stay farther apart than Android's least span of a scaling.
     */
    public static void pinch(View view, boolean together) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float least = android.view.ViewConfiguration.get(view.getContext()).getScaledMinimumScalingSpan() / 2f;
        float from = least * (together ? 1.6f : 1.05f);
        float to = least * (together ? 1.05f : 1.6f);
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        long down = android.os.SystemClock.uptimeMillis();
        for (int step = 0; step <= 12; step++) {
            // down, second finger down, ten moves, second finger up, up
            int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 12 ? MotionEvent.ACTION_UP : step == 1
                    ? MotionEvent.ACTION_POINTER_DOWN | second : step == 11 ? MotionEvent.ACTION_POINTER_UP | second : MotionEvent.ACTION_MOVE;
            float reach = from + (to - from) * Math.max(0, Math.min(1, (step - 1) / 9f));
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            for (int finger = 0; finger < 2; finger++) {
                coords[finger].x = at[0] + view.getWidth() / 2f;
                coords[finger].y = at[1] + view.getHeight() / 2f + (finger == 0 ? -reach : reach);
                coords[finger].pressure = coords[finger].size = 1;
            }
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, action, step % 12 == 0 ? 1 : 2,
                    fingers, coords, 0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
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

    /** The shown views under root that show this text (case aside; an empty field, its hint), in order. */
    private static java.util.List<TextView> texts(View root, String text, java.util.List<TextView> found) {
        if (root.getVisibility() == View.VISIBLE) {
            TextView view = root instanceof TextView ? (TextView) root : null;
            CharSequence shown = view == null ? null : view.length() == 0 && view.getHint() != null ? view.getHint() : view.getText();
            if (shown != null && shown.toString().trim().equalsIgnoreCase(text)) {
                found.add(view);
            }
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                texts(((ViewGroup) root).getChildAt(i), text, found);
            }
        }
        return found;
    }

    /** The first view under root showing this text, or null. */
    public static View withText(View root, String text) {
        java.util.List<TextView> shown = texts(root, text, new java.util.ArrayList<>());
        return shown.isEmpty() ? null : shown.get(0);
    }

    /**
     * A tap on the view showing this text in the window in front (the screen's latest dialog on
     * screen, else the screen), a button before a title; null, or why nothing took it.
     */
    public static String tap(Activity screen, String text) {
        java.util.List<TextView> shown = texts(front(screen), text, new java.util.ArrayList<>());
        assertNotNull("nothing in front shows " + text + " in\n" + texts(front(screen)), shown.isEmpty() ? null : shown);
        for (TextView view : shown) {
            if (view.isClickable()) {
                return tap(view);
            }
        }
        return tap(shown.get(0));
    }

    /** The window in front: the screen's latest dialog on screen (or the app's), else the screen. */
    public static View front(Activity screen) {
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Activity owner = owner(dialogs.get(i).getContext());
            if (dialogs.get(i).isShowing() && (owner == null || owner == screen)) {
                return dialogs.get(i).getWindow().getDecorView();
            }
        }
        return screen.getWindow().getDecorView();
    }

    private static Activity owner(android.content.Context context) {
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** Why a finger can't reach the view (a window in front of it, such as a dialog), or null. */
    public static String covered(View view) {
        Activity screen = owner(view.getContext());
        return screen != null && view.isAttachedToWindow() && view.getRootView() != front(screen)
                ? "a dialog in front covers " + name(view) : null;
    }

    private static String name(View view) {
        String text = view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "";
        try {
            return view.getResources().getResourceEntryName(view.getId()) + text;
        } catch (RuntimeException e) {
            return view.getClass().getSimpleName() + text;
        }
    }

    /**
     * A finger's tap on the view: the click of it or its nearest clickable parent (pressed while
     * it runs; a disabled one takes none, as on Android), a list's row click (a disabled row takes
     * none), or, with neither, a touch at its centre (the grid reads touches); none where a dialog
     * covers the view. Null, or why nothing took the tap.
     */
    public static String tap(View view) {
        String covered = covered(view);
        if (covered != null) {
            return covered;
        }
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            if (target.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target.getParent();
                return row(list, target, list.getPositionForView(target));
            }
            target = (View) target.getParent();
        }
        if (target.isClickable()) {
            if (!target.isEnabled()) {
                return name(target) + " is disabled";
            }
            target.setPressed(true);
            target.performClick();
            target.setPressed(false);
            return null;
        }
        touch(view, 0);
        return null;
    }

    /** A tap on row position of the list (a disabled row takes none, as on Android); null, or why nothing took it. */
    public static String row(android.widget.AdapterView<?> list, View row, int position) {
        if (list.getAdapter() instanceof android.widget.ListAdapter && !((android.widget.ListAdapter) list.getAdapter()).isEnabled(position)) {
            return "row " + position + " of " + name(list) + " is disabled";
        }
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return null;
    }

    /**
     * A finger's pick of the screen's menu item of that id (android.R.id.home: the action bar's
     * Up): from the options menu the screen built, only an item that shows and is enabled, as are
     * the items holding it (a submenu's); none while a dialog is in front. Null, or why nothing took it.
     */
    public static String menu(Activity screen, int id) {
        if (front(screen) != screen.getWindow().getDecorView()) {
            return "a dialog in front covers the screen's menu";
        }
        android.view.Menu menu = shadowOf(screen).getOptionsMenu();
        java.util.List<android.view.MenuItem> path = id == android.R.id.home || menu == null ? null : path(menu, id);
        for (android.view.MenuItem item : path == null ? new java.util.ArrayList<android.view.MenuItem>() : path) {
            if (!item.isVisible() || !item.isEnabled()) {
                return "the menu " + (item.isVisible() ? "shows '" + item.getTitle() + "' disabled" : "hides '" + item.getTitle() + "'");
            }
        }
        if (id == android.R.id.home) {
            shadowOf(screen).clickMenuItem(id);
        } else if (path == null) {
            return "the screen's menu has no such item";
        } else {
            menu.performIdentifierAction(id, 0);
        }
        return null;
    }

    /** The items from the menu's own down to the one of that id, or null. */
    private static java.util.List<android.view.MenuItem> path(android.view.Menu menu, int id) {
        for (int i = 0; i < menu.size(); i++) {
            android.view.MenuItem item = menu.getItem(i);
            java.util.List<android.view.MenuItem> below = item.getItemId() == id ? new java.util.ArrayList<>()
                    : item.hasSubMenu() ? path(item.getSubMenu(), id) : null;
            if (below != null) {
                below.add(0, item);
                return below;
            }
        }
        return null;
    }

    /** A finger on the view's centre, lifted after heldMillis (0: a tap, longer: a long press). */
    public static void touch(View view, long heldMillis) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (heldMillis > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(heldMillis));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + heldMillis + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Opens the side menu by the action bar's home button and taps its row of that text (a
     * disabled row takes no tap); null, or why nothing took the taps.
     */
    public static String sideMenu(Activity screen, String row) {
        String untaken = menu(screen, android.R.id.home);
        if (untaken != null) {
            return untaken;
        }
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView rows = screen.findViewById(ViewIds.navList);
        for (int i = 0; i < rows.getCount(); i++) {
            // the row as the list shows it once scrolled to
            View view = rows.getAdapter().getView(i, null, rows);
            if (withText(view, row) != null) {
                return row(rows, view, i);
            }
        }
        throw new AssertionError("the side menu has no row " + row);
    }

    /** Taps the side menu's row showing this text and waits; the screen the row opens. */
    public static <T extends Activity> T sideMenu(CloudServer cloud, Activity screen, String row, Class<T> type) throws Exception {
        sideMenu(screen, row);
        return opened(cloud, type);
    }

    /** Taps the view showing this text and waits; the screen the tap opens. */
    public static <T extends Activity> T open(CloudServer cloud, Activity screen, String text, Class<T> type) throws Exception {
        tap(screen, text);
        return opened(cloud, type);
    }

    private static <T extends Activity> T opened(CloudServer cloud, Class<T> type) throws Exception {
        settle(cloud);
        T opened = next(type);
        settle(cloud);
        return opened;
    }

    /**
     * Back on a screen the app started for a result: it finishes with its result, which reaches
     * the screen that started it, as Android hands it over.
     */
    public static void back(Activity screen, Activity caller) {
        screen.onBackPressed();
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The app opened from the launcher (or by a link, with ACTION_VIEW): the screen LaunchActivity routes to. */
    public static <T extends Activity> T open(Intent intent, Class<T> screen) {
        Robolectric.buildActivity(LaunchActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class)).create();
        return next(screen);
    }

    /** Signs in and taps the camera of that name in the grid: its timeline, as the app opens it. */
    public static ActivityController<TimelineActivity> timeline(CloudServer cloud, String username, String password,
            String camera) throws Exception {
        return timeline(cloud, signIn(username, password), camera);
    }

    /**
     * Closes the pinch tutorial the cameras screen shows on the app's first start, once its start
     * has been decided, as the person closes it to reach the screen beneath.
     */
    public static void closeTutorial(CloudServer cloud, CamerasActivity grid) throws InterruptedException {
        until(cloud, () -> CamerasActivity.hasShownHelp(grid), 30);
        if (withText(front(grid), "Close") != null) {
            tap(grid, "Close");
            settle(cloud);
        }
    }

    /** Taps the camera of that name in the grid (the first start's tutorial closed first): its timeline, as the app opens it. */
    public static ActivityController<TimelineActivity> timeline(CloudServer cloud, CamerasActivity grid, String camera)
            throws Exception {
        closeTutorial(cloud, grid);
        // the grid is built again as the session's data arrive: tap once it shows the camera for good
        String why = null;
        for (long end = System.currentTimeMillis() + 60000; shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null
                && System.currentTimeMillis() < end; ) {
            settle(cloud);
            View cell = withText(grid.getWindow().getDecorView(), camera);
            String untaken = cell == null ? "the grid shows no " + camera : tap(cell);
            why = untaken != null ? untaken : "the last tap on " + camera + " opened nothing; in front:\n" + texts(front(grid));
        }
        assertNotNull("no TimelineActivity started: " + why, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        return started(TimelineActivity.class);
    }
}
