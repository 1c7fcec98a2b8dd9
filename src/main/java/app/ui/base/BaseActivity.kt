/*
 * Base activity that subclasses extend by overriding its hooks. onCreate reads the intent extras,
 * inflates the layout from layoutId, hides the small logo, sets up the action bar and views, and
 * then applies the orientation. When the boolean analytics resource is on, it creates one app
 * tracker per application, caches it in the application's tracker map, and reports activity start
 * and stop. The lifecycle overrides record whether the activity is going down for a configuration
 * change and pass that flag to the state hooks, while the HUD helpers show spinners over the
 * content view.
 */
package app.ui.base

import android.app.ActionBar
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.dialog.OkDialog
import app.dialog.TwoButtonDialog
import app.view.ids.AnalyticsRes
import app.view.ids.AnimRes
import app.view.ids.BoolRes
import app.view.ids.StringRes
import app.view.ids.ViewIds
import com.google.android.gms.analytics.TrackerConfigParser
import com.google.android.gms.analytics.TrackerConfig
import com.fenvotor.android.FenvotorApplication
import com.fenvotor.android.view.CCDialogSpinner
import com.fenvotor.android.view.CCView
import app.util.AppUtils

open class BaseActivity : androidx.fragment.app.FragmentActivity() {

    /**
     * Set in onPause and cleared after onResume has passed it to onResumeState, so a resume after
     * a rotation sees true only once.
     */
    private var pausedForConfigChange = false
    /**
     * Set in onStop to feed onStopState and reset to false at the end of onStart.
     */
    private var stoppedForConfigChange = false

    /**
     * Nullable, so hideLogo does nothing on layouts that lack the small logo view.
     */
    private val logoImageSmall: View? by AppUtils.bindView<View>(this, ViewIds.logo_image_small)

    /**
     * Empty hook called at the end of every onStart, after any analytics start report.
     */
    open fun onStartup() {

    }

    // Make sure a subview is in front of other subviews
    fun bringSubviewToFront(subview: View) {
        // Removing and re-adding makes the view the last child, which the ViewGroup draws last, so
        // it paints on top. A view without a ViewGroup parent is left untouched.
        val parent = subview.parent as? ViewGroup
        if (parent != null) {
            parent.removeView(subview)
            parent.addView(subview)
        }
    }

    // Make sure a subview is in back of other subviews
    fun sendSubviewToBack(subview: View) {
        // Re-inserting at index 0 makes the view the first child drawn, so its siblings paint over
        // it.
        val parent = subview.parent as? ViewGroup
        if (parent != null) {
            parent.removeView(subview)
            parent.addView(subview, 0)
        }
    }

    // Show dialog to prompt user
    fun showConfirmDialog(title: String?, message: String?, listener: OkDialog.ResultCallback?) {
        // The cancel and OK labels come from string resources, and the listener is passed straight
        // to the dialog.
        TwoButtonDialog.show(
            this, title, message, null, listener,
            getString(StringRes.label_alert_cancel), getString(StringRes.label_alert_ok)
        )
    }

    fun addSubview(subview: View?) {
        // contentView is looked up again on each access, so this adds to the current
        // android.R.id.content container.
        contentView.addView(subview)
    }

    fun removeSubview(subview: View?) {
        contentView.removeView(subview)
    }

    //--------------------------------------------------------------------------------
    // Start of hud spinner functions
    //--------------------------------------------------------------------------------

    // Method to add loading subview
    fun showHudOnContent(
        title: String?,
        description: String?,
        fade: Boolean,
        expireInSeconds: Float
    ) {
        // Calls updateHud directly, so the spinner is created through showDelayed with the given
        // expiry.
        updateHud(title, description, fade, expireInSeconds, findViewById<ViewGroup>(android.R.id.content))
    }

    // Method to show spinning dialog on base content view
    fun showHud(
        title: String?,
        description: String?,
        fade: Boolean
    ) {
        // An expiry of -1 fails the check in showHudIn, so no expiring update is scheduled.
        showHudIn(title, description, fade, -1f, findViewById<ViewGroup>(android.R.id.content))
    }

    // Method to show spinning dialog which automatically expires in specified number of seconds
    fun showHudIn(
        title: String?,
        description: String?,
        fade: Boolean,
        expireInSeconds: Float,
        parent: ViewGroup?
    ) {
        val type =
            if (fade) CCDialogSpinner.AnimationType.FADE else CCDialogSpinner.AnimationType.NONE
        val spinner = CCDialogSpinner.show(parent, type, null, true)
        if (spinner.labelView != null) {
            spinner.labelView?.text = title
        }
        if (spinner.descriptionView != null) {
            spinner.descriptionView?.text = description
        }
        // Zero counts as an expiry. For example, 2.5 leads to updateHud(null, null, fade, 2.5,
        // parent), and the null texts keep the labels set just above.
        if (expireInSeconds >= 0f) {
            updateHud(null, null, fade, expireInSeconds, parent)
        }
    }

    // Method to show spinning dialog which automatically expires in specified number of seconds
    fun updateHud(
        title: String?,
        description: String?,
        fade: Boolean,
        expireInSeconds: Float,
        parent: ViewGroup?
    ) {
        val type =
            if (fade) CCDialogSpinner.AnimationType.FADE else CCDialogSpinner.AnimationType.NONE
        // showDelayed can return null, so the text updates are guarded.
        val spinner = CCDialogSpinner.showDelayed(parent, type, expireInSeconds, null)
        if (spinner != null) {
            // A null title or description leaves the existing label text unchanged instead of
            // clearing it.
            if (spinner.labelView != null && title != null) {
                spinner.labelView?.text = title
            }
            if (spinner.descriptionView != null && description != null) {
                spinner.descriptionView?.text = description
            }
        }
    }

