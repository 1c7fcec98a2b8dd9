/*
 * Handles a tap on a LabelSearchDialog list row: it dismisses the dialog first, then passes the
 * tapped row's item, cast to String, to the dialog's listener if one is set.
 */
package app.dialog

import android.view.View
import android.widget.AdapterView

class ItemClickListener2(private val dialog: LabelSearchDialog) : AdapterView.OnItemClickListener {
    override fun onItemClick(adapterView: AdapterView<*>, view: View, i: Int, j: Long) {
        this.dialog.dismissWithListener(null)
        if (this.dialog.listener != null) {
            this.dialog.listener!!.onLabelSelected(adapterView.getItemAtPosition(i) as String)
        }
    }
}
