/*
 * Shows scanned wireless networks in a single-selection list with one section, and can lay a
 * scan-progress spinner over a parent ConstraintLayout. Picking a network copies its SSID and
 * encryption type into the activity's settings presenter, clears the password there and reloads
 * that form. It then redraws every row so that only the picked one shows as selected. setEntries
 * replaces the whole list, and the constructor calls it with null so the adapter starts with one
 * empty section.
 */
package app.ui.wireless

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import app.cell.CellType
import app.pager.EntryGroupList
import app.pager.RecyclerPageAdapter
import app.pager.RecyclerPageAdapter.TitledSection
import app.view.ids.StringRes
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsActivity
import com.fenvotor.android.obfuscation.viewholders.CCWirelessListEntryCell
import com.fenvotor.android.obfuscation.viewholders.getCCWirelessListEntryCustomView
import com.fenvotor.android.view.CCDialogSpinner

class WirelessListAdapter(recyclerView: RecyclerView, val parentLayout: ConstraintLayout,
                          private val activity: WirelessSettingsActivity?)
    : RecyclerPageAdapter(recyclerView, RecyclerPageAdapter.SelectionMode.SINGLE, getCCWirelessListEntryCustomView()) {

    init {
        setEntries(null)
    }

    /*
     * RecyclerPageAdapter implementation
     */
    override fun didSelectItem(item: Any?, indexPath: CCIndexPath) {
        if (item is WirelessListEntry) {
            activity?.settingsAdapter?.apply {
                // Throws if the entry has no SSID or no encryption type; the password is cleared
                // because it belonged to the previously chosen network.
                setSsid(item.ssid!!)
                settingValues.put(WirelessSettingsPresenter.ENCRYPTION_KEY, item.encryptionType!!)
                settingValues.put(WirelessSettingsPresenter.PASSWORD_KEY, "")
                reloadData()
            }
        }

        // Every row is redrawn, not only the tapped one, so the row that lost the selection also
        // rebinds without its highlight.
        val entries = entriesForSection(0)
        entries?.forEach {
            val path = positionForItem(it)
            path?.let {ipath ->
                updateItemAtIndexPath(ipath)
            }
        }
    }

    /*
     * WirelessListAdapter implementation
     */

    fun showScanProgress() {
        val message = getStringResource(StringRes.WirelessScreen_ScanProcess_Title)
        CCDialogSpinner.show(parentLayout, CCDialogSpinner.AnimationType.FADE, null, false).also {

            // -1 is View.NO_ID; ConstraintSet connections need a real id, so one is generated
            // first.
            if (it.id == -1) {
                it.id = View.generateViewId()
            }

            it.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            // Cloning copies the layout's existing constraints, so applying the set keeps them and
            // only adds the four edge links that stretch the spinner over the whole parent.
            ConstraintSet().apply {
                clone(parentLayout)
                connect(it.id, ConstraintSet.TOP, parentLayout.id, ConstraintSet.TOP, 0)
                connect(it.id, ConstraintSet.RIGHT, parentLayout.id, ConstraintSet.RIGHT, 0)
                connect(it.id, ConstraintSet.BOTTOM, parentLayout.id, ConstraintSet.BOTTOM, 0)
                connect(it.id, ConstraintSet.LEFT, parentLayout.id, ConstraintSet.LEFT, 0)

            }.run {
                applyTo(parentLayout)
            }

            it.labelView.text = message
        }
    }

    fun setEntries(entries: List<WirelessListEntry>?) {
        val sectionList = EntryGroupList()

        /// Setup first table section.
        val section = WirelessEntrySection(this)
        // Null entries leave the section empty; the section itself is still added.
        entries?.also {
            section.addEntries(it)
        }
        sectionList.add(SectionWrapper(section))

        reloadSections(sectionList)
    }


    /*
     * Inner section definition
     */
    class WirelessEntrySection(adapter: RecyclerPageAdapter?) : TitledSection(adapter, null) {

        override fun makeCopy(): BaseSection = WirelessEntrySection(this.weakReferenceAdapter?.get())

        override fun shouldShowHeader(): Boolean = false

        override fun shouldShowFooter(): Boolean = false

        override fun getCustomViewTypeAtPosition(position: Int): CellType =
            getCCWirelessListEntryCustomView()

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, item: Int) {
            super.onBindItemViewHolder(holder, item)

            val entry = entries[item] as WirelessListEntry
            val viewHolder = (holder as? CCWirelessListEntryCell)

            // A row counts as selected when its position equals the row of the first selected
            // object; only the row is compared, which matches because the adapter has a single
            // section.
            var selected = false
            selectedObjects()?.also {
                if (it.count() > 0) {
                    val indexPath = this@WirelessEntrySection.weakReferenceAdapter?.get()?.positionForItem(it.first())
                    indexPath?.also { _indexPath  ->
                        if (_indexPath.row == item) {
                            selected = true
                        }
                    }
                }
            }

            viewHolder?.initialize(entry, selected)
        }

    }

}
