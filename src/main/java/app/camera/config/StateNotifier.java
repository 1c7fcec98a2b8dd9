package app.camera.config;

import app.util.WeakArrayList;

/**
 * Announces a kind of model update to each live SessionListener.
 */
public class StateNotifier implements WeakArrayList.IndexedPredicate {
	/**
	 * Each instance carries one kind, and every live listener receives that same kind.
	 */
	@Override
	public boolean test(Object element, int index) {
		((CameraSessionController.SessionListener) element).onChangeRequested(kind);
		return true;
	}

	public final CameraSessionController.RefreshKind kind;

	public StateNotifier(CameraSessionController session, CameraSessionController.RefreshKind kind) {
		this.kind = kind;
	}
}
