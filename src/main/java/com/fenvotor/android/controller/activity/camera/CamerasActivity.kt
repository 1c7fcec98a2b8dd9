/*
 * Runs the cameras screen: a pager with one page per camera label after a leading all-cameras
 * page, an action bar group selector, and an overflow menu for adding cameras, help and the
 * timeline period. Pages are built by loadPages only when canRefresh finds user, camera and label
 * data settled. While resumed the activity is a refresh listener: onStateChanged shows loading,
 * and onIdle rebuilds the pages once per cycle, guarded by refreshDone. The current page id, the
 * timeline period and each page's grid layout and label set live in Preferences.
 * updatePageSelection and setTimelineFrequency write them back and then invalidate the menu so the
 * title and dropdown follow, and the page lookups here read only the first section of the pager
 * adapter.
 */
package com.fenvotor.android.controller.activity.camera

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.SubMenu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import app.dialog.LabelSearchDialog
import app.dialog.ModalDialogFragment
import app.ui.pinchtutorial.PinchTutorialDialog
import app.camera.config.CameraSessionController
import app.camera.config.CameraSessionController.RefreshKind
import app.camera.config.UserRole
import app.camera.settings2.CameraLabel
import app.pager.BasePageFragment
import app.pager.EntryGroup
import app.pager.EntryGroupList
import app.pager.EntryPagerAdapter
import app.view.ids.AnimRes
import app.view.ids.ColorRes
import app.view.ids.LayoutRes
import app.view.ids.MenuRes
import app.view.ids.StringRes
import app.view.ids.ViewIds
import app.ui.base.BaseSideMenuActivity
import app.ui.base.BaseSideMenuActivity.SideMenuCellType
import app.camera.settings.ActivityCallbacks
import app.camera.settings.CamerasFragment
import app.camera.settings.CamerasStartupTask
import app.event.model.EventListStore
import app.util.AppUtils
import app.util.Preferences
import com.fenvotor.android.FenvotorApplication
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter.CameraGridLayoutManager
import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter.CameraGridLayoutManager.PageViewType
import com.fenvotor.android.controller.activity.settings.CameraGroupListActivity
import com.fenvotor.android.controller.activity.timeline.TimelineActivity
import com.fenvotor.android.view.CCSingleFingerViewPager
import com.fenvotor.android.view.CCViewPager
import com.joanzapata.iconify.widget.IconTextView
import java.lang.ref.WeakReference
import app.util.AppUtils as ColorResolver

@Suppress("DEPRECATION")
class CamerasActivity : BaseSideMenuActivity(), CameraSessionController.RefreshListener {

    // region State

    private var moreOptionsMenu: SubMenu? = null
    private var addCameraItem: MenuItem? = null

    private var timelineFreqMenu: SubMenu? = null
    private var timelineOffItem: MenuItem? = null
    private var timelineOneHourItem: MenuItem? = null
    private var timelineSixHoursItem: MenuItem? = null
    private var timelineTwentyFourHoursItem: MenuItem? = null
    private var timelineFortyEightHoursItem: MenuItem? = null
    private var openedFromNotification = false

    private var groupSelectorShifted = false

    private var pager: CCSingleFingerViewPager? = null
    private var pagerAdapter: CameraPagerAdapter? = null

    private var refreshDone = false

    // endregion

    // region Models

    inner class CameraPage(
        val parentRef:WeakReference<CamerasActivity>,
        val title: String,
        val pageId: String,
        var labels: Set<out CameraLabel>?
    ): Comparable<CameraPage> {

        /**
         * NONE marks a view type not yet resolved. getViewType fills it in from Preferences on
         * first use and caches it for later calls.
         */
        private var viewType = PageViewType.NONE

        /**
         * Pages order by title alone, so two pages with equal titles compare as 0 even when their
         * ids differ.
         */
        override fun compareTo(other: CameraPage): Int {
            return title.compareTo(other.title)
        }

        // Returns the ids of the labels shown on this page
        fun getLabelNames(): List<String> {
            // A null label set gives an empty list. Otherwise the list holds one labelId per
            // label, in the set's iteration order.
            val labelNames = mutableListOf<String>()
            labels?.forEach { label ->
                labelNames.add(label.labelId)
            }
            Log.e("countt=>",labelNames.size.toString())
            return labelNames
        }

        /**
         * The index decides the default only on the first resolving call. Later calls return the
         * cached type whatever index they pass. If the activity has been collected, NONE is
         * returned and nothing is cached, so a later call tries again.
         */
        fun getViewType(index: Int): PageViewType {
            var viewType = this.viewType
            if (viewType == PageViewType.NONE) {
                val parent = parentRef.get()
                if (parent != null) {
                    viewType = getPageViewType(parent, pageId, index)
                    this.viewType = viewType
                }
            }

            return viewType
        }

        /**
         * The cache is updated even when the activity is gone. In that case the choice is not
         * persisted, and a new CameraPage for the same id would read the older stored value.
         */
        fun setViewType(viewType: PageViewType) {
            this.viewType = viewType

            val parent = parentRef.get()
            if (parent != null) {
                setPageViewType(parent, pageId, viewType)
            }
        }
    }

    /**
     * Zoom level of one page's camera grid: the page's layout type, chosen from the number of
     * cameras until a pinch changes it, then stored for the page.
     */
    class GridZoom(private val page: CameraPage) {
        /**
         * cameraCount reaches getPageViewType as its index, so it only sets the default the first
         * time a level is asked for.
         */
        fun getLevel(cameraCount: Int): PageViewType = page.getViewType(cameraCount)

