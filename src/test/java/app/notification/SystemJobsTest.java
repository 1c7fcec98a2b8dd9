/*
 * Drives the app under Robolectric against a local cloud server that is started before each test
 * and ended after it. The tests cover four paths: a camera event push posts a notification whose
 * tap leads through the launch screen to that camera's timeline, a camera-list push reloads the
 * cameras with the server's new name, a pinch shrinks grid cells and the layout survives
 * reopening, and opened screens are recorded by the app tracker. signIn registers the account and
 * cameras, stores the first camera in the camera field the push tests read, and returns the intent
 * the login screen started. open sets up whatever activity an intent names, and next polls the
 * application's started-activity queue while idling the looper.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import app.start.CloudRunner;
import app.start.Screens;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.FenvotorApplication;
import com.fenvotor.android.controller.activity.LaunchActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.controller.activity.welcome.LoginActivity;
import com.fenvotor.android.controller.activity.welcome.WelcomeActivity;
import com.fenvotor.android.notification.MessageReceivingService;
import com.fenvotor.android.notification.MyFirebaseMessagingServicee;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;
import standin.cloud.PushApi;

/** Push notifications, usage analytics and a pinch on the cameras grid. */
@RunWith(CloudRunner.class)
public class SystemJobsTest {
    /**
     * Its shadow records the activities the app starts and the permissions granted, which next and
     * signIn rely on.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer cloud;
    /**
     * Null until signIn runs; the push tests read its hash after signing in.
     */
    private CloudState.Camera camera;

    @Before
    public void startCloud() throws Exception {
        // A fresh server for every test, so accounts and cameras added in one test never reach
        // another.
        cloud = CloudServer.start(CloudServer.DEFAULT_PORT, CloudRunner.keyDir());
    }

    @After
    public void stopCloud() throws Exception {
        Screens.end(cloud);
    }

    @Test
    public void pushForCameraPostsNotificationWhoseTapOpensItsTimeline() throws Exception {
        // the app goes to the background with its cameras screen open
        open(signIn()).pause().stop();
        // The push data arrives as intent extras, one per map entry built for the signed-in
        // camera's hash with the event type "Motion".
        Intent push = new Intent(app, MyFirebaseMessagingServicee.class);
        for (Map.Entry<String, String> entry : PushApi.eventPush(cloud, camera.hash, "Motion", true).entrySet()) {
            push.putExtra(entry.getKey(), entry.getValue());
        }
        // Drives the service directly with flags 0 and start id 1, as if the system had delivered
        // the push.
        Robolectric.buildService(MyFirebaseMessagingServicee.class, push).create().startCommand(0, 1);
        // Posting happens off the main thread, so this waits, with 60 as the limit, until at least
        // one notification exists.
        Screens.until(cloud, () -> !shadowOf(notifications()).getAllNotifications().isEmpty(), 60);
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("CCNotificationManager_ID", notification.getChannelId());
        // The text joins the push's event type with the name of the camera signIn stored, giving
        // "Motion: Porch".
        assertEquals("Motion: Porch", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));

