/*
 * Retrofit callback that turns the plan usage JSON array into `UserPlanObject` rows on
 * `PlanActivity` and then hides its loading indicator. Only entries of type "Ai" and "Uhd" become
 * rows; other types are dropped.
 */
package app.plans.ui

import android.util.Log
import com.fenvotor.android.controller.activity.settings.management.PlanActivity
import okhttp3.ResponseBody
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

class PlanCallback(val activity: PlanActivity) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // OkHttp's `string()` reads the body once; a null body leaves the list empty.
        val responseString = response.body()?.string()
        // The list is replaced on every response, so rows from an earlier response never remain.
        activity.planList = java.util.ArrayList<UserPlanObject>()
        if (responseString != null) {
            val itemArray = JSONArray(responseString)
            Log.e("addonsObject=>", "" + itemArray.toString())
            for (i in 0 until itemArray.length()) {
                val item = itemArray.getJSONObject(i)
                val type = item.get("type")
                if (type == "Ai") {
                    val consumed = item.getInt("consumed")
                    val userPlanObject = UserPlanObject(
                        "Cloud " + type.toString().uppercase(Locale.getDefault()),
                        consumed,
                        item.getInt("provisioned")
                    )
                    activity.planList.add(userPlanObject)
                } else if (type == "Uhd") {
                    val userPlanObject = UserPlanObject(
                        "Ultra HD",
                        item.getInt("consumed"),
                        item.getInt("provisioned")
                    )
                    activity.planList.add(userPlanObject)
                }
            }
        }
        // A new adapter is built even for an empty list, so the screen always shows the current
        // result.
        activity.planAdapter = PlanAdapter(activity.planList)
        activity.playListView.adapter = activity.planAdapter
        PlanActivity.toggleLoading(activity, false, "")
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        // A failure only hides the loading indicator, leaving any earlier `planList` and adapter
        // in place.
        PlanActivity.toggleLoading(activity, false, "")
    }
}
