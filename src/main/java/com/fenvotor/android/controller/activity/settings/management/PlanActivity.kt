/*
 * Shows the signed-in user's plan details and lets them delete their account. onCreate builds a
 * table of display labels for plan keys, binds the views, starts loadAccount(false) and fills the
 * current-plan text from the cached user. loadAccount authorizes the device and stores the
 * returned userId. It then either asks the user to confirm deletion or fetches addons and
 * features, handing each reply to a separate callback class that is given this activity. The
 * companion helpers let those listener and callback classes show or change the HUD, send the
 * delete request using the stored userId, and reload the account, so loadUserInfo depends on an
 * authorize response having arrived first.
 */
package com.fenvotor.android.controller.activity.settings.management

import android.app.AlertDialog
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.api.ApiClient as RetrofitClient
import app.camera.config.CameraSessionController as Model
import app.ui.base.NetworkAwareActivity
import app.plans.ui.DismissDialogListener
import app.plans.ui.PlanAdapter
import app.plans.ui.PlanCallback
import app.plans.ui.PlanCameraLimitCallback
import app.plans.ui.PlanDialogClickListener
import app.plans.ui.PlanLogoutCallback
import app.plans.ui.PlanUpgradeClickListener
import app.plans.ui.UserPlanObject
import com.fenvotor.android.model.reseller.ResellerInfoModel
import com.fenvotor.android.model.user.User
import com.fenvotor.android.model.user.UserModel
import app.util.AppUtils
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlanActivity : NetworkAwareActivity() {
    /**
     * Maps plan keys to the labels shown to the user. It is null until onCreate fills it, and each
     * later put with the same key replaces the earlier value.
     */
    var planLanguageJson: JSONObject? = null

    companion object {
        @JvmStatic
        fun toggleLoading(activity: PlanActivity?, on: Boolean, message: String?) {
            // With on true the loading HUD is shown with the given message. With on false the call
            // switches to showHudOnContent, and loadAccount passes an empty message this way when
            // it ends loading.
            if (on) {
                activity!!.showHud(
                    "Loading...",
                    message,
                    true
                )
            } else {
                activity!!.showHudOnContent(
                    message,
                    null,
                    true,
                    0F
                )
            }
        }

        @JvmStatic
        fun loadUserInfo(planActivity: PlanActivity?) {
            // The token and device id are read again on every call, so a token stored after
            // onCreate is still picked up.
            val authToken: String = "Bearer " + AppUtils.getAccessToken(planActivity!!)
            val deviceId: String = AppUtils.getDeviceId(planActivity)
            // Sends the userId field that loadAccount filled from the authorize reply.
            // PlanLogoutCallback handles the result.
            val deleteCall: Call<ResponseBody> = RetrofitClient.getInstance("https://server.example/").api.deleteUser(
                planActivity.userId, deviceId, authToken, "application/json"
            )
            deleteCall.enqueue(PlanLogoutCallback(planActivity))
        }

        @JvmStatic
        fun reloadAccount(planActivity: PlanActivity?, showDeleteDialog: Boolean) {
            // Passing true makes a successful authorize open the delete-confirmation dialog
            // instead of loading plan data.
            planActivity!!.loadAccount(showDeleteDialog)
        }
    }

    @JvmField var planIndex: Int = 0
    /**
     * Empty until an authorize reply carrying "userId" arrives in loadAccount. An empty value is
     * what that method treats as "no user".
     */
    var userId: String = ""
    lateinit var playListView: RecyclerView
    lateinit var cameraLimitText: TextView
    lateinit var currentPlanText: TextView
    lateinit var deleteButton: Button
    @JvmField var resellerInfo: ResellerInfoModel? = null
    /**
     * Shows the HUD and enqueues an authorize call. Everything after that runs asynchronously in
     * the callback, so the method returns before userId is set.
     */
    fun loadAccount(showDeleteDialog: Boolean) {
        val loadingMessage = getString(R.string.please_wait)
        showHud("Loading...", loadingMessage, true)
        val authToken = "Bearer " + AppUtils.getAccessToken(this)
        val deviceId: String = AppUtils.getDeviceId(this)
        val call: Call<ResponseBody> = RetrofitClient.getInstance("https://server.example/").api.authorize(deviceId, authToken)
        // Retrofit on Android delivers these callbacks on the main thread, which the dialog and
        // HUD calls rely on.
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // For an error status Retrofit leaves body() null, so the object is parsed from
                // "{}", userId becomes empty and the last branch runs.
                val jsonObject: JSONObject
                // The body can be read only once, so it is turned into a string a single time
                // here. optString gives an empty string if the response has no "userId" key.
                jsonObject = JSONObject(if (response.body() != null) response.body()!!.string() else "{}")
                userId = jsonObject.optString("userId")
                // An empty userId only hides the loading HUD. The delete-dialog branch also hides
                // it itself; the plan branch below leaves it up.
                if (userId.length != 0 && showDeleteDialog) {
                    toggleLoading(this@PlanActivity, false, "")
                    val deleteDialog: AlertDialog.Builder?
                    deleteDialog = AlertDialog.Builder(this@PlanActivity)
                    deleteDialog.setTitle(R.string.delete_account_text)
                    deleteDialog.setMessage(R.string.delete_account_alert_message)
                    // Confirming hands the activity to PlanDialogClickListener. Cancelling goes to
                    // DismissDialogListener.
                    deleteDialog.setPositiveButton(R.string.okay_text, PlanDialogClickListener(this@PlanActivity))
                    deleteDialog.setNegativeButton(R.string.cancel_text, DismissDialogListener())
                    val ad: AlertDialog = deleteDialog.create()
                    // Back presses and outside taps do not close the dialog, so the user has to
                    // choose one of the two buttons.
                    ad.setCancelable(false)
                    ad.show()
                } else if (userId.length != 0) {
                    // Example: userId "abc" with showDeleteDialog false enqueues two independent
                    // requests, addons then features. Their replies can arrive in either order,
                    // each at its own callback.
                    val call: Call<ResponseBody> =
                        RetrofitClient.getInstance("https://server.example/").api.getUserAddons(
                            userId, AppUtils.getDeviceId(this@PlanActivity),
                            "Bearer " + AppUtils.getAccessToken(this@PlanActivity)
                        )
                    call.enqueue(PlanCallback(this@PlanActivity))
                    val callService: Call<ResponseBody>? =
                        RetrofitClient.getInstance("https://server.example/").api.getUserFeatures(
                            userId, AppUtils.getDeviceId(this@PlanActivity),
                            "Bearer " + AppUtils.getAccessToken(this@PlanActivity)
                        )
                    // The call is typed nullable, so !! is needed here and would throw if
                    // getUserFeatures returned null.
                    callService!!.enqueue(PlanCameraLimitCallback(this@PlanActivity))
                } else {
                    toggleLoading(this@PlanActivity, false, "")
                }
            }

            // A transport failure only ends loading. userId keeps its previous value and nothing
            // is retried.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                toggleLoading(this@PlanActivity, false, "")
            }
        })
    }

    var planAdapter: PlanAdapter? = null
    /**
     * planAdapter stays null and planList stays empty unless other code assigns them. Nothing in
     * this class fills them.
     */
    var planList: ArrayList<UserPlanObject> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan)
        // actionBar is the platform action bar and is null when the theme provides none, which is
        // why the up arrow is enabled only behind this check.
        if (actionBar != null) {
            actionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        title = getString(R.string.plan_information_text)
        // Keys come in pairs. A bare key gives a short name and its _PLAN variant gives the longer
        // form, for example LANG_CCPLANS_PLAN_CC_BASIC gives "Basic" and
        // LANG_CCPLANS_PLAN_CC_BASIC_PLAN gives "Basic Plan".
        planLanguageJson = JSONObject()
        planLanguageJson!!.put("LANG_CCPLANS_PLAN_FREE_PLAN", "Free Plan")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_1", "1 Day")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_7", "7 Day")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_YEAR_7", "7 Day")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_14", "14 Day")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_YEAR_14", "14 Day")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_30", "30 Day")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_YEAR_30", "30 Day")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_60", "60 Day")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_YEAR_60", "60 Day")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_90", "90 Day")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_YEAR_90", "90 Day")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_1_PLAN", "1 Day")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_7_PLAN", "7 Day")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_YEAR_7_PLAN", "7 Day")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_14_PLAN", "14 Day")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_YEAR_14_PLAN", "14 Day")

        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_YEAR_30_PLAN", "30 Day")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_30_PLAN", "30 Day")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_CC_FREE", "Free")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_CC_4HOUR", "Free plan - 4 hours retention")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_CC_4HOUR_PLAN", "Free Plan")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_CC_FREE_PLAN", "Free Plan")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_CC_BASIC", "Basic")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_CC_BASIC_PLAN", "Basic Plan")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_CC_STANDARD", "Standard")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_CC_STANDARD_PLAN", "Standard Plan")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_CC_PREMIUM", "Premium")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_CC_PREMIUM_PLAN", "Premium Plan")

        planLanguageJson?.put("LANG_CCPLANS_PLAN_FC_FREE", "Free")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_FC_FREE_PLAN", "Free Plan")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_FC_BASIC", "Basic")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_FC_BASIC_PLAN", "Basic Plan")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_FC_STANDARD", "Standard")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_FC_STANDARD_PLAN", "Standard Plan")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_FC_PREMIUM", "Premium")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_FC_PREMIUM_PLAN", "Premium Plan")

        // Unlike the other families, the HILLS basic tier is labelled "Entry" rather than "Basic".
        planLanguageJson?.put("LANG_CCPLANS_PLAN_HILLS_FREE", "Free")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_HILLS_FREE_PLAN", "Free Plan")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_HILLS_BASIC", "Entry")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_HILLS_BASIC_PLAN", "Entry Plan")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_HILLS_STANDARD", "Standard")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_HILLS_STANDARD_PLAN", "Standard Plan")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_HILLS_PREMIUM", "Premium")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_HILLS_PREMIUM_PLAN", "Premium Plan")

        planLanguageJson?.put("LANG_CCPLANS_PLAN_AMC_FREE", "Free")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_AMC_FREE_PLAN", "Free Plan")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_AMC_BASIC", "Basic")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_AMC_BASIC_PLAN", "Basic Plan")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_AMC_STANDARD", "Standard")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_AMC_STANDARD_PLAN", "Standard Plan")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_AMC_PREMIUM", "Premium")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_AMC_PREMIUM_PLAN", "Premium Plan")

        planLanguageJson?.put("LANG_CCPLANS_PLAN_HCV_4HOUR", "4 hours retention")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_HCV_4HOUR_PLAN", "4 hour plan")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_HCV_FREE_PLAN", "4 hour plan")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_SV_4HOUR", "4 hours retention")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_SV_FREE_PLAN", "4 hour plan")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_SV_4HOUR_PLAN", "4 hours retention")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_4HOUR", "4 Hours")

        planLanguageJson?.put("LANG_CCPLANS_PLAN_4HOUR_PLAN", "4 Hour plan")

        // Personal retention keys stop at 30 days. Business keys go up to 720, whose label reads
        // "2 Year (Business)".
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_PERSONAL_2", "2 Day (Personal)")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_PERSONAL_7", "7 Day (Personal)")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_PERSONAL_14", "14 Day (Personal)")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_PERSONAL_30", "30 Day (Personal)")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_BUSINESS_2", "2 Day (Business)")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_BUSINESS_7", "7 Day (Business)")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_BUSINESS_14", "14 Day (Business)")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_BUSINESS_30", "30 Day (Business)")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_BUSINESS_60", "60 Day (Business)")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_BUSINESS_90", "90 Day (Business)")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_BUSINESS_180", "6 Month (Business)")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_BUSINESS_360", "1 Year (Business)")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_BUSINESS_720", "2 Year (Business)")

        planLanguageJson?.put("LANG_CCPLANS_PLAN_ACTIVATION", "Activation Period")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_ACTIVATION_PLAN", "Activation Period")

        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_BUSINESS_7", "7 Day (Business)")
        planLanguageJson?.put("LANG_CCPLANS_PLAN_RET_BUSINESS_7", "7 Day (Business)")

        // The lateinit views are assigned before loadAccount starts its request, so code reached
        // from its callbacks finds them set rather than hitting an uninitialized-property error.
        playListView = findViewById(R.id.PlanList)
        cameraLimitText = findViewById<TextView>(R.id.cameraLimitText)
        currentPlanText = findViewById<TextView>(R.id.currentPlanText)
        deleteButton = findViewById<Button>(R.id.deleteButton)
        // Gives resellerInfo a fresh model on every creation of the activity, replacing any
        // earlier value.
        resellerInfo = ResellerInfoModel()
        deleteButton.setOnClickListener(PlanUpgradeClickListener(this))
        // Runs asynchronously. The plan text below is filled from the cached user straight away,
        // without waiting for the network.
        loadAccount(false)
        // Model is the session controller imported under that alias. The plan key comes from its
        // cached user, not from any request made here.
        val userModel: UserModel = Model.instance.user
        val user: User = userModel.user
        var currentPlanKey: String? = user.plan_key
        try {
            // org.json's getString throws when the key is absent, so an unknown key leaves
            // currentPlanKey as it was.
            currentPlanKey = planLanguageJson?.getString(currentPlanKey).toString()
        } catch (e: Exception) {
            // no display name for this plan key: show the raw key
        }
        // Example: plan_key "LANG_CCPLANS_PLAN_SV_4HOUR" displays ". 4 hours retention", while a
        // key absent from the table, such as "X", displays ". X".
        currentPlanText.text = ". " + currentPlanKey
    }

    /**
     * Returns true for every item, so all menu selections count as handled. The up arrow goes
     * through onBackPressed and so behaves like the back button.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        super.onOptionsItemSelected(menuItem)
        val id: Int = menuItem.itemId
        if (id == android.R.id.home) {
            onBackPressed()
        }
        return true
    }
}
