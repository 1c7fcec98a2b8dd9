/*
 * Lists the camera labels of the current session user as one section of CameraGroupItem rows, and
 * asks the hosting activity to open the group detail when a row is tapped. The list is built in
 * the constructor and rebuilt from the session on each reloadData, so label changes appear only
 * after a reload.
 */
package app.ui.cameragroup

import androidx.recyclerview.widget.RecyclerView
import app.camera.config.CameraSessionController
import app.cell.CellType
import app.pager.EntryGroupList
import app.pager.RecyclerPageAdapter
import app.pager.RecyclerPageAdapter.TitledSection
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.controller.activity.settings.CameraGroupListActivity
import com.fenvotor.android.obfuscation.viewholders.CameraGroupListItemCell
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_CameraGroupKt.getCVTCameraGroupListItemCell

class CameraGroupListAdapter (view: RecyclerView, val activity: CameraGroupListActivity?):
    RecyclerPageAdapter(view, getCVTCameraGroupListItemCell()) {

    init {
        reloadData()
    }

    override fun reloadData() {
        val sectionList = EntryGroupList()
        val section = CameraGroupSection(this)

        // A null anywhere in this chain leaves the section empty, but it is still added, so the
        // adapter always has one section.
        val cameraLabels = CameraSessionController.instance?.user?.user?.cameraLabels
        cameraLabels?.forEach { entry ->
            section.addEntry(CameraGroupItem(entry))
        }

        sectionList.add(SectionWrapper(section))
        reloadSections(sectionList)
    }

    override fun didSelectItem(item: Any?, indexPath: CCIndexPath) {
        // Throws when no activity was given; an item that is not a CameraGroupItem is passed on as
        // null.
        activity!!.openGroupDetail(item as? CameraGroupItem)
    }

    class CameraGroupSection(adapter: RecyclerPageAdapter?) : TitledSection(adapter, null) {

        /**
         * The copy is bound to the same adapter, or to none once the weakly held adapter is gone.
         */
        override fun makeCopy(): BaseSection = CameraGroupSection(this.weakReferenceAdapter?. get())

        override fun shouldShowHeader(): Boolean = false

        override fun shouldShowFooter(): Boolean = false

        /**
         * Every row uses the same cell type, whatever its position.
         */
        override fun getCustomViewTypeAtPosition(position: Int): CellType =
            getCVTCameraGroupListItemCell()

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, item: Int) {
            super.onBindItemViewHolder(holder, item)
            // Assumes each entry is a CameraGroupItem, as reloadData adds them; a holder of
            // another type is left unbound.
            val group = entries[item] as CameraGroupItem
            val cell = (holder as? CameraGroupListItemCell)
            cell?.setup(group)
        }

    }

}