        /**
         * The chosen level is saved under this page's id, so it is restored when loadPages builds
         * the page again.
         */
        fun setLevel(level: PageViewType) {
            page.setViewType(level)
        }
    }

    /**
     * Adapter for the camera pages. Every page uses the same fragment type, and pages are read
     * back as CameraPage from the first entry group.
     */
    inner class CameraPagerAdapter(fragmentManager: FragmentManager) : EntryPagerAdapter(fragmentManager) {
        /**
         * Returns the index of the page whose id matches the stored current page id, or -1 if none
         * does. It returns 0 when no id is stored. For example, with pages [all, L1, L2] and
         * stored id L2, the result is 2.
         */
        override fun getCurrentPosition(): Int {
            val pageId: String? = currentPageId
            if (pageId != null) {
                val pageCount: Int = count
                for (i in 0 until pageCount) {
                    val item: CameraPage? =
                        if (this.sections == null || this.sections!!.size <= 0) {
                            null
                        } else {
                            val entryGroup: EntryGroup? = this.sections!![0]
                            if (entryGroup == null || i >= entryGroup.size()) {
                                null
                            } else {
                                entryGroup[i] as CameraPage?
                            }
                        }
                    if (item != null && item.pageId == pageId) {
                        return i
                    }
                }
                return -1
            }
            return 0
        }

        /**
         * The index path is ignored. Each new fragment shares the session controller singleton as
         * its data model and that controller's camera repository.
         */
        override fun createHolder(pager: ViewPager?, path: CCIndexPath?): BasePageFragment? {
            val fragment = CamerasFragment()
            val instance = CameraSessionController.instance
            fragment.dataModel = instance
            fragment.cameraModel = instance.cameraRepository
            return fragment
        }
    }

    /**
     * Read from resources on every access, so it follows the current locale.
     */
    val allCamerasTitle: String
        get() = resources.getString(StringRes.all_cameras_button_title)

    /**
     * Defaults to the all-cameras sentinel id, so a fresh install opens on the all-cameras page.
     */
    val currentPageId: String?
        get() = Preferences.getFromFile(
            resources.getString(StringRes.key_cameras_current_page),
            resources.getString(StringRes.key_cameras_current_page_value),
            "CAMERAS_PAGE_ALL_CAMERAS_ID" as String?
        ) as String?
    val areCameraLabelsSupported: Boolean
        get() {
            // False when no user is loaded. Otherwise it holds when the user's camera-labels
            // capability field equals "1".
            val model = appState
            val userModel = model?.user
            val user = userModel?.user
            if (user != null) {
                return user.isCapabilityMet(
                    resources.getString(StringRes.json_field_camera_labels_supported),
                    "1"
                )
            }

            return false
        }

    /**
     * Loaded state counts only when labels are supported. Without support this is always false, so
     * loadPages adds no label pages.
     */
    val areCameraLabelsLoaded: Boolean
        get() {
            if (areCameraLabelsSupported) {
                val model = appState
                val userModel = model?.user
                if (userModel != null) {
                    return userModel.isCameraLabelsLoaded
                }
            }

            return false
        }

    /**
     * Stored as a number and read back through Number.toInt(). When nothing is stored, the default
     * is the one-hour value, 0.
     */
    val timelineFrequency: Int
        get() = (Preferences.getFromFile(
            resources.getString(StringRes.key_cameras_page_period_toggle_index),
            resources.getString(StringRes.key_cameras_page_period_toggle_index_value),
            DEFAULT_TIMELINE_FREQ
        ) as Number).toInt()

    /**
     * Maps the stored value to its menu item. It is null when the value matches no
     * TimelineFrequency, or before onCreateOptionsMenu has built the items.
     */
    val selectedTimelineFreqItem: MenuItem?
        get() {
            val timelineFreq = timelineFrequency
            if (timelineFreq == TimelineFrequency.TIMELINE_FREQ_OFF.frequencyValue) {
                return timelineOffItem
            }
            else if (timelineFreq == TimelineFrequency.TIMELINE_FREQ_1_HRS.frequencyValue) {
                return timelineOneHourItem
            }
            else if (timelineFreq == TimelineFrequency.TIMELINE_FREQ_6_HRS.frequencyValue) {
                return timelineSixHoursItem
            }
            else if (timelineFreq == TimelineFrequency.TIMELINE_FREQ_24_HRS.frequencyValue) {
                return timelineTwentyFourHoursItem
            }
            else if (timelineFreq == TimelineFrequency.TIMELINE_FREQ_48_HRS.frequencyValue) {
                return timelineFortyEightHoursItem
            }

            return null
        }

    /**
     * The group list screen is offered only to admins whose account supports camera labels.
     */
    val hasGroupSelector: Boolean
        get() = areCameraLabelsSupported && isAdmin()

    /**
     * These values are persisted and passed to each fragment's setPeriodHours.
     * onOptionsItemSelected maps menu ids 4 to 8 onto them in declaration order.
     */
    enum class TimelineFrequency(val frequencyValue: Int) {
        TIMELINE_FREQ_OFF(-1),
        TIMELINE_FREQ_1_HRS(0),
        TIMELINE_FREQ_6_HRS(1),
        TIMELINE_FREQ_24_HRS(2),
        TIMELINE_FREQ_48_HRS(3)
    }

    // endregion

    // region Android events

