/*
 * Shows the user's camera labels as a list, with a custom action bar whose back button closes the
 * screen and whose plus button opens a dialog for naming a new label. The activity registers with
 * the session user for label updates in onCreate and unregisters in onDestroy. A successful add
 * reloads the adapter, finds the new label's row in section 0 by its "label_id", and opens the
 * detail screen for it. The list adapter exists only after hideLogo runs, so earlier update
 * callbacks skip every adapter call through null checks.
 */
package com.fenvotor.android.controller.activity.settings

import android.app.ActionBar
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.ui.cameragroup.CameraGroupItem
import app.ui.cameragroup.CameraGroupListAdapter
import app.ui.base.NetworkAwareActivity
import app.settings.GroupLabelCallback
import app.settings.LabelCreateListener
import app.dialog.OkDialog
import app.dialog.TextFieldDialog
import app.camera.config.CameraSessionController
import app.camera.settings2.CameraLabel
import app.net.request.ResultCode
import app.view.ids.AnimRes
import app.view.ids.LayoutRes
import app.view.ids.StringRes
import app.view.ids.ViewIds

import com.fenvotor.android.FenvotorApplication
import com.fenvotor.android.model.user.UserModel.CameraLabelsUpdateListener
import com.fenvotor.android.view.CCDialog
import com.joanzapata.iconify.widget.IconTextView

import app.util.AppUtils

class CameraGroupListActivity : NetworkAwareActivity(), CameraLabelsUpdateListener {
    /**
     * Stays null until hideLogo builds it, so every use goes through a safe call or a null check.
     */
    private var adapter: CameraGroupListAdapter? = null

    private val recyclerview: RecyclerView by AppUtils.lazyView<RecyclerView>(this, ViewIds.recyclerview)

    override val layoutId: Int get() = LayoutRes.activity_camera_group_list

    override fun setupActionBar(actionBar: ActionBar?) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            actionBar.setCustomView(LayoutRes.upgrade_center_toolbar)

            // toggle the view visibilities
            val backButton = actionBar.customView.findViewById<IconTextView>(ViewIds.back_button)
            backButton.setText(this.getString(StringRes.fa_chevron_left), TextView.BufferType.NORMAL)
            val textView = actionBar.customView.findViewById<TextView>(ViewIds.badgeIcon)
            textView.setVisibility(View.GONE)
            // The listener's type code decides the action: 1 opens the add dialog, and any other
            // value, here 0, exits.
            backButton.setOnClickListener(CameraGroupListButtonListener(0, this))
            val rightButton = actionBar.customView.findViewById<IconTextView>(ViewIds.right_button)
            rightButton.setText(getString(StringRes.fa_plus), TextView.BufferType.NORMAL)
            rightButton.setOnClickListener(CameraGroupListButtonListener(1, this))


            val secondRightButton = actionBar.customView.findViewById<IconTextView>(ViewIds.right_button_2)
            secondRightButton.setVisibility(View.GONE)

            val titleTextView = actionBar.customView.findViewById<TextView>(ViewIds.title)
            // This null check lets a custom layout without a title view still work.
            if (titleTextView != null) {
                titleTextView.setText(getString(StringRes.action_manage_labels))
            }

            val groupSelector = actionBar.customView.findViewById<IconTextView>(ViewIds.groupSelectorIcon)
            groupSelector.setVisibility(View.GONE)

