package app.camera.config;

import android.content.Context;
import android.os.AsyncTask;

import app.util.AppUtils;
import app.util.WeakArrayList;
import app.camera.settings2.CameraFieldForm;
import app.camera.settings2.CameraSettingsEditor;
import app.camera.settings2.CameraTasks;
import app.camera.task2.AddCameraTask;
import app.camera.task2.AnalyticsXmlTask;
import app.camera.task2.EditCameraTask;
import app.data.schedule.ScheduleManager;
import app.media.timeline.TimelineMediaManager;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager;
import com.fenvotor.android.model.user.UserModel;

/**
 * Holds the session's model parts and stale flags. hasPendingWork stays true while any flag is set
 * or the analytics task is unfinished.
 */
public class CameraSessionController {

	public static CameraSessionController instance;
	public Context context = null;
	public UserModel user = null;
	public CameraTasks cameraRepository = null;
	public ScheduleManager userUpdateListener = null;
	public TimelineMediaManager streamController = null;
	public CameraFieldForm cameraLoader = null;
	public CameraSettingsEditor recordingLoader = null;
	public AnalyticsXmlTask pendingTask = null;
	public WeakArrayList refreshListeners = new WeakArrayList();
	public WeakArrayList sessionListeners = new WeakArrayList();
	public boolean userStale = false;
	public boolean cameraStale = false;
	public boolean ownerStale = false;
	public boolean addCameraStale = false;
	public boolean editCameraStale = false;
	public ExtraListener extraListener;

	public CameraSessionController(Context context) {
		this.context = context;
		user = new UserModel(this, context);
		cameraRepository = new CameraTasks(this, context);
		userUpdateListener = new ScheduleManager(this, context);
		(userUpdateListener.userModel = user).addUpdateListener(userUpdateListener);
		cameraLoader = new CameraFieldForm(this, context);
		recordingLoader = new CameraSettingsEditor(this, context);
		streamController = new TimelineMediaManager(this, context);
	}

	/**
	 * Tasks are cancelled before their items are cleared, because AsyncTask then calls onCancelled
	 * instead of onPostExecute and a late result cannot refill them. The stale flags are left as
	 * they are.
	 */
	public void clear() {
		AppUtils.log(context, "Model", "Clearing model");
		user.clear();
		cameraRepository.cancelAll();
		userUpdateListener.cancelTasks();

		if (cameraLoader.loadTask != null) {
			cameraLoader.loadTask.cancel(true);
			cameraLoader.loadTask = null;
		}
		cameraLoader.cameraTypes.clear();
		cameraLoader.loading = false;
		cameraLoader.loaded = false;
		cameraLoader.result = null;

		if (recordingLoader.loadTask != null) {
			recordingLoader.loadTask.cancel(true);
			recordingLoader.loadTask = null;
		}
		recordingLoader.cameraTypes.clear();
		recordingLoader.loading = false;
		recordingLoader.loaded = false;
		recordingLoader.result = null;

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		// Drops the analytics data held by the shared manager.
		GalreRoManager.getInstance().dataMap = null;
		streamController.clearState();
	}

	/**
	 * Marks the add or edit camera form as no longer stale, notifies the
	 * session listeners of that update, and notifies them that the model
	 * is idle if no other work is pending.
	 */
	public void requestCameraForm(final ActionType action) {
		if (action == ActionType.ADD) {
			addCameraStale = false;
			sessionListeners.forEachLive(new StateNotifier(this, RefreshKind.ADD_CAMERA_XML));
		} else {
			editCameraStale = false;
			sessionListeners.forEachLive(new StateNotifier(this, RefreshKind.EDIT_CAMERA_XML));
		}


		// This check comes after the form's flag is cleared, so finishing the last pending form
		// sends the idle notification.
		if (!hasPendingWork()) {
			notifyIdle();
		}
	}

