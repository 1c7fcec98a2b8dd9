package com.fenvotor.android.controller.activity.camera.adapter;

import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.cache.ImageLoader;
import app.camera.grid.CellSwapAction;
import app.camera.grid.GridGestureHandler;
import app.camera.grid.ZoomInAction;
import app.camera.grid.ZoomOutAction;
import app.camera.settings.CamerasFragment;
import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraList;
import app.snapshot.SnapshotManager;
import app.snapshot.SnapshotManager.SnapshotSize;
import app.ui.mosaic.MosaicAdapter;
import app.ui.mosaic.MosaicItemListener;
import app.ui.mosaic.MosaicViewHolder;
import app.view.ids.LayoutRes;
import app.view.ids.ViewIds;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.view.CCSingleFingerSwipeRefreshLayout;
import com.fenvotor.android.view.mosaic.CCMosaic;

import java.lang.ref.WeakReference;

/**
 * The cameras of one page of the cameras screen, shown as a mosaic of snapshot cells. Which
 * mosaic a page uses is its PageViewType; a pinch steps it, a long press drags a camera to
 * another cell, and a tap opens the camera's timeline.
 */
public class CameraGridViewAdapter extends MosaicAdapter<CameraItem> implements MosaicItemListener {

    /** The cameras in the order they are shown. */
    public CameraList cameras = new CameraList();
    public WeakReference<CamerasFragment> fragmentRef;

    public CameraGridViewAdapter(CamerasFragment fragment, CameraGridLayoutManager layoutManager) {
        super(layoutManager);
        this.fragmentRef = new WeakReference<>(fragment);
        layoutManager.setCellCallback(this);
    }

    @Override
    public int getItemCount() {
        return cameras.size();
    }