    override fun onCreate(bundle: Bundle?) {
        // The view lookups below come after super.onCreate, which this code relies on to have set
        // the content view.
        super.onCreate(bundle)

        // Each creation starts with an empty shared event list, dropping events kept from an
        // earlier instance.
        EventListStore.events = ArrayList()

        // The cast is not nullable, so the layout must contain this id as a
        // CCSingleFingerViewPager or creation fails.
        pager = findViewById<View>(ViewIds.pager) as CCSingleFingerViewPager
        val supportActionBar = getActionBar()
        supportActionBar?.setTitle("")
        val intent = getIntent()
        if (intent.extras != null) {
            val bundle2 = getIntent().extras
            if (bundle2 != null) {
                // getBoolean returns false when the key is absent, so a normal launch leaves
                // openedFromNotification false.
                openedFromNotification = bundle2.getBoolean(
                    resources.getString(StringRes.notification_received)
                )
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val supportActionBar = getActionBar()
        if (supportActionBar != null) {
            // The action bar's custom view is dereferenced without a null check, so this screen
            // needs an action bar with a custom view.
            val rightButton = supportActionBar.customView.findViewById<View>(ViewIds.right_button)
            rightButton.visibility = View.GONE
            val rightButton2 = supportActionBar.customView.findViewById<View>(ViewIds.right_button_2)
            rightButton2.visibility = View.GONE
            val groupSelector =
                supportActionBar.customView.findViewById<ConstraintLayout>(ViewIds.groupSelectorContainer)
            if (groupSelector != null) {
                // This method runs again on every invalidateOptionsMenu. The flag keeps the
                // 64-pixel shift to a single time; without it the selector would drift right on
                // each rebuild.
                if (!groupSelectorShifted) {
                    groupSelector.x = groupSelector.x + 64f
                    groupSelectorShifted = true
                }

                // A tap on the selector opens either the label dialog or the group list;
                // showGroupSelector decides which.
                groupSelector.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View) {
                        showGroupSelector()
                    }
                })

                val groupSelectorTitle = supportActionBar.customView.findViewById<TextView>(ViewIds.title)
                val groupSelectorIcon = supportActionBar.customView.findViewById<IconTextView>(ViewIds.groupSelectorIcon)
                if (groupSelectorTitle != null) {
                    // The all-cameras sentinel gets a made-up label carrying the localized title.
                    // Any other id is searched for in the user's labels, and an id with no match
                    // clears the title further down.
                    val pageId = currentPageId
                    var pageLabel: CameraLabel? = null

                    if (pageId == "CAMERAS_PAGE_ALL_CAMERAS_ID") {
                        pageLabel = CameraLabel(allCamerasTitle, "CAMERAS_PAGE_ALL_CAMERAS_ID")
                    }
                    else {
                        val user = appState.user.user
                        if (user.cameraLabels != null) {
                            for (label in appState.user.user.cameraLabels!!) {
                                if (label.labelId == pageId) {
                                    pageLabel = label
                                    break
                                }
                            }
                        }
                    }

                    if (pageLabel != null) {
                        // Only size.x is used below. For a 1080-pixel-wide display at density
                        // 2.625, 100 dp becomes 262 and 44 dp becomes 115, each truncated, so the
                        // title may be at most 703 pixels wide.
                        var size = Point(FenvotorApplication.instance.displayInfo.size)
                        var statusBarHeight = 0
                        val statusBarHeightId: Int = FenvotorApplication.instance.resources.getIdentifier(
                            "status_bar_height",
                            "dimen",
                            "android"
                        )
                        if (statusBarHeightId > 0) {
                            statusBarHeight = FenvotorApplication.instance.resources.getDimensionPixelSize(
                                statusBarHeightId
                            )
                        }

                        size.y -= statusBarHeight
                        size.x -= (100 * FenvotorApplication.instance.density).toInt() +
                                (44 * FenvotorApplication.instance.density).toInt()
                        groupSelectorTitle.maxWidth = size.x
                        groupSelectorTitle.text = pageLabel.label
                        // The icon that signals a tappable selector shows only when labels are
                        // supported.
                        groupSelectorIcon.visibility = (if (areCameraLabelsSupported) View.VISIBLE else View.GONE)

                        // The title text was just set, so the span colours the whole label. If the
                        // text were null, setText(null) would clear it.
                        val navBarTextTintColorID: Int =
                            ColorRes.navigation_bar_text_tint_color

                        val supportActionBar = getActionBar()
                        if (supportActionBar != null) {
                            val titleView: TextView? =
                                supportActionBar.customView.findViewById(ViewIds.title)
                            val iconTextView = supportActionBar.customView.findViewById<IconTextView>(ViewIds.groupSelectorIcon)
                            if (titleView != null) {
                                var spannableTitle: SpannableString? = null
                                val titleText = titleView.text
                                if (titleText != null) {
                                    spannableTitle = SpannableString(titleText)
                                    spannableTitle.setSpan(
                                        ForegroundColorSpan(
                                            ColorResolver.getColor(
                                                this,
                                                navBarTextTintColorID
                                            )
                                        ),
                                        0, spannableTitle.length, 0
                                    )
                                }

                                titleView.setText(spannableTitle)
                            }

                            if (iconTextView != null) {
                                iconTextView.setTextColor(
                                    ColorResolver.getColor(this, navBarTextTintColorID)
                                )
                            }
                        }

                        // Both views are reset to full opacity whenever a label resolves.
                        val supportActionBar2 = getActionBar()
                        if (supportActionBar2 != null) {
                            val titleView: TextView? =
                                supportActionBar2.customView.findViewById(ViewIds.title)
                            val iconTextView = supportActionBar2.customView.findViewById<IconTextView>(ViewIds.groupSelectorIcon)

                            if (titleView != null) {
                                titleView.alpha = 1.0f
                            }

                            if (iconTextView != null) {
                                iconTextView.alpha = 1.0f
                            }
                        }
                    }
                    else {
                        groupSelectorTitle.text = ""
                    }
                }
            }
        }