        // Sending the content intent starts an activity, which next then takes from the shadow
        // queue.
        notification.contentIntent.send();
        Intent launch = next();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        // Creating the launch activity is enough for it to start the next screen; open sets that
        // screen up, and the timeline intent it starts must carry the camera hash under the key
        // read from the string resource.
        Robolectric.buildActivity(LaunchActivity.class, launch).create();
        open(next());
        Intent timeline = next();
        assertEquals(TimelineActivity.class.getName(), timeline.getComponent().getClassName());
        assertEquals(camera.hash, timeline.getStringExtra(app.getString(StringRes.key_camera_hash)));
    }

    @Test
    public void chcPushMarksCamerasStale() throws Exception {
        open(signIn());
        // Lets the first camera load finish, so the later reload is known to come from the push.
        settle();
        // Renames the camera on the server only; the app sees "Gate" only if the push makes it
        // fetch the list again.
        camera.set("camera_name", "Gate");
        Intent push = new Intent(app, MessageReceivingService.CHCNotification.class)
                .putExtra("message", "Camera list changed").putExtra("hash", camera.hash);
        Robolectric.buildService(MessageReceivingService.CHCNotification.class, push).create().startCommand(0, 1);
        settle();
        // the push reloads the camera list, which now holds the cloud's new name
        assertEquals("Gate", FenvotorApplication.instance.sessionManager.cameraRepository.cameras.get(0).data.getCameraName());
        // The push must also post a notification under the id this test checks.
        assertNotNull(shadowOf(notifications()).getNotification(3));
    }

    /** A pinch on the grid gives the page's cameras smaller cells, and the page keeps that layout. */
    @Test
    public void pinchOnTheGridChangesThePagesLayout() throws Exception {
        // The extra camera gives the grid at least two cells to compare.
        Intent intent = signIn("Yard");
        Activity cameras = open(intent).get();
        Screens.closeTutorial(cloud, (CamerasActivity) cameras);
        // Widths are 0 until layout has run, so this waits for a second cell with a real width.
        Screens.until(cloud, () -> cellWidths(cameras).size() > 1 && cellWidths(cameras).get(1) > 0, 30);
        assertEquals(cellWidths(cameras).get(0), cellWidths(cameras).get(1));
        Screens.pinch(cameras.findViewById(ViewIds.cameras_grid_view), true);
        Screens.until(cloud, () -> cellWidths(cameras).get(1) < cellWidths(cameras).get(0), 30);
        assertTrue(cellWidths(cameras).get(1) < cellWidths(cameras).get(0));
        // the cameras screen opened again (as on the next sign-in) shows the page in that layout
        Activity again = open(intent).get();
        Screens.until(cloud, () -> cellWidths(again).size() > 1 && cellWidths(again).get(1) < cellWidths(again).get(0), 30);
        assertTrue(cellWidths(again).get(1) < cellWidths(again).get(0));
    }

    /**
     * Returns the current width of each grid child in child order, or an empty list when the grid
     * has none. The wait lambdas call it again on every poll, so it always reflects the latest
     * layout.
     */
    private static List<Integer> cellWidths(Activity cameras) {
        ViewGroup grid = cameras.findViewById(ViewIds.cameras_grid_view);
        List<Integer> widths = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            widths.add(grid.getChildAt(i).getWidth());
        }
        return widths;
    }

    @Test
    public void screensOpenedAreRecordedByTheAnalyticsTracker() throws Exception {
        // With no sign-in, the launch screen leads to the welcome screen, whose class name must be
        // the last entry in the tracker's screen list.
        Robolectric.buildActivity(LaunchActivity.class).create();
        open(next());
        List<String> screens = ((FenvotorApplication) app).trackers.get(FenvotorApplication.TrackerType.APP_TRACKER).screens;
        assertEquals(WelcomeActivity.class.getName(), screens.get(screens.size() - 1));
    }

    /** Signs in through the login screen to ann's camera Porch and those named; returns the cameras screen's intent it starts. */
    private Intent signIn(String... cameras) throws Exception {
        cloud.addAccount("ann", "Pw-secret-1", "ann@example.org");
        // Only this first camera is kept in the field; the named ones are added after it with the
        // same model.
        camera = cloud.addCamera("ann", "Porch", "HIKVISION", "DS-2CD2");
        for (String name : cameras) {
            cloud.addCamera("ann", name, "HIKVISION", "DS-2CD2");
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup runs create, start and resume, so the login views exist before their text is set.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(ViewIds.login_username)).setText("ann");
        ((EditText) login.findViewById(ViewIds.login_password)).setText("Pw-secret-1");
        Screens.tap(login.findViewById(ViewIds.sign_in_button));
        // Waits for the screen the sign-in starts after its round trip to the server.
        return next();
    }

    private ActivityController<? extends Activity> open(Intent intent) throws Exception {
        // Loads the class the intent names, so any started intent can be opened. asSubclass throws
        // if that class is not an Activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
    }

    /** The next activity the app starts, waiting up to a minute for background work. */
    private Intent next() throws Exception {
        // The deadline is 60000 ms of wall-clock time. An intent without a component is taken from
        // the queue and dropped, and polling goes on.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                return intent;
            }
            idle();
        }
        // Fails the test when no explicit activity intent appeared within the minute.
        throw new AssertionError("no activity started");
    }

    private void settle() throws Exception {
        Screens.settle(cloud);
    }

    private static void idle() throws InterruptedException {
        // Advances the main looper's clock by 25 ms and runs what falls due, then sleeps 25 ms of
        // real time so network threads can progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        Thread.sleep(25);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
