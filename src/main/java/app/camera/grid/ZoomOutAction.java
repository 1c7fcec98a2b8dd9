package app.camera.grid;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter;

/**
 * Layout action that zooms the grid out and resets the layout.
 */
public final class ZoomOutAction implements CameraGridViewAdapter.CameraGridLayoutManager.LayoutAction {
    public final CameraGridViewAdapter.CameraGridLayoutManager manager;

    @Override
    public void perform() {
        CamerasActivity.GridZoom gridZoom = this.manager.gridZoom;
        // The level is read using getItemCount(), stepped by zoomOut and stored back. This happens before the
        // layout reset and the E0 call.
        gridZoom.setLevel(this.manager.zoomOut(gridZoom.getLevel(this.manager.getItemCount())));
        CameraGridViewAdapter.CameraGridLayoutManager.resetLayout(this.manager);
        this.manager.requestLayout();
    }

    public ZoomOutAction(CameraGridViewAdapter.CameraGridLayoutManager cameraGridLayoutManager) {
        this.manager = cameraGridLayoutManager;
    }
}
