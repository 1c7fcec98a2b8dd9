/*
 * Holds the base screen for editing one camera's settings. It takes the camera and the shared
 * settings editor from the session singleton, seeds or restores the current step's values, and
 * shows the sections in a RecyclerView. While resumed it registers as a listener on the editor,
 * and acts only on EDIT callbacks: they drive the progress banner, alerts and closing of the host
 * activity. Field taps either open a chain of two resolution popups, whose choices go into the
 * editor's step history under video_quality, or start another activity. onCreate must load state
 * before onCreateView reads hasAccess and userModel, and onPause saves the visible field values
 * that onResume rebuilds the sections from.
 */
package app.camera.settings

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.pager.EntryGroupList
import app.pager.ResolutionUtils
import app.cache.model.ItemListener
import app.cache.model.SettingsListAdapter
import app.cache.model.ValueRecord
import app.camera.details.CameraDetailsAdapter
import app.util.AppUtils as ValueUtils
import app.camera.config.ActionType
import app.camera.config.CameraSessionController
import app.camera.config.UserRole
import app.media.timeline.RecordingConfig
import app.camera.settings2.CameraItem
import app.camera.settings2.CameraSettingsEditor
import app.camera.settings2.CameraSetupModel
import app.camera.settings2.CameraTasks
import app.net.request.ResultCode
import app.ui.base.BaseActivity
import app.ui.base.MessageFragment
import app.camera.wireless.RetrieveType
import app.camera.wireless.SaveButtonType
import app.camera.wireless.SettingsAction
import app.camera.wireless.WirelessSettingsActivitySetup
import app.dialog.TableViewDialog
import app.ui.dialog.field.CameraFieldSelector
import com.fenvotor.android.controller.activity.StringSelectorActivity
import com.fenvotor.android.controller.activity.addons.ManageAddOns
import com.fenvotor.android.controller.activity.camera.CameraSettingsActivity
import com.fenvotor.android.controller.activity.camera.CameraSettingsSectionActivity
import com.fenvotor.android.controller.activity.camera.EdgeStorageActivity
import com.fenvotor.android.controller.activity.camera.MDAreas.MDAreasActivity
import com.fenvotor.android.controller.activity.camera.edge_analytic.GalreRoActivity
import com.fenvotor.android.controller.activity.camera.wireless.EditCameraWirelessSettingsQRActivity
import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsActivity
import com.fenvotor.android.controller.activity.notification.NotificationSetting
import com.fenvotor.android.model.camera.field.CameraCapability
import com.fenvotor.android.model.camera.field.CameraField
import com.fenvotor.android.model.camera.field.CameraType
import com.fenvotor.android.model.user.User
import com.fenvotor.android.model.user.UserModel
import com.fenvotor.android.view.camera.CCFieldLabel
import org.json.JSONObject
import app.util.AppUtils
import java.util.concurrent.atomic.AtomicInteger

/**
 * Subclasses supply the screen name used in every log event and may override
 * createSectionController to build the sections shown; the default here builds an empty
 * EntryGroupList.
 */
