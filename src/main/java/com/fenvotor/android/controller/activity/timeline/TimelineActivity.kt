/*
 * Hosts one TimelineFragment in the content view and connects the action bar, options menu and
 * permission results to it. Every method finds that fragment by android.R.id.content, and several
 * cast it without a null check, so they assume onCreate has already added it. onCreate starts
 * authorized requests for policies, event filters and camera add-ons, and two background filter
 * tasks. Before each one starts, it resets a companion-object list, and those lists are shared by
 * every instance. A media download goes through checkStoragePermission, which stores the requested
 * mode so that a later permission grant can resume the same download.
 */
package com.fenvotor.android.controller.activity.timeline

import android.app.ActionBar
import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import app.api.ApiClient
import app.cache.timeline.CameraPagerAdapter
import app.cache.timeline.TimelineBookItem
import app.camera.config.CameraSessionController as Model
import app.camera.settings2.CameraItem
import app.dialog.OkDialog
import app.edge.callback.GalreRoResponseHandler
import app.pager.EntryGroup
import app.pager.EntryGroupList
import app.playback.timeline.BackClickListener
import app.playback.timeline.DefaultStorageListener
import app.playback.timeline.DelayedRefreshRunnable
import app.playback.timeline.DeleteMediaConfirmListener
import app.playback.timeline.EventFilterCallback
import app.playback.timeline.NasStorageListener
import app.playback.timeline.PolicyCallback
import app.playback.timeline.SdStorageListener
import app.playback.timeline.StorageDialogShowListener
import app.client.core.controller.activity.timeline.TimelineController
import app.playback.timeline.TimelineFragment
import app.playback.timeline.TimelineTutorial
import app.ui.base.NetworkAwareActivity
import app.util.AppUtils as UiUtils
import app.view.ids.AnimRes
import app.view.ids.ColorRes
import app.view.ids.LayoutRes
import app.view.ids.MenuRes
import app.view.ids.StringRes
import app.view.ids.ViewIds

import app.util.AppUtils

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager
import com.fenvotor.android.obfuscation.sliders.CloudAiFilterOption
import com.fenvotor.android.obfuscation.sliders.EventFilterResponse
import com.joanzapata.iconify.widget.IconTextView

import java.util.Date

class TimelineActivity : NetworkAwareActivity() {

    /**
     * Filled by the runnable that onCreateOptionsMenu posts, not during the inflation itself.
     */
    var editCameraView: View? = null
    var moreOptionsView: View? = null
    /**
     * Set on the timeline item before a single-item download in checkStoragePermission, so it
     * replaces whatever item the player held.
     */
    var pendingSelection: TimelineFragment.TimelineItem? = null
    var dropdownItem: MenuItem? = null
    var firstDropdownItem: MenuItem? = null
    var secondDropdownItem: MenuItem? = null
    var editMenuItem: MenuItem? = null
    var downloadMenuItem: MenuItem? = null
    var deleteMenuItem: MenuItem? = null
    /**
     * Stored even when some of the three media menu items are null; see setMediaActionsEnabled.
     */
    @JvmField
    var mediaActionsEnabled: Boolean = false
    /**
     * Once true, onWindowFocusChanged stops posting refreshes.
     */
    var moreOptionsOpened: Boolean = false
    /**
     * Request codes 1 and 2 keep the storage result apart from the two-way-audio result in
     * onRequestPermissionsResult.
     */
    private val WRITE_STORAGE_CODE = 1
    /**
     * Carries the requested download mode across the asynchronous permission request. It defaults
     * to true, which selects the range download.
     */
    private var pendingSelectedRange: Boolean = true
    private val TWO_WAY_AUDIO_RECORD_AUDIO_PERMISSION_REQUEST_CODE = 2
    /**
     * Assigned at the end of onCreate; the rationale dialog's callback requests the permission
     * through it.
     */
    var self: TimelineActivity? = null
    /**
     * onRequestPermissionsResult compares this with the time the audio result arrives to pick
     * which denial message to show.
     */
    var lastPermissionRequest: Date? = null
    var optionsMenu: Menu? = null
    /**
     * The three fisheye items are indexed 0 to 2 in updateFisheyeMenu, matching modes 1 to 3 of
     * playbackMode.
     */
    @JvmField var fisheyePtzItem: MenuItem? = null
    @JvmField var fisheyeQuadItem: MenuItem? = null
    @JvmField var fisheyePerimeterItem: MenuItem? = null
    /** The fisheye view shown: 0 the plain image, 1 PTZ, 2 quad, 3 perimeter. */
    @JvmField var playbackMode: Int = 0
    @JvmField var menuInitialized: Boolean = false