        // The menu starts empty and its items are added in code. In each add call the middle
        // number is the item id that onOptionsItemSelected switches on: 2 is add camera, 9 is
        // help, 4 to 8 are the periods, and 1 and 3 are the submenus.
        val menuInflater = getMenuInflater()
        menuInflater.inflate(MenuRes.empty_menu, menu)

        val moreOptions = AppUtils.addSubMenu(
            this,
            resources,
            menu,
            0,
            1,
            0,
            StringRes.emptyString,
            StringRes.MORE_OPTIONS_FA_ICON,
            StringRes.MORE_OPTIONS_IMAGE_NAME
        )
        moreOptionsMenu = moreOptions

        if (moreOptionsMenu != null) {
            addCameraItem = AppUtils.addMenuItem(
                this,
                resources,
                moreOptionsMenu!!,
                0, 2, 0,
                StringRes.action_add_camera,
                StringRes.APP_MENU_ADD_CAMERA_FA_ICON,
                StringRes.APP_MENU_ADD_CAMERA_IMAGE_NAME
            )
            // Set once here and recomputed in onChangeRequested as the data loads.
            addCameraItem?.isEnabled = this.canAddCamera()

            timelineFreqMenu = AppUtils.addSubMenu(
                this,
                resources,
                moreOptionsMenu!!,
                0, 3, 0,
                StringRes.action_change_timeline_freq,
                StringRes.APP_MENU_TIMELINE_FREQ_FA_ICON,
                StringRes.APP_MENU_TIMELINE_FREQ_IMAGE_NAME
            )

            AppUtils.addMenuItem(
                this,
                resources,
                moreOptionsMenu!!,
                0, 9, 0,
                StringRes.action_help,
                StringRes.APP_MENU_HELP,
                StringRes.APP_MENU_HELP_IMAGE_NAME
            )

            if (timelineFreqMenu != null) {
                // Removes the submenu's header so the dropdown shows only the five period items.
                timelineFreqMenu!!.clearHeader()

                timelineOffItem = AppUtils.addMenuItem(
                    this,
                    resources,
                    timelineFreqMenu!!,
                    0, 4, 0,
                    StringRes.label_cameras_period_last_off,
                    StringRes.APP_MENU_TIMELINE_FREQ_FA_ICON,
                    StringRes.APP_MENU_TIMELINE_FREQ_IMAGE_NAME
                )
                timelineOffItem?.isEnabled = true

                timelineOneHourItem = AppUtils.addMenuItem(
                    this,
                    resources,
                    timelineFreqMenu!!,
                    0, 5, 0,
                    StringRes.label_cameras_period_last_hour,
                    StringRes.APP_MENU_TIMELINE_FREQ_FA_ICON,
                    StringRes.APP_MENU_TIMELINE_FREQ_IMAGE_NAME
                )
                timelineOneHourItem?.isEnabled = true

                timelineSixHoursItem = AppUtils.addMenuItem(
                    this,
                    resources,
                    timelineFreqMenu!!,
                    0, 6, 0,
                    StringRes.label_cameras_period_last_6_hours,
                    StringRes.APP_MENU_TIMELINE_FREQ_FA_ICON,
                    StringRes.APP_MENU_TIMELINE_FREQ_IMAGE_NAME
                )
                timelineSixHoursItem?.isEnabled = true

                timelineTwentyFourHoursItem =
                    AppUtils.addMenuItem(
                        this,
                        resources,
                        this.timelineFreqMenu!!,
                        0, 7, 0,
                        StringRes.label_cameras_period_last_24_hours,
                        StringRes.APP_MENU_TIMELINE_FREQ_FA_ICON,
                        StringRes.APP_MENU_TIMELINE_FREQ_IMAGE_NAME
                    )
                timelineTwentyFourHoursItem?.isEnabled = true

                timelineFortyEightHoursItem =
                    AppUtils.addMenuItem(
                        this,
                        resources,
                        this.timelineFreqMenu!!,
                        0, 8, 0,
                        StringRes.label_cameras_period_last_2_days,
                        StringRes.APP_MENU_TIMELINE_FREQ_FA_ICON,
                        StringRes.APP_MENU_TIMELINE_FREQ_IMAGE_NAME
                    )
                timelineFortyEightHoursItem?.isEnabled = true
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onStop() {
        super.onStop()
        // Layouts are applied and the adapter is detached right away, because a stopped screen has
        // no pending refresh to wait for.
        updateGridLayouts(false)
    }

    override fun onPause() {
        // Paired with the add in onScreenResumed, so refresh callbacks reach this activity only
        // while it is resumed.
        appState.refreshListeners.remove(this)

        super.onPause()
    }

    /**
     * Ids 2 and 9 act at once. Ids 4 to 8 choose a period, and any other id goes to the base
     * class, so selectedItem is always set before it is used.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        val selectedItem: TimelineFrequency
        when (menuItem.itemId) {
            2 -> {
                startAddCamera()
                return true
            }
            9 -> {
                showHelp()
                return true
            }
            4 -> selectedItem = TimelineFrequency.TIMELINE_FREQ_OFF
            5 -> selectedItem = TimelineFrequency.TIMELINE_FREQ_1_HRS
            6 -> selectedItem = TimelineFrequency.TIMELINE_FREQ_6_HRS
            7 -> selectedItem = TimelineFrequency.TIMELINE_FREQ_24_HRS
            8 -> selectedItem = TimelineFrequency.TIMELINE_FREQ_48_HRS
            else -> return super.onOptionsItemSelected(menuItem)
        }

        // Picking the period already in use does nothing; setTimelineFrequency ignores an
        // unchanged value.
        setTimelineFrequency(selectedItem.frequencyValue)
        return true
    }

    // endregion

    // region BaseSideMenuActivity

    override fun collectChildViews(viewGroup:ViewGroup):List<View> {
        // Flattens the view tree depth first and keeps only the leaf views, never the ViewGroups
        // themselves. An empty group gives an empty list.
        val arrayList = ArrayList<View>()
        for (i in 0 until viewGroup.childCount) {
            val childAt = viewGroup.getChildAt(i)
            if (childAt is ViewGroup) {
                arrayList.addAll(collectChildViews(childAt))
            }
            else {
                arrayList.add(childAt)
            }
        }

        return arrayList
    }

    override fun getDropdownTextColor(viewGroup:ViewGroup):Int {
        // Match with the item to determine the correct color
        var id = ColorResolver.getColor(this, ColorRes.main_app_dropdown_text_enabled)
        // Without a selected period item, for example before the menu is built, every dropdown row
        // gets the enabled colour. Otherwise a row gets the selected colour if any of its
        // TextViews has text equal to that item's title.
        if (selectedTimelineFreqItem != null) {
            for (childView in collectChildViews(viewGroup)) {
                if (childView is TextView) {
                    if (childView.text == selectedTimelineFreqItem!!.title) {
                        id = ColorResolver.getColor(this, ColorRes.main_app_dropdown_text_selected)
                        break
                    }
                }
            }
        }

        return id
    }

    override fun getLayoutId2(): Int {
        return LayoutRes.activity_screen_slide
    }

    /**
     * -1 selects no position in the side navigation.
     */
    override fun getNavigationPosition(): Int {
        return -1
    }

    override fun currentMenuCell(): SideMenuCellType {
        return SideMenuCellType.SideMenuCellType_Cameras
    }

    override fun isHomeEnabled(): Boolean {
        return false
    }

    override fun isRefreshEnabled(): Boolean {
        return true;
    }

    /**
     * A pull to refresh reloads the base class's menu data. Pages are rebuilt later through the
     * refresh callbacks.
     */
    override fun onRefresh() {
        this.reloadMenuData()
    }

    /**
     * Hiding the refresh control detaches the current adapter from the pager. A later loadPages
     * attaches a new one.
     */
    override fun onRefreshVisibility(visible: Boolean) {
        if(!visible) {
            if (pagerAdapter != null) {
                pagerAdapter?.attach(null, pager)
            }
        }
    }

    override fun onScreenResumed(dataReady: Boolean) {
        // Registered before any branch runs, so a refresh that starts or ends during the load
        // below still reaches this activity.
        appState.refreshListeners.add(this)

        // With data ready and no refresh running, pages load at once. During a refresh, loading is
        // shown and onIdle later loads the pages. Otherwise a full model reload is started.
        if (dataReady && !appState.hasPendingWork()) {
            loadPages()
        } else {
            if (appState.hasPendingWork()) {
                // Clearing refreshDone lets onIdle through its guard, so the pages load once when
                // this refresh ends.
                refreshDone = false
                showLoading(resources.getString(StringRes.label_loading), resources.getString(StringRes.label_refreshing_cameras), true)
            } else {
                // This starts a fresh load. Its state changes then drive onStateChanged and
                // onIdle.
                reloadModel()
            }
        }
    }

    // endregion

    // region RefreshListener

    override fun onStateChanged() {
        // A new refresh reopens the onIdle guard. The grids are re-laid out, the detach is
        // deferred through pageRemoval, and loading is shown until onIdle.
        refreshDone = false
        updateGridLayouts(true)
        showLoading(resources.getString(StringRes.label_loading), resources.getString(StringRes.label_refreshing_cameras), true)
    }

    override fun onIdle() {
        // Runs once per refresh cycle: refreshDone is set at the end and only cleared by
        // onStateChanged or onScreenResumed. It also waits for canRefresh, since onIdle may fire
        // before labels load.
        if (canRefresh() && !refreshDone) {
            val noticeTitle: String = CameraSessionController.instance.context.resources.getString(StringRes.cameras_page_refresh_complete)
            val noticeMessage: String = CameraSessionController.instance.context.resources.getString(StringRes.label_refreshing_cameras)
            this.showNotice(noticeTitle, noticeMessage, true, 0.5f)

            // Opening from a notification goes to the timeline of the notified camera, and only if
            // the repository still holds it. The flag is then cleared, so this happens once per
            // launch.
            if (openedFromNotification) {
                val intent = this.getIntent()
                if (intent.extras != null) {
                    val bundle = this.getIntent().extras
                    // The extras were checked just above, so the non-null assertion holds here.
                    val cameraHashCode = bundle!!.getString(this.resources.getString(StringRes.key_camera_hash))
                    val camera = appState.cameraRepository.findCameraByToken(cameraHashCode)

                    // The hash is looked up first, and the timeline opens only for a camera the
                    // repository still lists.
                    if (appState.cameraRepository.cameras.contains(camera)) {
                        val intent = Intent(this, TimelineActivity::class.java)
                        intent.putExtra(
                            this.resources.getString(StringRes.key_camera_hash),
                            this.getIntent().getExtras()!!.getString("key_camera_hash")
                        )
                        startActivity(intent)
                        this.overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout)
                    }

                    openedFromNotification = false
                }
            }

            // The fragments of the old adapter get onIdle before loadPages replaces that adapter.
            if (pagerAdapter != null) {
                val pagerAdapterCount: Int = pagerAdapter!!.count
                for (i in 0 until pagerAdapterCount) {
                    val camerasFragment: CamerasFragment? = pagerAdapter!!.getHolderAt(i) as CamerasFragment?
                    camerasFragment?.onIdle()
                }
            }

            loadPages()
            // Set only after the pages are loaded, so a second onIdle in the same cycle does
            // nothing.
            refreshDone = true
        }
    }

    override fun onChangeRequested (subModel:RefreshKind){
        super.onChangeRequested(subModel)
        // the add-camera item, built before the loads end, follows them as the side menu's cell does
        addCameraItem?.isEnabled = this.canAddCamera()

        // While a notification launch is waiting for onIdle, the fragments' camera lists are left
        // alone.
        if (!openedFromNotification) {
            // Only these kinds of change reload each fragment's camera list; other kinds leave the
            // lists as they are.
            if (subModel == RefreshKind.CAMERA ||
                subModel == RefreshKind.USER ||
                subModel == RefreshKind.ADD_CAMERA_XML ||
                subModel == RefreshKind.SCHEDULE
            ) {
                if (pagerAdapter != null) {
                    val pagerAdapterCount: Int = pagerAdapter?.count ?:0
                    for (i in 0 until pagerAdapterCount) {
                        val camerasFragment: CamerasFragment? = pagerAdapter!!.getHolderAt(i) as CamerasFragment?
                        camerasFragment?.refreshCameraList()
                    }
                }
            }
        }
    }

    // endregion

    // region CamerasPage

    fun updatePageSelection(position: Int) {
        // An out-of-range position, or an adapter without sections, finds no page, and nothing is
        // stored or invalidated.
        if (pagerAdapter != null) {
            val page =
                if (this.pagerAdapter!!.sections == null || this.pagerAdapter!!.sections!!.size <= 0) {
                    null
                } else {
                    val entryGroup: EntryGroup? = this.pagerAdapter!!.sections!![0]
                    if (entryGroup == null || position >= entryGroup.size()) {
                        null
                    } else {
                        entryGroup[position] as CameraPage?
                    }
                }
            if (page != null) {
                // The id is written only when it differs, ignoring case. The menu is still
                // invalidated so the action bar title follows the page.
                val pageId = this.currentPageId
                if (pageId != null && !pageId.equals(
                        page
                            .pageId,
                        ignoreCase = true
                    )
                ) {
                    Preferences.putToFile(
                        resources.getString(StringRes.key_cameras_current_page),
                        resources.getString(StringRes.key_cameras_current_page_value),
                        page.pageId
                    )
                }

                invalidateOptionsMenu()
            }
        }
    }

    /**
     * A label page starts from its own id as its label set, and the all-cameras page from an empty
     * set. A set stored under the page key with "_" and the id replaces that default. Ids the user
     * no longer has are dropped, so pageId "L7" with nothing stored shows label L7 only while the
     * user still has it.
     */
    fun createPage(
        parentRef: WeakReference<CamerasActivity>,
        title: String,
        pageId: String
    ): CameraPage {
        val pageLabels: MutableSet<CameraLabel> = HashSet()
        val resources = this.resources
        val labels: MutableSet<String> = HashSet()
        if (!pageId.equals("CAMERAS_PAGE_ALL_CAMERAS_ID", ignoreCase = true)) {
            labels.add(pageId)
        }

        for (labelId in Preferences.getFromFile(
            resources.getString(StringRes.key_cameras_page_labels) + "_" + pageId,
            resources.getString(StringRes.key_cameras_page_labels_value),
            labels as Set<String?>
        ) as (Set<String>)) {
            val user = CameraSessionController.instance.user
            val label: CameraLabel? = user.user.getCameraLabelById(labelId)
            if (label != null) {
                pageLabels.add(CameraLabel(label.label, label.labelId))
            }
        }

        return CameraPage(parentRef, title, pageId, pageLabels)
    }

    fun loadPages() {
        Log.e("refresh==>", "book")
        // Does nothing until canRefresh passes; onIdle calls this again after each refresh.
        if (this.canRefresh()) {
            // The old adapter's grids are laid out and the adapter detached before its replacement
            // is attached.
            updateGridLayouts(false)
            val pagerAdapter = CameraPagerAdapter(this.supportFragmentManager)
            this.pagerAdapter = pagerAdapter
            val pages = ArrayList<CameraPage>()
            val parentRef = WeakReference(this)

            // Label pages follow the order of the user's labels. The all-cameras page is then put
            // at index 0, so position 0 is always that page.
            if (this.areCameraLabelsLoaded) {
                for (label in this.appState.user.user.cameraLabels!!) {
                    pages.add(createPage(parentRef, label.label, label.labelId))
                }
            }

            pages.add(0, createPage(parentRef, this.allCamerasTitle, "CAMERAS_PAGE_ALL_CAMERAS_ID"))

            // All pages sit in one section. Every lookup in this class reads sections[0] and
            // relies on that.
            val sections = EntryGroupList()
            val entryGroup = EntryGroup()
            entryGroup.addAll(pages as List<Any?>?)
            sections.add(entryGroup)

            pagerAdapter.attach(sections, this.pager)
            val page = pagerAdapter.currentItemObject as CameraPage?

            if (page != null && page.pageId == this.currentPageId) {
                invalidateOptionsMenu()
            }

            // The startup task is queued on each successful load, after the adapter is attached.
            AppUtils.runOnUiThread(CamerasStartupTask(this, this))
        }
    }

    /**
     * The order matters. User, camera and stream state are cleared before the user refresh starts,
     * and the cameras are then marked stale, so canRefresh stays false until the new data arrives.
     */
    fun reloadModel() {
        val model = appState
        model.user.clear()
        model.cameraRepository.cancelAll()
        model.streamController.clearState()
        model.user.refresh()
        appState.markCameraStale()
    }

    /**
     * An unchanged value is ignored. A new value is persisted first, then pushed to every live
     * fragment, and the menu is rebuilt so the dropdown shows the new selection.
     */
    fun setTimelineFrequency(intValue: Int) {
        if (this.timelineFrequency != intValue) {
            Preferences.putToFile(
                resources.getString(StringRes.key_cameras_page_period_toggle_index),
                resources.getString(StringRes.key_cameras_page_period_toggle_index_value),
                intValue
            )
            if (pagerAdapter != null) {
                val pagerAdapterCount: Int = pagerAdapter!!.count
                for (i in 0 until pagerAdapterCount) {
                    val camerasFragment: CamerasFragment? = pagerAdapter!!.getHolderAt(i) as CamerasFragment?
                    camerasFragment?.setPeriodHours(intValue)
                }
            }
            this.invalidateOptionsMenu()
        }
    }

    fun canRefresh(): Boolean {
        val result: Boolean
        val model = appState
        // Pages load only when user and camera data are settled: neither stale, no user change in
        // progress, user data loaded, the camera repository not connecting, and the cameras
        // loaded.
        result = !model.userStale &&
                !model.user.isProcessingChange &&
                model.user.isUserDataLoaded &&
                !model.cameraStale &&
                !model.cameraRepository.isConnecting &&
                model.cameraRepository.loaded

        // When labels are supported, the pages also wait for the labels, so the label pages exist
        // on the first build.
        return if (this.areCameraLabelsSupported) result &&
                this.areCameraLabelsLoaded else result
    }

    /**
     * False when no user is loaded. Otherwise it checks the admin role through hasUserAccess.
     */
    fun isAdmin(): Boolean {
        val model = appState
        val userModel = model?.user
        val user = userModel?.user
        if (user != null) {
            return user.hasUserAccess(UserRole.ADMIN)
        }

        return false
    }

    companion object {
        /**
         * Equals 0, so a user who never picks a period gets the one-hour item.
         */
        val DEFAULT_TIMELINE_FREQ = TimelineFrequency.TIMELINE_FREQ_1_HRS.frequencyValue

        @JvmStatic
        fun getPageViewType(activity:CamerasActivity, pageId:String, index:Int):PageViewType {
            var defaultType = PageViewType.ONE_THIRD

            if (index < 3) {
                defaultType = PageViewType.FULL
            }
            else if (index == 3) {
                defaultType = PageViewType.FULL_HALF_HALF
            }
            else if (index == 4) {
                defaultType = PageViewType.HALF
            }
            else if (index == 5 || index == 6) {
                defaultType = PageViewType.TWO_THIRD_ONE_THIRD_ONE_THIRD
            }

            // The type is stored as an ordinal, so the stored number must stay a valid index.
            // Reordering PageViewType would also change what saved values mean.
            return PageViewType.values()[(Preferences.getFromFile(
                activity.resources.getString(StringRes.key_cameras_page_view_type) + "_" + pageId,
                activity.resources.getString(StringRes.key_cameras_page_view_type_value),
                defaultType.ordinal
            ) as Number).toInt()]
        }

        @JvmStatic
        fun scrollToPage(activity:CamerasActivity, title:String) {
            if (activity.pagerAdapter != null) {
                var pageIndex = -1

                val pagerAdapterCount: Int = activity.pagerAdapter!!.count
                for (i in 0 until pagerAdapterCount) {
                    val item =
                        if (activity.pagerAdapter!!.sections == null || activity.pagerAdapter!!.sections!!.size <= 0) {
                            null
                        } else {
                            val entryGroup: EntryGroup? = activity.pagerAdapter!!.sections!![0]
                            if (entryGroup == null || i >= entryGroup.size()) {
                                null
                            } else {
                                entryGroup[i] as CameraPage?
                            }
                        }
                    if (item != null) {
                        if (item.title == title) {
                            pageIndex = i
                            break
                        }
                    }
                }
                val pagerRef = activity.pagerAdapter!!.pagerRef
                if (pagerRef != null) {
                    val viewPager: CCViewPager? = pagerRef.get() as CCViewPager?
                    viewPager?.setCurrentItem(pageIndex,true)
                }
            }
        }

        /** The title of the page shown now, or "" before the pages are built. */
        @JvmStatic
        fun getCurrentLabel(activity:CamerasActivity):String {
            return (activity.pagerAdapter?.currentItemObject as CameraPage?)?.title ?: ""
        }

        @JvmStatic
        fun hasShownHelp(activity:CamerasActivity):Boolean {
            return Preferences.getFromFile(
                activity.resources.getString(StringRes.key_has_shown_cameras_page_help),
                activity.resources.getString(StringRes.key_has_shown_cameras_page_help_value),
                false
            ) as Boolean
        }

        @JvmStatic
        fun setPageViewType(
            activity:CamerasActivity,
            pageId:String,
            viewType:PageViewType
        ) {
            Preferences.putToFile(
                activity.resources.getString(StringRes.key_cameras_page_view_type) + "_" + pageId,
                activity.resources.getString(StringRes.key_cameras_page_view_type_value),
                viewType.ordinal
            )
        }

    }

    // endregion

    // region UI Methods

    fun canAddCamera(): Boolean {
        // Needs user data, a user update listener and the NAS data loaded, plus either scheduling
        // enabled or the cameras loaded.
        return this.userDataLoaded && appState != null && appState!!.userUpdateListener != null &&
                (appState!!.userUpdateListener.schedulingEnabled || this.camerasLoaded) &&
                this.nasLoaded
    }

    /**
     * The pinch tutorial opens blurred and without close or back buttons. Touches outside it do
     * not dismiss it.
     */
    fun showHelp() {
        ModalDialogFragment.showWithOptions(
            this.supportFragmentManager,
            PinchTutorialDialog(this),
            outsideTouchDismiss = false,
            showBlur = true,
            showCloseButton = false,
            showBackButton = false
        )
    }

    /**
     * The parent activity id is passed along so the add-camera flow knows which screen opened it.
     */
    fun startAddCamera() {
        val intent = Intent(this, AddCameraStepOneActivity::class.java)
        intent.putExtra(
            this.resources.getString(StringRes.key_parent_activity_id),
            parentActivityId
        )
        intent.flags = 603979776
        startActivity(intent)
        this.overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout)
    }

