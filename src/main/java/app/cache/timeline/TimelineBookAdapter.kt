/*
 * A pager page that inflates the media playback layout without attaching it and forwards each
 * pager callback to a TimelineItemListener. Each callback casts the page data to TimelineBookItem.
 * Every callback passes the fragment's own view except bindPage, which passes the page view being
 * bound.
 */
package app.cache.timeline

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import app.pager.BasePageFragment
import app.view.ids.LayoutRes
import com.fenvotor.android.adapter.CCIndexPath

class TimelineBookAdapter(itemListener: TimelineItemListener?) : BasePageFragment() {

    /**
     * With no listener every callback does nothing, and because of the safe call the cast on pages
     * is then never evaluated.
     */
    constructor() : this(null)

    private val callbacks: TimelineItemListener? = itemListener

    /*
     * BasePageFragment callbacks
     */
    override fun onPageSelected(pager: ViewPager, indexPath: CCIndexPath, pages: Any?) {
        // With a listener set, page data that is null or not a TimelineBookItem makes the cast
        // throw.
        callbacks?.onItemDownloadClicked(pages as TimelineBookItem, indexPath, view)
    }

    override fun onPageScrolled(pager: ViewPager, indexPath: CCIndexPath, pages: Any?, selected: Boolean) {
        callbacks?.onItemSelectionChanged(pages as TimelineBookItem, indexPath, view, selected)
    }

    override fun onPagePaused(pager: ViewPager, indexPath: CCIndexPath, pages: Any?) {
        callbacks?.onItemInfoClicked(pages as TimelineBookItem, indexPath, view)
    }

    override fun onPageResumed(pager: ViewPager, indexPath: CCIndexPath, pages: Any?) {
        callbacks?.onItemDeleteClicked(pages as TimelineBookItem, indexPath, view)
    }

    override fun onPageReset(pager: ViewPager, indexPath: CCIndexPath, pages: Any?) {
        callbacks?.onItemPlayClicked(pages as TimelineBookItem, indexPath, view)
    }

    override fun bindPage(pager: ViewPager, page: View, indexPath: CCIndexPath, pages: Any?, selected: Boolean) {
        callbacks?.onItemLongPressed(pages as TimelineBookItem, indexPath, page, selected)
    }

    /*
     * BasePageFragment implementation
     */

    override fun createPageView(inflater: LayoutInflater?, container: ViewGroup?): View = inflater!!.inflate(LayoutRes.view_media_playback, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onShow() {
    }

}
