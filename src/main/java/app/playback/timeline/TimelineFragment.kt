package app.playback.timeline

import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.util.AppUtils
import app.util.WeakValue
import com.ikovac.timepickerwithseconds.MyTimePickerDialog
import com.fenvotor.android.controller.activity.timeline.TimelineActivity
import com.ikovac.timepickerwithseconds.TimePicker
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.TimerTask
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.audio.twoway.TwoWayAudioController
import app.audio.twoway.TwoWayAudioManager
import app.cache.timeline.CameraPagerAdapter
import app.cache.timeline.TimelineBookItem
import app.cache.timeline.TimelineItemListener
import app.camera.config.CameraSessionController
import app.camera.config.PtzDirection
import app.camera.settings2.CameraItem
import app.camera.settings2.CameraTasks
import app.camera.task.PTZDataTask
import app.client.core.controller.activity.timeline.TimelineController
import app.event.model.EventListStore
import app.main.core.model.PtzCommand
import app.media.playback.PlaybackController
import app.media.task.MediaDownloadTask
import app.media.timeline.TimelineMediaManager
import app.net.request.ResultCode
import app.timeline.state.TimelineState
import app.ui.adapter.EventAdapter
import app.ui.base.MessageFragment
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.controller.activity.camera.CameraSettingsActivity
import com.fenvotor.android.model.media.EventItem
import com.fenvotor.android.model.media.MediaItem
import com.fenvotor.android.model.user.UserModel
import com.fenvotor.android.obfuscation.viewholders.GalreRoFilterItem
import com.fenvotor.android.view.CCViewPager
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout
import com.fenvotor.android.view.timeline.TimelineView
import java.text.SimpleDateFormat
import java.util.Timer

/**
 * The timeline of one camera at a time: a pager of camera players (live video or a recording),
 * the timeline strip with its media and events, the event strip with its filters, the date
 * picker, clip download, delete, talk, pan/tilt and the tutorial. TimelineActivity creates it with
 * the cameras to page through and its TimelineController.
 */
