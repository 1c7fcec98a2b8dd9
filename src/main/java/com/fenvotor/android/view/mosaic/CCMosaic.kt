package com.fenvotor.android.view.mosaic

import android.graphics.Rect

import androidx.recyclerview.widget.RecyclerView

import app.ui.mosaic.IntegerArrayList
import app.ui.mosaic.MosaicItemListener
import app.ui.mosaic.MosaicViewHolder
import app.ui.mosaic.ViewHolderSparseArray

import app.util.AppUtils

import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter

import java.lang.ref.WeakReference

class CCMosaic {
    // ************************************************************************
    // CCMosaic.LayoutManager
    // ************************************************************************
    abstract class LayoutManager : RecyclerView.LayoutManager {

        /**
         * Return the rectangle of the item at position; subclasses provide it
         */
        open fun getItemRect(position: Int): Rect?
        {
            return null
        }

        /**
         * Held weakly; when the view is gone, visibility checks return false and scroll bounds are
         * not updated.
         */
        var recyclerViewRef: WeakReference<RecyclerView>
        var columnCount = 0
        var cellCallback: MosaicItemListener
        val cellPadding: Int

        var lastItemCount = 0
        var scrollOffset = 0
        var lastScrollOffset = 0
        /**
         * Starts positive to mean not yet measured; updateScrollBounds keeps recomputing while it
         * stays above 0.
         */
        var minScrollOffset = 1
        var autoMeasure = true
        var recycler: RecyclerView.Recycler? = null
        /**
         * Set by requestLayout and cleared by onLayoutChildren; layout passes without it do nothing.
         */
        var pendingLayout = false
        /**
         * Adapter position to the holder currently attached for that position.
         */
        var shownCellIndexes = ViewHolderSparseArray()
        val cellRects = HashMap<CCIndexPath, Rect>()

        /**
         * @param cellCallback    The callback instance called during layout
         * @param cellPadding     Padding around the cell's rectangle. The laid out cell is inset by it on every side.
         * @param recyclerViewRef Weak reference to the recycler view instance
         */
        constructor(recyclerViewRef: WeakReference<RecyclerView>, cellCallback: MosaicItemListener, cellPadding: Int, columnCount: Int)
        {
            this.recyclerViewRef = recyclerViewRef
            this.cellCallback = cellCallback
            this.cellPadding = cellPadding
            this.columnCount = columnCount
        }

        /**
         * Return a rectangle for a given CCIndexPath
         *
         * @param indexPath         The IndexPath to generate a rectangle for
         * @param includePadding    If True then the rectangle stored will be expanded by cellPadding
         * @param applyScrollOffset If True then the rectangle is offset by the negated scroll offset
         * @return A rectangle for the given indexPath
         */
        fun getCellRect(indexPath: CCIndexPath, includePadding: Boolean, applyScrollOffset: Boolean): Rect
        {
            val rect: Rect
            if (cellRects.containsKey(indexPath))
            {
                // Copied so padding and scroll offset never change the stored rectangle.
                rect = Rect(cellRects[indexPath])
                if (includePadding)
                {
                    rect.left -= cellPadding
                    rect.top -= cellPadding
                    rect.right += cellPadding
                    rect.bottom += cellPadding
                }

                if (applyScrollOffset)
                {
                    rect.offset(0, -scrollOffset)
                }
            }
            else {
                // Uncached rectangles are only computed for CameraGridLayoutManager; any other
                // subclass throws here.
                val mosaic = this as CameraGridViewAdapter.CameraGridLayoutManager
                val frameRect = mosaic.gridCalculator.calculate(mosaic.itemCount)
                val headIndex = indexPath.row
                val left = mosaic.cellOrigin(frameRect, headIndex)
                val top = frameRect.top + mosaic.gridCalculator.cellRect(headIndex).top
                rect = mosaic.createCellRect(left, top, 0f)
            }
            return rect
        }

