/*
 * Base for a pager item holder: subclasses inflate the view and may override any of the pager
 * callbacks, which all do nothing by default.
 */
package app.pager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.fenvotor.android.adapter.CCIndexPath
import java.lang.ref.WeakReference

abstract class SettingViewHolder {

    /**
     * Holds the view weakly, so findView returns null once it is gone.
     */
    @JvmField var view: WeakReference<View>? = null

    abstract fun createView(inflater: LayoutInflater, parent: ViewGroup): View

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findView(id: Int): T{
        return view?.get()?.findViewById<View>(id) as T
    }

    open fun onItemBound(pager: ViewPager, path: CCIndexPath, value: Any?){}
    open fun onItemRecycled(pager: ViewPager, path: CCIndexPath, value: Any?){}
    open fun onItemClicked(pager: ViewPager, path: CCIndexPath, value: Any?){}
    open fun onItemChanged(pager: ViewPager, path: CCIndexPath, value: Any?, focused: Boolean){}
    open fun onItemFocusChanged(pager: ViewPager, path: CCIndexPath, value: Any?, focused: Boolean){}

}
