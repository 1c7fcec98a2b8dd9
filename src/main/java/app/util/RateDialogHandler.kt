/*
 * Reacts to the button a user picks in a rating dialog. A "YES" tag opens a second three-button
 * dialog, whose choices go to RateDialogListener. A "NO" tag opens the Feedback screen and records
 * two preference values.
 */
package app.util

import android.content.ActivityNotFoundException
import android.content.Intent
import app.R
import app.dialog.ButtonDialog
import app.ui.base.BaseActivity
import com.fenvotor.android.lib.Feedback
import com.fenvotor.android.view.CCDialog

/**
 * Callback when a rating dialog option button is pressed by user in different scenarios
 */
class RateDialogHandler(private val activity: BaseActivity) : ButtonDialog.ChoiceListener {

    override fun onSelect(tag: String?) {
        // Null or any other tag matches no branch, so nothing happens.
        when (tag) {
            "YES" -> {
                val title = String.format(activity.getString(R.string.label_rate_please_rate))
                val buttonTitles = arrayListOf<Any>()
                // The first string of each pair is the tag the listener receives later.
                buttonTitles.add(CCDialog.StringPair("YES", activity.getString(
                    R.string.label_rate_us_rate)))
                buttonTitles.add(CCDialog.StringPair("LATER", activity.getString(
                    R.string.label_rate_us_later)))
                buttonTitles.add(CCDialog.StringPair("NO", activity.getString(
                    R.string.label_rate_us_no_thanks)))
                ButtonDialog.show(activity, title, "", buttonTitles.toTypedArray(), RateDialogListener(activity))
            }

            "NO" -> {
                val intent = Intent(activity, Feedback::class.java)
                try {
                    activity.startActivity(Intent(intent))
                }catch (e: ActivityNotFoundException){
                    println(e)
                }

                // These writes run after the try/catch, so they happen even when the Feedback
                // screen fails to start.
                Preferences.put("rateAppByVersion", "3.7.1.3")
                Preferences.put("showAlertCountByVersion", 20)
            }
        }
    }
}