        /**
         * Add and remove rectangles based on whether they intersect the visible rectangle
         */
        fun updateVisibleCells(recycler: RecyclerView.Recycler?)
        {
            // Get rid of off-screen views
            val positionsToRemove = IntegerArrayList()
            // Trims off-screen cells from each end and stops at the first visible one, so
            // invisible cells between visible ones stay attached.
            val startKey = shownCellIndexes.minKey()
            val endKey = shownCellIndexes.maxKey()

            // Remove from the start up to the first item that is visible on screen
            var i = startKey
            while (i <= endKey)
            {
                if (isRectVisible(getScrolledRect(i)))
                {
                    break
                }
                else {
                    if (!positionsToRemove.contains(i))
                    {
                        positionsToRemove.add(i)
                    }
                }

                i += 1
            }

            // Then from the end
            var j = endKey
            while (j >= startKey)
            {
                if (isRectVisible(getScrolledRect(j)))
                {
                    break
                }
                else {
                    if (!positionsToRemove.contains(j))
                    {
                        positionsToRemove.add(j)
                    }
                }

                j -= 1
            }

            for (position in positionsToRemove)
            {
                // A negative position never has a view, so it is skipped.
                if (position < 0)
                {
                    continue
                }

                val viewHolder = shownCellIndexes.get(position)
                if (viewHolder != null)
                {
                    cellCallback.onItemRecycled(viewHolder, position)
                    removeView(viewHolder.itemView)
                    shownCellIndexes.delete(position)
                }
            }

            // Add new views
            val positionsToAdd = IntegerArrayList()
            val startKey2 = shownCellIndexes.minKey()
            val endKey2 = shownCellIndexes.maxKey()
            // Each scan stops after missThreshold invisible cells of its own.
            var miss = 0
            val missThreshold = 5
            val itemSize = itemCount

            i = startKey2 - 1
            while (i >= 0)
            {
                if (isRectVisible(getScrolledRect(i)))
                {
                    if (!positionsToAdd.contains(i))
                    {
                        positionsToAdd.add(i)
                    }
                }
                else {
                    miss += 1
                    if (miss >= missThreshold)
                    {
                        break
                    }
                }

                i -= 1
            }

            miss = 0
            j = endKey2 + 1
            while (j < itemSize)
            {
                if (isRectVisible(getScrolledRect(j)))
                {
                    if (!positionsToAdd.contains(j))
                    {
                        positionsToAdd.add(j)
                    }
                }
                else {
                    miss += 1
                    if (miss >= missThreshold)
                    {
                        break
                    }
                }

                j += 1
            }

            // Fills gaps so shown cells form one unbroken range: shown {4,5} plus new {8} also
            // adds 6 and 7.
            val fullList = ArrayList<Int>()
            for (k in 0 until shownCellIndexes.size())
            {
                fullList.add(shownCellIndexes.keyAt(k))
            }

            fullList.addAll(positionsToAdd)
            fullList.sort()
            if (fullList.size > 0)
            {
                val firstInd = fullList[0]
                val lastInd = fullList[fullList.size - 1]

                var k = firstInd
                while (k <= lastInd)
                {
                    if (!fullList.contains(k) && !positionsToAdd.contains(k))
                    {
                        positionsToAdd.add(k)
                    }

                    // Breaking here keeps k from overflowing when lastInd is Int.MAX_VALUE.
                    if (k == lastInd)
                    {
                        break
                    }
                    k += 1
                }
            }

            // Laid out in the order they were collected, not sorted.
            for (m in 0 until positionsToAdd.size)
            {
                val position = positionsToAdd.get(m)
                layoutCell(position, recycler)
            }
        }

        /**
         * Create view instances for the cells in the recyclerview
         */
        override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?)
        {
            // Runs only after requestLayout flagged a pass; with a null recycler the flag is still cleared
            // and nothing is laid out.
            if (pendingLayout)
            {
                pendingLayout = false

                this.recycler = recycler
                if (recycler != null)
                {
                    // Recycle any existing cells
                    for (i in 0 until shownCellIndexes.size())
                    {
                        val position = shownCellIndexes.keyAt(i)
                        // Callbacks run before the views are removed, while each holder is still
                        // attached.
                        cellCallback.onItemRecycled(shownCellIndexes.get(position), position)
                    }

                    // Remove all views and cells
                    var j = childCount
                    while (--j >= 0)
                    {
                        removeViewAt(j)
                    }

                    // Layout cells
                    val itemCount = itemCount
                    if (itemCount > 0)
                    {
                        // Get min scrollOffset - which is the forced size of the grid
                        updateScrollBounds(true)

                        // If the amount of cells doesn't match, we need to recalculate positions
                        if (lastItemCount == itemCount)
                        {
                            for (k in 0 until shownCellIndexes.size())
                            {
                                layoutCell(shownCellIndexes.keyAt(k), this.recycler)
                            }
                        } else {
                            shownCellIndexes.clear()
                            scrollOffset = 0
                            lastScrollOffset = scrollOffset
                        }

                        updateVisibleCells(this.recycler)
                    }

                    // Updated only when a recycler was supplied.
                    lastItemCount = itemCount
                }
            }
        }

        /**
         * Flag a layout pass as pending and defer to the base implementation only once until it runs
         */
        override fun requestLayout()
        {
            // Repeated requests before the next layout reach super.requestLayout only once.
            if (!pendingLayout)
            {
                pendingLayout = true

                super.requestLayout()
            }
        }

