/*
 * onCreate reads the static CameraSessionController instance, calls the subclass's initModel only
 * when it exists, and records the outcome in modelReady for subclasses to check. The fragment is
 * in the controller's refreshListeners only between onResume and onPause. onStateChanged and
 * onIdle set and clear the refreshing flag and mirror it on refreshLayout when one is set.
 */
package app.ui.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.camera.config.CameraSessionController;
import app.util.AppUtils;

/**
 * Fragment bound to the shared CameraSessionController. While resumed it is registered as a
 * refresh listener of the controller and mirrors the refresh state on its SwipeRefreshLayout.
 */

public abstract class BaseModelFragment extends MessageFragment implements CameraSessionController.RefreshListener {

	public boolean modelReady = false;
    public CameraSessionController model = null;
    public SwipeRefreshLayout refreshLayout = null;
    public boolean refreshing = false;

	@Override
	public void onCreate(Bundle savedInstanceState){
        AppUtils.log(requireActivity(), getLogTag(), "onCreate");

		mRetainInstance = true;

		modelReady = true;
		// The controller comes from CameraSessionController.instance. initModel runs only when it is
		// non-null. Otherwise modelReady stays false so subclasses can skip building their views.
		model = CameraSessionController.instance;
		if(model != null) initModel(savedInstanceState);
		else {
            AppUtils.log(requireActivity(), getLogTag(), "Null model");
			modelReady = false;
		}

        super.onCreate(savedInstanceState);
	}

	public abstract void initModel(Bundle savedInstanceState);

	@Override
	public void onPause(){
		// super.onPause is not called; mCalled, the flag the base Fragment checks after lifecycle
		// callbacks, is set directly instead.
		mCalled = true;
        refreshing = false;
        if(refreshLayout != null) refreshLayout.setRefreshing(false);
		// Undoes the add in onResume, so the listener list holds this fragment only while it is
		// resumed.
		if(model != null)  model.refreshListeners.remove(this);

        if((requireActivity() instanceof BaseActivity)) {
            BaseActivity ba = ((BaseActivity) requireActivity());
            if(ba.isDefaultEnabled()) {
                // When the host's isDefaultEnabled is true, showHudOnContent is called with false
                // as the fragment pauses.
                ba.showHudOnContent(null, null, false, 0.0F);
            }
        }
	}

	@Override
	public void onResume(){
		mCalled = true;

		if(model != null) {
			// If the controller still has pending work on resume, the spinner is switched on
			// through post, so the call runs after the current layout pass.
			if (refreshLayout != null && model.hasPendingWork()) {
				refreshLayout.post(new Runnable() {
					@Override
					public void run() {
						refreshLayout.setRefreshing(true);
					}
				});
			}

			model.refreshListeners.add(this);
		}
	}

	public abstract String getLogTag();

    /**
     * Turns the spinner on; onIdle below clears both the flag and the spinner.
     */
    public void onStateChanged() {
        refreshing = true;
        if(refreshLayout != null) refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void onRefresh() {
        Activity activity = requireActivity();
        // Only a BaseSideMenuActivity host reloads its menu data; for any other host a refresh
        // does nothing.
        if(activity != null && (activity instanceof BaseSideMenuActivity)) {
            ((BaseSideMenuActivity)activity).reloadMenuData();
        }
    }

    public void onIdle() {
        refreshing = false;
        if(refreshLayout != null) refreshLayout.setRefreshing(refreshing);
    }
}
