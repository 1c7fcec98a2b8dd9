package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import app.audio.twoway.TwoWayAudioManager;
import app.media.playback.PlaybackController;
import app.playback.timeline.DeleteMediaConfirmListener;
import app.playback.timeline.SdStorageListener;
import app.playback.timeline.TimelineFragment;
import app.start.CloudRunner;
import app.start.Screens;
import app.timeline.state.TimelineState;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.model.media.EventItem;
import com.fenvotor.android.obfuscation.viewholders.GalreRoFilterItem;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/**
 * Jobs 18 to 26: a camera's timeline against the cloud stand-in, whose cameras have recorded
 * continuously for a day, with an event every ten minutes (motion with a person, then audio).
 */
@RunWith(CloudRunner.class)
public class ViewingTest {
    private CloudServer cloud;
    private CloudState.Camera camera;
    private TimelineActivity activity;

    @Before
    public void setUp() throws Exception {
        cloud = Screens.startCloud();
        cloud.addAccount("ann", "Pw-secret-1", "ann@example.org");
        TimelineFragment.storageType = null;
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Signs in and opens the timeline of a camera of that model, as a tap on it in the grid does;
     * returns once live video plays and the recordings around now are loaded.
     */
    private TimelineFragment timeline(String model) throws Exception {
        camera = cloud.addCamera("ann", "Front", "HIKVISION", model);
        Screens.signIn("ann", "Pw-secret-1");
        Screens.settle(cloud);
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TimelineActivity.class).putExtra(app.getString(StringRes.key_camera_hash), camera.hash);
        activity = Robolectric.buildActivity(TimelineActivity.class, intent).setup().get();
        TimelineFragment timeline = (TimelineFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        await(() -> playing(timeline) && timeline.mediaManager.player.isMjpeg());
        await(() -> timeline.findRecording(System.currentTimeMillis() - 300000) != null);
        return timeline;
    }

    /** Runs the main looper until the condition holds (live video streams on meanwhile). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean playing(TimelineFragment timeline) {
        TimelineState state = timeline.mediaManager.currentState;
        return state != null && state.state == TimelineState.TimelineStateKind.TIMELINESTATE_VIDEO_PLAYING;
    }

    /** The recording that plays: the URL handed to the player, once it plays. */
    private static String recordingUrl(TimelineFragment timeline) {
        PlaybackController player = timeline.mediaManager.player;
        return playing(timeline) && player != null && player.getIjkSource() != null ? player.getIjkSource().url : "";
    }

    /** Job 18: live video starts, and the frames the service streams show in the player. */
    @Test
    public void liveVideoPlays() throws Exception {
        TimelineFragment timeline = timeline("DS-2CD2");
        ImageView frame = timeline.getPlaybackLayout().findViewById(ViewIds.media_playback_image_view);
        await(() -> frame.getDrawable() != null);
    }

    /** Job 19: dragging the scrubber back moves the timeline into a recording, whose HLS playlist plays. */
    @Test
    public void scrubberPlaysARecording() throws Exception {
        TimelineFragment timeline = timeline("DS-2CD2");
        long now = System.currentTimeMillis();
        long t = SystemClock.uptimeMillis();
        int width = timeline.timelineView.getWidth();
        timeline.timelineView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        timeline.timelineView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, width - 10, 10, 0));
        timeline.timelineView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, width - 10, 10, 0));
        assertTrue(timeline.timelineState.currentDate.getTime() < now - 60000);
        await(() -> recordingUrl(timeline).contains("/vod/" + camera.hash + "/vod.m3u8?camera_hash=" + camera.hash + "&timestamp="));
    }

    /** Job 20: the events around the time show with thumbnails; switching audio off leaves the motion events. */
    @Test
    public void eventFilterHidesTheOtherEvents() throws Exception {
        TimelineFragment timeline = timeline("DS-2CD2");
        await(() -> timeline.eventAdapter != null && shown(timeline, "audio") && shown(timeline, "motion"));
        assertTrue(timeline.eventAdapter.events.get(0).imageCarousel != null);
        timeline.openFilter();
        for (GalreRoFilterItem item : timeline.startFilters) {
            item.setEnabled(!item.getAnalytic().getLabel().equals("audio"));
        }
        timeline.onFilterUpdated();
        await(() -> !shown(timeline, "audio") && shown(timeline, "motion"));
    }

    private static boolean shown(TimelineFragment timeline, String type) {
        for (EventItem event : timeline.eventAdapter.events) {
            if (event.eventData.get("event_data").containsKey(type)) {
                return true;
            }
        }
        return false;
    }

    /** Job 21: with the SD card chosen, the timeline holds the card's recordings, which play from the camera. */
    @Test
    public void sdCardRecordingPlays() throws Exception {
        TimelineFragment timeline = timeline("DS-2CD2-E");
        new SdStorageListener(timeline).onClick(null, 0);
        await(() -> timeline.findRecording(System.currentTimeMillis() - 300000) != null
                && "sd".equals(timeline.findRecording(System.currentTimeMillis() - 300000).storage));
        timeline.previousButton.performClick();
        await(() -> recordingUrl(timeline).contains("/edge/" + camera.hash + "/sd/"));
    }

    /** Job 22: a clip of the recording is cut through a job, polled, then saved by DownloadManager. */
    @Test
    public void clipDownloads() throws Exception {
        TimelineFragment timeline = timeline("DS-2CD2");
        timeline.previousButton.performClick();
        await(() -> recordingUrl(timeline).contains("/vod/"));
        timeline.openPlaybackActivity();
        activity.checkStoragePermission(true);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        await(() -> shadowOf(downloads).getRequestCount() == 1);
        String url = shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString();
        assertTrue(url, url.matches("https://127\\.0\\.0\\.1:8443/api/v1/media/clips/job-\\d+\\.mp4"));
    }

    /** Job 23: an administrator deletes the recording that plays; the service then leaves a gap. */
    @Test
    public void adminDeletesARecording() throws Exception {
        cloud.account("ann").user.put("subuser_type", "ADMIN");
        TimelineFragment timeline = timeline("DS-2CD2");
        timeline.previousButton.performClick();
        await(() -> recordingUrl(timeline).contains("/vod/"));
        String mediaId = timeline.timelineState.mediaState.selectedItem.mediaItem.mediaId;
        new DeleteMediaConfirmListener(timeline).onResult(true);
        await(() -> mediaId.equals(camera.get("deleted_segments")));
    }

    /** Job 23: the service refuses a viewer's delete, and the recording stays. */
    @Test
    public void viewerCannotDeleteARecording() throws Exception {
        cloud.account("ann").user.put("subuser_type", "VIEWER");
        TimelineFragment timeline = timeline("DS-2CD2");
        timeline.previousButton.performClick();
        await(() -> recordingUrl(timeline).contains("/vod/"));
        new DeleteMediaConfirmListener(timeline).onResult(true);
        await(() -> timeline.timelineMediaManager.downloadTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertNull(camera.get("deleted_segments"));
    }

    /** Job 24: talk makes an audio stream, the camera joins it, and a second tap ends it. */
    @Test
    public void talkStartsAndStops() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TimelineFragment timeline = timeline("DS-2CD2");
        timeline.talkButton.performClick();
        await(() -> "1".equals(camera.get("talking"))
                && TwoWayAudioManager.instance.state == TwoWayAudioManager.TwoWayAudioState.TwoWayAudioManagerState_PHONE_STREAM_BUSY);
        timeline.talkButton.performClick();
        await(() -> "0".equals(camera.get("talking")));
    }

    /** Job 25: the up arrow of a pan/tilt camera turns it one step up. */
    @Test
    public void panTiltDirectionReachesTheCamera() throws Exception {
        TimelineFragment timeline = timeline("DS-2DE-PTZ");
        timeline.getPlaybackLayout().ptzTopButton.performClick();
        await(() -> "UP".equals(camera.get("ptz_last_direction")) && "10".equals(camera.get("ptz_tilt")));
    }

    /** Job 26: the tutorial walks through the controls one at a time, and skip ends it. */
    @Test
    public void tutorialStepsThroughTheControls() throws Exception {
        TimelineFragment timeline = timeline("DS-2CD2");
        shadowOf(activity).clickMenuItem(ViewIds.action_show_tutorial);
        shadowOf(Looper.getMainLooper()).idle();
        TextView help = timeline.rootView.findViewById(ViewIds.help_text_view);
        String first = help.getText().toString();
        assertEquals(activity.getString(StringRes.Help_Text_live_view_control), first);
        timeline.getPendingTask().overlay.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(first, help.getText().toString());
        timeline.getPendingTask().skipButton.performClick();
        assertNull(timeline.getPendingTask());
    }
}
