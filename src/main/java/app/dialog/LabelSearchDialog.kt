/*
 * Shows a searchable list of labels in a modal dialog and reports the choice through
 * SearchCallback. initialize wires the inflated view: a manage-labels button, a sticky row
 * highlighted when it matches the current selection, and a ListView backed by ThemedListAdapter
 * that is filtered as the user types and scrolled to the selected label. Each callback path
 * dismisses the dialog before invoking the listener; with no listener the sticky row is hidden and
 * the manage button gets no click handler.
 */
package app.dialog

import android.app.Activity
import android.content.res.Configuration
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import app.ui.base.BaseActivity
import app.util.AppUtils
import app.view.ids.LayoutRes
import app.view.ids.ViewIds
import com.fenvotor.android.model.reseller.ResellerInfoModel
import com.fenvotor.android.view.CCDialog
import com.joanzapata.iconify.widget.IconTextView

class LabelSearchDialog(
    activity: Activity,
    var labels: List<String> = emptyList(),
    var selectedLabel: String?,
    var manageEnabled: Boolean,
    var listener: SearchCallback?
) : CCDialog(activity, null) {

    /**
     * Callbacks for the three exits: a list label chosen, the sticky row tapped, or the
     * manage-labels button pressed.
     */
    interface SearchCallback {
        fun onLabelSelected(label: String?)
        fun onStickyClicked()
        fun onManageLabels()
    }

    init {
        this.initialize(null)
    }

    override fun layoutRes(): Int {
        return LayoutRes.cc_modal_search_view
    }

    override fun initialize(newConfig: Configuration?) {
        super.initialize(newConfig)

        var searchView = findViewById<View>(ViewIds.searchView)

        var streamsFragment = this
        // The button is enabled from manageEnabled, but its click handler exists only when a
        // listener was given.
        findViewById<View>(ViewIds.manageLabelsButton).let {
            it.isEnabled = this.manageEnabled

            (this.listener)?.let { sCallback ->
                it.setOnClickListener {
                    streamsFragment.dismissWithListener(null)
                    sCallback.onManageLabels()
                }
            }
        }

        searchView.findViewById<View>(ViewIds.sticky).let {
            it as TextView
            it.apply {
                // Case-insensitive match of the row's own text against selectedLabel; for example
                // "sticky" matches a row showing "Sticky", while a null selectedLabel never
                // matches a non-null text.
                if (selectedLabel.equals(this.text.toString(), true))
                {
                    var tempSpan = this.text
                    var spannableString = SpannableString(tempSpan)
                    // Highlight color is the app theme when one is stored for this context,
                    // otherwise the default main button color; the span covers the whole text.
                    var colorResource = if (ResellerInfoModel.hasAppTheme(streamsFragment.context)) {
                        ResellerInfoModel.getAppTheme(streamsFragment.context)
                    } else {
                        AppUtils.getColor(streamsFragment.context, app.view.ids.ColorRes.main_app_button_color_normal)
                    }
                    var foregroundColorSpan = ForegroundColorSpan(colorResource)
                    spannableString.setSpan(foregroundColorSpan, 0, spannableString.length, 0)
                    this.text = spannableString
                }
            }
            (searchView.findViewById<View>(ViewIds.imageButton) as IconTextView).visibility = View.INVISIBLE

            if (this.listener != null)
            {
                it.apply {
                    this.setOnClickListener{
                        streamsFragment.dismissWithListener(null)
                        streamsFragment.listener!!.onStickyClicked()
                    }
                }
            }
            else
            {
                it.visibility = View.GONE
            }
        }

        // Local snapshots of the properties, handed to the adapter as they stand now.
        var labels: List<String> = this.labels
        var selectedLabel: String? = this.selectedLabel

        (searchView.findViewById<View>(ViewIds.search_list_view) as ListView).let{
            var itemArrayAdapter = ThemedListAdapter(
                context = it.context,
                items = labels,
                selectedItem = selectedLabel,
                showQrCode = true,
                highlightMatching = false
            )

            it.adapter = itemArrayAdapter

            // Only a non-negative position is scrolled to; the scroll is posted so it runs after
            // this setup pass rather than immediately.
            itemArrayAdapter.getPosition(selectedLabel).let {selectedPosition->
                if (selectedPosition >= 0)
                {
                    it.post(ScrollToRunnable(it, selectedPosition))
                }
            }

            (searchView.findViewById<View>(ViewIds.search_edit_text) as EditText).let { editText ->
                editText.addTextChangedListener(FilterTextWatcher(it, editText))
            }

            (searchView.findViewById<View>(ViewIds.indicator) as IconTextView).let {
                it.setOnClickListener(DismissClickListener(streamsFragment))
            }

            it.setOnItemClickListener(ItemClickListener2(streamsFragment))

            it.setAdapter(itemArrayAdapter)
        }
    }

    companion object {
        fun show(activity: BaseActivity, labels: List<String>, selectedLabel: String?, manageEnabled: Boolean, listener: SearchCallback?): LabelSearchDialog {
            var cCDialog: LabelSearchDialog = LabelSearchDialog(activity, labels, selectedLabel, manageEnabled, listener)
            ModalDialogFragment.show(activity.supportFragmentManager, cCDialog)

            return cCDialog
        }
    }


}
