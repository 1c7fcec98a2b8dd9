/*
 * Keeps the schedule list for the current user and the background tasks that load and change it,
 * and tells registered listeners about changes. The schedulingEnabled flag, recomputed in
 * onUserModelUpdate, gates reads: while it is false findSchedule returns null, getSchedules an
 * empty list and isBusy false. fetchSchedules starts a ScheduleDataTask handed this manager,
 * replacing any fetch still running. cancelTasks stops every task, empties the list and turns
 * scheduling off until the next user update.
 */
package app.data.schedule;

import android.content.Context;
import android.os.AsyncTask;

import app.camera.config.CameraSessionController;
import app.camera.config.UserRole;
import app.net.request.ResultCode;
import app.schedule.task.AddScheduleDataTask;
import app.schedule.task.AddScheduleEntryDataTask;
import app.schedule.task.DeleteScheduleDataTask;
import app.schedule.task.DeleteScheduleEntryTask;
import app.schedule.task.EditScheduleEntryTask;
import app.schedule.task.EditScheduleTask;
import app.schedule.task.ScheduleDataTask;
import app.view.ids.StringRes;

import com.fenvotor.android.model.user.UserModel;

import java.util.HashSet;
import java.util.Iterator;

public class ScheduleManager implements UserModel.UserModelUpdateListener {

    public CameraSessionController api = null;
    public Context context = null;
    /**
     * Not set by the constructor; it must be assigned before onUserModelUpdate runs, which
     * dereferences it.
     */
    public UserModel userModel = null;

    public ScheduleList schedules = new ScheduleList();
    /**
     * At most one task of each kind is kept; cancelTasks cancels each with interruption and drops
     * the reference.
     */
    public ScheduleDataTask fetchTask = null;
    public EditScheduleTask saveTask = null;
    public AddScheduleDataTask syncTask = null;
    public DeleteScheduleDataTask deleteTask = null;
    public EditScheduleEntryTask loadTask = null;
    public AddScheduleEntryDataTask uploadTask = null;
    public DeleteScheduleEntryTask refreshTask = null;

    public interface RefreshListener {
        void onSchedulesRefreshed();
    }
    public interface ChangeListener {
        void onChanged(ResultCode resultCode);
    }
    public interface ResultListener {
        void onResult(ResultCode resultCode);
    }
    public interface ClearListener {
        void onCleared();
    }
    /**
     * Sets, so a listener added twice is notified once, in no fixed order.
     */
    public HashSet<RefreshListener> refreshListeners = new HashSet<>();
    public HashSet<ChangeListener> changeListeners = new HashSet<>();
    public HashSet<ResultListener> resultListeners = new HashSet<>();
    public HashSet<ClearListener> clearListeners = new HashSet<>();

    public boolean initialized = false;
    public boolean schedulingEnabled = false;

    /**
     * Busy flags read by isBusy; any one of them set makes the manager busy while scheduling is
     * enabled.
     */
    public boolean loading = false;
    public boolean syncing = false;
    public boolean saving = false;
    public boolean deleting = false;

    public ScheduleManager(CameraSessionController api, Context context) {
        this.api = api;
        this.context = context;
    }

    public Schedule findSchedule(String id) {
        if(!schedulingEnabled) return null;

        for(Schedule s : schedules) {
            // A null id never matches, since equals(null) is false.
            if(s.id.equals(id)) return s;
        }

        return null;
    }

    public void cancelTasks() {
        if(fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }
        if(saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        if(syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
        if(deleteTask != null) {
            deleteTask.cancel(true);
            deleteTask = null;
        }
        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if(uploadTask != null) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
        if(refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        schedules.clear();
        // Scheduling stays off, and reads stay empty, until onUserModelUpdate recomputes the flag.
        schedulingEnabled = false;
    }

    public ScheduleList getSchedules() {
        // Hands out the live list while enabled, so a caller's changes alter the manager's state;
        // otherwise a new empty list on each call.
        return schedulingEnabled ? schedules : new ScheduleList();
    }

    public final void notifyChangeListeners(ResultCode resultCode) {
        // A listener must not add or remove listeners from inside its callback, since the HashSet
        // iterator can then throw ConcurrentModificationException.
        Iterator<ScheduleManager.ChangeListener> iter = changeListeners.iterator();
        ScheduleManager.ChangeListener listener;
        while(iter.hasNext()) {
            listener = iter.next();
            listener.onChanged(resultCode);
        }
    }

    public final void notifyRefreshListeners() {
        Iterator<ScheduleManager.RefreshListener> iter = refreshListeners.iterator();
        ScheduleManager.RefreshListener listener;
        while(iter.hasNext()) {
            listener = iter.next();
            listener.onSchedulesRefreshed();
        }
    }

    public boolean isBusy() {
        return schedulingEnabled && (syncing || loading || deleting || saving);
    }

    public void fetchSchedules() {
        if(fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }

        fetchTask = new ScheduleDataTask(this);
        // THREAD_POOL_EXECUTOR lets the fetch run alongside other AsyncTasks instead of queuing on
        // the serial default.
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
    }

    @Override
    public void onUserModelUpdate() {
        // True only for a present user who has OWNER access and for whom isCapabilityMet passes
        // with the scheduling key from resources and "1"; e.g. an owner failing the capability
        // check gets false.
        schedulingEnabled = userModel.getUser() != null &&
                userModel.getUser().hasUserAccess(UserRole.OWNER) &&
                userModel.getUser().isCapabilityMet(context.getResources().getString(StringRes.json_field_scheduling), "1");
    }
}