abstract class CameraSettingsBase : MessageFragment(), CameraSetupModel.CameraSetupCallback, CameraSetupModel.CameraSetupListener,
    ItemListener {
    /**
     * Shared editor taken from the session's recordingLoader; it holds the step history, the
     * pending command queue and the merged values that this and nested settings screens read and
     * write.
     */
    @JvmField var controller: CameraSettingsEditor? = null
    @JvmField var cameraStore: CameraTasks? = null
    @JvmField var userModel: UserModel? = null
    /**
     * Read from the fragment arguments under the key_camera_hash resource key, used to find the
     * camera, and passed on to the activities this fragment starts from onWrapperSelected and
     * openWirelessSettings.
     */
    @JvmField var cameraHash: String? = null
    @JvmField var titleText: String? = null
    @JvmField var titleArg: String? = null
    /**
     * Stays -1 unless set elsewhere; while negative the editor's stepNumber is left alone. Depth 0
     * resets the editor and seeds it from the camera, and onFieldSet hands sectionDepth + 1 to the
     * next section screen.
     */
    @JvmField var sectionDepth = -1
    @JvmField var camera: CameraItem? = null
    @JvmField var cameraType: CameraType? = null
    /**
     * Name of the EDIT action in progress, set in onActionStarted and read by onSetupFinished to
     * choose between the reconfigure alert and closing the host; cleared after each finish or
     * error.
     */
    var pendingAction: String? = null
    @JvmField var recyclerView: RecyclerView? = null
    @JvmField var sectionAdapter: CameraDetailsAdapter? = null
    /**
     * Working copy of field values keyed by name; onPause and onCreateView clear it and refill it
     * from the visible fields, and onResume passes it to createSectionController.
     */
    @JvmField var settingsValues = HashMap<String?, Any?>()
    /**
     * Holds the result of loadCameraState; when false, onCreateView returns no view at all.
     */
    var hasAccess = false

    /**
     * Hook with a null default; nothing in this class calls it.
     */
    open fun getExtraSettings(): Map<String?, Any?>? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppUtils.logEvent(activity, getScreenName(), "onCreate")
        // Runs before super.onCreate, and its result gates whether onCreateView builds any UI.
        hasAccess = loadCameraState(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    /**
     * Checks the session in a fixed order: session, camera repository and user, camera by hash,
     * editor, camera types. The first missing piece is logged and returns false. Example: a null
     * or empty hash leaves camera null, so it logs the bad hash and returns false without touching
     * the editor.
     */
    open fun loadCameraState(state: Bundle?): Boolean {
        // Keeps this fragment instance, and so its fields and sectionAdapter, across configuration
        // changes of the host activity.
        retainInstance = true
        // Set true here, but onCreate overwrites hasAccess with the return value, so any false
        // return below denies access.
        hasAccess = true
        val session = CameraSessionController.instance
        if (session == null) {
            AppUtils.logEvent(activity, getScreenName(), "Null model")
            return false
        } else {
            cameraStore = session!!.cameraRepository
            userModel = session!!.user
            if (cameraStore == null || userModel == null) {
                AppUtils.logEvent(activity, getScreenName(), "Null submodel(s)")
                return false
            } else {
                camera = null
                // Without arguments cameraHash keeps whatever value it held before, even though
                // camera was just cleared.
                arguments?.let {
                    cameraHash = it.getString(resources.getString(R.string.key_camera_hash))
                }
                if (cameraHash!=null && cameraHash!!.isNotEmpty()) {
                    camera = cameraStore!!.findCameraByToken(cameraHash!!)
                }
                if (camera == null) {
                    AppUtils.logEvent(activity, getScreenName(), "Bad camera hash: $cameraHash")
                    return false
                } else {
                    controller = session!!.recordingLoader
                    if (controller == null) {
                        AppUtils.logEvent(activity, getScreenName(), "Null control model")
                        return false
                    } else if (!controller!!.hasCameraTypes()) {
                        AppUtils.logEvent(activity, getScreenName(), "No camera types")
                        return false
                    } else {
                        // Only the top-level screen resets the editor and loads the camera's
                        // stored values into the current step; nested screens take the editor's
                        // accumulated values instead, so edits made on shallower screens carry
                        // down.
                        if (sectionDepth == 0) {
                            controller!!.reset()

                            // load camera settings from the model
                            val values = camera!!.data.copyValues()
                            settingsValues.putAll(values)
                            // Records the seeded values as the step at the editor's current
                            // stepNumber.
                            controller!!.stepData.putAllSettings(settingsValues, controller!!.stepNumber)
                        } else {
                            settingsValues.putAll(controller!!.allValues)
                        }

                        return true
                    }
                }
            }
        }
    }


    public override fun onResume() {
        AppUtils.logEvent(activity, getScreenName(), "onResume")
        super.onResume()
        if (controller != null) {
            // addListener and viewListeners are two separate registrations; onPause undoes both.
            controller!!.addListener(this)
            if (!controller!!.viewListeners.contains(this)) {
                controller!!.viewListeners.add(this)
            }
            if (sectionDepth >= 0) {
                controller!!.stepNumber = sectionDepth
            }

           // Shows the processing banner if the editor still has a command in flight, otherwise
           // the complete message.
           showProgress(controller!!.commandPending)

            // Rebuilds the adapter's sections from settingsValues, which onPause and onCreateView
            // filled from the visible fields.
            if (sectionAdapter != null) {
                val controller1 =
                    createSectionController(cameraType, titleText, settingsValues, controller, sectionAdapter!!)
                sectionAdapter!!.reloadSections(controller1)
            }

            if (sectionAdapter != null) {
                // When a camera_quality group is shown, its selected option is written back twice:
                // as the quality inside the cloud_event recording config, rebuilt with cloud
                // storage and stored as a JSON string, and as the group's own field value.
                val group = sectionAdapter!!.findFieldGroupByName("camera_quality")
                if (group != null) {
                    val config = RecordingConfig(
                        controller!!.allValues["cloud_event"] as String?,
                        RecordingConfig.StorageLocation.STORAGE_CLOUD
                    )
                    config.quality = RecordingConfig.parseQuality(group.selectedOption.value)
                    controller!!.putStepValue("cloud_event", config.toJson().toString())
                    controller!!.putStepValue(group.field.name, group.selectedOption.value)
                }
            }
        }

    }

    /**
     * The default returns an empty list, so a subclass that does not override it shows no
     * sections.
     */
    open fun createSectionController(
        type: CameraType?,
        title: String?,
        existingStepValues: HashMap<String?, Any?>?,
        controller: CameraSettingsEditor?,
        adapter: CameraDetailsAdapter?
    ): EntryGroupList {
        return EntryGroupList()
    }

    /**
     * Captures the visible field values before detaching from the editor, so onResume can rebuild
     * the sections with them.
     */
    public override fun onPause() {
        AppUtils.logEvent(activity, getScreenName(), "onPause")
        super.onPause()
        if (controller != null) {
            // Cleared first so values from fields that are no longer on screen do not linger.
            settingsValues.clear()
            controller!!.collectFieldValues(recyclerView, settingsValues)
            controller!!.removeListener(this)
            if (controller!!.viewListeners.contains(this)) {
                controller!!.viewListeners.remove(this)
            }
            controller!!.viewListeners.remove(this)
        }
        // Runs even without an editor, leaving the complete message shown.
        showProgress(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val result: View
        AppUtils.logEvent(activity, getScreenName(), "onCreateView")
        // Returns null, so no UI, when loading failed or the user lacks the OPERATOR role;
        // userModel is non-null whenever hasAccess is true, because loadCameraState returns true
        // only after checking it.
        if (!hasAccess || !userModel!!.user.hasUserAccess(UserRole.OPERATOR)) {
            return null
        } else {
            result = inflater.inflate(R.layout.activity_camera_settings, container, false)!!

            // load settings recycler view
            recyclerView = result.findViewById(R.id.camera_settings_recycler_view)
            // The adapter outlives view recreation on the retained instance and is only rebound to
            // the new RecyclerView.
            if (sectionAdapter == null) {
                sectionAdapter = CameraDetailsAdapter(recyclerView, controller)
            } else {
                sectionAdapter!!.onCreateView(recyclerView)
            }
            showProgress(false)

            if (sectionDepth >= 0) {
                controller!!.stepNumber = sectionDepth
            }

            // Seeds the values with the camera hash under its JSON field name, adds the current
            // field values, and records them as the current step.
            settingsValues.clear()
            arguments?.let {
                settingsValues[resources.getString(R.string.json_field_camera_hash)] =
                    it.getString(resources.getString(R.string.key_camera_hash))
            }
            controller!!.collectFieldValues(recyclerView, settingsValues)

            controller!!.stepData.putAllSettings(settingsValues, controller!!.stepNumber)
            // set title text
            val actionbar = activity?.actionBar

            // The title goes into a TextView inside the action bar's custom view; with no
            // titleText it falls back to the generic camera settings title, otherwise titleText is
            // formatted with titleArg.
            if (actionbar != null) {
                val customview = actionbar.customView
                val mytext = customview.findViewById<TextView>(R.id.mytext)
                if (mytext != null) {
                   val displayText = if (titleText == null) {
                       resources.getString(R.string.title_camera_settings)
                    } else {
                        AppUtils.formatTitle(context, titleText, titleArg)
                    }
                    mytext.text = displayText
                }
            }

            return result
        }
    }


    /**
     * A change in the quality popup opens a second table dialog listing the advanced settings for
     * the chosen resolution; its adapter becomes advancedPopup, whose edits reach onItemStarted.
     */
    override fun onItemChanged(adapter: SettingsListAdapter?, item: ValueRecord?) {
        if (adapter === qualityPopup && item != null) {
            val title = getString(R.string.AdvancedVideoSettings)
            // The subtitle template receives the chosen item's label.
            val caption2 = String.format(getString(R.string.AdvancedVideoSettingsSubTitle), item.label)
            val allCaps = controller!!.videoQualityCapabilities
            val settings = controller!!.videoQuality
            val valueOption = item.value as String?
            if (valueOption != null) {
                val list = ResolutionUtils.getFieldSettings(allCaps, valueOption, settings)
                val view = TableViewDialog.show(activity as BaseActivity?, true, true, false, true, title, caption2, null)
                advancedPopup = SettingsListAdapter(view, list, null, null, 0, this)
            }
        }
    }

    /**
     * Writes one advanced setting into a new copy of the current video quality JSON and stores it
     * at the newest step of the history. The item's value is the key and its extra the new value,
     * so an item whose value names a key absent from the JSON changes nothing but is still stored.
     */
    override fun onItemStarted(adapter: SettingsListAdapter?, item: ValueRecord?) {
        if (adapter === advancedPopup) {
            // update value in quality control
            val settings = controller!!.videoQuality
            val updates = listOf(item)
            // Without current quality settings the method returns and nothing is stored;
            // JSONObject(String) parses a new object, so edits do not touch the editor's own
            // settings object.
            val updated = if (settings != null) JSONObject(settings.toString()) else return
            if (settings != null) {
                // only keys already present in the quality settings are overwritten
                for (v in updates) {
                    if (updated.has(v!!.value as String)) {
                        updated.put(v.value as String, v.extra)
                    }
                }
            }
            val history = controller!!.stepData
            // history.size() - 1 targets the newest step, not stepNumber.
            history.putSetting("video_quality", updated, history.size() - 1)
        }
    }

    /**
     * Committing a row in the quality popup builds a full resolution setting from the capabilities
     * and the chosen option and stores it as video_quality at the newest step.
     */
    override fun onItemCommitted(adapter: SettingsListAdapter?, item: ValueRecord?) {
        if (adapter === qualityPopup) {
            val allCaps = controller!!.videoQualityCapabilities
            val settings = controller!!.videoQuality
            val valueOption = item?.value as String?
            if (valueOption != null) {
                val updated = ResolutionUtils.buildResolution(settings, allCaps, valueOption)
                val history = controller!!.stepData
                history.putSetting("video_quality", updated, history.size() - 1)
            }
        }
    }

    override fun onItemCancelled(adapter: SettingsListAdapter?) {

    }

    /**
     * Popup fields open the resolution chooser and other fields start an activity; selector must
     * be non-null, since the !! throws otherwise.
     */
    override fun onWrapperSelected(selector: CameraFieldSelector?) {
        if (selector!!.field.isPopup) {
            val config = selector.field
            // ResolutionUtils fills this with the index of the current choice, which picks the
            // preselected row and the adapter's starting position.
            val index = AtomicInteger()
            var list: List<ValueRecord>? = null
            // Only the customQuality datasource yields a list; any other popup field opens
            // nothing.
            if (config.datasource == "customQuality") {
                val allCaps = controller!!.videoQualityCapabilities
                val settings = controller!!.videoQuality
                list = ResolutionUtils.listResolutionSettings(allCaps, settings, index, controller!!.allValues)
            }

            // The options are sorted around the current resolution, and filterOtherSettings is
            // called once with that option and once with null; the resulting qualityPopup adapter
            // reports to onItemChanged and onItemCommitted.
            if (list != null && list.size > 0) {
                val title = CCFieldLabel.localizeLabel(config.name, null, false)
                val view = TableViewDialog.show(activity as BaseActivity?, true, true, true, false, title, null, null)
                val resolutionOption = list[index.get()]
                val options = ResolutionUtils.buildSortedSettings(list, resolutionOption, index)
                val capabilities = ResolutionUtils.filterOtherSettings(list, resolutionOption)
                val combinator = ResolutionUtils.filterOtherSettings(list, null)
                qualityPopup = SettingsListAdapter(view, options, capabilities, combinator, index.get(), this)
            }
        } else {
            val activity = activity
            activity?.let {
                Log.e("wrapper=>",selector.name.toString()+"=>"+cameraHash)
                // The notifications field opens its own screen keyed by the camera hash; any other
                // field goes through the generic string selector with request code 0x01.
                if(selector.name.equals("notifications", ignoreCase = true)){
                    val intent = Intent(it, NotificationSetting::class.java)
                    intent.putExtra("camera_hash", cameraHash)
                    it.startActivityForResult(intent,Intent.FILL_IN_ACTION)
                }else {
                    val intent = Intent(it, StringSelectorActivity::class.java)
                    StringSelectorActivity.populateIntentForFields(activity, intent, 5, selector, true, null, null, null)
                    it.startActivityForResult(intent, 0x01)
                }
                it.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
            }
        }
    }

    /**
     * Like the other editor callbacks below, this acts only on EDIT actions.
     */
    override fun onTestSucceeded(action: ActionType?, response: HashMap<String?, Any?>?) {
        if(action != ActionType.EDIT){
            return
        }
        AppUtils.logEvent(activity, getScreenName(), "onTestActionSuccess")
        showProgress(false)
        AppUtils.showTestResult(activity, response, null, null)
    }

    /**
     * Picks the alert by failing command: reconfig and test get fixed messages. Otherwise a
     * response carrying test_result is shown as a test result, and anything else as the localized
     * result code; both close the settings host when dismissed.
     */
    override fun onCommandError(action: ActionType?, code: ResultCode?, command: String?, response: HashMap<String?, Any?>?) {
        if(action != ActionType.EDIT){
            return
        }
        AppUtils.logEvent(activity, getScreenName(), "onActionsFailed")
        showProgress(false)
        if ("reconfig" == command) {
            showAlert(getString(R.string.label_camera_reconfigure_camera), getString(R.string.label_edit_camera_error_message))
        } else if ("test" == command) {
            showAlert(getString(R.string.label_camera_test_connection), getString(R.string.label_camera_action_failed))
        } else {
            if (response != null && response["test_result"] != null) {
                AppUtils.showTestResult(activity, response, null, DialogInterface.OnClickListener { dialog, which ->
                    val host2 = activity as CameraSettingsActivity?
                    if (host2 != null) {
                        host2.closeSettings()
                    }
                })
            } else {
                // code must be non-null on this path, since the !! throws otherwise.
                val message = code!!.getLocalizedName(activity)
                showAlertWithListener(getString(R.string.label_camera_action_failed), message, View.OnClickListener {
                    val host = activity as CameraSettingsActivity?
                    if (host != null) {
                        host.closeSettings()
                    }
                })
            }
        }
        // Clears the running action for every EDIT error, whichever alert was shown.
        pendingAction = null
    }

    override fun onErrorText(action: ActionType?, message: String?) {
        if(action != ActionType.EDIT){
            return
        }
        AppUtils.logEvent(activity, getScreenName(), "onValidationFailed")
        showProgress(false)
        showAlert(getString(R.string.label_camera_action_failed), message)
    }

    override fun onNavigate(page: Class<*>?, args: Bundle?) {
        val intent = Intent(activity, page)
        args?.let { intent.putExtras(it) }
        startActivity(intent)
    }

    /**
     * When an EDIT run finishes, a reconfig shows a success alert and an edit closes the host
     * activity; any other name only clears the banner.
     */
    override fun onSetupFinished(action: ActionType?) {
        if(action !== ActionType.EDIT){
            return
        }

        if ("reconfig" == pendingAction) {
            showAlert(getString(R.string.label_camera_reconfigure_camera), getString(R.string.label_camera_reconfigure_camera_success))
        } else if ("edit" == pendingAction) {
            val host = activity as CameraSettingsActivity?
            if (host != null) {
                host.closeSettings()
            }
        }
        pendingAction = null
        AppUtils.logEvent(activity, getScreenName(), "onActionsComplete")
        showProgress(false)
    }

    /**
     * Remembers which EDIT action is running so onSetupFinished can react to it, and shows the
     * banner matching the editor's current command.
     */
    override fun onActionStarted(action: ActionType, name: String?) {
        if(action !== ActionType.EDIT){
            return
        }

        pendingAction = name
        showProgress(true)
    }

    /**
     * Validates the on-screen form before running commands. Errors clear the pending flag and the
     * current command and go to the editor's notifyErrorMessage. Otherwise the collected values
     * become the current step and the command queue starts.
     */
    override fun onActionsReady(action: ActionType, names: ArrayList<String?>?, values: HashMap<String?, Any?>?) {
        if(action !== ActionType.EDIT){
            return
        }
        pendingAction = null
        var done = false
        // Without a view nothing runs and no progress is shown.
        if (recyclerView != null) {
            done = true
            controller!!.commandPending = true
            val updates = HashMap<String?, Any?>()
            val errors = controller!!.collectFormValues(recyclerView!!, updates)
            // Any non-empty error text counts as a failure.
            if (errors != null && errors.length >= 1) {
                controller!!.commandPending = false
                controller!!.currentCommand = null
                controller!!.notifyErrorMessage(errors)
                done = false
            } else {
                controller!!.stepData.putAllSettings(updates, controller!!.stepNumber)
                // A copy: running the commands empties the list, and names is the tapped entry's own.
                controller!!.pendingCommands = names?.let { ArrayList(it) }
                // Starts the queue; the banner shown below stays up until an EDIT finish or error
                // callback calls showProgress(false).
                controller!!.processNextCommand()
            }
        }

        if (done) {
            showProgress(true)
        }
    }

    override fun onDone(action: ActionType?) {

    }


    open fun isReadOnly(): Boolean {
        return false
    }

    public override fun onValuesChanged(action: ActionType?, values: HashMap<String?, Any?>) {
        if(action !== ActionType.EDIT){
            return
        }
        if (controller != null && recyclerView != null) {
            val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }
    }

    @SuppressLint("InflateParams")
    public override fun onResult(action: ActionType?, result: HashMap<String?, Any?>?) {
        if(action !== ActionType.EDIT){
            return
        }
        AppUtils.logEvent(activity, getScreenName(), "onTestActionFailed")
        showProgress(false)
        AppUtils.showTestResult(activity, result, null, null)
    }

    abstract fun getScreenName(): String?

    fun showProgress(progress: Boolean) {
        // Maps the editor's current command to banner text: test, register, connected and reconfig
        // have their own messages, and any other command gets the generic processing text; false
        // always shows the complete message. Example: showProgress(true) during "test" shows the
        // testing-connection warning.
        var message: Int = R.string.label_add_camera_processing
        if (progress) {
            val command = if (controller == null) "" else controller!!.currentCommand
            if (controller != null && "test" == command) {
                message = R.string.label_testing_camera_connection
            } else if (controller != null && "register" == command) {
                message = R.string.label_registering_camera
            } else if (controller != null && "connected" == command) {
                message = R.string.label_connecting_camera
            } else if (controller != null && "reconfig" == command) {
                message = R.string.label_camera_reconfiguring_camera
            }
        } else {
            message = R.string.label_complete
        }
        val text = resources.getString(message)
        // Work in progress appears as a warning message and completion as an info message.
        if (progress) {
            showWarningMessage(text, null, true)
        } else {
            showInfoMessage(text, null, true)
        }
    }

    override fun showError(header: Int, message: Int) {
        showAlert(resources.getString(header), resources.getString(message))
    }

    override fun onFieldAction(action: ActionType, fieldName: String) {}

    override fun onStepResult(action: ActionType?, code: ResultCode?) {}

    override fun onCameraAddress(value: String?) {}

    override fun onFieldAvailable(field: CameraField?) {}

    override fun onReset() {}

    /**
     * Adapter of the open resolution popup; the item callbacks compare the sending adapter with
     * this one and with advancedPopup by identity to tell the two popups apart.
     */
    var qualityPopup: SettingsListAdapter? = null
    var advancedPopup: SettingsListAdapter? = null
    /**
     * Routes a section tap to its screen, passing the camera hash from the arguments.
     * wireless_settings depends on which wifi support the editor reports; md_area, analytics,
     * edge_storage and addons open their own screens. Any other section opens a nested section
     * screen one level deeper, so a tap at depth 0 passes depth 1.
     */
    override fun onFieldSet(section: String, fieldName: String?) {
        val activity = activity
        val arguments = arguments
        Log.e("section-->",section)
        if (activity != null && arguments != null) {
            if ("wireless_settings" == section) {
                // Plain wifi support is checked first, so a camera reporting both opens the non-QR
                // screen; if neither is true nothing opens, though the transition below still
                // runs.
                if (ValueUtils.isTrueValue(controller!!.getValue(resources.getString(R.string.json_field_wifi_supported)) as String?)) {
                    openWirelessSettings(false)
                } else if (ValueUtils.isTrueValue(controller!!.getValue(resources.getString(R.string.json_field_wifi_qr_supported)) as String?)) {
                    openWirelessSettings(true)
                }
            } else if ("md_area" == section) {
                val intent = Intent(activity, MDAreasActivity::class.java)
                val cameraHash = arguments.getString(resources.getString(R.string.key_camera_hash))
                intent.putExtra(resources.getString(R.string.key_camera_hash), cameraHash)
                startActivity(intent)
            } else if ("analytics" == section) {
                val intent = Intent(activity, GalreRoActivity::class.java)
                val cameraHash = arguments.getString(resources.getString(R.string.key_camera_hash))
                intent.putExtra(resources.getString(R.string.key_camera_hash), cameraHash)
                startActivity(intent)
            } else if ("edge_storage" == section) {
                val intent = Intent(activity, EdgeStorageActivity::class.java)
                val cameraHash = arguments.getString(resources.getString(R.string.key_camera_hash))
                intent.putExtra(resources.getString(R.string.key_camera_hash), cameraHash)
                startActivity(intent)
            } else if("addons" == section){
                val intent = Intent(activity, ManageAddOns::class.java)
                val cameraHash = arguments.getString(resources.getString(R.string.key_camera_hash))
                intent.putExtra(resources.getString(R.string.key_camera_hash), cameraHash)
                startActivity(intent)
            } else {
                val intent = Intent(activity, CameraSettingsSectionActivity::class.java)
                val cameraHash = arguments.getString(resources.getString(R.string.key_camera_hash))
                intent.putExtra(resources.getString(R.string.key_camera_hash), cameraHash)
                intent.putExtra(resources.getString(R.string.key_edit_settings_section), section)
                intent.putExtra(resources.getString(R.string.key_edit_settings_section_identifier), fieldName)
                intent.putExtra(resources.getString(R.string.key_edit_settings_section_depth), sectionDepth + 1)
                startActivity(intent)
            }
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
        }
    }

    /**
     * The QR screen gets only the camera hash. The other screen is configured through the static
     * WirelessSettingsActivity.defaultSettings, which describes an edit of this camera's data with
     * a save button.
     */
    fun openWirelessSettings(qrSupported: Boolean) {
        val host = activity
        val arguments = arguments
        if (host != null && arguments != null) {
            val intent: Intent
            if (qrSupported) {
                intent = Intent(host, EditCameraWirelessSettingsQRActivity::class.java)
            } else {
                val retrieve = RetrieveType.CAMERA_SETTINGS
                val config = WirelessSettingsActivitySetup(
                    getString(R.string.wireless_settings),
                    0, false, camera!!.getType(), null, camera!!.data, null, null, false,
                    retrieve, retrieve, retrieve, SettingsAction.EDIT,
                    SaveButtonType.SAVE_BUTTON
                )
                // Stored in a static field rather than the intent, so it has to be set before
                // startActivity.
                WirelessSettingsActivity.defaultSettings= config
                intent = Intent(host, WirelessSettingsActivity::class.java)
            }
            val cameraHash = arguments.getString(resources.getString(R.string.key_camera_hash))
            intent.putExtra(resources.getString(R.string.key_camera_hash), cameraHash)
            startActivity(intent)
            host.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)
        }
    }

    override fun onProgress(success: Boolean, message: String?) {
    }

    /**
     * Returns true only if the user meets every listed capability, and a null or empty list
     * passes. Example: for [a, b] with b unmet it returns false at b. A null entry throws through
     * the !!.
     */
    open fun hasCapabilities(capabilities: List<CameraCapability?>?, user: User): Boolean {
        if (capabilities != null) {
            for (capability in capabilities) {
                if (!user.isCapabilityMet(capability!!)) {
                    return false
                }
            }
        }
        return true
    }

}
