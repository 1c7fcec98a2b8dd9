/*
 * Shows a camera's live picture with an area overlay and a swipeable pager for one edge analytic
 * filter, and lets the user pick which filter to edit through a chooser. onCreate finds the camera
 * and its camera type through CameraSessionController. onCreateView builds the pager adapter,
 * starts the live timeline state once, and fills the overlay and chooser. On the first onResume,
 * GalreRoManager sends a GET request with this fragment as its weak listener, and onGetResult then
 * applies the chosen filter. pageAdapter.analyticItem is the shared state: the pages, the overlay
 * and isFieldEnabled all read it, and only applyAnalytic replaces it.
 */
package app.galrero.areas

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager
import app.R
import app.camera.settings2.CameraItem
import app.camera.settings2.CameraSettingsEditor
import app.camera.settings2.CameraTasks
import org.json.JSONObject
import app.media.playback.PlaybackController
import app.media.timeline.TimelineMediaManager
import app.camera.config.CameraSessionController
import app.pager.EntryGroup
import app.pager.EntryGroupList
import app.pager.HolderPagerAdapter
import app.pager.SettingViewHolder
import app.pager.area.AreaBinder
import app.pager.area.AreaBinder.ChooserEntry
import app.playback.timeline.MediaManager
import app.util.AppUtils
import app.timeline.state.TimelineState
import app.ui.base.MessageFragment
import app.util.ColorUtils
import app.util.WeakValue
import app.util.AppUtils as ValueUtils
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager.AnalyticType
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager.GalreRoField
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager.GalreRoField_Area
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager.GalreRoField_Zone
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager.FieldKind as FieldType
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager.FilterData
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.controller.activity.CCSelectorActivity.Item as SelectorItem
import com.fenvotor.android.controller.activity.camera.edge_analytic.GalreRoActivity
import com.fenvotor.android.controller.activity.camera.edge_analytic.GalreRoAreasOverlay
import com.fenvotor.android.controller.activity.camera.edge_analytic.GalreRoChooser
import com.fenvotor.android.controller.activity.camera.edge_analytic.GalreRoChooser.ChooserItem
import com.fenvotor.android.model.camera.field.CameraType
import com.fenvotor.android.model.user.UserModel
import com.fenvotor.android.view.CCDialogSpinner
import com.fenvotor.android.view.CCView
import com.fenvotor.android.view.CCViewPager
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout
import com.joanzapata.iconify.widget.IconTextView
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator
import java.lang.ref.WeakReference

/**
 * Acts as the playback host for the media manager, the listener for chooser selections, and the
 * receiver of GalreRoManager's GET and PUT results.
 */
class GalreRoAreasFragment: MessageFragment(), MediaManager.PlaybackHost, GalreRoChooser.ChooserListener, GalreRoManager.ResultListener {


    private var progressIndicator: CCDialogSpinner? = null
    private var snapshotView: ImageView? = null
    private var playbackView: MediaPlaybackFrameLayout? = null
    private var dotsIndicator : WormDotsIndicator? = null
    @JvmField var pageAdapter: AreaPageAdapter? = null
    @JvmField var viewPager : CCViewPager? = null
    @JvmField var areasOverlay : GalreRoAreasOverlay? = null
    private var chooser: GalreRoChooser? = null

    /**
     * Dereferenced with !! in onCreateView, so it must be set before the view is created; onPause
     * sets it back to null once the fragment is finishing.
     */
    @JvmField var presenter: MediaManager? = null
    private var cameraHash: String? = null
    private var cameraType : CameraType? = null
    private var controlModel: CameraSettingsEditor? = null
    private var deviceModel: CameraTasks? = null
    private var userModel: UserModel? = null
    /**
     * Stops onCreateView from calling startState again when the view is inflated a second time.
     */
    private var timelineStarted = false

    /**
     * Makes the GET request in onResume happen only on the first resume of this instance.
     */
    private var requestStarted = false

    override fun getTaskHolder(): CameraTasks? =
        deviceModel

    /**
     * Looks the camera up by cameraHash on every call; many callers use !! on the result, so an
     * unknown hash fails at those call sites.
     */
    override fun getMediaSource(): CameraItem? =
        if (deviceModel != null) deviceModel!!.findCameraByToken(cameraHash) else null

    override fun getTimelineModel(): TimelineMediaManager? =
        null

    override fun getPlayerConfig(): PlaybackController.ScalingMode =
        PlaybackController.ScalingMode.IJKMPMovieScalingModeFill

