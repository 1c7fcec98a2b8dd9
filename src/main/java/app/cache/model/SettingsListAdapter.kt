/*
 * Shows a list of ValueRecord choices in one section, scrolled to a starting entry, and reports
 * taps to an ItemListener. A tap commits the tapped item first. When both the selected and
 * available lists were supplied, the tap also moves the previous current item into the selection
 * and takes the tapped one out of it, keeping the selection sorted. The footer toggles a
 * multi-select mode that merges the selected items into the shown list or removes them again. With
 * a null selected or available list, a tap only commits, updates the current item and reloads.
 */
package app.cache.model

import androidx.recyclerview.widget.RecyclerView
import app.pager.EntryGroupList
import app.pager.RecyclerPageAdapter
import app.pager.ResolutionUtils.SizeSelector
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.obfuscation.viewholders.CCDataSourceSectionSettings
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_SettingsKt.getCCAdapter_Settings_Cell_Slider
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_SettingsKt.getCCAdapter_Settings_Cell_Text

class SettingsListAdapter(recyclerView: RecyclerView?, values: List<ValueRecord>, selectedValues: List<ValueRecord>?, availableValues: List<ValueRecord>?, entryIndex: Int, listener: ItemListener?)
    : RecyclerPageAdapter(recyclerView, getCCAdapter_Settings_Cell_Text(), getCCAdapter_Settings_Cell_Slider()) {

    private val availableItems: List<ValueRecord>? = availableValues
    /**
     * Each selection replaces this with a new, sorted list rather than changing it in place.
     */
    private var selectedItems: List<ValueRecord>? = selectedValues
    private val listener: ItemListener? = listener
    private var currentItem: ValueRecord? = null
    private var multiSelect = false

    init {
        // Throws if entryIndex is outside values, so callers must pass a non-empty list and a
        // valid index.
        currentItem = values[entryIndex]
        val sectionList = EntryGroupList()

        /// Setup first table section.
        val section = SectionWrapper(CCDataSourceSectionSettings(this, listener))
        section.addAll(values)
        sectionList.add(section)

        reloadSections(sectionList)

        recyclerView?.scrollToPosition(entryIndex)
    }

    override fun didSelectItem(item: Any?, indexPath: CCIndexPath) {
        // The listener hears of the tap before any selection bookkeeping, so it sees the adapter's
        // state from before the tap.
        listener?.onItemCommitted(this, item as? ValueRecord)
        val availItems = availableItems
        val selectItems = selectedItems?.toMutableList()
        if (selectItems != null && availItems != null) {
            // The item that was current before this tap rejoins the selection when it is available
            // and not yet selected; outside multi-select it is also appended back to section 0 and
            // that section is reloaded.
            currentItem?.let { current ->
                if (availItems.contains(current) && selectItems.contains(current) == false) {
                    selectItems.add(current)
                    if (multiSelect == false) {
                        val changeList = EntryGroupList()
                        sectionAtIndex(0, true)?.run {
                            add(current)
                            changeList.add(this)
                            reloadSections(changeList)
                        }
                    }
                }
            }
        }

        currentItem = item as? ValueRecord
        if (availItems != null  && selectItems != null) {
            (item as? ValueRecord)?.run {
                // A tapped item that was already selected leaves the selection, since it is now
                // the current item.
                if (availItems.contains(this) && selectItems.contains(this)) {
                    selectItems.remove(this)
                }
            }
            // Orders by SizeSelector.WIDTH and breaks ties with SizeSelector.HEIGHT; zero or one
            // item needs no sort.
            selectedItems = if (selectItems.count() > 1) {
                selectItems.sortedWith(compareBy(SizeSelector.WIDTH, SizeSelector.HEIGHT)).toList()
            } else {
                selectItems.toList()
            }
        }
        reloadData()
    }

    override fun didSelectFooter() {
        multiSelect = !multiSelect
        val sectionList = EntryGroupList()
        // Leaving multi-select strips the selected items from the section; entering it adds them,
        // sorts the whole section the same way as the selection and replaces its contents with the
        // sorted copy.
        if (multiSelect == false) {
            sectionAtIndex(0, true)?.run {
                removeAll(selectedItems)
                sectionList.add(this)
            }
        } else {
            sectionAtIndex(0, true)?.run {
                addAll(selectedItems)
                val list = items
                val result = if (list == null) {
                    null
                } else if (list.size <= 1) {
                    list.toList()
                } else {
                    (list as List<ValueRecord>).sortedWith(compareBy(SizeSelector.WIDTH, SizeSelector.HEIGHT))
                }
                clear()
                addAll(result)
                sectionList.add(this)
            }
        }

        reloadSections(sectionList)
        // Toggling the footer is reported to the listener as a cancel, after the section has been
        // reloaded.
        listener?.onItemCancelled(this)
    }

}
