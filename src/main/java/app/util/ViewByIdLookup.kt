package app.util

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A function class to find a view from the item view holder.
 */
class ViewByIdLookup(holder: RecyclerView.ViewHolder, val id: Int) : () -> View {
    private val itemHolder = holder
    /**
     * Throws when no view with this id exists, because the cast rejects null.
     */
    override fun invoke(): View = itemHolder.itemView.findViewById<View>(id) as View
}
