package app.camera.grid;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter;

/**
 * Layout action that zooms the grid in and resets the layout.
 */
public final class ZoomInAction implements CameraGridViewAdapter.CameraGridLayoutManager.LayoutAction {
    public final CameraGridViewAdapter.CameraGridLayoutManager manager;

    @Override
    public void perform() {
        CamerasActivity.GridZoom gridZoom = this.manager.gridZoom;
        // The level is read using getItemCount(), stepped by zoomIn and stored back. This happens before the
        // layout reset and the E0 call.
        gridZoom.setLevel(this.manager.zoomIn(gridZoom.getLevel(this.manager.getItemCount())));
        CameraGridViewAdapter.CameraGridLayoutManager.resetLayout(this.manager);
        this.manager.requestLayout();
    }

    public ZoomInAction(CameraGridViewAdapter.CameraGridLayoutManager cameraGridLayoutManager) {
        this.manager = cameraGridLayoutManager;
    }
}
