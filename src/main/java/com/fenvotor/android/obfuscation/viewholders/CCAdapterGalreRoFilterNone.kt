/*
 * Builds one section from the given filter items and keeps each item's enabled flag in step with
 * the list. The select and deselect callbacks set the flag, refresh every row and then call the
 * item's listener, if set. setCheck sets one value on all items and refreshes without calling any
 * listener. Entries are added with their current flags, so the list starts from the items' own
 * state.
 */
package com.fenvotor.android.obfuscation.viewholders

import androidx.recyclerview.widget.RecyclerView

import app.pager.EntryGroupList
import app.pager.RecyclerPageAdapter
import app.pager.RecyclerPageAdapter.SectionWrapper
import app.pager.RecyclerPageAdapter.SelectionMode

import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_GalreRoFilterKt.FilterCell

/**
 * Same list as CCAdapterGalreRoFilter, but built with SelectionMode.NONE instead of a
 * caller-chosen mode.
 */
class CCAdapterGalreRoFilterNone(recyclerView: RecyclerView, items: List<GalreRoFilterItem>) :
    RecyclerPageAdapter(recyclerView, SelectionMode.NONE, FilterCell) {

    init {
        populate(items)
    }

    private fun populate(items: List<GalreRoFilterItem>)
    {
        val sections = EntryGroupList()
        val itemSection = FilterItemSection(this, "Selector")
        for (item in items) {
            itemSection.addEntry(item, item.enabled)
        }

        sections.add(SectionWrapper(itemSection))
        reloadSections(sections)
    }

    override fun didDeselectItem(item: Any?, path: CCIndexPath?) {
        val filterItem = item as GalreRoFilterItem
        filterItem.enabled = false
        notifyDataSetChanged()

        filterItem.listener?.onFilterUpdated()
    }

    override fun didSelectItem(item: Any?, path: CCIndexPath?) {
        // The base selection handling runs first; deselection skips the base call and only changes
        // the flag.
        super.didSelectItem(item, path)

        val filterItem = item as GalreRoFilterItem
        filterItem.enabled = true
        notifyDataSetChanged()

        filterItem.listener?.onFilterUpdated()
    }

    fun setCheck(enabled: Boolean) {
        // first section contains all items
        val section = getSectionForPosition(0) as FilterItemSection?
        val itemList = section!!.entries
        for (obj in itemList) {
            val filterItem = obj as GalreRoFilterItem
            filterItem.enabled = enabled
        }
        notifyDataSetChanged()
    }
}
