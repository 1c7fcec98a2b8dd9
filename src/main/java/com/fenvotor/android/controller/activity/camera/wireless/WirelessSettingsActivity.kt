/*
 * Runs one screen for viewing and changing a camera's wireless network settings. On resume it
 * registers with the camera repository as an event listener. It may read the phone's own SSID once
 * location permission is granted. It then asks the camera for its current wireless config, by
 * settings or by token. The retrieve result (onMotionEvent) fills the settings presenter and
 * starts a network scan. The scan result (onAlarmEvent) fills the network list and selects the
 * current SSID. saveWirelessSettings sends the save, and onStatusChanged routes the flow on its
 * result. Every request is driven by the shared defaultSettings and gated by operationState.
 */
package com.fenvotor.android.controller.activity.camera.wireless

import android.Manifest
import android.app.ActionBar
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import app.R
import app.ui.wireless.WirelessListAdapter
import app.ui.wireless.WirelessListEntry
import app.ui.wireless.WirelessSettingsPresenter
import app.ui.base.NetworkAwareActivity
import app.camera.wireless.ProgressState
import app.camera.wireless.RetrieveType
import app.camera.wireless.SaveButtonType
import app.camera.wireless.SettingsAction
import app.camera.wireless.WirelessSettingsActivitySetup
import app.camera.wireless.WirelessSettingsCallback
import app.dialog.OkDialog
import app.dialog.TwoButtonDialog
import app.camera.config.CameraSessionController as Model
import app.camera.config.WifiEncryption
import app.camera.settings2.CameraTasks
import app.wifi.WifiNetwork
import app.wifi.WifiNetworkList
import app.net.request.ResultCode
import app.camera.wireless2.WirelessScanTask
import app.util.AppUtils

import com.fenvotor.android.adapter.wireless_settings.CCWirelessListHeader
import com.fenvotor.android.controller.activity.camera.AddCameraBaseActivity
import com.fenvotor.android.controller.activity.camera.CamerasActivity
import com.fenvotor.android.controller.activity.timeline.TimelineActivity
import com.fenvotor.android.model.camera.field.Step
import com.fenvotor.android.view.CCDialogSpinner
import com.joanzapata.iconify.widget.IconTextView

import java.util.Date

class WirelessSettingsActivity : NetworkAwareActivity(), CameraTasks.CameraEventListener {
    // view adapters to control display of various views
    var settingsAdapter: WirelessSettingsPresenter? = null
    /**
     * Adapter for the scanned-network list, built in hideLogo next to settingsAdapter; null until
     * then, so every use goes through a safe call.
     */
    private var listController: WirelessListAdapter? = null

    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult; only a grant
     * carrying this code triggers reading the device SSID.
     */
    private val permissionRequestCode = 1
    /**
     * Allows one retrieve, scan or save at a time. It is set before each request and set back to
     * NONE by onMotionEvent, onStatusChanged, the scan spinner's completion callback and onPause.
     */
    private var operationState = ProgressState.NONE
    /**
     * True while a retrieve, scan or save is pending; scanWirelessNetworks and
     * saveWirelessSettings check it, but the retrieve in onResume does not.
     */
    private fun isOperationInProgress(): Boolean {
        return operationState !== ProgressState.NONE
    }

    /**
     * The view lookups are lazy and first touched in hideLogo, so they must run after the content
     * view exists; a missing id makes findViewById return null and the non-null cast throws.
     */
    private val currentSettingsView: RecyclerView by lazy() {
        findViewById<View>(R.id.currentSettings) as RecyclerView
    }

    private val wirelessListView: RecyclerView by lazy  {
        findViewById<View>(R.id.wirelessList) as RecyclerView
    }

    private val wirelessListParentView: ConstraintLayout by lazy {
        findViewById<View>(R.id.wirelessListParent) as ConstraintLayout
    }

    private val wirelessListHeaderView: CCWirelessListHeader by lazy {
        findViewById<View>(R.id.wirelessListHeader) as CCWirelessListHeader
    }