            // Clears the activity title so only the custom view's title text carries the screen
            // name.
            this.setTitle("")
        }
    }

    override fun readArguments(arguments: Bundle?) {
    }

    /**
     * For example, the right button is built with type 1 and opens the add dialog, while the back
     * button is built with 0 and falls to exitWithAnimation.
     */
    private class CameraGroupListButtonListener(private var type: Int, private val activity: CameraGroupListActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            if (type == 1) {
                showAddLabelDialog(activity)
            } else {
                activity.exitWithAnimation()
            }
        }
    }

    override fun hideLogo() {
        super.hideLogo()
        // Creating the adapter here is what makes the list and the label-update handling take
        // effect.
        adapter = CameraGroupListAdapter(recyclerview, this)
    }

    fun openGroupDetail(item: CameraGroupItem?) {
        if (item != null) {
            // The detail activity gets no Intent extras; the chosen item reaches it only through
            // this callback stored on the application instance, and the next selection overwrites
            // it.
            val listener = GroupLabelCallback(item)
            FenvotorApplication.instance.listener = listener
            val i = Intent(this, CameraGroupDetailActivity::class.java)
            startActivity(i)
            overridePendingTransition(AnimRes.push_left_in, AnimRes.fadeout)
        }
    }

    override fun onCameraLabelsUpdate(resultCode: ResultCode?, type: CameraLabelsUpdateListener.CameraLabelsUpdateType?, label: CameraLabel?) {
        if (resultCode == ResultCode.SUCCESS) {
            // Every successful update type refreshes the list, whatever the value of type.
            adapter?.reloadData()

            when (type) {
                CameraLabelsUpdateListener.CameraLabelsUpdateType.ADD -> {
                    // For ADD the data is reloaded once more before the search.
                    adapter?.reloadData()

                    var group: CameraGroupItem? = null
                    // find the entry of the newly added label
                    val currentAdapter = adapter
                    if (currentAdapter != null && label != null) {
                        // Only section 0 is searched, and entries that are not CameraGroupItem are
                        // skipped.
                        val entries = currentAdapter.entriesForSection(0)
                        if (entries != null) {
                            for (obj in entries) {
                                if (obj is CameraGroupItem) {
                                    // Both maps must hold a non-null String under "label_id", or
                                    // the cast throws. A match ends the loop at the first row with
                                    // that id.
                                    if (obj.label["label_id"] as String == label["label_id"] as String) {
                                        group = obj
                                        break
                                    }
                                }
                            }
                        }
                    }

                    // open group
                    if (group != null) {
                        // If no row matched, for example because the reload has not yet listed the
                        // new label, no screen opens.
                        openGroupDetail(group)
                    }
                }
                else -> {
                }
            }
        } else {
            when (type) {
                // Only a failed ADD shows an error dialog; failures of other update types pass
                // silently.
                CameraLabelsUpdateListener.CameraLabelsUpdateType.ADD -> OkDialog.show(this, getString(StringRes.Error_Add_Title), getString(StringRes.Error_Add_Description), null)
                else -> {
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registration is paired with the removal in onDestroy, so the user object does not keep
        // calling a destroyed activity.
        CameraSessionController.instance?.user?.addCameraLabelsUpdateListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        CameraSessionController.instance?.user?.removeCameraLabelsUpdateListener(this)
    }

    companion object {
        /**
         * add dialog
         */
        private fun showAddLabelDialog(activity: CameraGroupListActivity) {
            val user = CameraSessionController.instance.user
            // The dialog opens only when a user exists, is not refreshing and has its labels
            // loaded; otherwise a tap on plus does nothing.
            if (user != null && !user.isRefreshing && user.isCameraLabelsLoaded) {
                val dialogValues = ArrayList<CCDialog.StringPair>()
                // The dialog offers a single button, keyed "ADD".
                dialogValues.add(CCDialog.StringPair("ADD", activity.getString(StringRes.Add)))

                // The typed name is handed to a LabelCreateListener bound to this user.
                TextFieldDialog.show(activity, activity.getString(StringRes.label_camera_labels_add_camera_label), activity.getString(StringRes.label_camera_labels_add_camera_label_message), dialogValues, null, TextFieldDialog.TextFieldType.TEXTFIELD_DIALOG_TYPE_DEFAULT, activity.getString(StringRes.addGroupHint), LabelCreateListener(user))
            }
        }
    }
}
