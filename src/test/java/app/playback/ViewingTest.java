package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.audio.twoway.TwoWayAudioManager;
import app.camera.task.MjpegTask;
import app.media.playback.PlaybackController;
import app.media.timeline.TimelineMediaManager;
import app.playback.timeline.TimelineFragment;
import app.start.CloudRunner;
import app.start.Screens;
import app.timeline.state.TimelineState;
import app.view.ids.StringRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.model.media.EventItem;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;
import standin.cloud.CloudState;

/**
 * A camera's timeline against the cloud stand-in, whose cameras have recorded
 * continuously for a day, with an event every ten minutes (motion, with a person for a camera with
 * the Cloud AI add-on, then audio).
 */
@RunWith(CloudRunner.class)
public class ViewingTest {
    private CloudServer cloud;
    private CloudState.Camera camera;
    private TimelineActivity activity;
    private ActivityController<TimelineActivity> screen;

    @Before
    public void setUp() throws Exception {
        cloud = Screens.startCloud();
        cloud.addAccount("ann", "Pw-secret-1", "ann@example.org");
    }

    @After
    public void tearDown() throws Exception {
        Screens.end(cloud);
    }

    /**
     * Signs in and taps the camera (of that model, with those fields) in the grid, which opens its
     * timeline; returns it once the timeline shows the recordings around now.
     */
    private TimelineFragment open(String model, String... fields) throws Exception {
        camera = cloud.addCamera("ann", "Front", "HIKVISION", model);
        for (String field : fields) {
            camera.option(field.split("=")[0], field.split("=")[1]);
        }
        cloud.addLabel("ann", "Outside", camera);
        screen = Screens.timeline(cloud, "ann", "Pw-secret-1", "Front");
        activity = screen.get();
        TimelineFragment timeline = (TimelineFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // the group policy's answer loads the recordings again: they are there once it has come
        await(() -> TimelineActivity.permissionArray.contains("Live") && timeline.findRecording(System.currentTimeMillis() - 300000) != null);
        return timeline;
    }

    /** As open, once live video plays. */
    private TimelineFragment timeline(String model) throws Exception {
        TimelineFragment timeline = open(model);
        await(() -> playing(timeline) && timeline.mediaManager.player.isMjpeg());
        return timeline;
    }

    /**
     * Runs the main looper until the condition holds (live video streams on meanwhile), for a
     * minute of the machine's time at most (Screens.until), and asserts it.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        assertTrue(Screens.until(condition, 60));
    }

    /**
     * Whether the timeline's loads are over: no media load runs or waits, and the thumbnail task of
     * the events it shows (if it started one) has ended.
     */
    private static boolean loadsOver(TimelineFragment timeline) {
        TimelineMediaManager loads = timeline.timelineMediaManager;
        return loads.loadTask == null && loads.pendingRangeTask == null && loads.pendingRanges.isEmpty()
                && (loads.clipTask == null || loads.clipTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** As loadsOver, and the last media answer brought events the timeline had not had. */
    private static boolean loaded(TimelineFragment timeline) {
        return loadsOver(timeline) && !timeline.timelineMediaManager.events.isEmpty();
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

    /** A finger's tap (Screens.tap), and what the main looper has due after it. */
    private static void tap(View view) {
        Screens.tap(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view showing that text in the dialog on screen. */
    private static void tapInDialog(String text) {
        tap(Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    /** Plays the recording before the live one (the Prev button). */
    private static void playPrevious(TimelineFragment timeline) throws InterruptedException {
        tap(timeline.previousButton);
        await(() -> recordingUrl(timeline).contains("/vod/"));
    }

    /** Live video starts, and the frames the service streams show in the player. */
    @Test
    public void liveVideoPlays() throws Exception {
        TimelineFragment timeline = timeline("DS-2CD2");
        ImageView frame = timeline.getPlaybackLayout().findViewById(ViewIds.media_playback_image_view);
        await(() -> frame.getDrawable() != null);
    }

    /**
     * Live video left for a recording while its stream's first frame was on its way: the
     * cancelled stream's frame, coming after the player was stopped and unbound, is dropped.
     */
    @Test
    public void cancelledStreamsLateFirstFrameIsDropped() throws Exception {
        TimelineFragment timeline = timeline("DS-2CD2");
        MjpegTask stream = timeline.mediaManager.player.fetchTask;
        playPrevious(timeline);
        stream.started = false;
        stream.onProgressUpdate(new android.graphics.Bitmap[] {null});
        assertTrue(recordingUrl(timeline).contains("/vod/"));
    }

    /** A stream that keeps failing ends, after the app's retries, in its stream error alert. */
    @Test
    public void failingStreamShowsTheStreamError() throws Exception {
        open("DS-2CD2", "camera_status=DISCONNECTED");
        String error = activity.getString(StringRes.STREAM_ERROR);
        for (long end = System.currentTimeMillis() + 120000; !Screens.dialogText().contains(error) && System.currentTimeMillis() < end; ) {
            // the app retries every 3 s, 15 times
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        assertTrue(Screens.dialogText(), Screens.dialogText().contains(error));
    }

    /** Dragging the scrubber back moves the timeline into a recording, whose HLS playlist plays. */
    @Test
    public void scrubberPlaysARecording() throws Exception {
        TimelineFragment timeline = timeline("DS-2CD2");
        // once its loads are over a drag of a third of the strip, 20 minutes back, lands in the
        // half hour before now, which the timeline holds whichever of its loads ended last
        await(() -> loaded(timeline));
        long now = System.currentTimeMillis();
        long t = SystemClock.uptimeMillis();
        int third = timeline.timelineView.getWidth() / 3;
        timeline.timelineView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        timeline.timelineView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10 + third, 10, 0));
        timeline.timelineView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10 + third, 10, 0));
        assertTrue(timeline.timelineState.currentDate.getTime() < now - 60000);
        await(() -> recordingUrl(timeline).contains("/vod/" + camera.hash + "/vod.m3u8?camera_hash=" + camera.hash + "&timestamp="));
    }

    /**
     * From live video, noon picked in the date picker, three hours back and outside the hours
     * loaded first, plays the recording of noon once it has loaded.
     */
    @Test
    public void pickedTimePlaysItsRecording() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // the phone's zone puts now at about 15:00, so noon is the same day
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(15 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        try {
            TimelineFragment timeline = timeline("DS-2CD2");
            tap(timeline.calendarButton);
            // the person types 12 in the picker's hour field and presses the keyboard's Done key
            View hours = timeline.timePicker.findViewById(activity.getResources().getIdentifier("hour", "id", "android"));
            EditText hour = hours.findViewById(activity.getResources().getIdentifier("numberpicker_input", "id", "android"));
            hour.requestFocus();
            hour.setText("12");
            hour.onEditorAction(EditorInfo.IME_ACTION_DONE);
            tapInDialog("OK");
            Calendar noon = Calendar.getInstance();
            noon.set(Calendar.HOUR_OF_DAY, 12);
            noon.set(Calendar.MINUTE, timeline.timePicker.getMinute());
            await(() -> recordingUrl(timeline).matches(".*&timestamp=\\d+") && Math.abs(Long.parseLong(
                    recordingUrl(timeline).replaceAll(".*&timestamp=", "")) * 1000 - noon.getTimeInMillis()) < 60000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The events around the time show with thumbnails; the audio row switched off in the filter leaves the motion events. */
    @Test
    public void eventFilterHidesTheOtherEvents() throws Exception {
        TimelineFragment timeline = open("DS-2CD2");
        await(() -> timeline.eventAdapter != null && shown(timeline, "audio") && shown(timeline, "motion"));
        assertTrue(timeline.eventAdapter.events.get(0).imageCarousel != null);
        tap(activity.findViewById(ViewIds.filter_button));
        View rows = activity.findViewById(ViewIds.hardwareList);
        tap(Screens.withText(rows, "audio"));
        await(() -> !shown(timeline, "audio") && shown(timeline, "motion"));
        // each row keeps its state: audio off, motion on
        assertNotEquals(View.VISIBLE, chevron(rows, "audio").getVisibility());
        assertEquals(View.VISIBLE, chevron(rows, "motion").getVisibility());
    }

    /** The chevron of the filter row showing that text, which shows while the row is on. */
    private static View chevron(View rows, String text) {
        return ((View) Screens.withText(rows, text).getParent()).findViewById(ViewIds.chevron);
    }

    private static boolean shown(TimelineFragment timeline, String type) {
        for (EventItem event : timeline.eventAdapter.events) {
            if (event.eventData.get("event_data").containsKey(type)) {
                return true;
            }
        }
        return false;
    }

    /** Without the Cloud AI add-on the Cloud AI tab says so, and its filters take no tap. */
    @Test
    public void cloudAiFiltersStayDisabledWithoutTheAddOn() throws Exception {
        TimelineFragment timeline = open("DS-2CD2");
        tap(activity.findViewById(ViewIds.filter_button));
        tap(activity.findViewById(ViewIds.cloudLayout));
        TextView notice = activity.findViewById(ViewIds.cloudAiDisableText);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("Cloud AI is turned off for this camera.", notice.getText().toString());
        tap(Screens.withText((View) notice.getParent(), "person"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(timeline.endFilters.get(0).getEnabled());
    }

    /**
     * Two cameras made at once each list their own events; only the one with the Cloud AI
     * add-on shows a person in them.
     */
    @Test
    public void eachCameraListsItsEventsWithCloudAiOnlyWithTheAddOn() throws Exception {
        cloud.account("ann").addOns.put("Ai", 1);
        cloud.addCamera("ann", "Front", "HIKVISION", "DS-2CD2").set("addons", "Ai");
        cloud.addCamera("ann", "Yard", "HIKVISION", "DS-2CD2");
        CamerasActivity grid = Screens.signIn("ann", "Pw-secret-1");
        for (CloudState.Camera shown : cloud.account("ann").cameras.values()) {
            ActivityController<TimelineActivity> screen = Screens.timeline(cloud, grid, shown.name());
            TimelineFragment timeline = (TimelineFragment) screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
            // the list shows this camera's events once its loads are over (a last answer whose
            // events the timeline already had brings no new ones)
            await(() -> loadsOver(timeline) && timeline.eventAdapter != null && shown(timeline, "motion")
                    && timeline.eventAdapter.events.stream().allMatch(event -> shown.hash.equals(event.cameraHash)));
            assertEquals(shown.name().equals("Front"), timeline.eventAdapter.events.stream()
                    .anyMatch(event -> String.valueOf(event.eventData.get("cloudAi")).contains("person")));
            screen.get().onBackPressed();
            screen.pause().stop().destroy();
        }
    }

    /** A viewer whose group policy lacks Playback is shown no events. */
    @Test
    public void viewerWithoutPlaybackSeesNoEvents() throws Exception {
        cloud.account("ann").user.put("subuser_type", "VIEWER");
        cloud.account("ann").permissions.remove("Playback");
        TimelineFragment timeline = open("DS-2CD2");
        // the events are asked for again with the group policy
        await(() -> loaded(timeline));
        assertEquals(View.VISIBLE, timeline.emptyView.getVisibility());
        assertTrue(timeline.eventAdapter == null || timeline.eventAdapter.events.isEmpty());
    }

    /**
     * With Network storage chosen, a camera whose nas_id names none of the account's shares
     * lists no recordings; once it records to a share of the account, mounted, the timeline holds
     * the share's recordings, which play from the camera.
     */
    @Test
    public void networkShareRecordingPlays() throws Exception {
        TimelineFragment timeline = open("DS-2CD2-E", "nas_id=7");
        Screens.menu(activity, ViewIds.action_show_storage_location);
        tapInDialog("Network storage");
        await(() -> "nas".equals(timeline.getSourceKey()) && timeline.timelineMediaManager.loadTask == null
                && timeline.timelineMediaManager.pendingRangeTask == null && !timeline.mediaManager.loading);
        assertNull(timeline.findRecording(System.currentTimeMillis() - 300000));
        // the share, as the start steps give it (nas:ann:Vault:Front)
        cloud.addNas("ann", "Vault", camera);
        Screens.menu(activity, ViewIds.action_show_storage_location);
        tapInDialog("Network storage");
        await(() -> timeline.findRecording(System.currentTimeMillis() - 300000) != null
                && "nas".equals(timeline.findRecording(System.currentTimeMillis() - 300000).storage));
        tap(timeline.previousButton);
        await(() -> recordingUrl(timeline).contains("/edge/" + camera.hash + "/nas/"));
        // back to the cloud's recordings, which the next timeline shows too
        Screens.menu(activity, ViewIds.action_show_storage_location);
        tapInDialog("Cloud");
        assertNull(timeline.getSourceKey());
    }

    /**
     * A clip chosen in the download button's dialog is cut through a job, polled, then
     * saved by DownloadManager, while live video plays on; a second clip does it again, and a third
     * whose job is still polled when the timeline is left.
     */
    @Test
    public void clipDownloads() throws Exception {
        TimelineFragment timeline = timeline("DS-2CD2");
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // the clip's 30 s start at the timeline's time, where live video began; the service
        // cuts them once they have been recorded
        long clipEnd = timeline.timelineState.currentDate.getTime() + 30000;
        await(() -> System.currentTimeMillis() > clipEnd);
        for (int clip = 1; clip <= 2; clip++) {
            tap(timeline.downloadButton);
            // the storage permission was granted on signing in
            tapInDialog("OK");
            int count = clip;
            await(() -> shadowOf(downloads).getRequestCount() == count);
            String url = shadowOf(shadowOf(downloads).getRequest(clip - 1)).getUri().toString();
            assertTrue(url, url.matches("https://127\\.0\\.0\\.1:8443/api/v1/media/clips/job-\\d+\\.mp4"));
            assertTrue(playing(timeline) && timeline.mediaManager.player.isMjpeg());
        }
        // a clip whose job is still polled when the timeline is left downloads all the same
        tap(timeline.downloadButton);
        tapInDialog("OK");
        activity.onBackPressed();
        screen.pause().stop().destroy();
        await(() -> shadowOf(downloads).getRequestCount() == 3);
    }

    /** An administrator deletes the recording that plays, once confirmed; the service then leaves a gap. */
    @Test
    public void adminDeletesARecording() throws Exception {
        cloud.account("ann").user.put("subuser_type", "ADMIN");
        TimelineFragment timeline = timeline("DS-2CD2");
        playPrevious(timeline);
        String mediaId = timeline.timelineState.mediaState.selectedItem.mediaItem.mediaId;
        Screens.menu(activity, ViewIds.action_delete_media);
        tapInDialog("OK");
        await(() -> mediaId.equals(camera.get("deleted_segments")));
    }

    /** A viewer is not offered the delete item for the recording that plays. */
    @Test
    public void viewerIsNotOfferedDelete() throws Exception {
        cloud.account("ann").user.put("subuser_type", "VIEWER");
        playPrevious(timeline("DS-2CD2"));
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(ViewIds.action_delete_media).isVisible());
    }

    /** Talk makes an audio stream, the camera joins it, and a second tap ends it. */
    @Test
    public void talkStartsAndStops() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TimelineFragment timeline = timeline("DS-2CD2");
        tap(timeline.talkButton);
        await(() -> "1".equals(camera.get("talking"))
                && TwoWayAudioManager.instance.state == TwoWayAudioManager.TwoWayAudioState.TwoWayAudioManagerState_PHONE_STREAM_BUSY);
        tap(timeline.talkButton);
        await(() -> "0".equals(camera.get("talking")));
    }

    /** The up arrow of a pan/tilt camera turns it one step up. */
    @Test
    public void panTiltDirectionReachesTheCamera() throws Exception {
        TimelineFragment timeline = timeline("DS-2DE-PTZ");
        tap(timeline.getPlaybackLayout().ptzTopButton);
        await(() -> "UP".equals(camera.get("ptz_last_direction")) && "10".equals(camera.get("ptz_tilt")));
    }

    /** The tutorial walks through the controls one at a time, and skip ends it. */
    @Test
    public void tutorialStepsThroughTheControls() throws Exception {
        TimelineFragment timeline = timeline("DS-2CD2");
        Screens.menu(activity, ViewIds.action_show_tutorial);
        shadowOf(Looper.getMainLooper()).idle();
        TextView help = timeline.rootView.findViewById(ViewIds.help_text_view);
        String first = help.getText().toString();
        assertEquals(activity.getString(StringRes.Help_Text_live_view_control), first);
        tap(timeline.getPendingTask().overlay);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(first, help.getText().toString());
        tap(timeline.getPendingTask().skipButton);
        assertNull(timeline.getPendingTask());
    }
}