        // Respond to changes in the Y axis
        override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int
        {
            // Get offset, clamping min and max at top and bottom respectively
            scrollOffset -= dy
            // scrollOffset stays within [minScrollOffset, 0]; offset 0 and dy 30 give -30, and a
            // bound of -20 caps that at -20.
            scrollOffset = Math.min(scrollOffset, 0)

            // Update scroll bounds each time we scroll
            scrollOffset = Math.max(scrollOffset, updateScrollBounds(false))

            // Cache last offset so we know how far we've moved
            val d = scrollOffset - lastScrollOffset
            // Children are moved by the change directly instead of being laid out again.
            if (d != 0)
            {
                // Offset the layout
                for (i in 0 until childCount)
                {
                    val child = getChildAt(i)
                    child!!.offsetTopAndBottom(d)
                }

                // When we move, update layout
                lastScrollOffset = scrollOffset
                if (d > 0)
                {
                    updateVisibleCells(recycler)
                }
                else if (d < 0)
                {
                    updateVisibleCells(recycler)
                }

            }

            // Consume
            return -d
        }

        override fun isAutoMeasureEnabled(): Boolean
        {
            return autoMeasure
        }

        /**
         * Called by the adapter's observer when its whole data set changed; lays the cells out again
         */
        open fun onItemsChanged()
        {
            requestLayout()
        }

        fun makeRect(left: Int, top: Int, width: Int, height: Int): Rect
        {
            return Rect(left, top, left + width, top + height)
        }

        /**
         * Return a rectangle for the cell at position based on it's index and what the scrollOffset is
         *
         * @param position The index of the item
         * @return A rect for the cell to be laid out
         */
        fun getScrolledRect(position: Int): Rect
        {
            // Get cell rectangle
            val tmp = getItemRect(position)

            // Apply padding
            val rect = tmp!!
            // Inset inward, while getCellRect with includePadding grows outward.
            rect.left += cellPadding
            rect.top += cellPadding
            rect.right -= cellPadding
            rect.bottom -= cellPadding

            // Offset
            rect.offset(0, scrollOffset)
            return rect
        }

        /**
         * Return if the cell rectangle is visible or not.
         *
         * @param cellRect rectangle
         * @return True if the rectangle intersects the recycler view's bounds
         */
        fun isRectVisible(cellRect: Rect?): Boolean
        {
            var visible = false

            val recyclerView = recyclerViewRef.get()
            if (recyclerView != null)
            {
                // Copied because intersect overwrites its receiver.
                val tmp = Rect(cellRect)
                visible = tmp.intersect(AppUtils.getViewRect(recyclerView))
            }

            return visible
        }

        /**
         * Measure the layout to know the minScrollOffset from the bottom of the last cells
         */
        fun updateScrollBounds(force: Boolean): Int
        {
            // Early exit if already well-set
            if (minScrollOffset > 0 || force)
            {
                // Without force, a measured value (0 or below) is returned as is.
                val itemCount = itemCount
                if (itemCount > 0)
                {
                    // Find the lowest cell bottom
                    var bottom = 0
                    for (i in 0 until itemCount)
                    {
                        val rect = getItemRect(i)
                        bottom = Math.max(bottom, rect!!.bottom)
                    }

                    // Clamp min scroll offset using the height of the recycler view
                    val recyclerView = recyclerViewRef.get()
                    if (recyclerView != null)
                    {
                        // Bottom 1500 and view height 1000 give -500; shorter content gives a
                        // positive value, clamped to 0.
                        minScrollOffset = -(bottom - recyclerView.height)
                        minScrollOffset = Math.min(minScrollOffset, 0)
                    }
                }
            }

            return minScrollOffset
        }

        /**
         * Layout the cell for the given position
         *
         * @param position The index of the cell
         * @param recycler Used for getting the recycled cell
         */
        fun layoutCell(position: Int, recycler: RecyclerView.Recycler?)
        {
            if (position >= 0)
            {
                // Get rectangle
                val tmp = getScrolledRect(position)

                // Get the view from the model and update the rect and layout params
                val view = recycler!!.getViewForPosition(position)

                val layoutParams = view.layoutParams as RecyclerView.LayoutParams
                layoutParams.width = tmp.width()
                layoutParams.height = tmp.height()

                // -1 appends the view after existing children.
                addView(view, -1)
                // Size comes from the layout params set above; no space is reported as already
                // used.
                measureChild(view, 0, 0)

                // Apply layout to the cell
                val left = tmp.left
                val top = tmp.top
                val right = tmp.right
                val bottom = tmp.bottom
                layoutDecorated(view, left, top, right, bottom)

                // Notify callback
                val recyclerView = recyclerViewRef.get()
                if (recyclerView != null)
                {
                    val holder = recyclerView.getChildViewHolder(view) as MosaicViewHolder
                    cellCallback.onItemMeasured(holder, position, tmp)
                    // If the view is gone, the cell is added and laid out but not tracked here.
                    shownCellIndexes.put(position, holder)
                }
            }
        }
    }
}