    /**
     * With only the all-cameras page, the group list opens straight away, and only for admins with
     * label support. Otherwise the dialog lists the titles of the label pages, leaving out
     * all-cameras, with the current page preselected.
     */
    fun showGroupSelector() {
        if (pagerAdapter != null) {
            if (pagerAdapter!!.count <= 1) {
                if (hasGroupSelector) {
                    startCameraGroupList()
                }
            }
            else {
                val labels = ArrayList<String>()
                val count: Int = pagerAdapter!!.count
                for (i in 0 until count) {
                    val item: CameraPage? =
                        if (pagerAdapter!!.sections == null || pagerAdapter!!.sections!!.size <= 0) {
                            null
                        } else {
                            val entryGroup: EntryGroup? = pagerAdapter!!.sections!![0]
                            if (entryGroup == null || i >= entryGroup.size()) {
                                null
                            } else {
                                entryGroup[i] as CameraPage?
                            }
                        }
                    if (item != null) {
                        if (item.pageId != "CAMERAS_PAGE_ALL_CAMERAS_ID") {
                            labels.add(item.title)
                        }
                    }
                }

                val page = pagerAdapter!!.currentItemObject as CameraPage?
                LabelSearchDialog.show(this, labels, page?.title, hasGroupSelector,
                    ActivityCallbacks(this)
                )
            }
        }
    }

