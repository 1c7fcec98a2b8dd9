/*
 * A deferred layout action that resets the grid layout manager and then requests a new layout.
 */
package app.camera.grid;

import com.fenvotor.android.controller.activity.camera.adapter.CameraGridViewAdapter;

/**
 * Layout action that resets the grid layout.
 */
public final class ResetLayoutAction implements CameraGridViewAdapter.CameraGridLayoutManager.LayoutAction {
    public final CameraGridViewAdapter.CameraGridLayoutManager manager;

    public ResetLayoutAction(CameraGridViewAdapter.CameraGridLayoutManager cameraGridLayoutManager) {
        this.manager = cameraGridLayoutManager;
    }

    @Override
    public void perform() {
        CameraGridViewAdapter.CameraGridLayoutManager.resetLayout(this.manager);
        // The layout is requested after the reset so the next pass starts from the reset state.
        this.manager.requestLayout();
    }
}
