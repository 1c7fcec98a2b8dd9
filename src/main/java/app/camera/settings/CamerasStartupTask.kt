package app.camera.settings

import app.camera.config.CameraSessionController as Model
import app.dialog.ButtonDialog
import app.util.AppUtils
import app.util.CloudNames
import app.util.Preferences
import app.util.RateDialogHandler
import app.R
import com.fenvotor.android.controller.activity.camera.CamerasActivity
import com.fenvotor.android.view.CCDialog

/**
 * Start up task to show the camera page help dialog and the Rate Dialog
 */
class CamerasStartupTask (private val activity: CamerasActivity, private val ratingActivity:CamerasActivity) : AppUtils.Task {
        /**
         * The help page and the rating flow never happen in the same run. Rating starts only after
         * the help flag is stored.
         */
        override fun run () {
            //Show help page for first ever load of Camera page
            if (!CamerasActivity.hasShownHelp(activity)) {
                activity.showHelp()
                val key   = activity.resources.getString(R.string.key_has_shown_cameras_page_help)
                val value = activity.resources.getString(R.string.key_has_shown_cameras_page_help_value)
                //Remember that the help page has been shown
                Preferences.putToFile(key, value, true)
            }

            //Rate Dialog
            else {
                val context = Model.instance.context

                if (context.resources.getBoolean(R.bool.APP_RATING_SUPPORTED)) {

                    //Only show for supported app names
                    if (CloudNames.names.contains(Model.instance.context.resources.getString(R.string.app_name))) {

                        //Only show once per version
                        val rateApp = Preferences.get<Any?>("rateAppByVersion", "") as String?
                        if (rateApp != "3.7.1.3") {

                            // A missing count starts at 20, so the first countdown run stores 19
                            // and the dialog appears on the 20th run. The count never drops below
                            // 0, so every later run shows it again until the stored version check
                            // stops it.
                            var count = Preferences.get<Any?>("showAlertCountByVersion", 20) as Int

                            //Count down until the dialog is shown
                            count = Math.max(0, count -1)
                            // The new count is stored before the dialog is built, so a run still
                            // uses up a step if showing the dialog fails.
                            Preferences.put("showAlertCountByVersion", count)
                            //Show Rate page
                            if (count == 0) {
                                //Show "Rate" Dialog
                                val title = String.format(
                                    ratingActivity.getString(R.string.label_rate_service_provider_format),
                                    ratingActivity.getString(R.string.app_name)
                                )
                                val buttons = ArrayList<CCDialog.StringPair>()
                                buttons.add(CCDialog.StringPair("YES", ratingActivity.getString(R.string.label_rate_us_rate)))
                                buttons.add(CCDialog.StringPair("NO", ratingActivity.getString(R.string.label_rate_us_no_thanks)))
                                // The dialog is shown with an empty message.
                                ButtonDialog.show(ratingActivity, title, "", buttons.toTypedArray(), RateDialogHandler(ratingActivity))
                            }
                        }
                    }

                }
            }
        }
}