    /** The fisheye view items show for a fisheye camera only; the view shown is not offered again. */
    fun updateFisheyeMenu(mode: Int) {
        // When the fragment is missing, the camera is null, so all three items are hidden.
        val fragment = supportFragmentManager.findFragmentById(android.R.id.content) as TimelineFragment?
        val camera = fragment?.getMediaSource()
        // A camera counts as fisheye only when its capabilities exist and contain the fish-eye
        // field; a null camera or null capabilities gives false.
        val fisheye = camera != null && camera.data.getCapabilities() != null &&
            camera.data.getCapabilities().has(getString(StringRes.json_field_camera_capabilities_fish_eye))
        val items = arrayOf(fisheyePtzItem, fisheyeQuadItem, fisheyePerimeterItem)
        for (i in items.indices) {
            items[i]?.isVisible = fisheye
            // Example: mode 2 on a fisheye camera enables PTZ (i=0) and perimeter (i=2) but
            // disables quad, because 2 equals i+1 for i=1. With mode 0, all three items are
            // enabled.
            items[i]?.isEnabled = fisheye && mode != i + 1
        }
    }



    fun checkStoragePermission(selectedRange: Boolean) {
        // Until the write permission is granted, the mode is stored and the download waits for
        // onRequestPermissionsResult, which calls this method again.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            pendingSelectedRange = selectedRange
            // When a rationale is due, the request is made only if the user confirms the dialog.
            // Declining leaves nothing pending except the stored mode.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                )
            ) {
                showConfirmDialog(
                    getResources().getString(StringRes.label_alert_write_permission_required_title),
                    getResources()
                        .getString(StringRes.label_alert_write_permission_required_message),
                    object : OkDialog.ResultCallback {
                        override fun onResult(confirmed: Boolean) {
                            if (confirmed) {
                                ActivityCompat.requestPermissions(
                                    self!!, arrayOf(
                                        "android.permission.WRITE_EXTERNAL_STORAGE"
                                    ), WRITE_STORAGE_CODE
                                )
                            }
                        }
                    })
            } else {
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                    ), WRITE_STORAGE_CODE
                )
            }
        } else {
            // Permission held: the fragment must exist here, because the cast is not null-safe.
            val fragment =
                supportFragmentManager.findFragmentById(android.R.id.content) as TimelineFragment
            // true downloads the fragment's selected range. false downloads the player's current
            // timeline item.
            if (selectedRange) {
                fragment.downloadSelectedRange()
            } else {
                // Hand the pending selection to the player before downloading it
                val selection = pendingSelection
                if (selection != null) {
                    val playerConfig = fragment.timelineController.playerConfig
                    if (playerConfig != null) {
                        playerConfig.timelineItem = selection
                    }
                }
                val controller = fragment.timelineController
                // Loading is switched on before the route is chosen, so it is set on every branch
                // below.
                controller.loading = true
                // A true media type takes the edge-storage route. Any other value downloads by
                // label and name through the controller.
                if (controller.playerConfig.timelineItem.media.type) {
                    val timelineItemMedia = controller.playerConfig
                        .timelineItem.media
                    val edgeStorageDownloadUrl =
                        timelineItemMedia.edgeStorageDownloadUrl
                    // A direct download from the edge URL needs three things: storage present, a
                    // download URL, and the media marked ready. Missing any of them falls back to
                    // the media manager, which gets the item's offset and the selected camera.
                    if (timelineItemMedia.storage == null || edgeStorageDownloadUrl == null ||
                        !timelineItemMedia.edgeStorageMediaReady
                    ) {
                        val timelineItem = fragment.timelineController.playerConfig.timelineItem
                        fragment.mediaManager
                            .downloadEdgeMedia(
                                timelineItem.media,
                                timelineItem.offsetMs,
                                fragment.selectedCamera
                            )
                    } else {
                        controller.downloadMedia(
                            edgeStorageDownloadUrl,
                            timelineItemMedia.mediaId
                        )
                    }
                } else {
                    val timelineItemMedia2 = controller.playerConfig
                        .timelineItem.media
                    controller.downloadMedia(
                        timelineItemMedia2.label,
                        timelineItemMedia2.name
                    )
                }
            }
        }
    }


    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Each request builds its own header as "Bearer " plus the stored access token, e.g. token
        // abc gives "Bearer abc", and sends the session id with it.
        val accessToken = AppUtils.getAccessToken(this)
        val string_Bearer =  StringBuilder().apply {
            append("Bearer ")
            append(accessToken)
        }.toString()
        val sessionIds  =  AppUtils.getSessionId(this)
        // The companion lists outlive any single activity, so they are reset before their requests
        // are enqueued. Otherwise results from an earlier screen would stay mixed with the new
        // ones.
        addonNames = ArrayList()
        permissionArray.clear()
        ApiClient.getInstance("https://api.camera-service.example/").api.authorize(sessionIds,string_Bearer)
            .enqueue(PolicyCallback(this))
        val accessToken1 = AppUtils.getAccessToken(this)
        val string_Bearer1 =   StringBuilder().apply {
            append("Bearer ")
            append(accessToken1)
        }.toString()
        val sessionIds1  =  AppUtils.getSessionId(this)
        eventFilters = java.util.ArrayList()
        ApiClient.getInstance("https://api.camera-service.example/").api.getCameraEvents(sessionIds1,string_Bearer1)
            .enqueue(EventFilterCallback(this))

        // A fragment restored after recreation is found here. Otherwise a new one is built from
        // the intent extras.
        var fragment = supportFragmentManager.findFragmentById(android.R.id.content) as TimelineFragment?
        if (fragment == null) {
            val stringArrayListExtra: ArrayList<String>? =
                getIntent().getStringArrayListExtra(
                    resources.getString(StringRes.key_camera_hash_array)
                )
            // Each hash in the array becomes a CameraItem through the repository. Entries that
            // come back null are skipped later, when the pager is built.
            var arrayList: ArrayList<CameraItem>? = null
            if (stringArrayListExtra != null) {
                arrayList =
                    ArrayList<CameraItem>()
                for (next in stringArrayListExtra) {
                    arrayList.add(Model.instance.cameraRepository.findCameraByToken(next))
                }
            }
            // The index of the page to open; it is 0 when the extra is absent.
            val intExtra: Int = getIntent().getIntExtra(
                resources.getString(StringRes.key_currentCamerasPageItemIndex),
                0
            )
            val stringExtra: String? = getIntent().getStringExtra(
                resources.getString(StringRes.key_camera_hash)
            )

            fragment = TimelineFragment()
            // Each new fragment gets a fresh controller bound to it, which holds the player
            // configuration used for downloads.
            fragment.timelineController =
                TimelineController(fragment)
            // Without a hash array, the list holds just the single camera named by the
            // key_camera_hash extra.
            if (arrayList == null) {
                val camera = Model.instance
                    .cameraRepository.findCameraByToken(stringExtra)
                arrayList = ArrayList<CameraItem>()
                arrayList.add(camera)
            }
            fragment.cameraItems = arrayList
            fragment.selectedIndex = intExtra
            fragment.cameraHash = stringExtra
        }
        // The cloud filter list is reset before ClassificationsTask starts, and the hardware
        // colour list before HardwareEventsTask.
        cloudAiFilters = ArrayList()
        val instance: GalreRoManager = GalreRoManager.getInstance()
        val accessToken2 = AppUtils.getAccessToken(this)
        val string_Bearer2 =  StringBuilder().apply {
            append("Bearer ")
            append(accessToken2)
        }.toString()
        val sessionIds2  =  AppUtils.getSessionId(this)
        Log.e("addonsRes=>", fragment.cameraHash + "=>")
        // this camera's add-ons decide, not those of a camera seen before
        GalreRoManager.loading = false
        // The add-on request is keyed by the fragment's camera hash, so it must follow the
        // fragment lookup or creation above.
        ApiClient.getInstance("https://api.camera-service.example/").api
            .getCameraAddons(fragment.cameraHash, sessionIds2,string_Bearer2)
            .enqueue(GalreRoResponseHandler(instance))
        instance.ClassificationsTask(fragment)
            .execute(getString(StringRes.GET_CLOUD_FILTER))

        val instance1: GalreRoManager = GalreRoManager.getInstance()
        hardFilterColors =
            ArrayList()

        instance1.HardwareEventsTask(fragment)  //this task run on background
            .execute(getString(StringRes.GET_HARD_FILTER_COLOR))

        // On recreation, the fragment manager restores the fragment itself. Adding it only on a
        // first start avoids a second copy in the content view.
        if (bundle == null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(android.R.id.content, fragment)
            transaction.commit()
        }
        // This is the platform action bar. When the theme provides none, the custom toolbar setup
        // and the title reset are both skipped.
        val supportActionBar: ActionBar? = getActionBar()
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setDisplayOptions(16)
            supportActionBar.setCustomView(LayoutRes.upgrade_center_toolbar)
            val backButton: IconTextView =
                supportActionBar.customView.findViewById<IconTextView>(ViewIds.back_button)
            // The Iconify IconTextView renders the braced token as a chevron icon glyph.
            backButton.setText("{fa-chevron-left}", TextView.BufferType.NORMAL)
            supportActionBar.customView.findViewById<TextView>(
                ViewIds.badgeIcon
            ).visibility = View.GONE
            backButton.setOnClickListener(BackClickListener(this))
            // Only the back button stays visible on the custom toolbar. The badge, both right
            // buttons and the group selector icon are hidden.
            supportActionBar.getCustomView().findViewById<View>(ViewIds.right_button).visibility =
                View.GONE
            supportActionBar.getCustomView().findViewById<View>(ViewIds.right_button_2).visibility =
                View.GONE
            supportActionBar.getCustomView()
                .findViewById<IconTextView>(ViewIds.groupSelectorIcon).visibility = View.GONE
            // Move the group selector 100dp in from the start edge
            val groupSelectorContainer = supportActionBar.getCustomView()
                .findViewById<View>(ViewIds.groupSelectorContainer)
            if (groupSelectorContainer.layoutParams is ViewGroup.MarginLayoutParams) {
                val density = Model.instance.context.resources.displayMetrics.density
                // Dp are converted to pixels with rounding. At density 2.0 the margin is (200 +
                // 0.5).toInt() = 200 px, and the other three margins round to 0.
                val startMargin = (100 * density + 0.5f).toInt()
                val otherMargin = (0 * density + 0.5f).toInt()
                (groupSelectorContainer.layoutParams as ViewGroup.MarginLayoutParams)
                    .setMargins(startMargin, otherMargin, otherMargin, otherMargin)
                groupSelectorContainer.requestLayout()
            }
            setTitle("")
        }
        // From here on, the rationale dialog callback in checkStoragePermission can rely on self.
        self = this
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The action views are looked up on a later pass of the main loop, once this method has
        // returned and the bar holds the inflated items.
        val handler =  Handler()
        val runnable = object : Runnable {
            override fun run() {
                editCameraView = findViewById<View>(ViewIds.action_edit_camera)
                moreOptionsView = findViewById<View>(ViewIds.action_more_options)
            }
        }
        handler.post(runnable)



        menuInflater.inflate(MenuRes.timeline_actionbar, menu)
        val findItem = menu.findItem(ViewIds.action_show_tutorial)
        // The tutorial item shows only when orientation is 1, the same value onOptionsItemSelected
        // checks before it opens the tutorial.
        if (resources.configuration.orientation == 1) {
            findItem.isVisible = true
        } else {
            findItem.isVisible = false
        }
        optionsMenu = menu
        val fragment = supportFragmentManager.findFragmentById(android.R.id.content) as TimelineFragment
        val currentCamerasPageItemIndex: Int = fragment.selectedIndex
        // The pager gets one EntryGroup with a TimelineBookItem for each non-null camera, wrapped
        // in a single EntryGroupList and started at the selected index.
        if (fragment.cameraItems != null) {
            val manager = fragment.getChildFragmentManager()

            val pagerAdapter = CameraPagerAdapter(manager, currentCamerasPageItemIndex, fragment)
            fragment.mBookPagerAdapter = pagerAdapter

            val cameraItemList: ArrayList<CameraItem>? = fragment.cameraItems

            val mEntryGroupList: EntryGroupList = EntryGroupList()
            val entryGroup: EntryGroup = EntryGroup()
            if (cameraItemList != null) {
                for (cameraItem in cameraItemList) {
                    if (cameraItem != null) {
                        entryGroup.add(TimelineBookItem(cameraItem))
                    }
                }
            }
            mEntryGroupList.add(entryGroup)
            pagerAdapter.attach(mEntryGroupList, fragment.b0)
        }
        // The player is bound even when there are no camera items for the pager.
        fragment.bindCameraPlayer(fragment.selectedCamera, fragment.playbackFrame)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        val itemId: Int = menuItem.itemId
        val fragment: TimelineFragment =
            supportFragmentManager.findFragmentById(android.R.id.content) as TimelineFragment
        // The fragment sees every item first. Any item it claims as a fisheye choice returns true
        // before the id checks below.
        val handled: Boolean = fragment.onFisheyeSelected(menuItem)
        val orientation: Int = getResources().getConfiguration().orientation
        if (handled) {
            return true
        } else if (itemId == android.R.id.home) {
            this.onBackPressed()
            return true
        } else if (itemId == ViewIds.action_edit_camera) {
            fragment.openCameraSettings()
            return true
        } else if (itemId == ViewIds.action_more_options) {
            // This flag is set before the pause, so the focus loss caused by the opening menu does
            // not trigger a refresh.
            moreOptionsOpened = true
            val controller: TimelineController? = fragment.timelineController
            // The player is paused only when there is a controller and it reports not selected.
            if (controller != null && !controller.isSelected) {
                fragment.pausePlayer()
            }
            return true
        } else if (itemId == ViewIds.action_delete_media) {
            fragment.showConfirmAlert(
                fragment.getString(StringRes.label_alert_confirm_media_delete_title),
                fragment.getString(StringRes.label_alert_confirm_media_delete_message),
                DeleteMediaConfirmListener(
                    fragment
                )
            )
            return true
        } else if (itemId == ViewIds.action_download_media) {
            // This download item opens the playback activity; it does not go through
            // checkStoragePermission.
            fragment.openPlaybackActivity()
            return true
        } else if (itemId == ViewIds.action_show_tutorial) {
            if (orientation == 1) {
                // The tutorial is a toggle. The fragment's pendingTask holds the one on screen,
                // and a second tap hides it and clears the reference.
                val tutorial: TimelineTutorial? = fragment.pendingTask
                if (tutorial != null) {
                    tutorial.hide()
                    fragment.pendingTask = null
                } else {
                    val newTutorial = TimelineTutorial(fragment, fragment)
                    fragment.pendingTask = newTutorial
                    newTutorial.show()
                }
            } else {
                Toast.makeText(
                    this,
                    this.getString(StringRes.tutorial_disable),
                    Toast.LENGTH_SHORT
                ).show()
            }
            return true
        } else if (itemId != ViewIds.action_show_storage_location) {
            // Unknown ids return false, so the framework can pass them to other handlers.
            return false
        } else {
            // Cloud is always offered, as the negative button. NAS and SD are added only when the
            // selected camera's provider enables them, so the dialog has one to three buttons.
            val builder: AlertDialog.Builder = AlertDialog.Builder(fragment.requireActivity())
                .setTitle(StringRes.label_alert_show_storage_location)
                .setMessage(StringRes.label_alert_show_storage_location_message)
                .setNegativeButton(
                    StringRes.Storage_Location_cloud,
                    DefaultStorageListener(fragment)
                )
            if (fragment.selectedCamera.data.provider.nasEnabled) {
                builder.setNeutralButton(
                    StringRes.Storage_Location_nas,
                    NasStorageListener(fragment)
                )
            }
            if (fragment.selectedCamera.data.provider.sdEnabled) {
                builder.setPositiveButton(
                    StringRes.Storage_Location_sd,
                    SdStorageListener(fragment)
                )
            }
            val dialog: AlertDialog = builder.create()
            dialog.setOnShowListener(StorageDialogShowListener(fragment, dialog))
            dialog.show()
            return true
        }
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // A grant resumes the download that was requested. An empty result, which happens
            // when the request is interrupted, counts as a denial and only shows a toast.
            WRITE_STORAGE_CODE -> if (grantResults.size > 0 && grantResults[0] == 0) {
                // With the permission now granted, the second call takes the download branch with
                // the mode stored before the request.
                checkStoragePermission(pendingSelectedRange)
                return
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT)
                    .show()
                return
            }
            TWO_WAY_AUDIO_RECORD_AUDIO_PERMISSION_REQUEST_CODE -> {
                val timeline =
                    supportFragmentManager.findFragmentById(android.R.id.content) as TimelineFragment
                // A grant starts two-way audio right away. After that, the not-null assertion on
                // lastPermissionRequest is reached only for denials.
                if (grantResults.size > 0 && grantResults[0] == 0) {
                    timeline.startTwoWayAudio()
                    return
                }
                // A denial within 500 ms of lastPermissionRequest offers to open this app's
                // details screen in system settings. For example, 300 ms gives the settings
                // dialog, while 2000 ms gives the error message below.
                if (Date().time - lastPermissionRequest!!.time < 500) {
                    showConfirmDialog(
                        Model.instance.context.getString(StringRes.permission_title),
                        Model.instance.context.getString(
                            StringRes.permission_description_two_way_audio_post
                        ),
                        object : OkDialog.ResultCallback {
                            override fun onResult(confirmed: Boolean) {
                                if (confirmed) {
                                    val intent = Intent()
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
                                    intent.setData(
                                        Uri.fromParts(
                                            "package",
                                            this@TimelineActivity.packageName, null as String?
                                        )
                                    )
                                    this@TimelineActivity.startActivity(intent)
                                }
                            }
                        }
                    )
                    return
                }
                val title = Model.instance.context.getString(StringRes.permission_title)
                val message =
                    Model.instance.context.getString(StringRes.two_way_audio_error_permission_issue)
                // The pulse stops first, and then the fragment's runnable shows the permission
                // error title and message on the UI thread.
                timeline.setPulseRunning(false)
                UiUtils.runOnUiThread(
                    timeline.DeferredCallRunnable(
                        title,
                        message
                    )
                )
                return
            }
            else -> {
                return
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        AppUtils.logMessage(
            this,
            "TimelineActivity",
            "onWindowFocusChanged:$hasFocus"
        )
        val fragment = supportFragmentManager.findFragmentById(android.R.id.content) as TimelineFragment?
        if (!moreOptionsOpened && fragment != null) {
            // The refresh runs on the UI thread with the new focus state. It is skipped when the
            // fragment is missing or moreOptionsOpened is true.
            UiUtils.runOnUiThread(DelayedRefreshRunnable(fragment, hasFocus))
        }
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * The base class always receives -1 here, whatever the device configuration.
     */
    override val orientation: Int get() {
        return -1
    }

    /**
     * The parameter order is second then first. For example, (false, true) gives the first item
     * the enabled colour and enables it, and gives the second the disabled colour and disables it.
     */
    fun updateDropdownItems(secondEnabled: Boolean?, firstEnabled: Boolean?) {
        // Only dropdownItem is null-checked. Past this point, both items and both flags must be
        // non-null.
        if (dropdownItem != null) {
            val spannableString1 =
                SpannableString(firstDropdownItem!!.title)
            val spannableString2 =
                SpannableString(secondDropdownItem!!.title)
            val firstColor = if (firstEnabled!!)
                ColorRes.main_app_dropdown_text_enabled
            else
                ColorRes.main_app_dropdown_text_disabled
            val secondColor = if (secondEnabled!!)
                ColorRes.main_app_dropdown_text_enabled
            else
                ColorRes.main_app_dropdown_text_disabled
            // Each span covers the whole title, so the entire label takes the chosen colour.
            spannableString1.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        applicationContext,
                        firstColor
                    )
                ), 0, spannableString1.length, 0
            )
            spannableString2.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        applicationContext,
                        secondColor
                    )
                ), 0, spannableString2.length, 0
            )
            firstDropdownItem!!.title = spannableString1
            firstDropdownItem!!.setEnabled(firstEnabled)
            secondDropdownItem!!.title = spannableString2
            secondDropdownItem!!.setEnabled(secondEnabled)
        }
    }

    fun setMediaActionsEnabled(mediaActionsEnabled: Boolean) {
        // Each media item's enabled and visible states both follow the flag, so a disabled action
        // is hidden, not greyed out.
        this.mediaActionsEnabled = mediaActionsEnabled
        if (editMenuItem != null) {
            editMenuItem!!.setEnabled(mediaActionsEnabled)
            editMenuItem!!.setVisible(mediaActionsEnabled)
        }
        if (downloadMenuItem != null) {
            downloadMenuItem!!.setEnabled(mediaActionsEnabled)
            downloadMenuItem!!.setVisible(mediaActionsEnabled)
        }
        if (deleteMenuItem != null) {
            deleteMenuItem!!.setEnabled(mediaActionsEnabled)
            deleteMenuItem!!.setVisible(mediaActionsEnabled)
        }
    }

    /** Shows the timeline's loading indicator while the player prepares its stream. */
    fun setLoadingVisible(visible: Boolean) {
        // Both true and false pass through to the fragment; without a fragment the call does
        // nothing.
        val fragment = supportFragmentManager.findFragmentById(android.R.id.content) as TimelineFragment?
        fragment?.setLoadingState(visible)
    }

    override fun onBackPressed() {
        // The transition override runs after super.onBackPressed has started finishing, so it
        // applies to this exit. The fragment's resources are released afterwards.
        super.onBackPressed()
        overridePendingTransition(AnimRes.fadein, AnimRes.push_right_out)
        val fragment = supportFragmentManager.findFragmentById(android.R.id.content) as TimelineFragment?
        if (fragment != null) {
            fragment.releaseResources()
        }
    }


    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
    }

    override fun onMenuItemSelected(featureId: Int, menuItem: MenuItem): Boolean {
        return super.onMenuItemSelected(featureId, menuItem)
    }

    companion object {
        /**
         * These lists live in the companion object, so one instance's requests can replace lists
         * that another instance is reading.
         */
        @JvmField var eventFilters: ArrayList<EventFilterResponse>? = null
        @JvmField var cloudAiFilters: ArrayList<CloudAiFilterOption>? = null
        @JvmField var hardFilterColors: ArrayList<CloudAiFilterOption>? = null
        var addonNames: ArrayList<String>? = null
        // the permissions of the user's group policies, filled by PolicyCallback
        @JvmField val permissionArray: ArrayList<String> = ArrayList()
        var currentCamera: CameraItem? = null
    }

}