class TimelineFragment : MessageFragment(), MediaManager.PlaybackHost, TimelineItemListener,
    MediaPlaybackFrameLayout.PlaybackControl, MediaPlaybackFrameLayout.PtzListener,
    TimelineView.TimelineDelegate, TimelineMediaManager.ItemObserver,
    TwoWayAudioManager.TwoWayAudioListener, TimelineTutorial.TutorialListener,
    com.fenvotor.android.obfuscation.sliders.GalreRoFilter.GalreRoFilterListener {

    /** One position on the timeline: a recording, the event in it, and where playback starts. */
    class TimelineItem(@JvmField var mediaItem: MediaItem?) {
        @JvmField var event: EventItem? = null
        @JvmField var position: Int = 0
        @JvmField var range: Int = 0
        @JvmField var offsetMs: Int = 0
        val media: MediaItem get() = mediaItem!!
    }

    /** The selected recording of the timeline. */
    class MediaState {
        @JvmField var selectedItem: TimelineItem? = null
    }

    /** The time the timeline stands at, and whether a refresh waits for the screen to settle. */
    inner class TimelineViewState {
        @JvmField var currentDate: Date = Date()
        @JvmField var refreshScheduled: Boolean = false
        @JvmField val mediaState = MediaState()

        fun setlastMediaPlayDate(date: Long) {
            timelineView?.setlastMediaPlayDate(date)
        }
    }

    /** Loaded timeline data kept per storage source. */
    class TimelineData {
        @JvmField val cache = HashMap<String, Any?>()
    }

    lateinit var mediaManager: TimelineController
    var timelineController: TimelineController
        get() = mediaManager
        set(value) {
            mediaManager = value
        }
    @JvmField var timelineMediaManager: TimelineMediaManager? = null
    @JvmField var timelineState: TimelineViewState? = TimelineViewState()
    @JvmField var timelineData = TimelineData()
    var cameraItems: ArrayList<CameraItem>? = null
    var selectedIndex: Int = 0
    @JvmField var cameraHash: String? = null
    lateinit var selectedCamera: CameraItem
    var mBookPagerAdapter: CameraPagerAdapter? = null
    var b0: CCViewPager? = null
    @JvmField var pagerLayout: CCViewPager? = null
    var playbackFrame: MediaPlaybackFrameLayout? = null
    var pendingTask: TimelineTutorial? = null
    lateinit var cameraSession: UserModel
    var resumed = false
    var tickCount = 0
    var isMidMinute = false
    var clockTimer: Timer? = null
    var startTimeMillis = 0L
    var endTimeMillis = 0L
    val timeFormat = SimpleDateFormat("HH:mm:ss")
    var fisheyeMode: Int = 0

    @JvmField var rootView: View? = null
    @JvmField var timelineView: TimelineView? = null
    @JvmField var calendarView: CalendarView? = null
    @JvmField var timePicker: android.widget.TimePicker? = null
    @JvmField var eventList: RecyclerView? = null
    @JvmField var emptyView: View? = null
    @JvmField var eventAdapter: EventAdapter? = null
    @JvmField var liveViewButton: View? = null
    @JvmField var playButton: View? = null
    @JvmField var previousButton: View? = null
    @JvmField var nextButton: View? = null
    @JvmField var calendarButton: View? = null
    @JvmField var downloadButton: View? = null
    @JvmField var talkButton: View? = null
    @JvmField var timeline: View? = null
    @JvmField var scaleContainer: View? = null
    @JvmField var fullscreenContainer: ViewGroup? = null
    @JvmField var fullscreenHost: ViewGroup? = null
    @JvmField var dateChanged = false
    @JvmField var pendingSeek = false
    @JvmField var playbackState: String? = null
    @JvmField var mediaLoadResult: String? = null
    /** Whether the low-bandwidth banner of the player shows. */
    @JvmField var controlsVisible = false
    @JvmField var isPlaybackActive = false
    @JvmField var clipPlaying = false
    @JvmField var rangeStart = 0L
    @JvmField var rangeEnd = 0L
    @JvmField var rangeCount = 0L
    @JvmField var playbackPosition = 0L
    @JvmField var lastPlayerPosition = 0L
    @JvmField var segmentStartPosition = 0L
    @JvmField var segmentStartProgress = 0L
    @JvmField var timelineMinutes = 60
    /** Event types (hardware events and Cloud AI classes) the viewer has switched off. */
    @JvmField var pendingFilter: ArrayList<String> = ArrayList()
    @JvmField var hardwareFilter: List<GalreRoFilterItem>? = null
    @JvmField var galreRoFilters: List<GalreRoFilterItem>? = null
    @JvmField var cloudAiFilters: List<GalreRoFilterItem>? = null
    @JvmField var startFilters: List<GalreRoFilterItem>? = null
    @JvmField var endFilters: List<GalreRoFilterItem>? = null
    private var fullscreen = false
    private var compactMode = false
    private var pulseRunning = false
    /** The time the recording that plays started playing from. */
    private var playbackStartMillis = 0L
    private var downloadMessages: DownloadMessages? = null
    private var eventListBinder: EventListBinder? = null

    /*
     * Fragment lifecycle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val session = CameraSessionController.instance
        cameraSession = session.user
        // The session's media manager: the playback states, the players and the delete task use it too.
        val manager = session.streamController
        manager.messageCallback = DownloadMessages().also { downloadMessages = it }
        manager.observers.add(this)
        // Event thumbnails, as they arrive, refill the event strip.
        manager.view = EventListBinder(this).also { eventListBinder = it }
        timelineMediaManager = manager
        if (cameraItems != null && cameraItems!!.size > 0) {
            val index = if (selectedIndex in cameraItems!!.indices) selectedIndex else 0
            selectedCamera = cameraItems!![index]
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_timeline, container, false)
        rootView = view
        b0 = view.findViewById(R.id.pager)
        pagerLayout = b0
        timelineView = view.findViewById(R.id.timeline_view)
        timeline = timelineView
        scaleContainer = view.findViewById(R.id.timeline_bottom_layout)
        calendarView = view.findViewById(R.id.timeline_calendar_view)
        timePicker = view.findViewById(R.id.timeline_time_picker)
        eventList = view.findViewById(R.id.events_result)
        emptyView = view.findViewById(R.id.camera_no_events_text_view)
        liveViewButton = view.findViewById(R.id.timeline_live_button)
        playButton = view.findViewById(R.id.timeline_play_button)
        previousButton = view.findViewById(R.id.timeline_previous_button)
        nextButton = view.findViewById(R.id.timeline_next_button)
        calendarButton = view.findViewById(R.id.timeline_open_date_selector_button)
        downloadButton = view.findViewById(R.id.download_live_button)
        talkButton = view.findViewById(R.id.timeline_two_way_audio)
        timelineView!!.setDelegate(this)
        timelineView!!.setOnTouchListener(ScrubListener())
        liveViewButton!!.setOnClickListener { goLive() }
        playButton!!.setOnClickListener { if (isPlaying()) pausePlayback() else resumePlayback(this) }
        previousButton!!.setOnClickListener { stepRecording(-1) }
        nextButton!!.setOnClickListener { stepRecording(1) }
        calendarButton!!.setOnClickListener { showDatePicker() }
        downloadButton!!.setOnClickListener { openPlaybackActivity() }
        talkButton!!.setOnClickListener(TimelineClickListener(this))
        view.findViewById<View>(R.id.filter_button).setOnClickListener { openFilter() }
        return view
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        current = this
        TwoWayAudioManager.instance.listeners.add(this)
        if (this::mediaManager.isInitialized) {
            mediaManager.resumeState()
        }
        // The clock of live video ticks each second while this timeline shows.
        if (clockTimer == null) {
            clockTimer = Timer()
            clockTimer!!.schedule(ClockTickTask(WeakValue(this)), 1000L, 1000L)
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        TwoWayAudioManager.instance.listeners.remove(this)
        if (this::mediaManager.isInitialized) {
            mediaManager.pauseState()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        timelineMediaManager?.observers?.remove(this)
        timelineMediaManager?.let {
            if (it.messageCallback === downloadMessages) it.messageCallback = null
            if (it.view === eventListBinder) it.view = null
        }
        // a tick after this finds no screen to run on, so it could not stop its timer itself
        clockTimer?.cancel()
        clockTimer = null
        if (current === this) {
            current = null
        }
    }

    /*
     * Cameras and players
     */

    /** Shows the camera in the player frame of its page and starts its live video. */
    fun bindCameraPlayer(camera: CameraItem?, frame: MediaPlaybackFrameLayout?) {
        if (camera == null || !this::mediaManager.isInitialized) {
            return
        }
        val changed = !this::selectedCamera.isInitialized || selectedCamera != camera
        selectedCamera = camera
        cameraHash = camera.getHash()
        TimelineActivity.currentCamera = camera
        if (frame != null) {
            playbackFrame = frame
            frame.setMediaPlayerControl(this)
            frame.ptzListeners.add(this)
            mediaManager.player?.bindLayout(frame)
        }
        timelineView?.setCameraHash(cameraHash)
        val host = activity as? TimelineActivity
        if (host?.optionsMenu != null) {
            AppUtils.runOnUiThread(MenuItemsRunnable(host, requireContext(), camera))
        }
        // Live video starts once the camera's page has its player frame.
        if ((changed || mediaManager.currentState == null) && playbackFrame != null) {
            refreshMedia()
            goLive()
        }
    }

    /** Starts the camera's live stream, as its own state machine does from CAMERA_START. */
    fun goLive() {
        if (!this::mediaManager.isInitialized) return
        isPlaybackActive = false
        clipPlaying = false
        liveSource = selectedCamera
        currentPlayback = null
        mediaManager.createdAt = Date()
        mediaManager.playerConfig.timelineItem = null
        val properties = HashMap<String, Any>()
        properties["isLive"] = true
        mediaManager.startState(TimelineState.TimelineStateKind.TIMELINESTATE_CAMERA_START, properties)
    }

    /** Plays a recording from the given second in it. */
    fun playRecording(item: TimelineItem) {
        if (!this::mediaManager.isInitialized) return
        liveSource = null
        isPlaybackActive = true
        currentPlayback = item.mediaItem
        mediaManager.playerConfig.timelineItem = item
        timelineState?.mediaState?.selectedItem = item
        segmentStartPosition = 0
        segmentStartProgress = 0
        playbackPosition = 0
        // The recording plays from this time: the VOD request asks for it, and the playback
        // position counts from it.
        val start = item.mediaItem?.startDate ?: item.mediaItem?.datetime
        playbackStartMillis = (start?.time ?: timelineState!!.currentDate.time) + item.position * 1000L
        mediaManager.position = playbackStartMillis
        mediaManager.updatedAt = Date(playbackStartMillis)
        val properties = HashMap<String, Any>()
        properties["isLive"] = false
        properties["PlaybackPosition"] = item.position
        mediaManager.startState(TimelineState.TimelineStateKind.TIMELINESTATE_VIDEO_START, properties)
        val host = activity as? TimelineActivity
        host?.setMediaActionsEnabled(true)
        // The download and delete items of the options dropdown act on the recording that plays.
        host?.updateDropdownItems(true, true)
    }

    /** The recording that holds the given time, or null when there is none. */
    fun findRecording(timeMillis: Long): MediaItem? {
        val media = timelineMediaManager?.getMedia(cameraHash) ?: return null
        for (i in 0 until media.size()) {
            for (item in media.valueAt(i) ?: continue) {
                val start = item.startDate ?: item.datetime ?: continue
                val end = item.endDate ?: Date(start.time + 1000L * (item.videoLength ?: 0))
                if (timeMillis >= start.time && timeMillis <= end.time) {
                    return item
                }
            }
        }
        return null
    }

    /**
     * The scrubber: dragging the timeline strip moves the time at its centre, and letting go plays
     * the recording at that time, or goes back to live video when there is none.
     */
    inner class ScrubListener : View.OnTouchListener {
        private var lastX = 0f

        override fun onTouch(v: View, event: android.view.MotionEvent): Boolean {
            val view = timelineView ?: return false
            when (event.actionMasked) {
                android.view.MotionEvent.ACTION_DOWN -> lastX = event.x
                android.view.MotionEvent.ACTION_MOVE -> {
                    val pixelsPerMs = view.scrollingWidth / (timelineMinutes * 60000.0)
                    if (pixelsPerMs > 0) {
                        val time = mediaManager.createdAt.time - ((event.x - lastX) / pixelsPerMs).toLong()
                        mediaManager.createdAt = Date(Math.min(time, Date().time))
                        updateClock(mediaManager.createdAt.time)
                        view.rebuildTimeline(false)
                    }
                    lastX = event.x
                }
                android.view.MotionEvent.ACTION_UP -> {
                    seekTo(mediaManager.createdAt.time)
                    if (pendingSeek) {
                        refreshPlayer()
                    } else {
                        goLive()
                    }
                    v.performClick()
                }
            }
            return true
        }
    }

    /** Moves the timeline to a time; a recording there starts playing at that second. */
    fun seekTo(timeMillis: Long) {
        mediaManager.createdAt = Date(timeMillis)
        pendingSeek = false
        timelineState?.currentDate = Date(timeMillis)
        updateClock(timeMillis)
        val item = findRecording(timeMillis)
        if (item != null) {
            val start = item.startDate ?: item.datetime
            val timelineItem = TimelineItem(item)
            timelineItem.position = ((timeMillis - start.time) / 1000L).toInt()
            timelineItem.range = timelineItem.position
            timelineItem.offsetMs = (timeMillis - start.time).toInt()
            timelineItem.event = eventAt(item, timeMillis)
            timelineState?.mediaState?.selectedItem = timelineItem
            pendingSeek = true
        }
    }

    /**
     * The event a recording plays in (the player counts its length): the camera's event at that
     * time, or else the recording itself as one event.
     */
    private fun eventAt(item: MediaItem, timeMillis: Long): EventItem {
        val events = timelineMediaManager?.getEvents(cameraHash)
        for (i in 0 until (events?.size() ?: 0)) {
            for (event in events!!.valueAt(i) ?: continue) {
                val end = event.end ?: continue
                if (event.date != null && timeMillis >= event.date.time && timeMillis <= end.time) {
                    return event
                }
            }
        }
        val event = EventItem()
        event.cameraHash = cameraHash
        event.date = item.startDate ?: item.datetime
        event.end = item.endDate ?: Date(event.date.time + 1000L * (item.videoLength ?: 0))
        event.eventLength = ((event.end.time - event.date.time) / 1000L).toInt()
        return event
    }

    /** Steps to the previous or next recording from the current time. */
    private fun stepRecording(direction: Int) {
        val media = timelineMediaManager?.getMedia(cameraHash) ?: return
        val now = timelineState!!.currentDate.time
        var best: MediaItem? = null
        for (i in 0 until media.size()) {
            for (item in media.valueAt(i) ?: continue) {
                val start = (item.startDate ?: item.datetime ?: continue).time
                val better = best == null || (if (direction > 0) start < (best.startDate ?: best.datetime).time
                    else start > (best.startDate ?: best.datetime).time)
                if (((direction > 0 && start > now) || (direction < 0 && start < now - 1000)) && better) {
                    best = item
                }
            }
        }
        if (best != null) {
            seekTo((best.startDate ?: best.datetime).time)
            refreshPlayer()
        }
    }

    /** Starts what the last seek chose: the recording at the timeline's time, or live video. */
    fun refreshPlayer() {
        val item = timelineState?.mediaState?.selectedItem
        if (pendingSeek && item != null && item.mediaItem != null) {
            playRecording(item)
        } else if (!isPlaybackActive) {
            goLive()
        }
    }

    /** A recording ended (its position is not kept) or playback must restart: back to live video. */
    fun refreshPlayback(keepPosition: Boolean, force: Boolean) {
        if (!keepPosition) {
            playbackPosition = 0
        }
        pendingSeek = false
        if (force || !keepPosition || !isPlaybackActive) {
            goLive()
        } else {
            refreshPlayer()
        }
    }

    fun onEventPlaybackComplete() {
        clipPlaying = false
        goLive()
    }

    fun pausePlayback() {
        mediaManager.player?.stop()
        playbackState = "pause"
    }

    fun pausePlayer() = pausePlayback()

    fun isPlaying(): Boolean = this::mediaManager.isInitialized && mediaManager.player?.isPlaying() == true

    fun isPlayPauseAvailable(): Boolean = isPlaybackActive

    fun isSeekAvailable(): Boolean = isPlaybackActive

    fun isPanTiltAvailable(): Boolean =
        this::selectedCamera.isInitialized && liveSource != null && selectedCamera.data.isPtzSupported()

    fun isZoomSupported(): Boolean = isPanTiltAvailable()

    fun isFullscreen(): Boolean = fullscreen

    fun setFullscreen(value: Boolean) {
        fullscreen = value
        activity?.requestedOrientation = if (value) 0 else 1
    }

    /** The status the play/pause button shows: "pause" while playing, "playing" while stopped. */
    fun setPlaybackStatus(status: String?) {
        playbackState = status
    }

    fun getMediaDuration(): Long = mediaManager.player?.getDuration() ?: 0L

    fun getRenderBuffers(): PlaybackController.RenderBuffers? =
        if (this::mediaManager.isInitialized) mediaManager.playerConfig else null

    fun getPlaybackOffset(view: TimelineView): Long {
        if (currentPlayback == null) return 0L
        return playbackStartMillis + playbackPosition - view.lastMediaPlayDate
    }

    fun updateTimelinePosition(position: Long) {
        // While a picked date's media load (dateChanged), the timeline stays at the picked time.
        if (currentPlayback == null || dateChanged) return
        val time = playbackStartMillis + position
        timelineState?.currentDate = Date(time)
        updateClock(time)
    }

    fun updateClock(time: Long) {
        val view = rootView ?: return
        val zone = TimeZone.getTimeZone(cameraSession.user.timezone ?: TimeZone.getDefault().id)
        val timeText = SimpleDateFormat("HH:mm:ss")
        timeText.timeZone = zone
        val dateText = SimpleDateFormat("yyyy-MM-dd")
        dateText.timeZone = zone
        view.findViewById<TextView>(R.id.timeline_current_time_text_view).text = timeText.format(Date(time))
        view.findViewById<TextView>(R.id.timeline_current_date_text_view).text = dateText.format(Date(time))
    }

    fun isEventHighlighted(event: EventItem): Boolean {
        val item = timelineState?.mediaState?.selectedItem?.event ?: return false
        return item.eventId != null && item.eventId == event.eventId
    }

    fun onLowBandwidthBannerClosed() {
        controlsVisible = false
    }

    fun showChangeQuality() {
        openCameraSettings()
    }

    fun releaseResources() {
        if (TwoWayAudioManager.instance.isBusy()) {
            stopTwoWayAudio(true)
        }
        clockTimer?.cancel()
        clockTimer = null
        timelineMediaManager?.clearState()
        if (this::mediaManager.isInitialized) {
            mediaManager.stopState()
            mediaManager.release()
        }
    }

    /*
     * Media, events and storage
     */

    /** Storage of the timeline's media: null is the cloud, "nas" or "sd" the camera's edge storage. */
    fun getSourceKey(): String? = storageType

    fun setDefaultStorage(isDefault: Boolean) {
        if (isDefault) {
            storageType = null
        }
    }

    fun setLoadingState(loading: Boolean) {
        mediaManager.loading = loading
        rootView?.findViewById<View>(R.id.timeline_loading_overlay_view)?.visibility =
            if (loading) View.VISIBLE else View.GONE
    }

    /** Asks for the media and events of the hour around the timeline's time. */
    fun refreshMedia() {
        val manager = timelineMediaManager ?: return
        val hash = cameraHash ?: return
        val time = timelineState!!.currentDate.time
        manager.queueRange(time - 30 * 60000L, time + 30 * 60000L, storageType, hash)
    }

    /** Loads the media and events again from the given storage, and the events as filtered. */
    fun reloadSource(source: String?) {
        val manager = timelineMediaManager ?: return
        val hash = cameraHash ?: return
        manager.clearState()
        manager.startLoad(source, hash)
        manager.requestEvents(hash, timelineState!!.currentDate, true, startFilters, endFilters)
    }

    fun resolveMediaUrl(camera: CameraItem): String? {
        val item = mediaManager.playerConfig.timelineItem?.mediaItem ?: return null
        return if (item.storage != null) item.edgeStoragePlaybackUrl else item.videoUrl
    }

    fun loadMedia(camera: CameraItem) {
        val item = mediaManager.playerConfig.timelineItem ?: return
        timelineMediaManager?.loadMedia(item.mediaItem, item.position, camera)
    }

    fun scheduleRefresh() {
        rootView?.postDelayed({ AppUtils.runOnUiThread(DelayedRefreshRunnable(this, false)) }, 1000L)
    }

    fun performRefresh() {
        refreshMedia()
        timelineView?.rebuildTimeline(true)
    }

    /** The context of the events list that the layout manager lays out (the screen it was made in, also once the fragment has left it). */
    fun ensureEventLayout(): Context = eventList!!.context

    fun getHostActivity(): Activity? = activity

    /** The hardware event filter: one item per event type the server colours, on unless switched off. */
    fun buildHardwareFilter(switchedOff: ArrayList<String>?): List<GalreRoFilterItem> {
        val items = ArrayList<GalreRoFilterItem>()
        for (option in TimelineActivity.hardFilterColors ?: ArrayList()) {
            items.add(filterItem(option.type, option.color, switchedOff))
        }
        galreRoFilters = items
        startFilters = items
        return items
    }

    /**
     * The Cloud AI filter: the filter panel lets it be changed only when the camera has the "ai"
     * add-on; a viewer needs the "Playback" permission of its group policy to see events at all.
     */
    fun applyClassificationFilter(switchedOff: ArrayList<String>?) {
        val items = ArrayList<GalreRoFilterItem>()
        for (option in TimelineActivity.cloudAiFilters ?: ArrayList()) {
            items.add(filterItem(option.type, option.color, switchedOff))
        }
        cloudAiFilters = items
        endFilters = items
        timelineView?.rebuildTimeline(true)
    }

    private fun filterItem(type: String?, color: String?, switchedOff: ArrayList<String>?): GalreRoFilterItem {
        val json = org.json.JSONObject()
        json.put("type", type)
        json.put("label", type)
        json.put("key", type)
        json.put("color", color)
        // the analytic itself is on (GalreRoFilterCell dims an "enabled" of "0")
        json.put("enabled", "1")
        val item = GalreRoFilterItem(GalreRoManager.getInstance().FilterData(json), this)
        item.setEnabled(switchedOff == null || !switchedOff.contains(type))
        return item
    }

    /** Opens the filter panel over the timeline: the camera events, then the Cloud AI classes. */
    fun openFilter() {
        val params = HashMap<String, Any>()
        params["listener"] = this
        params["items"] = startFilters ?: buildHardwareFilter(pendingFilter)
        params["cloud_items"] = endFilters ?: ArrayList<GalreRoFilterItem>()
        app.slider.SliderManager.instance.pushSlider(activity as app.ui.base.BaseActivity, 0,
            com.fenvotor.android.obfuscation.sliders.GalreRoFilter::class.java, params, true, null)
    }

    override fun onFilterCloseButtonClicked() {
        app.slider.SliderManager.instance.popSlider(this, true)
    }

    /** Switches every filter on, or every one off when all are on; true when they end up on. */
    override fun onFilterCheckAllClick(): Boolean {
        val items = ArrayList<GalreRoFilterItem>()
        items.addAll(startFilters ?: ArrayList())
        items.addAll(endFilters ?: ArrayList())
        val enable = items.any { !it.getEnabled() }
        for (item in items) {
            item.setEnabled(enable)
        }
        return enable
    }

    /** A filter changed: the switched-off types are kept and only the events that pass show. */
    override fun onFilterUpdated() {
        pendingFilter.clear()
        for (item in (startFilters ?: ArrayList()) + (endFilters ?: ArrayList())) {
            if (!item.getEnabled()) {
                pendingFilter.add(item.getAnalytic().getLabel())
            }
        }
        timelineView?.rebuildTimeline(true)
        val hash = cameraHash ?: return
        timelineMediaManager?.requestEvents(hash, timelineState!!.currentDate, false, startFilters, endFilters)
        (timelineMediaManager!!.view as EventListBinder).showEvents(null, true)
    }

    /** Media and events arrived: the timeline is redrawn and the thumbnails of the events around its time are fetched. */
    override fun onChanged() {
        setLoadingState(false)
        timelineView?.rebuildTimeline(true)
        // The media around a picked date (dateChanged) have come: the recording at that time
        // plays, unless it already does; with none there, live video goes on.
        val picked = timelineState!!.currentDate.time
        if (dateChanged && currentPlayback != findRecording(picked)) {
            seekTo(picked)
            if (pendingSeek) refreshPlayer() else goLive()
        }
        dateChanged = false
        val hash = cameraHash
        if (hash != null) {
            timelineMediaManager?.requestEvents(hash, timelineState!!.currentDate, false, startFilters, endFilters)
        }
        if (isAdded) {
            (timelineMediaManager!!.view as EventListBinder).showEvents(null, EventListStore.events.size > 0)
        }
    }

    override fun onItemLoaded(resultCode: ResultCode) {
        setLoadingState(false)
        onChanged()
    }

    override fun onItemFailed(resultCode: ResultCode) {
        setLoadingState(false)
    }

    /*
     * Download, delete, settings
     */

    /** Asks for the start and end of a clip (at most ten minutes), then downloads it. */
    fun openPlaybackActivity() {
        val activity = activity as TimelineActivity
        val calendar = Calendar.getInstance()
        timeFormat.timeZone = TimeZone.getTimeZone(cameraSession.user.timezone ?: TimeZone.getDefault().id)
        val date = timelineState!!.currentDate
        startTimeMillis = date.time
        endTimeMillis = startTimeMillis + 30 * 1000
        val layout = android.widget.LinearLayout(activity)
        layout.orientation = android.widget.LinearLayout.VERTICAL
        val startView = TextView(activity)
        val endView = TextView(activity)
        startView.text = timeFormat.format(Date(startTimeMillis))
        endView.text = timeFormat.format(Date(endTimeMillis))
        startView.setOnClickListener(StartTimeClickListener(calendar, date, activity, endView, startView))
        endView.setOnClickListener(EndTimeClickListener(calendar, activity, date, endView))
        layout.addView(startView)
        layout.addView(endView)
        android.app.AlertDialog.Builder(activity)
            .setTitle(getString(app.view.ids.StringRes.label_camera_media_downloading))
            .setView(layout)
            .setNegativeButton(getString(app.view.ids.StringRes.label_alert_cancel), NoOpClickListener(this))
            .setPositiveButton(getString(app.view.ids.StringRes.label_alert_ok)) { _, _ ->
                activity.checkStoragePermission(true)
            }
            .show()
    }

    /** Starts the clip download job for the chosen range; the job is then polled and saved. */
    fun downloadSelectedRange() {
        val manager = timelineMediaManager ?: return
        val hash = cameraHash ?: return
        manager.retryCount = 1
        MediaDownloadTask(hash, startTimeMillis / 1000L, endTimeMillis / 1000L, manager)
            .executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR)
    }

    fun queueDownload(title: String?, message: String?, expire: Boolean) {
        showMessage(message)
        if (title != null && message != null && isAdded) {
            showAlert(title, message)
        }
    }

    /** Receives the messages of the clip download from the media manager. */
    inner class DownloadMessages : TimelineMediaManager.MessageCallback, MessageListener {
        override fun showMessage(message: String?) = this@TimelineFragment.showMessage(message)
    }

    fun showMessage(message: String?) {
        val context = context ?: return
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun openCameraSettings() {
        val intent = Intent(requireContext(), CameraSettingsActivity::class.java)
        intent.putExtra(getString(app.view.ids.StringRes.key_camera_hash), cameraHash)
        startActivity(intent)
    }

    /** Fisheye views: PTZ, quad and perimeter. */
    fun onFisheyeSelected(item: MenuItem): Boolean {
        val mode = when (item.itemId) {
            app.view.ids.ViewIds.action_show_fisheye_ptz -> 1
            app.view.ids.ViewIds.action_show_fisheye_quad -> 2
            app.view.ids.ViewIds.action_show_fisheye_perimeter -> 3
            else -> return false
        }
        fisheyeMode = mode
        val host = activity as? TimelineActivity
        if (host != null) {
            host.playbackMode = mode
            host.updateFisheyeMenu(mode)
        }
        // The fisheye renderer of a playing fisheye stream switches its view.
        if (this::mediaManager.isInitialized && mediaManager.player?.glView != null) {
            com.fenvotor.android.controller.activity.IVE.DemoGLSurfaceView.nativeSetViewType(mode)
        }
        return true
    }

    /*
     * Two-way audio
     */

    fun startTwoWayAudio() {
        val activity = activity as? TimelineActivity ?: return
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.RECORD_AUDIO) != 0) {
            activity.lastPermissionRequest = Date()
            ActivityCompat.requestPermissions(activity, arrayOf(android.Manifest.permission.RECORD_AUDIO), 2)
            return
        }
        val manager = TwoWayAudioManager.instance
        manager.currentCamera = selectedCamera
        manager.setState(TwoWayAudioManager.TwoWayAudioState.TwoWayAudioManagerState_PHONE_CONNECTION_WAITING)
        setPulseRunning(true)
        manager.serverController.execute(requireContext(), selectedCamera, null,
            TwoWayAudioController.CommandType.TwoWayAudioServerControllerCommandType_Camera_CreateStreamFromServer,
            app.audio.twoway.StartResponseHandler(manager))
    }

    fun stopTwoWayAudio(silent: Boolean) {
        val manager = TwoWayAudioManager.instance
        val camera = manager.currentCamera
        manager.stop()
        if (camera != null) {
            val type = TwoWayAudioController.CommandType.TwoWayAudioServerControllerCommandType_Camera_DisconnectFromServer
            manager.serverController.execute(CameraSessionController.instance.context, camera,
                manager.buildStartCommand(type, camera, manager.lastResponse), type,
                app.audio.twoway.NoOpResponseHandler(manager))
        }
        manager.setState(TwoWayAudioManager.TwoWayAudioState.TwoWayAudioManagerState_STOPPED)
        setPulseRunning(false)
        if (!silent) {
            showMessage(getString(app.view.ids.StringRes.label_action_close))
        }
    }

    fun setPulseRunning(running: Boolean) {
        pulseRunning = running
        talkButton?.isSelected = running
    }

    override fun onError(str: String?, str2: String?) {
        setPulseRunning(false)
        if (isAdded && str != null && str2 != null) {
            showAlert(str, str2)
        }
    }

    override fun onMuteChanged(z: Boolean) {
        talkButton?.isActivated = !z
    }

    override fun onStopped() {
        setPulseRunning(TwoWayAudioManager.instance.isBusy())
    }

    /*
     * Pan/tilt
     */

    override fun isHomeSetActive(): Boolean = false

    override fun onPtzCommand(command: PtzCommand): Boolean {
        val tasks = CameraSessionController.instance.cameraRepository ?: return false
        val direction = when (command) {
            PtzCommand.UP -> PtzDirection.UP
            PtzCommand.DOWN -> PtzDirection.DOWN
            PtzCommand.LEFT -> PtzDirection.LEFT
            PtzCommand.RIGHT -> PtzDirection.RIGHT
            PtzCommand.IN -> PtzDirection.ZOOM_IN
            PtzCommand.OUT -> PtzDirection.ZOOM_OUT
            PtzCommand.HOME -> PtzDirection.HOME
        }
        val task = PTZDataTask(tasks, cameraHash, direction)
        tasks.ptzTask = task
        task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR)
        return true
    }

    /*
     * Tutorial
     */

    fun isCompactMode(): Boolean = compactMode

    fun setCompactMode(compact: Boolean) {
        compactMode = compact
    }

    fun getAnchorView(): View = timelineView ?: rootView!!

    override fun onTutorialShown(tutorial: TimelineTutorial) {
        pausePlayback()
    }

    override fun onTutorialHidden(tutorial: TimelineTutorial) {
        if (pendingTask === tutorial) {
            pendingTask = null
        }
    }

    /*
     * Date picker
     */

    fun showDatePicker() {
        val overlay = rootView?.findViewById<View>(R.id.timeline_date_picker_layout) ?: return
        calendarView?.date = timelineState!!.currentDate.time
        android.app.AlertDialog.Builder(requireContext())
            .setPositiveButton(getString(app.view.ids.StringRes.label_alert_ok), TimePickerConfirmListener(this))
            .setNegativeButton(getString(app.view.ids.StringRes.label_alert_cancel), NoOpClickListener(this))
            .setOnDismissListener { overlay.visibility = View.GONE }
            .show()
        overlay.visibility = View.VISIBLE
    }

    /*
     * MediaManager.PlaybackHost
     */

    /** The player's loading indicator, which the states show while loading and hide once playing. */
    override fun getRootView(): View? = playbackFrame?.findViewById(R.id.media_playback_progress_indicator_layout)

    override fun getImageView(): ImageView? = playbackFrame?.findViewById(R.id.media_playback_snapshot_view)

    /**
     * An alert of the playback states (the stream failed, storage playback not supported...): the
     * app's dialog shows it while the timeline is on screen, and its OK takes the loading layout
     * down; false when it could not be shown.
     */
    override fun checkMediaAccess(title: String?, description: String?, timed: Boolean): Boolean {
        if (!isAdded || title == null || description == null) {
            return false
        }
        showAlertWithListener(title, description) { getRootView()?.visibility = View.GONE }
        return true
    }

    override fun getMediaSource(): CameraItem? = if (this::selectedCamera.isInitialized) selectedCamera else null

    override fun stop() {
        isPlaybackActive = false
    }

    override fun isActive(): Boolean = resumed

    override fun getTimelineModel(): TimelineMediaManager? = timelineMediaManager

    override fun getLoadingView(): View? = playbackFrame?.findViewById(R.id.media_playback_progress_indicator_layout)

    override fun onStateStart(state: TimelineState, params: HashMap<*, *>?) {
    }

    override fun onStateFinish(state: TimelineState, params: HashMap<*, *>?) {
    }

    override fun onStatePause(state: TimelineState, params: HashMap<*, *>?) {
    }

    override fun onStateResume(state: TimelineState, params: HashMap<*, *>?) {
    }

    override fun onStateStop(state: TimelineState, params: HashMap<*, *>?) {
    }

    override fun getTitleView(): TextView? = null

    override fun getPlayerConfig(): PlaybackController.ScalingMode = PlaybackController.ScalingMode.IJKMPMovieScalingModeAspectFit

    override fun setControlsVisible(playbackVisible: Boolean, force: Boolean) {
        playbackFrame?.mediaControlBar?.visibility = if (playbackVisible) View.VISIBLE else View.GONE
    }

    override fun getTaskHolder(): CameraTasks? = CameraSessionController.instance.cameraRepository

    override fun getPlaybackLayout(): MediaPlaybackFrameLayout? = playbackFrame

    /*
     * TimelineItemListener: the pages of the camera pager
     */

    /** The page of a camera was destroyed: its frame no longer shows the player. */
    override fun onItemDownloadClicked(item: TimelineBookItem, path: CCIndexPath, view: View?) {
        if (view != null && view === playbackFrame) {
            playbackFrame = null
        }
    }

    override fun onItemSelectionChanged(item: TimelineBookItem, path: CCIndexPath, view: View?, selected: Boolean) {
        if (selected) {
            bindCameraPlayer(item.camera, view as? MediaPlaybackFrameLayout)
        }
    }

    /** The page of a camera was paused. */
    override fun onItemInfoClicked(item: TimelineBookItem, path: CCIndexPath, view: View?) {
        if (this::selectedCamera.isInitialized && item.camera == selectedCamera) {
            mediaManager.pauseState()
        }
    }

    /** The page of a camera shows: the selected camera plays in its frame (the pages beside it wait). */
    override fun onItemDeleteClicked(item: TimelineBookItem, path: CCIndexPath, view: View?) {
        if (this::selectedCamera.isInitialized && item.camera?.getHash() != selectedCamera.getHash()) {
            return
        }
        bindCameraPlayer(item.camera, view as? MediaPlaybackFrameLayout)
        mediaManager.resumeState()
    }

    override fun onItemPlayClicked(item: TimelineBookItem, path: CCIndexPath, view: View?) {
    }

    /** The view of a camera's page was made: the selected camera's player goes in it. */
    override fun onItemLongPressed(item: TimelineBookItem, indexPath: CCIndexPath, view: View?, selected: Boolean) {
        if (selected || !this::selectedCamera.isInitialized || item.camera == selectedCamera) {
            bindCameraPlayer(item.camera, view as? MediaPlaybackFrameLayout)
        }
    }

    companion object {
        /** Storage of the timeline's media: null for the cloud, "nas" or "sd". */
        @JvmField var storageType: String? = null
        /** The timeline on screen, while one is resumed. */
        @JvmField var current: TimelineFragment? = null
        /** The camera whose live video plays; null while a recording plays. */
        @JvmField var liveSource: CameraItem? = null
        @JvmField var timelineSyncEnabled: Boolean = true
        @JvmField var videoStarted: Boolean = false
        /** The recording that plays, or null while live video plays. */
        @JvmField var currentPlayback: MediaItem? = null

        @JvmStatic
        fun resumePlayback(timeline: TimelineFragment) {
            timeline.refreshPlayer()
            timeline.playbackState = "playing"
        }

        @JvmStatic
        fun restartPlayback(timeline: TimelineFragment) {
            timeline.pendingSeek = true
            timeline.refreshPlayer()
        }
    }

    /** Shows a short message on the timeline, such as the state of a clip download. */
    interface MessageListener {
        fun showMessage(message: String?)
    }

    inner class DeferredCallRunnable(val cameraId: String?, val token: String?) :
        AppUtils.Task {
        override fun run() {
            this@TimelineFragment.queueDownload(cameraId, token, false)
        }
    }

    inner class EndTimeClickListener(private val calendar: Calendar, private val activity: TimelineActivity,  private val date: Date, private val endView: TextView) : View.OnClickListener {

        inner class EndTimePickListener : MyTimePickerDialog.OnTimeSetListener {

            override fun onTimeSet(view: TimePicker?, hours: Int, minutes: Int, seconds: Int) {
                // Only the time fields change; the day comes from the calendar as onClick set it.
                calendar.set(Calendar.HOUR_OF_DAY, hours)
                calendar.set(Calendar.MINUTE, minutes)
                calendar.set(Calendar.SECOND, seconds)
                val selectedTime = calendar.time
                // The end has to lie after the start and at most ten minutes later.
                if (selectedTime.time > startTimeMillis) {
                    // 10 * 60000 is 600,000 ms. An end exactly ten minutes after the start is
                    // accepted, and an end equal to the start is rejected.
                    if (selectedTime.time <= startTimeMillis + (10 * 60000)) {
                        endView.text = timeFormat.format(selectedTime)
                        endTimeMillis = selectedTime.time
                    } else {
                        Toast.makeText(this@EndTimeClickListener.activity, "Maximum download is 10 mins", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@EndTimeClickListener.activity,
                        "Invalid time range", Toast.LENGTH_SHORT).show()
                }

            }
        }

        override fun onClick(v: View?) {
            // The picker opens at start plus 30 seconds, the same default end the start picker
            // writes.
            calendar.time = Date(startTimeMillis + (30 * 1000))
            val timeZone = TimeZone.getTimeZone(cameraSession.user.timezone)
            // The zone is set after the instant, so the picker fields show that instant in the
            // user's time zone.
            calendar.timeZone = timeZone

            val picker = MyTimePickerDialog(activity,
                EndTimePickListener(), calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE],calendar[Calendar.SECOND],false)
            picker.show()
        }

    }

    inner class StartTimeClickListener(private val calendar: Calendar,private val date: Date,private val activity: TimelineActivity, private val endView: TextView, private val startView: TextView) : View.OnClickListener {

        inner class StartTimePickListener : MyTimePickerDialog.OnTimeSetListener {

            override fun onTimeSet(view: TimePicker?, hours: Int, minutes: Int, seconds: Int) {
                calendar.set(Calendar.HOUR_OF_DAY, hours)
                calendar.set(Calendar.MINUTE, minutes)
                calendar.set(Calendar.SECOND, seconds)
                val selectedTime = calendar.time
                // Picking a start always resets the end to 30 seconds later, so a previously
                // chosen end never sits before the new start.
                endView.text = timeFormat.format(Date(selectedTime.time + (30 * 1000)))
                startView.text = timeFormat.format(selectedTime)
                startTimeMillis = selectedTime.time
                endTimeMillis = startTimeMillis + (30 * 1000)
            }
        }

        override fun onClick(v: View?) {
            calendar.time = date
            val timeZone = TimeZone.getTimeZone(cameraSession.user.timezone)
            calendar.timeZone = timeZone
            val picker = MyTimePickerDialog(activity,
                StartTimePickListener(), calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE],calendar[Calendar.SECOND],false)
            picker.show()
        }

    }

    class ClockTickTask(private val fragmentRef: WeakValue<TimelineFragment>) :
        TimerTask() {
        override fun run() {
            // Through the weak reference the timer does not keep the fragment alive; once it is
            // gone the tick does nothing.
            val frag = fragmentRef.get()
            if (frag != null) {
                val activity = frag.activity
                if (activity != null) {
                    // The clock and timer state are touched on the UI thread.
                    activity.runOnUiThread(ClockTickRunnable())
                }
            }
        }

        inner class ClockTickRunnable : Runnable {
            override fun run() {
                // The reference is read again because the fragment may be gone by the time this
                // runs.
                val frag = fragmentRef.get()
                if (frag != null) {
                    frag.tickCount++
                    frag.isMidMinute = frag.tickCount % 60 != 0
                    val mediaMgr = frag.mediaManager
                    if (mediaMgr != null && mediaMgr.selected && frag.resumed) {
                        frag.updateClock(Date().time)
                    } else {
                        // Stop ticking once the media is no longer selected or the fragment is not resumed.
                        val timer = frag.clockTimer
                        if (timer != null) {
                            timer.cancel()
                            frag.clockTimer = null
                        }
                    }
                }
            }
        }
    }
}