    @Override
    public MosaicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.camera_grid_cell, parent, false);
        return new CameraCellHolder(view);
    }

    @Override
    public void onBindViewHolder(MosaicViewHolder holder, int position) {
        onItemBound(holder, position);
    }

    /**
     * Shows the camera's name and the grid's timeline period, and dims the cell of a camera that
     * is being dragged.
     */
    @Override
    public void onItemBound(MosaicViewHolder viewHolder, int position) {
        CameraCellHolder holder = (CameraCellHolder) viewHolder;
        CameraItem camera = cameras.get(position);
        holder.camera = camera;
        holder.nameView.setText(camera.getName());
        CamerasFragment fragment = fragmentRef.get();
        String period = fragment != null ? fragment.getPeriodLabel() : null;
        holder.periodView.setText(period);
        holder.periodView.setVisibility(period != null ? View.VISIBLE : View.GONE);
        CCIndexPath dragged = ((CameraGridLayoutManager) layoutManager).currentIndexPath;
        holder.itemView.setAlpha(dragged != null && dragged.row == position ? 0.5f : 1.0f);
    }

    /**
     * Once the cell's size is known, shows the cached snapshot at once and fetches a fresh one
     * from the snapshot server.
     */
    @Override
    public void onItemMeasured(MosaicViewHolder viewHolder, int position, Rect rect) {
        CameraCellHolder holder = (CameraCellHolder) viewHolder;
        CameraItem camera = holder.camera;
        if (camera == null || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        android.graphics.Bitmap cached = camera.loadThumbnail(SnapshotSize.THUMBNAIL, rect.width(), rect.height());
        if (cached != null) {
            holder.snapshotView.setImageBitmap(cached);
        }
        String url = SnapshotManager.instance.buildSnapshotUrl(camera.getHash(), camera.getStreamUrl(SnapshotSize.THUMBNAIL), null);
        if (url != null) {
            ImageLoader.instance.load(Uri.parse(url), holder.snapshotView, rect.width(), rect.height(), null);
        }
    }

    @Override
    public void onItemRecycled(MosaicViewHolder viewHolder, int position) {
        ((CameraCellHolder) viewHolder).snapshotView.setImageDrawable(null);
    }

    public static class CameraCellHolder extends MosaicViewHolder {
        public final ImageView snapshotView;
        public final TextView nameView;
        public final TextView periodView;
        public CameraItem camera;

        public CameraCellHolder(View view) {
            super(view);
            snapshotView = (ImageView) view.findViewById(ViewIds.snapshot);
            nameView = (TextView) view.findViewById(ViewIds.camera_name_text_view);
            periodView = (TextView) view.findViewById(ViewIds.effective_time_period_label);
        }
    }

    /**
     * Lays the cells out in the pattern of the page's PageViewType, repeated down the page. The
     * patterns are drawn on a grid six units wide; a cell of the full width keeps a 16:9 shape.
     */
    public static class CameraGridLayoutManager extends CCMosaic.LayoutManager {

        /**
         * Layouts from the largest cells to the smallest, so zooming in steps towards FULL. The
         * ordinal is what the cameras screen stores per page, so the order must stay. NONE means
         * not chosen yet.
         */
        public enum PageViewType {
            NONE(1, new int[][]{{0, 0, 6, 6}}, 6),
            FULL(1, new int[][]{{0, 0, 6, 6}}, 6),
            FULL_HALF_HALF(3, new int[][]{{0, 0, 6, 6}, {0, 6, 3, 3}, {3, 6, 3, 3}}, 9),
            HALF(2, new int[][]{{0, 0, 3, 3}, {3, 0, 3, 3}}, 3),
            TWO_THIRD_ONE_THIRD_ONE_THIRD(3, new int[][]{{0, 0, 4, 4}, {4, 0, 2, 2}, {4, 2, 2, 2}}, 4),
            ONE_THIRD(3, new int[][]{{0, 0, 2, 2}, {2, 0, 2, 2}, {4, 0, 2, 2}}, 2);

            /** Cells in one repeat of the pattern. */
            public final int cellsPerBlock;
            /** Each cell's left, top, width and height: left and width in sixths of the width. */
            public final int[][] cells;
            /** Height of one repeat, in the same units as the cells' tops and heights. */
            public final int blockHeight;

            PageViewType(int cellsPerBlock, int[][] cells, int blockHeight) {
                this.cellsPerBlock = cellsPerBlock;
                this.cells = cells;
                this.blockHeight = blockHeight;
            }
        }

        /** A change to the grid that runs on the UI thread after the current touch event. */
        public interface LayoutAction {
            void perform();
        }

        /**
         * Computes cell rectangles for the current width and layout. A height unit is a sixth of
         * the width scaled to 9:16, so a six-unit square of the pattern is a 16:9 cell.
         */
        public final class GridCalculator {
            public int width() {
                return getWidth();
            }

            public float unitWidth() {
                return width() / 6f;
            }

            public float unitHeight() {
                return unitWidth() * 9f / 16f;
            }

            /** Frame of the whole grid holding count cells. */
            public Rect calculate(int count) {
                PageViewType type = layoutType();
                int blocks = (count + type.cellsPerBlock - 1) / type.cellsPerBlock;
                return new Rect(0, 0, width(), Math.round(blocks * type.blockHeight * unitHeight()));
            }

            /** Cell rectangle of the position, before padding and scrolling. */
            public Rect cellRect(int position) {
                PageViewType type = layoutType();
                int block = position / type.cellsPerBlock;
                int[] cell = type.cells[position % type.cellsPerBlock];
                float top = (block * type.blockHeight + cell[1]) * unitHeight();
                return new Rect(Math.round(cell[0] * unitWidth()), Math.round(top),
                        Math.round((cell[0] + cell[2]) * unitWidth()), Math.round(top + cell[3] * unitHeight()));
            }
        }

        public GridCalculator gridCalculator = new GridCalculator();
        public CamerasActivity.GridZoom gridZoom;
        public GridGestureHandler gestureHandler;
        public GestureCallback gestureCallback;

        /** While dragging: the cell the dragged camera now sits in, and the cell it started in. */
        public CCIndexPath currentIndexPath;
        public CCIndexPath startIndexPath;
        /** The cells of the previous swap of this drag, so the next swap can put them back. */
        public CCIndexPath swapFromIndexPath;
        public CCIndexPath swapToIndexPath;
        /** The drag ended while a swap was still waiting to run; the swap then finishes it. */
        public boolean finishPending;
        /** Width the cached cell rectangles were computed for. */
        public int layoutWidth = -1;

        public CameraGridLayoutManager(RecyclerView recyclerView, CamerasActivity.GridZoom gridZoom, int cellPadding) {
            super(new WeakReference<>(recyclerView), new NoCellCallback(), cellPadding, 6);
            this.gridZoom = gridZoom;
            this.gestureCallback = new GestureCallback(this, new WeakReference<>(recyclerView));
            this.gestureHandler = new GridGestureHandler(recyclerView.getContext(), new WeakReference<>(recyclerView), gestureCallback);
            recyclerView.addOnItemTouchListener(gestureHandler);
        }

        public PageViewType layoutType() {
            PageViewType type = gridZoom != null ? gridZoom.getLevel(getItemCount()) : PageViewType.FULL;
            return type == null || type == PageViewType.NONE ? PageViewType.FULL : type;
        }

        @Override
        public Rect getItemRect(int position) {
            // The mosaic asks for the cell before the first one when nothing is shown yet; it has
            // no area, so it is never visible.
            if (position < 0) {
                return new Rect();
            }
            if (layoutWidth != getWidth()) {
                getCellRects().clear();
                layoutWidth = getWidth();
            }
            CCIndexPath indexPath = new CCIndexPath(position, 0);
            Rect rect = getCellRects().get(indexPath);
            if (rect == null) {
                rect = gridCalculator.cellRect(position);
                getCellRects().put(indexPath, rect);
            }
            // A copy, because callers inset and offset what they get.
            return new Rect(rect);
        }

        /** Left edge of the index's cell within the frame. */
        public int cellOrigin(Rect frame, int index) {
            return frame.left + gridCalculator.cellRect(index).left;
        }

        /** A cell of the current layout's first cell size at the given corner, inset by padding. */
        public Rect createCellRect(int left, int top, float padding) {
            Rect size = gridCalculator.cellRect(0);
            int inset = Math.round(padding);
            return new Rect(left + inset, top + inset, left + size.width() - inset, top + size.height() - inset);
        }

        @Override
        public RecyclerView.LayoutParams generateDefaultLayoutParams() {
            return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public boolean canScrollVertically() {
            return true;
        }

        /** The adapter's cameras changed: lay the grid out again from the top. */
        @Override
        public void onItemsChanged() {
            resetLayout(this);
            requestLayout();
        }

        public PageViewType zoomIn(PageViewType level) {
            int ordinal = Math.max(PageViewType.FULL.ordinal(), level.ordinal() - 1);
            return PageViewType.values()[ordinal];
        }

        public PageViewType zoomOut(PageViewType level) {
            int ordinal = Math.min(PageViewType.ONE_THIRD.ordinal(), Math.max(PageViewType.FULL.ordinal(), level.ordinal()) + 1);
            return PageViewType.values()[ordinal];
        }

        /**
         * Forgets the cell rectangles, so the next layout pass places the cells by the current
         * layout type, and keeps the scroll position within the grid's new height.
         */
        public static void resetLayout(CameraGridLayoutManager manager) {
            manager.getCellRects().clear();
            int minScrollOffset = manager.updateScrollBounds(true);
            if (manager.getScrollOffset() < minScrollOffset) {
                manager.setScrollOffset(minScrollOffset);
                manager.setLastScrollOffset(minScrollOffset);
            }
        }

        /**
         * Lets the page turn and pull-to-refresh work (enabled) or keeps them from taking a pinch
         * or a drag on the grid (not enabled). Enabling also ends a drag still in progress.
         */
        public void applyLayout(ViewPager pager, SwipeRefreshLayout refreshLayout, boolean enabled) {
            if (pager != null) {
                pager.setEnabled(enabled);
            }
            if (refreshLayout instanceof CCSingleFingerSwipeRefreshLayout) {
                ((CCSingleFingerSwipeRefreshLayout) refreshLayout).setHARDEnable(enabled);
            } else if (refreshLayout != null) {
                refreshLayout.setEnabled(enabled);
            }
            if (enabled && startIndexPath != null) {
                gestureCallback.finish();
            }
        }

        /** Cell callbacks until an adapter takes the role. */
        static final class NoCellCallback implements MosaicItemListener {
            @Override
            public void onItemBound(MosaicViewHolder viewHolder, int i) {
            }

            @Override
            public void onItemMeasured(MosaicViewHolder mosaicViewHolder, int i, Rect rect) {
            }

            @Override
            public void onItemRecycled(MosaicViewHolder mosaicViewHolder, int i) {
            }
        }

        /**
         * Turns the grid's gestures into layout actions: a pinch of more than a fifth zooms one
         * step, a drag over another cell swaps the dragged camera into it, and a tap opens the
         * camera.
         */
        public static class GestureCallback implements GridGestureHandler.GestureListener {
            public final CameraGridLayoutManager layoutManager;
            public final WeakReference<RecyclerView> recyclerRef;
            public float zoomTotal;
            public boolean zoomed;

            public GestureCallback(CameraGridLayoutManager layoutManager, WeakReference<RecyclerView> recyclerRef) {
                this.layoutManager = layoutManager;
                this.recyclerRef = recyclerRef;
            }

            public CamerasFragment fragment() {
                RecyclerView recyclerView = recyclerRef.get();
                RecyclerView.Adapter adapter = recyclerView != null ? recyclerView.getAdapter() : null;
                return adapter instanceof CameraGridViewAdapter ? ((CameraGridViewAdapter) adapter).fragmentRef.get() : null;
            }

            public void setPageGesturesEnabled(boolean enabled) {
                CamerasFragment fragment = fragment();
                if (fragment != null) {
                    layoutManager.applyLayout(fragment.getPager(), fragment.swipeRefreshLayout, enabled);
                }
            }

            /** Runs the action after the current touch event, with gestures held until it has. */
            public void post(final LayoutAction action) {
                RecyclerView recyclerView = recyclerRef.get();
                if (recyclerView != null) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            action.perform();
                        }
                    });
                }
            }

            @Override
            public void onPinchStart() {
                zoomTotal = 0f;
                zoomed = false;
                setPageGesturesEnabled(false);
            }

            @Override
            public void onZoom(float f) {
                // A grid without a page has no zoom level to step.
                if (zoomed || layoutManager.gridZoom == null) {
                    return;
                }
                zoomTotal += f;
                if (zoomTotal > 20f) {
                    zoomed = true;
                    post(new ZoomInAction(layoutManager));
                } else if (zoomTotal < -20f) {
                    zoomed = true;
                    post(new ZoomOutAction(layoutManager));
                }
            }

            @Override
            public void onPinchEnd() {
                setPageGesturesEnabled(true);
            }

            @Override
            public void onTap(View view, int position) {
                CamerasFragment fragment = fragment();
                if (fragment != null && position >= 0) {
                    fragment.openCamera(position);
                }
            }

            /** Long press: the drag of the pressed camera starts. */
            @Override
            public void onDragMove(Point point, View view, int position) {
                if (position < 0) {
                    return;
                }
                layoutManager.startIndexPath = new CCIndexPath(position, 0);
                layoutManager.currentIndexPath = layoutManager.startIndexPath;
                layoutManager.swapFromIndexPath = null;
                layoutManager.swapToIndexPath = null;
                layoutManager.finishPending = false;
                setPageGesturesEnabled(false);
                view.setAlpha(0.5f);
            }

            /** The finger moved by offset from the long press; over another cell, swap into it. */
            @Override
            public void onDragStart(Point offset) {
                RecyclerView recyclerView = recyclerRef.get();
                GridGestureHandler handler = layoutManager.gestureHandler;
                if (recyclerView == null || layoutManager.currentIndexPath == null || !handler.enabled) {
                    return;
                }
                View target = recyclerView.findChildViewUnder(handler.lastPoint.x + offset.x, handler.lastPoint.y + offset.y);
                RecyclerView.ViewHolder holder = target != null ? recyclerView.getChildViewHolder(target) : null;
                int position = holder != null ? holder.getAbsoluteAdapterPosition() : -1;
                if (position >= 0 && position != layoutManager.currentIndexPath.row) {
                    handler.enabled = false;
                    post(new CellSwapAction(this, new CCIndexPath(position, 0)));
                }
            }

            @Override
            public void onDragEnd() {
                if (!layoutManager.gestureHandler.enabled) {
                    layoutManager.finishPending = true;
                } else {
                    finish();
                }
            }

            /** Ends the drag: the cells are shown plainly again and the page gestures return. */
            public void finish() {
                layoutManager.currentIndexPath = null;
                layoutManager.startIndexPath = null;
                layoutManager.swapFromIndexPath = null;
                layoutManager.swapToIndexPath = null;
                RecyclerView recyclerView = recyclerRef.get();
                if (recyclerView != null && recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
                setPageGesturesEnabled(true);
            }
        }
    }
}