    /**
     * Opens the group list with the same extras, flags and transition as startAddCamera.
     */
    fun startCameraGroupList() {
        val intent = Intent(this, CameraGroupListActivity::class.java)
        intent.putExtra(
            this.resources.getString(StringRes.key_parent_activity_id),
            parentActivityId
        )
        intent.flags = 603979776
        startActivity(intent)
        this.overridePendingTransition(AnimRes.push_up_in, AnimRes.fadeout)
    }

    /**
     * Every live fragment that has a grid reapplies its CameraGridLayoutManager layout against the
     * pager and its swipe-refresh view. Fragments not created yet, or without a grid, are skipped.
     */
    fun updateGridLayouts(pageRemoval:Boolean) {
        if (pagerAdapter != null) {
            val pagerAdapterCount: Int = pagerAdapter!!.count
            for (i in 0 until pagerAdapterCount) {
                val camerasFragment: CamerasFragment? = pagerAdapter!!.getHolderAt(i) as CamerasFragment?
                if (camerasFragment != null) {
                    val cameraGridView = camerasFragment.cameraGridView
                    if (cameraGridView != null) {
                        val layout: CameraGridLayoutManager? =
                            cameraGridView.layoutManager as CameraGridLayoutManager?
                        layout?.applyLayout(pager, camerasFragment.swipeRefreshLayout, true)
                    }
                }
            }

            // With pageRemoval the detach goes through AppUtils.postTask instead of running inline
            // after the layouts are applied. It detaches the adapter whose layouts were applied:
            // once loadPages has put a new one in its place (a refresh that ended first), there
            // is nothing left to detach.
            if (pageRemoval) {
                // The adapter is captured now, so the posted task can tell whether loadPages
                // replaced it in the meantime.
                val adapter = pagerAdapter
                AppUtils.postTask(object : AppUtils.Task {
                    override fun run() {
                        // Identity comparison: a new adapter attached by loadPages is left
                        // attached.
                        if (adapter === pagerAdapter) adapter!!.attach(null, pager)
                    }
                }, 0)
            } else {
                // Without pageRemoval, the detach runs at once, right after the layouts are
                // applied.
                pagerAdapter!!.attach(null, pager)
            }
        }
    }

    // endregion
}