    //--------------------------------------------------------------------------------
    // End of hud spinner functions
    //--------------------------------------------------------------------------------

    open val isLoggingEnabled: Boolean
        get() = false

    // Method to show message
    fun showMessage(title: String?, message: String?) {
        // Shows a fading spinner on the content view with an expiry of 0 seconds.
        showHudOnContent(title, message, true, 0f)
    }

    open val isDefaultEnabled: Boolean
        get() = true

    /**
     * The non-null cast throws if the content view is missing or is not a ViewGroup.
     */
    val contentView: ViewGroup
        get() = window.decorView.findViewById<View>(android.R.id.content) as ViewGroup

    /**
     * On tablets any orientation is allowed. On phones the orientation is locked to portrait but
     * still flips between the two portrait directions with the sensor.
     */
    open val orientation: Int
        get() = if (CCView.isTablet()) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }

    /**
     * A value of 0 means no layout, because onCreate only calls setContentView for positive ids.
     */
    open val layoutId: Int
        get() = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (resources.getBoolean(BoolRes.GOOGLE_ANALYTICS_ENABLED)) {
            val app = application as FenvotorApplication
            val trackerName = FenvotorApplication.TrackerType.APP_TRACKER
            // Locking on the application makes the check and the insert atomic across activities,
            // so only one tracker is cached per name.
            synchronized(app) {
                // Create and cache the app tracker on first use
                if (app.resources.getBoolean(BoolRes.GOOGLE_ANALYTICS_ENABLED)
                    && !app.trackers.containsKey(trackerName)
                ) {
                    val analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(app)
                    // With dryRun off, hits are actually sent.
                    analytics.dryRun = false
                    val configResId = AnalyticsRes.app_tracker
                    val tracker = synchronized(analytics) {
                        val created = com.google.android.gms.analytics.Tracker(analytics.context, null)
                        // A resource id of 0 or less skips config parsing, and the tracker keeps
                        // its defaults.
                        if (configResId > 0) {
                            val config: TrackerConfig? = TrackerConfigParser(analytics.context).parse(configResId)
                            if (config != null) {
                                created.applyConfig(config)
                            }
                        }
                        // initialize runs after any config has been applied.
                        created.initialize()
                        created
                    }
                    app.trackers[trackerName] = tracker
                }
                app.trackers[trackerName]
            }
        }

        // Read arguments, initialize components and setup views
        readArguments(intent.extras)
        // Arguments are read before layoutId is queried, so a subclass can pick its layout from
        // the extras.
        val layout = layoutId
        if (layout > 0) {
            setContentView(layout)
        }

        // Runs after setContentView so the bound logo view can be found in the inflated layout.
        hideLogo()

        // actionBar is null for themes without one, and it is passed through as is.
        setupActionBar(actionBar)
        setupViews()
        // The orientation is applied last, after the views are set up.
        requestedOrientation = orientation
    }

    open fun setupViews() {}
    open fun setupActionBar(actionBar: ActionBar?) {}
    open fun readArguments(args: Bundle?) {}

    /**
     * Open so that subclasses can change how the logo is handled.
     */
    open fun hideLogo() {
        val resellerApp = resources.getBoolean(BoolRes.RESELLER_APP)
        logoImageSmall?.visibility = View.GONE
    }

    override fun onStart() {
        super.onStart()
        if (resources.getBoolean(BoolRes.GOOGLE_ANALYTICS_ENABLED)) {
            val ga = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this)
            // The start is reported manually only when automatic activity reporting is off, so it
            // is not reported twice.
            if (!ga.autoActivityReports) {
                ga.reportActivityStart(this)
            }
        }
        onStartup()
        stoppedForConfigChange = false
    }

    override fun onStop() {
        super.onStop()
        if (resources.getBoolean(BoolRes.GOOGLE_ANALYTICS_ENABLED)) {
            val ga = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this)
            if (!ga.autoActivityReports) {
                ga.reportActivityStop(this)
            }
        }
        // isChangingConfigurations is true when the stop is part of a recreation such as a
        // rotation.
        stoppedForConfigChange = isChangingConfigurations
        onStopState(stoppedForConfigChange)
    }

    override fun onPause() {
        super.onPause()
        // Captured at pause time so onResume can tell the following onResumeState call whether
        // this was a configuration change.
        pausedForConfigChange = isChangingConfigurations
        onPauseState(pausedForConfigChange)
    }

    override fun onResume() {
        super.onResume()
        onResumeState(pausedForConfigChange)
        pausedForConfigChange = false
    }

    open fun onResumeState(isConfigChange: Boolean) {}
    open fun onPauseState(isConfigChange: Boolean) {}
    open fun onStopState(isConfigChange: Boolean) {} // Subclasses can override to handle stopped state
    open fun exitWithAnimation() {
        // Runs the default back handling, then replaces the transition with a fade-in and a push
        // out to the right.
        super.onBackPressed()
        overridePendingTransition(AnimRes.fadein, AnimRes.push_right_out)
    }
}