	/**
	 * Marks the user data as no longer stale and notifies the session
	 * listeners. If other work is still pending, starts the schedule,
	 * analytics and camera form fetches the user has access to; otherwise
	 * notifies the listeners that the model is idle. Always starts a
	 * media load afterwards.
	 */
	public void refreshSession() {
		userStale = false;
		sessionListeners.forEachLive(new StateNotifier(this, RefreshKind.USER));

		if (!hasPendingWork()) {
			notifyIdle();
		} else {
			// ownerStale is set before the fetch, so repeated calls start no second schedule fetch
			// until it is cleared.
			if (user.getUser().hasUserAccess(UserRole.OWNER) && !ownerStale) {
				ownerStale = true;
				userUpdateListener.fetchSchedules();
			}

			// Only one analytics task is kept. hasPendingWork looks at the current one only.
			if (pendingTask != null) {
				pendingTask.cancel(true);
				pendingTask = null;
			}

			pendingTask = new AnalyticsXmlTask(this);
			pendingTask.execute((Void[]) null);


			if (user.getUser().hasUserAccess(UserRole.ADMIN)) {
				// Each old loader task is cancelled before being replaced. THREAD_POOL_EXECUTOR
				// lets both form fetches run in parallel instead of queueing on AsyncTask's serial
				// default.
				if (cameraLoader.loadTask != null) {
					cameraLoader.loadTask.cancel(true);
					cameraLoader.loadTask = null;
				}
				(cameraLoader.loadTask = new AddCameraTask(cameraLoader, cameraLoader.setupSession.user)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

				if (recordingLoader.loadTask != null) {
					recordingLoader.loadTask.cancel(true);
					recordingLoader.loadTask = null;
				}
				(recordingLoader.loadTask = new EditCameraTask(recordingLoader, recordingLoader.setupSession.user)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
			} else {
				// Non-admins get no form fetch, so both form flags are cleared to keep
				// hasPendingWork from waiting on them.
				addCameraStale = false;
				editCameraStale = false;
			}
		}

		// Runs on both branches, including right after notifyIdle.
		streamController.startLoad(null, null);
	}


	/**
	 * A null analytics task is not pending. Any status other than FINISHED, including PENDING
	 * before execute, counts as pending.
	 */
	public boolean hasPendingWork()
	{
		return userStale ||
				   addCameraStale ||
				   editCameraStale ||
				   cameraStale ||
				   ownerStale ||
				   ( pendingTask != null && pendingTask.getStatus() != AsyncTask.Status.FINISHED );
	}

	/**
	 * Marks the user and camera data as stale, starts their refresh if it
	 * is not already running, and notifies the session listeners.
	 */
	public void refreshStale() {
		// Each refresh starts only if its flag was clear, so repeated calls do not restart one
		// already running.
		if (!userStale) {
			userStale = true;
			user.refresh();
		}
		if (!cameraStale) {
			cameraStale = true;
			// The form flags go stale with the cameras and are cleared one by one through
			// requestCameraForm.
			addCameraStale = true;
			editCameraStale = true;
			(cameraRepository).startDiscovery();
		}
		notifyStateChanged();
	}

	/**
	 * Marks the camera list as stale, starts a rediscovery and notifies
	 * the session listeners.
	 */
	public void markCameraStale() {
		// Unlike refreshStale, this starts discovery even when the camera flag is already set.
		cameraStale = true;
		(cameraRepository).startDiscovery();
		notifyStateChanged();
	}

	/**
	 * Marks owner-only data as stale, fetches the schedules and notifies
	 * the session listeners.
	 */
	public void markOwnerStale() {
		// Fetches every time, even when ownerStale is already set.
		ownerStale = true;
		userUpdateListener.fetchSchedules();
		notifyStateChanged();
	}



	public void notifyRefresh() {
		refreshListeners.forEachLive(new WeakArrayList.IndexedPredicate() {
			@Override
			public boolean test(Object item, int index) {
				((RefreshListener) item).onRefresh();
				return true;
			}
		});

	}

	public final void notifyIdle() {
		sessionListeners.forEachLive(new WeakArrayList.IndexedPredicate() {
			@Override
			public boolean test(Object item, int index) {
				((SessionListener) item).onIdle();
				return true;
			}
		});
	}

	public final void notifyStateChanged() {
		sessionListeners.forEachLive(new WeakArrayList.IndexedPredicate() {
			@Override
			public boolean test(Object item, int index) {
				((SessionListener) item).onStateChanged();
				return true;
			}
		});
	}

	/**
	 * The kinds of updates a
	 * {@link CameraSessionController.SessionListener} can
	 * observe.
	 */
	public enum RefreshKind {
		/**
		 * Represents an update to the state of
		 * {@link UserModel}.
		 */
		USER,

		/**
		 * Represents an update to the cameras.
		 */
		CAMERA,
		/**
		 * Represents an update to the schedules.
		 */
		SCHEDULE,
		/**
		 * Represents an update to the add camera form.
		 */
		ADD_CAMERA_XML,
		/**
		 * Represents an update to the edit camera form.
		 */
		EDIT_CAMERA_XML,
		/**
		 * Represents an update to the media.
		 */
		MEDIA,
		UNKNOWN,
		/**
		 * Represents an update to the NAS list.
		 */
		NAS,
	}

	/**
	 * Receives notifications about the state of the session's model.
	 */
	public interface SessionListener {
		/**
		 * Invoked when no work of the model is pending.
		 */
		void onIdle();

		/**
		 * Invoked when a specific part of the model was updated.
		 *
		 * @param kind An enumerated value describing what part of the
		 *             model was updated.
		 */
		void onChangeRequested(RefreshKind kind);

		/**
		 * Invoked when part of the model was marked stale and its
		 * refresh was requested.
		 */
		void onStateChanged();
	}

	/**
	 * Receives the notifications sent by {@link #notifyRefresh()}.
	 */
	public interface RefreshListener {
		void onRefresh();


	}

	public interface ExtraListener {

	}

}