    /**
     * The listener is registered before any request starts so that the retrieve or scan result can
     * reach this screen; the contains check keeps repeated resumes from adding it twice.
     */
    override fun onResume() {
        super.onResume()
        val cameraRepository = Model.instance.cameraRepository
        if (!cameraRepository.eventListeners.contains(this)) {
            cameraRepository.eventListeners.add(this)
        }
        // make sure list has appropriate placeholder
        listController?.showScanProgress()

        // The SSID path runs separately from the retrieve below, so a camera retrieve and a
        // permission dialog can both be in flight at once.
        if (defaultSettings.obtainSSIDFromDevice) {
            var resultSent = false

            // for Android M (SDK_INT 23) and later devices check permissions
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // check for permission
                val permission = Manifest.permission.ACCESS_COARSE_LOCATION
                // On a denial, the SSID is read later from onRequestPermissionsResult instead of
                // here.
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    // Stamped just before the request, so onRequestPermissionsResult can measure
                    // how fast the answer came back.
                    permissionRequestTime = Date()

                    // No explanation needed, we can request the permission.
                    requestPermissions(arrayOf(permission), permissionRequestCode)
                    resultSent = true
                }
            }

            // if the result wasn't sent above then issue it immediately
            if (!resultSent) {
                loadCurrentNetworkSsid()
            }
        }
        // With CAMERA_SETTINGS or TOKEN, the scan starts only after the retrieve result arrives in
        // onMotionEvent. With any other type, nothing is retrieved and the scan starts at once.
        val retrieveType = defaultSettings.retrieveType
        // Stays true only when a retrieve was started; the scan is then left for onMotionEvent,
        // because scanWirelessNetworks would return early while operationState is RETRIEVING.
        var result = true
        when (retrieveType) {
            RetrieveType.CAMERA_SETTINGS -> {
                operationState = ProgressState.RETRIEVING
                Model.instance.cameraRepository.retrieveWireless(defaultSettings.cameraSettings)
            }
            RetrieveType.TOKEN -> {
                operationState = ProgressState.RETRIEVING
                Model.instance.cameraRepository.retrieveWirelessByCredentials(
                    defaultSettings.cameraType,
                    defaultSettings.cameraToken
                )
            }
            else -> result = false
        }
        if (!result) {
            scanWirelessNetworks()
        }
    }

    /**
     * Clears the list to an empty progress state and then starts a scan of the kind set by
     * scanType. When scanType is neither CAMERA_SETTINGS nor TOKEN, the list is still cleared but
     * no scan starts and operationState stays NONE. A busy state returns before the list is
     * touched.
     */
    fun scanWirelessNetworks() {
        if (isOperationInProgress()) return
        val listAdapter = listController
        listAdapter?.showScanProgress()
        listAdapter?.setEntries(null)
        val scanType = defaultSettings.scanType
        when (scanType) {
            RetrieveType.CAMERA_SETTINGS -> {
                operationState = ProgressState.SCANNING
                Model.instance.cameraRepository.scanWireless(defaultSettings.cameraSettings)
            }
            RetrieveType.TOKEN -> {
                operationState = ProgressState.SCANNING
                val cameraRepository = Model.instance.cameraRepository
                val cameraType = defaultSettings.cameraType
                val cameraToken = defaultSettings.cameraToken
                AppUtils.log(cameraRepository.context, "CameraModel", "Scan Wireless")
                // drop any running scan before starting a new one
                cameraRepository.cancelWirelessScan()
                // The task is stored on the repository before it starts, and the thread-pool
                // executor runs it in parallel instead of queuing it behind other AsyncTasks on
                // the default serial executor.
                val scanTask = WirelessScanTask(cameraRepository, cameraType, cameraToken)
                cameraRepository.wirelessScanTask = scanTask
                scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            else -> {}
        }
    }

    /**
     * Unregistering comes first, so a result that arrives during teardown finds no listener on
     * this screen.
     */
    override fun onPause() {
        super.onPause()
        val cameraRepository = Model.instance.cameraRepository
        if (cameraRepository.eventListeners.contains(this)) {
            cameraRepository.eventListeners.remove(this)
        }
        // All three requests are cancelled, so no result can target this screen after it is
        // paused. operationState is cleared so a new request can start on resume.
        Model.instance.cameraRepository.cancelWirelessRetrieve()
        Model.instance.cameraRepository.cancelWirelessScan()
        Model.instance.cameraRepository.cancelWirelessSet()
        operationState = ProgressState.NONE
        // stop pending handler messages of the camera tasks
        val tasks = Model.instance.cameraRepository
        // Pending messages with what value 1 are removed, and the handler reference is cleared so
        // it is not reused after the pause.
        val handler = tasks.handler
        if (handler != null) {
            handler.removeMessages(1)
            tasks.handler = null
        }
    }

    /**
     * A null SSID leaves the presenter untouched; a found one is set and the list is redrawn.
     */
    private fun loadCurrentNetworkSsid() {
        val ssid = AppUtils.getWifiSsid(this)
        // display the SSID if there is one
        if (ssid != null) {
            settingsAdapter?.setSsid(ssid)
            settingsAdapter?.reloadData()
        }
    }

    /**
     * Starts at construction time and is reset each time a permission request is made in onResume.
     */
    private var permissionRequestTime = Date()

    /**
     * The denial branch does not check requestCode. A denial counts as instant when it comes back
     * less than 500 ms after the request. For example, a request at 0 ms denied at 120 ms offers
     * to open app settings, while one denied at 3000 ms only shows an explanatory OK dialog.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // permission granted
            if (requestCode == permissionRequestCode) {
                // check current SSID
                loadCurrentNetworkSsid()
            }
        } else {
            // check if we need to kick them to settings
            // TODO: need to generalize the handling here
            if (Date().time - permissionRequestTime.time < 500) {
                val message: String = Model.instance.context.getString(
                    R.string.permission_description_source_location
                )
                val title: String =
                    Model.instance.context.getString(
                        R.string.permission_title
                    )
                showConfirmDialog(
                    title, message
                ) { isOk ->
                    if (isOk) {
                        openAppSettings()
                    }
                }
            } else {
                val message: String = Model.instance.context.getString(
                    R.string.source_location_error_permission_issue
                )
                val title: String =
                    Model.instance.context.getString(
                        R.string.permission_title
                    )
                // The dialog is posted through AppUtils.runOnUiThread instead of being shown
                // directly, unlike the confirm branch above.
                AppUtils.runOnUiThread(object : AppUtils.Task {
                    override fun run() {
                        OkDialog.show(
                            this@WirelessSettingsActivity, title, message, null
                        )
                    }
                })
            }
        }
    }

    /**
     * Handles the save result. A null status counts as a failure with a null error message.
     * operationState is cleared before any dialog or navigation, so a retry from the failure
     * dialog is not blocked.
     */
    override fun onStatusChanged(status: ResultCode?) {
        val success = status == ResultCode.SUCCESS
        val errorMessage = status?.getLocalizedName(this)
        operationState = ProgressState.NONE
        // we are finished
        showMessage(getString(if (success) R.string.spinner_text_success else R.string.spinner_text_failure), null)
        if (success) {
            // go to the next step in flow
            when (defaultSettings.saveResponseAction) {
                // ADD continues the setup flow, and EDIT returns to the previous screen; any other
                // action only shows the message.
                SettingsAction.ADD -> goToNextStep()
                SettingsAction.EDIT -> onBackPressed()
                else -> {}
            }
        } else {
            when (defaultSettings.saveResponseAction) {
                // In the add flow, the two-button dialog offers a retry or skipping wifi setup,
                // handled by WirelessSettingsCallback.
                SettingsAction.ADD -> TwoButtonDialog.show(
                    this, getString(R.string.label_camera_wireless_saving_failed_title),
                    getString(R.string.label_add_camera_wireless_saving_failed_on_next),
                    null, WirelessSettingsCallback(this),
                    getString(R.string.label_alert_try_again),
                    getString(R.string.Button_Text_skip_wifi_setup)
                )
                SettingsAction.EDIT -> OkDialog.show(
                    this, getString(R.string.label_camera_wireless_saving_failed_title),
                    errorMessage,
                    null
                )
                else -> {}
            }
        }
    }

    /**
     * Opens the system details page for this app, identified by a package: URI built from
     * packageName.
     */
    private fun openAppSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri: Uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    /**
     * Handles the scan result, which counts as a success only for SUCCESS with a non-empty list.
     * operationState is cleared in the spinner's onComplete rather than here, so a new scan or
     * save stays blocked until the spinner finishes. On failure the list keeps the empty state
     * left by scanWirelessNetworks.
     */
    override fun onAlarmEvent(status: ResultCode?, networkList: WifiNetworkList?) {
        val success = status == ResultCode.SUCCESS && networkList != null && networkList.size > 0
        listController?.let {
            val parentView = it.parentLayout
            val spinnerListener: CCDialogSpinner.SpinnerCallback = object : CCDialogSpinner.SpinnerCallback {
                override fun onComplete() {
                    operationState = ProgressState.NONE
                }
            }
            val label: String =
                it.getStringResource(if (success) R.string.spinner_text_success else R.string.spinner_text_failure)
            val spinner: CCDialogSpinner? = CCDialogSpinner.showDelayed(parentView,
                                                                        CCDialogSpinner.AnimationType.FADE,
                                                                        0.5f,
                                                                        spinnerListener)
            if (spinner != null) {
                val labelView = spinner.labelView
                labelView?.setText(label)
            }
            // Each network becomes one entry holding its ssid, encryptType and quality, in list
            // order.
            if (success && networkList != null) {
                val entries: MutableList<WirelessListEntry> = ArrayList()
                for (network in networkList) {
                    entries.add(WirelessListEntry(network.ssid, network.encryptType, network.quality))
                }
                listController?.setEntries(entries)
            }
        }
        // attempt to find and focus the network in the list
        var selectedItem: WirelessListEntry? = null
        // Only section 0 is searched. The first entry whose ssid equals the presenter's SSID,
        // compared case-sensitively, is chosen; with no match nothing is selected.
        listController?.let {
            // Requires the presenter to exist and hold a String under "SSID"; otherwise the !! or
            // the cast throws.
            val ssid = settingsAdapter!!.settingValues["SSID"]!! as String
            val entries: List<Any>? = it.entriesForSection(0)
            if (entries != null) {
                for (entry in entries) {
                    if (entry is WirelessListEntry &&
                        (entry as WirelessListEntry).ssid.equals(ssid)
                    ) {
                        selectedItem = entry
                        break
                    }
                }
            }
        }
        if (selectedItem != null) {
            // select the current entry or just scroll to it
            listController?.selectItem(selectedItem, true)
        }
    }

    /**
     * Supplies the layout that holds the currentSettings, wirelessList, wirelessListParent and
     * wirelessListHeader views looked up above.
     */
    override val layoutId: Int get() {
        return R.layout.wireless_settings_activity
    }

    override fun readArguments(bundle: Bundle?) {}
    override fun setupViews() {}

    /**
     * Type 0 goes back and type 1 jumps to the camera list; any other value throws.
     */
    private class NavClickListener(private val type: Int, private val activity: WirelessSettingsActivity) :
        View.OnClickListener {
        override fun onClick(view: View) {
            when (type) {
                0 -> activity.onBackPressed()
                1 -> activity.goToCameraList()
                else -> throw IllegalStateException()
            }
        }
    }

    /**
     * Installs the custom toolbar with the back and close buttons and hides the badge, the second
     * right button and the group selector. The activity title is blanked so only the custom title
     * view shows defaultSettings.title.
     */
    override fun setupActionBar(actionBar: ActionBar?) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            actionBar.setCustomView(R.layout.upgrade_center_toolbar)
            val backButton = actionBar.customView.findViewById<View>(R.id.back_button) as IconTextView
            backButton.text = getString(R.string.fa_chevron_left)
            // TODO: protect from crash
            val badge = actionBar.customView.findViewById<View>(R.id.badgeIcon) as TextView
            badge.visibility = View.GONE
            // back button
            backButton.setOnClickListener(NavClickListener(0, this))
            // close button
            val rightButton = actionBar.customView.findViewById<View>(R.id.right_button) as IconTextView
            rightButton.text = getString(R.string.fa_close)
            rightButton.setOnClickListener(NavClickListener(1, this))
            val button2 =
                actionBar.customView.findViewById<View>(R.id.right_button_2) as IconTextView
            button2.visibility = View.GONE
            // title
            val titleView = actionBar.customView.findViewById<View>(R.id.title) as TextView?
            titleView?.setText(defaultSettings.title)
            // group selector
            val groupSelectorIcon =
                actionBar.customView.findViewById<View>(R.id.groupSelectorIcon) as IconTextView
            groupSelectorIcon.visibility = View.GONE
            title = ""
        }
    }

    /**
     * Builds the presenter with the encryption types for defaultSettings.cameraType and the list
     * adapter. This is the first access to the lazy views, so it must run before any callback uses
     * settingsAdapter or listController.
     */
    override fun hideLogo() {
        super.hideLogo()
        val types = AppUtils.getEncryptionTypes(defaultSettings.cameraType)
        settingsAdapter = WirelessSettingsPresenter(currentSettingsView, this, types)
        listController = WirelessListAdapter(wirelessListView, wirelessListParentView, this)
        wirelessListHeaderView.setParent(this)
    }

    /**
     * Handles the retrieve result. operationState is cleared first so the scan at the end passes
     * its guard, and the scan starts whether or not the retrieve succeeded.
     */
    override fun onMotionEvent(status: ResultCode?, network: WifiNetwork?) {
        // direct the result to the settings list view
        operationState = ProgressState.NONE
        if (status == ResultCode.SUCCESS && network != null) {
            // get the name of the network
            val ssid: String = network.ssid
            // get the network type
            val encryption: String = network.network.toString()
            settingsAdapter?.setSsid(ssid)
            settingsAdapter?.settingValues?.put("Encryption", encryption)
            // refresh to get updated results/wifi state
            settingsAdapter?.reloadData()
        }
        scanWirelessNetworks()
    }

    /**
     * Looks up the step after defaultSettings.step for this camera type and auto-config flag, and
     * carries the step number, camera type, auto-config flag, last actions and last output to
     * AddCameraBaseActivity.
     */
    fun goToNextStep() {
        val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // hide keyboard
        if (this.currentFocus != null) {
            val view = this.currentFocus
            inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
        }
        var cameraStep: Step? = null
        cameraStep = Model.instance.cameraLoader.findNextStep(defaultSettings.cameraType, defaultSettings.step, defaultSettings.isAutoConfig)
        if (cameraStep != null) {
            // continue next step
            val intent = Intent(this, AddCameraBaseActivity::class.java)
            intent.putExtra(
                this.resources.getString(R.string.add_camera_step_number), cameraStep.value
            )
            intent.putExtra(
                this.resources.getString(R.string.add_camera_camera_type), defaultSettings.cameraType
            )
            intent.putExtra(
                this.resources.getString(R.string.add_camera_auto_config), defaultSettings.isAutoConfig
            )
            intent.putStringArrayListExtra(
                this.resources.getString(R.string.add_camera_last_actions), defaultSettings.lastActions
            )
            intent.putExtra(
                this.resources.getString(R.string.add_camera_last_output), defaultSettings.lastOutput
            )
            // When the next step forbids going back, the camera list is opened first with
            // CLEAR_TOP and the step is started above it, so leaving the step lands on the list.
            if (!cameraStep.doesAllowPrevious()) {
                goToCameraList()
            }
            startActivity(intent)
            overridePendingTransition(R.anim.push_up_in, R.anim.fadeout)
        } else {
            // no further step, leave the setup flow
            goToCameraList()
            overridePendingTransition(R.anim.fadein, R.anim.push_down_out)
        }
    }

    /**
     * EDIT returns to the timeline, and every other action returns to the camera list. CLEAR_TOP
     * with SINGLE_TOP reuses an existing instance and closes the activities above it.
     */
    private fun goToCameraList() {
        val intent: Intent
        if (defaultSettings.saveResponseAction == SettingsAction.EDIT) {
            intent = Intent(this, TimelineActivity::class.java)
        } else {
            intent = Intent(this, CamerasActivity::class.java)
        }
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The custom transition is applied after super.onBackPressed, which gives it the
        // slide-right exit also used by the toolbar's back button.
        overridePendingTransition(R.anim.fadein, R.anim.push_right_out)
    }

    companion object {
        /**
         * Shared by every instance of this activity and read on each callback. With its NONE
         * defaults, no retrieve, scan or save starts and the SSID is not read, until the object is
         * replaced.
         */
        @JvmField var defaultSettings = WirelessSettingsActivitySetup(
            "", 0, false, "", "", null, null, null, false,
            RetrieveType.NONE, RetrieveType.NONE, RetrieveType.NONE,
            SettingsAction.NONE, SaveButtonType.NAV_SAVE_BUTTON
        )

        /**
         * Takes the activity so it can check and set that instance's operationState. A call made
         * while a request is pending, or with a saveType other than TOKEN or CAMERA_SETTINGS, does
         * nothing and gives no feedback.
         */
        @JvmStatic
        fun saveWirelessSettings(activity: WirelessSettingsActivity, ssid: String?, password: String?, encryption: WifiEncryption?) {
            val save = defaultSettings.saveType
            if (!activity.isOperationInProgress()) {
                when (save) {
                    RetrieveType.TOKEN -> {
                        activity.operationState = ProgressState.SAVING
                        Model.instance.cameraRepository.setWirelessCredentials(
                            defaultSettings.cameraType, defaultSettings.cameraToken,
                            ssid, encryption, password
                        )
                    }
                    RetrieveType.CAMERA_SETTINGS -> {
                        activity.operationState = ProgressState.SAVING
                        Model.instance.cameraRepository
                            .setWireless(defaultSettings.cameraSettings, ssid, encryption, password)
                    }
                    else -> {}
                }
            }
        }
    }
}