    override fun getPlaybackLayout(): MediaPlaybackFrameLayout? =
        playbackView

    /**
     * The host methods below give fixed answers: not active, no timeline model, no loading view,
     * and fill scaling for the player.
     */
    override fun isActive(): Boolean {
        return false
    }

    /**
     * The progress indicator layout serves as the root view, and its labelView serves as the title
     * view.
     */
    override fun getRootView(): View? =
        progressIndicator

    override fun getTitleView(): TextView? =
        if (progressIndicator != null) progressIndicator!!.labelView else null

    override fun getLoadingView(): View? =
        null

    override fun getImageView(): ImageView? =
        snapshotView

    /**
     * These host hooks are left empty here, and checkMediaAccess always answers false.
     */
    override fun setControlsVisible(force: Boolean, state: Boolean) {
    }

    override fun checkMediaAccess(title: String, description1: String, dismissOnFail: Boolean): Boolean {
        return false
    }

    override fun stop() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Resolves, in order: the arguments, the camera hash, the controller, the camera
        // repository and user, the recording loader, its camera types, and then this camera's
        // type; a failed check logs a message and leaves the later fields null.
        AppUtils.logDebug(activity,"MDAreasFragment","onCreate")
        try {
            val args = arguments
            if (args != null) {
                cameraHash = args.getString(resources.getString(R.string.key_camera_hash))

                if (cameraHash == null || cameraHash!!.isEmpty()) {
                    AppUtils.logDebug(activity,"MDAreasFragment","Empty cameraHash key")
                } else {

                    val presenter = CameraSessionController.instance
                    if (presenter == null) {
                        AppUtils.logDebug(activity,"MDAreasFragment","Null model")
                    } else {

                        deviceModel = presenter.cameraRepository
                        userModel = presenter.user
                        if (deviceModel != null && userModel != null) {

                            controlModel = presenter.recordingLoader
                            if (controlModel == null) {
                                AppUtils.logDebug(activity,"MDAreasFragment","Null control model")
                            } else {
                                if (controlModel!!.hasCameraTypes()) {

                                    val item = deviceModel!!.findCameraByToken(cameraHash)
                                    // If the hash matches no camera, item!! throws here and the
                                    // catch below logs the message.
                                    item!!.data.save()
                                    cameraType = controlModel!!.findCameraType(item.data.cameraType)
                                    if (cameraType != null) {
                                        cameraType!!.getSectionsForType("md_area")
                                    } else {
                                        AppUtils.logError(activity,"MDAreasFragment","Unknown camera type")
                                    }
                                } else {
                                    AppUtils.logDebug(activity,"MDAreasFragment","No camera types")
                                }
                            }
                        } else {
                            AppUtils.logDebug(activity,"MDAreasFragment","Null submodel(s)")
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            AppUtils.logError(activity,"MDAreasFragment", ex.message)
        }

        // Sits outside the try, so super.onCreate runs even when camera lookup fails.
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (pageAdapter == null) {
            // The adapter keeps a weak reference to this fragment, so reusing it across view
            // recreations does not keep the fragment alive.
            pageAdapter = AreaPageAdapter(this)
        }


        val view = inflater.inflate(R.layout.activity_edge_analytic, container, false)
        val cardView = view.findViewById<CardView>(R.id.cardView)
        if (cardView != null) {
            cardView.setCardBackgroundColor(CCView.BGColor())
            // Corners are 1.5 times the shared corner radius.
            cardView.radius = CCView.CornerRadius() * 1.5f
        }

        val borderView = view.findViewById<View>(R.id.borderView)
        if (borderView != null) {
            CCView.skin(borderView, false, true, true)
        }

        playbackView = view.findViewById(R.id.media_playback_view)
        progressIndicator = view.findViewById(R.id.media_playback_progress_indicator_layout)
        snapshotView = view.findViewById(R.id.media_playback_snapshot_view)
        areasOverlay  = view.findViewById (R.id.areasOverlay)

        viewPager = view.findViewById(R.id.viewPager)

        if (viewPager != null) {
            dotsIndicator = view.findViewById(R.id.dotsIndicator)

            val pager = viewPager!!
            pageAdapter!!.attachToPager(pager)
            dotsIndicator!!.setViewPager(pager)

        }

        if (!timelineStarted) {
            // Starts the camera timeline state in live mode; timelineStarted makes sure this
            // happens once per fragment instance.
            val data = HashMap<String, Any>()
            data["isLive"] = true
            presenter!!.startState(TimelineState.TimelineStateKind.TIMELINESTATE_CAMERA_START, data)
            timelineStarted = true
        }

        val analyticItem = pageAdapter!!.analyticItem
        if (analyticItem != null) {

            // The area field is null when the filter has none; a field of another class would
            // throw ClassCastException.
            val areaField = analyticItem.findField(FieldType.AREA) as GalreRoField_Area?
            if (areasOverlay !=null) {
                val overlay = areasOverlay!!
                val zoneCount = getMediaSource()!!.zoneCount
                overlay.activityRef = WeakValue(this)
                overlay.area = areaField
                overlay.zoneCount = zoneCount
                overlay.invalidate()
                val idx = pageAdapter!!.currentPosition
                // Page 0 is the analytic itself and page n (n ≥ 1) is zone n−1, so pages 0 and 1
                // both highlight region 0 and page 3 highlights region 2.
                areasOverlay!!.setCurrentRegionIndex(if (idx>0) idx-1 else idx)

            }
            if (dotsIndicator != null) {
                dotsIndicator!!.setStrokeDotsIndicatorColor(CCView.BorderColor())
                dotsIndicator!!.setDotIndicatorColor(CCView.BorderColor())
                // The dots are shown only when there is more than one page, for example a motion
                // filter with at least one zone.
                dotsIndicator!!.setVisibility(if (pageAdapter!!.count > 1) View.VISIBLE else View.GONE)

            }
        }
        val model = presenter!!.player
        // Binds the player to this layout, then applies the presenter's stored selection, snapshot
        // bitmap and visibility for this camera.
        model?.bindLayout(playbackView)

        presenter!!.setVisibility(presenter!!.isSelected(cameraHash), progressIndicator, cameraHash)
        presenter!!.setBitmap(presenter!!.getBitmap(cameraHash), snapshotView, cameraHash)
        presenter!!.setVisible(presenter!!.isVisible(cameraHash), snapshotView, cameraHash)




        val chooserItems = ArrayList<ChooserItem>()
        // Every filter the manager reports for this camera becomes one chooser entry.
        val analyticItems = GalreRoManager.getInstance().getFilters(getMediaSource())

        for (filter in analyticItems) {
            chooserItems.add(ChooserItem(filter))
        }

        chooser = view.findViewById(R.id.galreRoChooser)
        if (chooser != null) {
            // Preselects the adapter's current analytic; on the first creation nothing has been
            // applied yet, so this is null.
            val analytic = if (pageAdapter != null) pageAdapter!!.analyticItem else null

            chooser!!.listener = this
            chooser!!.setup(chooserItems, analytic)

            // The chooser is hidden when the camera has no filters.
            if (chooserItems.size>0) chooser!!.visibility = View.VISIBLE else chooser!!.visibility= View.GONE
        }
        return view
    }

    /**
     * Timeline state callbacks need no handling on this screen.
     */
    override fun onStateStart(state: TimelineState, data: HashMap<*, *>?) {}

    override fun onStatePause(state: TimelineState, data: HashMap<*, *>?) {}

    override fun onStateResume(state: TimelineState, data: HashMap<*, *>?) {}

    override fun onStateFinish(state: TimelineState, data: HashMap<*, *>?) {}

    override fun onStateStop(state: TimelineState, data: HashMap<*, *>?) {}

    override fun onPause() {
        // There are three cases: a configuration change only stops the player's update timer; an
        // ordinary pause pauses the state; finishing, or having no activity, clears buffers, stops
        // the state and drops the presenter.
        AppUtils.logDebug(activity,"MDAreasFragment","onPause")
        super.onPause()
        val activity = activity
        if (activity != null) {
            if (activity.isChangingConfigurations) {
                val player = if (presenter != null) presenter!!.player else null
                player?.stopUpdateTimer()
            } else {
                if (!getActivity()!!.isFinishing) {
                    if (presenter != null) {
                        presenter!!.pauseState()
                    }
                } else {
                    if (presenter == null) return
                    val buffers = presenter!!.playerConfig
                    buffers?.clearBuffers()
                    presenter!!.stopState()
                    // With the presenter set to null, a later onResume skips resumeState and
                    // refreshSurface.
                    presenter = null
                }
            }
        } else {
            if (presenter == null) return
            val buffers = presenter!!.playerConfig
            buffers?.clearBuffers()
            presenter!!.stopState()
            presenter = null
        }
    }

    override fun onResume() {
        // Resumes the presenter's state and redraws the player surface before the one-time
        // analytics request below.
        super.onResume()

        if (presenter != null) {
            presenter!!.resumeState()
            val model = presenter!!.player
            model?.refreshSurface()
        }

        // request the edge analytics once
        if (!requestStarted) {

            val manager = GalreRoManager.getInstance()
            val camera = getMediaSource()

            // Any task still held by the manager is cancelled and cleared, so only the task built
            // below stays registered.
            var task = manager.currentTask
            if (task != null) {
                task.cancel(true)
                task = null
                manager.currentTask = task
            }
            // Clears the manager's cached JSON before the new request, so nothing from an earlier
            // response remains there.
            manager.rootJson = null
            // A weak reference lets the manager call back without stopping this fragment from
            // being collected.
            manager.listenerRef = WeakReference(this)
            // Needs the camera to exist; camera!! throws otherwise, because onResume has no catch.
            manager.cameraId = camera!!.data.cameraHash

            // The loading warning stays up until onGetResult replaces it with an info message.
            showLoading()
            // The request uses AnalyticType.NONE together with the GET request type string.
            val newTask = manager.GalreRoRequestTask(manager, AnalyticType.NONE, "EDGE_ANALYTIC_REQUEST_TYPE_GET")
            manager.currentTask = newTask

            requestStarted = true
        }
    }

    // region GalreRoManager.ResultListener

    override fun onGetResult(success: Boolean) {
        // Replaces the loading warning. On success, the chooser's current filter is applied
        // starting at page 0. On failure, an alert is shown and closing it leaves the screen with
        // a back press.
        showInfoMessage(getString(R.string.label_loading), null, true)
        if (success) {
            val analytic = chooser!!.selectedAnalytic
            // Index 0 selects the analytic's own page, not a zone page.
            applyAnalytic (analytic, 0)

        } else {

            showAlertWithListener(getString (R.string.edge_analytic_request_get_failure_title), getString (R.string.edge_analytic_request_get_failure_description)) {
                // Needs the fragment to still be attached when the alert is dismissed, because
                // activity!! throws otherwise.
                activity!!.onBackPressed()
            }

        }
    }

    override fun onPutResult(success: Boolean) {

        // Undoes startSaving: both action bar buttons are enabled again at full alpha and back
        // navigation is allowed again.
        val activity = activity as GalreRoActivity?

        if (activity != null) {
            if (activity.actionBar != null && activity.actionBar!!.customView != null) {
                // Although the variable is named rightButton, this lookup finds back_button.
                val rightButton = activity.actionBar!!.customView.findViewById<IconTextView>(R.id.back_button)
                if (rightButton != null) {
                    rightButton.isEnabled = true
                    rightButton.alpha = 1.0f
                }
            }

            activity.backEnabled = true

            if (activity.actionBar != null && activity.actionBar!!.customView != null) {
                val rightButton = activity.actionBar!!.customView.findViewById<IconTextView>(R.id.right_button)
                if (rightButton != null) {
                    rightButton.isEnabled = true
                    rightButton.alpha = 1.0f
                }
            }
        }

        // Replaces the saving warning. The result alert is shown only while the chooser has a
        // filter selected.
        showInfoMessage(getString(R.string.label_saving), null, true)

        val currentAnalytic = chooser!!.selectedAnalytic
        if (currentAnalytic!=null) {

            showAlert(
                    getString(if (success) R.string.edge_analytic_request_put_success_title else R.string.edge_analytic_request_put_failure_title),
                    String.format(getString(if (success) R.string.edge_analytic_request_put_success_description else R.string.edge_analytic_request_put_failure_description), currentAnalytic.label)
            )
        }



    }

    //endregion

    //region utilities

    fun showLoading() {
        // Shown when the GET request starts and replaced when its result arrives.
        showWarningMessage(getString(R.string.label_loading), null, true)

    }

    fun startSaving() {
        // Locks the screen before saving: the back button is dimmed to alpha 0.5 and disabled,
        // back navigation is blocked and the right button is dimmed. onPutResult reverses each of
        // these steps.
        val activity = activity as GalreRoActivity?

        if (activity != null) {
            if (activity.actionBar != null && activity.actionBar!!.customView != null) {
                val ivLeft = activity.actionBar!!.customView.findViewById<IconTextView>(R.id.back_button)
                if (ivLeft != null) {

                    ivLeft.isEnabled = false
                    ivLeft.alpha = 0.5f
                }
            }

            activity.backEnabled = false

            if (activity.actionBar != null && activity.actionBar!!.customView != null) {
                val rightButton = activity.actionBar!!.customView.findViewById<IconTextView>(R.id.right_button)
                if (rightButton != null) {
                    rightButton.isEnabled = false
                    rightButton.alpha = 0.5f
                }
            }
        }

        showWarningMessage(getString(R.string.label_saving), null, true)
    }

    fun applyAnalytic (item: FilterData?, itemSelectionIndex :Int) {
        // A null item changes nothing. Otherwise the adapter gets the new filter and its pages,
        // the pager jumps to itemSelectionIndex, and the overlay and dots are redrawn. For
        // example, a motion filter whose camera has 4 zones gets 5 pages.
        if (item != null) {
            val adapter = pageAdapter
            adapter!!.analyticItem = item

            var pages = adapter.buildPages(item)
            adapter.setSections(pages)

            val areaField = item.findField(FieldType.AREA) as GalreRoField_Area?

            adapter.selectPage(itemSelectionIndex)

            if (areasOverlay != null) {
                val overlay = areasOverlay!!
                // The overlay gets the fragment through the adapter's weak reference, which is
                // this same fragment.
                val fragment = adapter.activityRef.get()
                val zoneCount = getMediaSource()!!.zoneCount
                overlay.activityRef = WeakValue(fragment)
                overlay.area = areaField
                overlay.zoneCount = zoneCount
                overlay.invalidate()
            }

            if (dotsIndicator != null) {
                dotsIndicator!!.setStrokeDotsIndicatorColor(CCView.BorderColor())
                dotsIndicator!!.setDotIndicatorColor(CCView.BorderColor())
                // The count is read after setSections, so the dots reflect the new page count.
                dotsIndicator!!.setVisibility(if (adapter.count > 1) View.VISIBLE else View.GONE)

                pages = adapter.buildPages(item)
                adapter.setSections(pages)


            }
        }
    }
    //endregion

    //region ChooserListener

    override fun onSelectorDismissed(selection: ArrayList<SelectorItem>, data: HashMap<String, Any>?) {
        // An empty selection changes nothing. The first entry supplies the analytic, target field
        // and value type. Every entry that has a field adds its name and value to one JSON object;
        // for example, entries for fields "a" and "b" give {"a":…,"b":…}. An entry that is not a
        // ChooserEntry makes the cast throw.
        if (selection.size > 0) {
            val item = selection[0] as ChooserEntry
            val analytic = item.analytic
            val field = item.targetField
            val valueType = item.valueType
            if (analytic != null) {
                val fieldValue = JSONObject()
                for (si in selection) {
                    val ci = si as ChooserEntry
                    val cfield = ci.field
                    if (cfield != null) {
                        val key = cfield.name
                        AppUtils.putValue(fieldValue, key, ci.value)
                    }
                }

                // Passes the collected JSON to the manager, together with the first entry's field
                // and value type.
                GalreRoManager.getInstance().setValue(analytic, fieldValue, field, valueType)
            }
        }
    }
    //endregion

    fun isFieldEnabled(field: GalreRoField): Boolean {
        // The field named "enabled" is always enabled. Any other field follows the current
        // filter's "enabled" value, and it is false when there is no adapter, no filter or no such
        // field.
        var enabled = true;
        if (field.name != "enabled") {
            enabled = false

            if (pageAdapter != null) {
                val item = pageAdapter!!.analyticItem
                if (item != null) {
                    var field_enabled  : GalreRoField? = null;

                    // This loop variable shadows the parameter, and the first field named
                    // "enabled" is used.
                    for (field in item.fields) {
                        if (field.name == "enabled")
                        {
                            field_enabled = field
                            break;
                        }
                    }

                    if (field_enabled!= null) {
                        val fieldValue = GalreRoManager.getInstance().getValue(field_enabled, null, 0)
                        // A string value goes through isTrueValue. Any other value is cast to
                        // Boolean, which throws for a different type.
                        enabled = if (fieldValue is String) {
                            ValueUtils.isTrueValue(fieldValue)
                        } else {
                            (fieldValue as Boolean)
                        }
                    }

                }
            }
        }


        return enabled
    }

    //region AreaPageAdapter

    inner class AreaPageAdapter
    (e2: GalreRoAreasFragment) : HolderPagerAdapter() {
        // The filter whose pages are shown; it stays null until applyAnalytic sets it.
        var analyticItem: FilterData? = null

        // Set in the init block below from the constructor argument, so it is ready before
        // createHolder runs.
        lateinit var activityRef: WeakReference<GalreRoAreasFragment>

        override fun createHolder(pager: ViewPager, indexPath: CCIndexPath): SettingViewHolder {
            // Each holder gets the filter current at creation time and its page row as its index.
            return AreaPageItem(analyticItem, activityRef, indexPath.row)
        }

        fun buildPages(item: FilterData?): EntryGroupList {
            // Returns one group holding page indices 0 to n−1. A motion or IVA filter on a camera
            // with 3 zones gives [0,1,2,3], any other type gives [0], and a null item gives an
            // empty list.
            val pageBoundaries = EntryGroupList()

            if (item != null) {

                var numPages = 1

                if (item.type == AnalyticType.MOTION || item.type == AnalyticType.IVA) {
                    // Each zone adds one page after the analytic's own page; this needs the camera
                    // to exist.
                    numPages = numPages + getMediaSource()!!.zoneCount
                }

                // one page for the analytic plus one per zone
                val pageEntries = EntryGroup()
                for (nd in 0 until numPages) {
                    pageEntries.add(nd)
                }

                pageBoundaries.add(pageEntries)

            }

            return pageBoundaries
        }

        init {
            activityRef = WeakReference(e2)
        }
    }
    //endregion

    //region AreaPageItem
    private inner class AreaPageItem(var analyticItem: FilterData?, var activityRef: WeakReference<GalreRoAreasFragment>, var index: Int) : SettingViewHolder() {

        //region SettingViewHolder
        override fun onItemRecycled(pager: ViewPager, indexPath: CCIndexPath, view: Any?) {
            // Uses the same row-to-region mapping as onCreateView: rows 0 and 1 map to region 0,
            // and row k maps to region k−1.
            val idx = indexPath.row
            areasOverlay!!.setCurrentRegionIndex(if (idx>0) idx-1 else idx)
        }

        override fun onItemChanged(pager: ViewPager, indexPath: CCIndexPath, view: Any?, isVisible: Boolean) {
            // The page view is cast without a check, so this holder expects to be bound to an
            // GalreRoPageView.
            val pageView = this.view?.get() as GalreRoPageView

            // The label and colour come from the analytic on page 0 and for other analytic types,
            // and from zone idx−1 on later motion and IVA pages.
            val item = pageView.data!!
            val idx = pageView.index
            val fieldType = FieldType.AREA
            var label : String? = null
            var areaColor = 0

            // A negative index leaves the label null, so the container below is hidden.
            if (idx >= 0) {

               label = item.label
               areaColor = item.color

                when (item.type) {
                    AnalyticType.MOTION, AnalyticType.IVA -> {
                        if (idx > 0) {

                            val field = item.findField(fieldType) as GalreRoField_Area?
                            if (field != null) {
                                // Page 2 reads zone 1; get throws if the area has fewer zones than
                                // there are zone pages.
                                val zone = field.getZones().get(idx-1) as GalreRoField_Zone
                                label = zone.label;
                                areaColor = zone.color;

                            }
                        }
                    }
                    else -> {
                    }
                }
            }

            // This only hides the container; with a non-null label, its visibility is left as it
            // is.
            if (label == null) {
                pageView.container.visibility  = View.GONE
            }

            pageView.headerLine.setBackgroundColor(CCView.BorderColor())
            pageView.nameView.setTextColor(CCView.BorderColor())

            // The analytic page shows a rounded square with a border darkened by a factor of 0.6;
            // zone pages show a sharp square with a half-transparent fill and a full-colour
            // border.
            if (pageView.index == 0) {
                val c = areaColor

                pageView.areaSquare.setBackgroundColor(c)
                pageView.areaSquare.setBorderColor(ColorUtils.darken(c, 0.6f))
                pageView.areaSquare.setBorderWidth(6)
                pageView.areaSquare.setCornerRadius(25)
            } else {
                val c = areaColor
                pageView.areaSquare.setBackgroundColor(AppUtils.withAlpha(c, 0.5f))
                pageView.areaSquare.setBorderColor(c)
                pageView.areaSquare.setBorderWidth(6)
                pageView.areaSquare.setCornerRadius(0)
            }

            pageView.nameView.text = label

            // An AreaBinder is built with the page's list view, listener, analytic and page index.
            AreaBinder(pageView.listView, pageView.listener, pageView.data!!, pageView.index)
        }

        override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
            // Needs the fragment to be attached, because context!! throws otherwise.
            return GalreRoPageView(analyticItem, activityRef, index, context!!)
        }
        //endregion

    }
    //endregion

}
