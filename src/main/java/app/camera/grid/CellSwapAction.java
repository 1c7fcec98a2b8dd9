/*
 * Performs one drag-to-swap step on the camera grid. It exchanges cameras in the adapter's list,
 * re-sorts the list with the owning fragment's selected camera hashes, and records the new
 * positions on the layout manager. It then resets the layout, refreshes the adapter and re-enables
 * the gesture handler. All of its state is shared with the gesture callback's layout manager:
 * currentIndexPath, swapFromIndexPath, swapToIndexPath, startIndexPath and finishPending.
 */
package app.camera.grid;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.settings.CamerasFragment;
import app.camera.settings2.CameraList;
import app.util.CameraSorter;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Objects;

/**
 * Layout action that moves the dragged camera cell to the target cell and re-sorts the cameras.
 */
public final class CellSwapAction implements CameraGridViewAdapter.CameraGridLayoutManager.LayoutAction {
    /**
     * Gesture callback whose recyclerRef and layoutManager supply the adapter, the swap positions
     * and the gesture handler that this action updates.
     */
    public final CameraGridViewAdapter.CameraGridLayoutManager.GestureCallback owner;
    /**
     * Cell the dragged camera moves to; after perform it becomes both the current index path and
     * the recorded swap destination.
     */
    public final CCIndexPath target;

    @Override
    public void perform() {
        // If the weak reference is cleared or the adapter is not a CameraGridViewAdapter, perform
        // changes nothing, not even the handler's enabled flag or finishPending.
        RecyclerView recyclerView = this.owner.recyclerRef.get();
        RecyclerView.Adapter adapter = recyclerView != null ? recyclerView.getAdapter() : null;
        if (!(adapter instanceof CameraGridViewAdapter)) {
            adapter = null;
        }
        CameraGridViewAdapter cameraGridViewAdapter = (CameraGridViewAdapter) adapter;
        if (cameraGridViewAdapter != null) {
            CCIndexPath cCIndexPath = this.owner.layoutManager.currentIndexPath;
            if (cCIndexPath != null) {
                // Exchanges the dragged camera with the target, e.g. current row 2 and target row
                // 5 swap positions 2 and 5; skipped when no cell is current.
                Collections.swap(cameraGridViewAdapter.cameras, cCIndexPath.row, this.target.row);
            }
            CameraGridViewAdapter.CameraGridLayoutManager cameraGridLayoutManager = this.owner.layoutManager;
            CCIndexPath cCIndexPath2 = cameraGridLayoutManager.swapFromIndexPath;
            // A recorded swap pair whose source is not the target is also swapped, e.g. swapFrom
            // row 0 and swapTo row 3 exchange positions 0 and 3.
            if (cCIndexPath2 != null && cameraGridLayoutManager.swapToIndexPath != null && !Objects.equals(this.target, cCIndexPath2)) {
                CameraList cameraList = cameraGridViewAdapter.cameras;
                CameraGridViewAdapter.CameraGridLayoutManager.GestureCallback gestureCallback = this.owner;
                CCIndexPath cCIndexPath3 = gestureCallback.layoutManager.swapFromIndexPath;
                int fromRow = cCIndexPath3.row;
                CameraGridViewAdapter.CameraGridLayoutManager cameraGridLayoutManager2 = gestureCallback.layoutManager;
                CCIndexPath cCIndexPath4 = cameraGridLayoutManager2.swapToIndexPath;
                Collections.swap(cameraList, fromRow, cCIndexPath4.row);
            }
            // The fragment comes from a fresh read of the weak reference; if it is gone, null
            // hashes are passed to the sort.
            RecyclerView recyclerView2 = this.owner.recyclerRef.get();
            CamerasFragment camerasFragment = null;
            RecyclerView.Adapter adapter2 = recyclerView2 != null ? recyclerView2.getAdapter() : null;
            if (!(adapter2 instanceof CameraGridViewAdapter)) {
                adapter2 = null;
            }
            CameraGridViewAdapter cameraGridViewAdapter2 = (CameraGridViewAdapter) adapter2;
            if (cameraGridViewAdapter2 != null) {
                WeakReference<CamerasFragment> weakReference = cameraGridViewAdapter2.fragmentRef;
                camerasFragment = weakReference != null ? weakReference.get() : null;
            }
            String selectedCameraHashes = camerasFragment != null ? camerasFragment.getSelectedCameraHashes() : null;
            // Sorting runs after both swaps, so the final order is whatever CameraSorter produces
            // from the swapped list.
            CameraSorter.sortCameras(cameraGridViewAdapter.cameras, selectedCameraHashes, true);
            CameraGridViewAdapter.CameraGridLayoutManager cameraGridLayoutManager3 = this.owner.layoutManager;
            // The target becomes current, and the next swap pair runs from startIndexPath to the
            // target.
            cameraGridLayoutManager3.currentIndexPath = this.target;
            CCIndexPath cCIndexPath5 = cameraGridLayoutManager3.startIndexPath;
            cameraGridLayoutManager3.swapFromIndexPath = cCIndexPath5;
            cameraGridLayoutManager3.swapToIndexPath = this.target;
            CameraGridViewAdapter.CameraGridLayoutManager.resetLayout(cameraGridLayoutManager3);
            CameraGridViewAdapter cameraGridViewAdapter3 = cameraGridViewAdapter;
            cameraGridViewAdapter3.notifyDataSetChanged();
            GridGestureHandler gridGestureHandler = this.owner.layoutManager.gestureHandler;
            if (gridGestureHandler != null) {
                gridGestureHandler.enabled = true;
            }
            CameraGridViewAdapter.CameraGridLayoutManager.GestureCallback gestureCallback2 = this.owner;
            // A pending finish runs only now, after the swap is applied, and the flag is then
            // cleared.
            if (gestureCallback2.layoutManager.finishPending) {
                gestureCallback2.finish();
                this.owner.layoutManager.finishPending = false;
            }
        }
    }

    public CellSwapAction(CameraGridViewAdapter.CameraGridLayoutManager.GestureCallback gestureCallback, CCIndexPath cCIndexPath) {
        this.owner = gestureCallback;
        this.target = cCIndexPath;
    }
}
