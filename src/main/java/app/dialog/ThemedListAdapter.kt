/*
 * Adapter for a list of strings that colours one matching row (or every row) with the theme colour
 * and can show a QR icon beside it. The `items` are copied into a mutable list, and `context` must
 * not be null. Rows reuse `convertView` when one is given.
 */
package app.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.view.ids.ColorRes
import com.fenvotor.android.model.reseller.ResellerInfoModel
import com.joanzapata.iconify.widget.IconTextView
import app.util.AppUtils as ResourceUtils

class ThemedListAdapter(
    context: Context?,
    items: List<String>,
    private val selectedItem: String?,
    private val showQrCode: Boolean,
    private val highlightMatching: Boolean
) : ArrayAdapter<String>(context!!, app.view.ids.LayoutRes.cc_simple_list_item_and_image, items.toMutableList()) {
    override fun getView(index: Int, convertView: View?, parent: ViewGroup): View {
        val item: String? = getItem(index)
        val view: View = (convertView
            ?: LayoutInflater.from(getContext()).inflate(app.view.ids.LayoutRes.cc_simple_list_item_and_image, parent, false))
        val text = view.findViewById<TextView>(app.view.ids.ViewIds.description)

        // With `highlightMatching` set, every row counts as selected, whatever `selectedItem` is.
        val isSelected = (highlightMatching || getItem(index) == selectedItem)
        // Selected rows use the reseller's app theme when one exists, otherwise the normal button
        // colour; unselected rows use the table text colour.
        val themeColor = if(isSelected) if(ResellerInfoModel.hasAppTheme(context)) ResellerInfoModel.getAppTheme(context) else ResourceUtils.getColor(context,
                ColorRes.main_app_button_color_normal)
            else ResourceUtils.getColor(context, ColorRes.main_app_table_view_button_text_color_normal)

        text.setTextColor(themeColor)

        val qrCode = view.findViewById<IconTextView>(app.view.ids.ViewIds.qrCodeImage)
        qrCode.setTextColor(ResellerInfoModel.getAppTheme(context))
        // The icon shows only when both `showQrCode` is set and the row is selected.
        if(!showQrCode || !isSelected)
            qrCode.visibility = View.GONE
        else
            qrCode.visibility = View.VISIBLE

        text.setText(item)

        return view
    }
}
