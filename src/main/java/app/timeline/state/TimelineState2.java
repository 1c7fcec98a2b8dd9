/*
 * Camera-start portion of the timeline state machine. Each nested state acts in its lifecycle
 * hooks by passing the next TimelineStateKind to controller.startState, so control moves between
 * states through the shared MediaManager. CameraStartState decides whether to launch a
 * StreamStarterTask and then enters a snapshot or dialog loading state, or goes straight to
 * VIDEO_START or VIDEO_STOP. The loading states register in the host's CameraTasks.addListeners
 * and turn camera-add results into SUCCESS, a delayed CAMERA_START retry, or FAILURE. The success,
 * failure and pause states reset controller.retryCount.
 */
package app.timeline.state;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.camera.config.CameraSessionController;
import app.camera.settings2.CameraItem;
import app.camera.settings2.CameraSettings2;
import app.camera.settings2.CameraTasks;
import app.camera.task.StreamStarterTask;
import app.net.request.ResultCode;
import app.playback.timeline.MediaManager;
import app.snapshot.SnapshotManager;
import app.util.AppUtils;
import common.log.LogUtils;
import app.util.WeakValue;
import app.view.ids.StringRes;

import java.util.HashMap;

public abstract class TimelineState2 extends TimelineState {

    public TimelineState2(TimelineStateKind kind, MediaManager controller, WeakValue<MediaManager.PlaybackHost> listener, HashMap<String, Object> extras) {
        super(kind, controller, listener, extras);
    }

    @Override
    public void resume() {
        super.resume();

        // VIDEO_STOP is the default. A selected controller goes to CAMERA_LOADING_PAUSE instead.
        TimelineStateKind nextState = TimelineStateKind.TIMELINESTATE_VIDEO_STOP;

        if(controller.selected) {
            nextState = TimelineStateKind.TIMELINESTATE_CAMERA_LOADING_PAUSE;
        }

        controller.startState(nextState, null);
    }

    /**
     * Base for the states that wait on a camera start. It is registered for camera-add results
     * from construction until start() or release(), and it owns at most one delayed retry through
     * handler and pendingRunnable.
     */
    public static abstract class CameraLoadingState extends TimelineState2 implements CameraTasks.CameraAddListener {

        public Runnable pendingRunnable;
        public Handler handler;

        public CameraLoadingState(TimelineStateKind kind, MediaManager controller, WeakValue<MediaManager.PlaybackHost> listener, HashMap<String, Object> extras) {
            super(kind, controller, listener, extras);

            // Registration happens in the constructor, so results can reach this state before its
            // start hook runs.
            if(listener.get() != null && listener.get().getTaskHolder() != null) {
                CameraTasks tasks = listener.get().getTaskHolder();
                // The contains check keeps this state in addListeners at most once.
                if(!tasks.addListeners.contains(this)) {
                    tasks.addListeners.add(this);
                }
            }
        }

        @Override
        public void start() {
            super.start();

            if(listener.get() != null && listener.get().getTaskHolder() != null) {
                CameraTasks tasks = listener.get().getTaskHolder();
                if(tasks.addListeners.contains(this)) {
                    tasks.addListeners.remove(this);
                }
            }

            // Cancelling here stops a CAMERA_START retry that is already queued from firing after
            // this state has stopped listening.
            cancelPendingRetry();
        }

        @Override
        public void release() {
            super.release();

            if(listener.get() != null && listener.get().getTaskHolder() != null) {
                CameraTasks tasks = listener.get().getTaskHolder();
                if(tasks.addListeners.contains(this)) {
                    tasks.addListeners.remove(this);
                }
            }

            // Both unregistering and cancelling the retry are repeated here, so release also
            // cleans up a state whose start never ran.
            cancelPendingRetry();
        }

        @Override
        public void onCameraAdded(CameraItem item, ResultCode code) {

            LogUtils.postTask(CameraSessionController.instance.context, logTag, "onCameraStart");

            TimelineStateKind nextState;

            // AUTH_FAILURE falls through to default once retryCount reaches 3. With
            // retryCount at 0, 1 and 2, a retry is scheduled, so at most three retries spaced 3000
            // ms apart run before the failure state.
            switch (code) {
                case SUCCESS:
                    nextState =  TimelineStateKind.TIMELINESTATE_CAMERA_LOADING_SUCCESS;
                    controller.startState(nextState, null);
                    break;
                case AUTH_FAILURE:
                    if(controller.retryCount < 3) {
                        // Clearing an earlier retry first keeps a single delayed runnable queued
                        // for this state.
                        cancelPendingRetry();

                        // new Handler() binds to the calling thread's Looper, so the retry runs on
                        // the thread that delivered onCameraAdded.
                        handler = new Handler();
                        pendingRunnable = new Runnable() {
                            @Override
                            public void run() {
                                TimelineStateKind nextState =  TimelineStateKind.TIMELINESTATE_CAMERA_START;
                                controller.startState(nextState, null);
                            }
                        };
                        handler.postDelayed(pendingRunnable, 3000);
                        // The counter lives on the controller rather than this state, so it
                        // survives this state being replaced by CAMERA_START on the retry.
                        controller.retryCount++;
                        // Returning skips the default branch, so no failure state starts while a
                        // retry is pending.
                        return;
                    }
                default:
                    nextState =  TimelineStateKind.TIMELINESTATE_CAMERA_LOADING_FAILURE;
                    HashMap<String, Object> extras = new HashMap<String, Object>();
                    // The failure state receives the ResultCode under the key "Result".
                    extras.put("Result", code);
                    controller.startState(nextState, extras);
                    break;
            }
        }

        /**
         * Does nothing when no retry is queued. Otherwise it removes the runnable from the handler
         * and clears both fields, so a second call is a no-op.
         */
        public final void cancelPendingRetry() {
            if(handler != null) {
                handler.removeCallbacks(pendingRunnable);
                handler = null;
                pendingRunnable = null;
            }
        }

        /**
         * Loading state that shows the cached thumbnail or the loading view while the camera
         * starts. It subscribes to SnapshotManager for a fresh snapshot and hands each ready
         * bitmap to a SnapshotLoader on the image view.
         */
        public static class SnapshotState extends CameraLoadingState implements SnapshotManager.SnapshotListener {

            public SnapshotState(TimelineStateKind kind, MediaManager controller, WeakValue<MediaManager.PlaybackHost> listener, HashMap<String, Object> extras) {
                super(kind, controller, listener, extras);
            }

            @Override
            public String getStateName() {
                return "TIMELINESTATE_CAMERA_LOADING_SNAPSHOTS";
            }

            @Override
            public void start() {
                super.start();
                // Unsubscribing and stopping all fetches here ends snapshot delivery once this
                // state's start hook runs.
                SnapshotManager.instance.listeners.remove(this);
                SnapshotManager.instance.stopAll(false);
            }

            @Override
            public void onBitmapReady(final SnapshotManager.SnapshotEntry source, final Bitmap bitmap) {
                // Entries without a key or a URI are ignored, so no state change happens for them.
                if (source.key != null && source.buildUri() != null) {
                    if(listener.get() != null) {
                        ImageView view = listener.get().getImageView();
                        if(view != null) {
                            // view.post queues the loader on the view's UI thread, where
                            // ImageLoader is then called.
                            view.post(new SnapshotLoader(this, view, source));
                        }
                    } else {
                        // With the host gone there is no view to draw into, so the camera load is
                        // treated as failed.
                        TimelineStateKind kind = TimelineStateKind.TIMELINESTATE_CAMERA_LOADING_FAILURE;
                        controller.startState(kind, null);
                    }
                }
            }

            @Override
            public void finish() {

                SnapshotManager.SnapshotSize snapshotSize = SnapshotManager.SnapshotSize.MAX_RESOLUTION;
                TimelineStateKind kind =  TimelineStateKind.TIMELINESTATE_CAMERA_LOADING_FAILURE;

                super.finish();

                MediaManager.PlaybackHost host = listener.get();
                if(host != null) {
                    CameraItem item = host.getMediaSource();
                    if(item != null) {
                        TextView title = host.getTitleView();
                        ImageView imageView = host.getImageView();
                        View loadingView = host.getRootView();

                        Bitmap bitmap = item.loadThumbnail(snapshotSize, 0, 0);

                        if (title != null) {
                            controller.setText(controller.getLocalizedString(StringRes.label_starting), title, item.getHash());
                        }

                        // The image view is hidden before the bitmap is set. The branch below then
                        // decides which of the image or the loading view ends up visible.
                        if (imageView != null) {
                            controller.setVisible(false, imageView, item.getHash());
                            controller.setBitmap(bitmap, imageView, item.getHash());
                        }

                        // No cached thumbnail means the image stays hidden and the loading view
                        // shows. Otherwise the image shows and the loading view is hidden.
                        if (bitmap == null) {
                            controller.setVisible(false, imageView, item.getHash());
                            controller.setVisibility(true, loadingView, item.getHash());

                        } else {
                            controller.setVisible(true, imageView, item.getHash());
                            controller.setVisibility(false, loadingView, item.getHash());
                        }

                        // The state is added once, so SnapshotManager does not hold it twice.
                        if (!SnapshotManager.instance.listeners.contains(this)) {
                            SnapshotManager.instance.listeners.add(this);
                        }
                        // Queues a fetch of the item's MAX_RESOLUTION stream URL keyed by its
                        // hash. The result comes back through onBitmapReady or onEntryFailed.
                        SnapshotManager.instance.addEntry(item.getHash(), item.getStreamUrl(snapshotSize), null, null, null);

                        // Returning here skips the failure transition, which is reached only when
                        // the host or its media source is missing.
                        return;
                    }
                }

                controller.startState(kind, null);
            }

            @Override
            public void release() {
                super.release();
                // Like start(), release unsubscribes and stops fetches, so no snapshot reaches a
                // released state.
                SnapshotManager.instance.listeners.remove(this);
                SnapshotManager.instance.stopAll(false);
            }

            @Override
            public void onEntryFailed(SnapshotManager.SnapshotEntry entry) {

                // The host's image is hidden and its cached full-size thumbnail dropped, so a
                // later finish() in this state finds no bitmap and shows the loading view. The
                // starting label and root view are shown meanwhile.
                if (listener.get() != null && listener.get().getMediaSource() != null) {

                    ImageView view = listener.get().getImageView();
                    controller.setVisible(false, view, listener.get().getMediaSource().getHash());

                    CameraItem item = listener.get().getMediaSource();
                    if(item != null) {
                        item.removeThumbnail(SnapshotManager.SnapshotSize.MAX_RESOLUTION);
                    }

                    controller.setText(controller.getLocalizedString(StringRes.label_starting), listener.get().getTitleView(), listener.get().getMediaSource().getHash());
                    controller.setVisibility(true, listener.get().getRootView(), listener.get().getMediaSource().getHash());
                }
            }
        }

        /**
         * Reached from onCameraAdded on SUCCESS. finish() resets the retry counter and starts
         * video playback.
         */
        public static class CameraSuccessState extends TimelineState2 {
            public CameraSuccessState(TimelineStateKind kind, MediaManager controller, WeakValue<MediaManager.PlaybackHost> listener, HashMap<String, Object> extras) {
                super(kind, controller, listener, extras);
            }

            @Override
            public void finish() {
                super.finish();

                controller.retryCount = 0;

                HashMap<String, Object> extras = new HashMap<String, Object>();
                // VIDEO_START receives a PlaybackPosition of 0 in its extras.
                extras.put("PlaybackPosition" , 0);
                controller.startState(TimelineStateKind.TIMELINESTATE_VIDEO_START, extras);
            }

            @Override
            public String getStateName() {
                return "TIMELINESTATE_CAMERA_LOADING_SUCCESS";
            }
        }

        /**
         * Extends CameraLoadingState, so it receives onCameraAdded and retries like SnapshotState.
         * It shows the starting label and root view with the image hidden, and it fetches no
         * snapshot.
         */
        public static class DialogState extends TimelineState2.CameraLoadingState {

            public DialogState(TimelineStateKind kind, MediaManager controller, WeakValue<MediaManager.PlaybackHost> listener, HashMap<String, Object> extras) {
                super(kind, controller, listener, extras);
            }

            @Override
            public void finish() {
                super.finish();

                if(listener.get() != null) {
                    controller.setText(controller.getLocalizedString(StringRes.label_starting), listener.get().getTitleView(), listener.get().getMediaSource().getHash());
                    controller.setVisibility(true, listener.get().getRootView(),  listener.get().getMediaSource().getHash());
                    controller.setVisible(false, listener.get().getImageView(),  listener.get().getMediaSource().getHash());
                }
            }

            @Override
            public String getStateName() {
                return "TIMELINESTATE_CAMERA_LOADING_DIALOG";
            }
        }

        /**
         * Entered from onCameraAdded with the "Result" extra. Resetting retryCount gives the next
         * camera start a full three retries.
         */
        public static class CameraFailureState extends TimelineState2 {
            public CameraFailureState(TimelineStateKind kind, MediaManager controller, WeakValue<MediaManager.PlaybackHost> listener, HashMap<String, Object> extras) {
                super(kind, controller, listener, extras);
            }

            @Override
            public void finish() {
                super.finish();
                controller.retryCount = 0;

                if (listener.get() != null) {
                    // Hides the root view and clears the selected flag on the host's loading view.
                    controller.setVisibility(false, listener.get().getRootView(), listener.get().getMediaSource().getHash());
                    controller.setSelected(false, listener.get().getLoadingView());
                }
            }

            @Override
            public String getStateName() {
                return "TIMELINESTATE_CAMERA_LOADING_FAILURE";
            }
        }

        public static class CameraPauseState extends TimelineState2 {
            public CameraPauseState(TimelineStateKind kind, MediaManager controller, WeakValue<MediaManager.PlaybackHost> listener, HashMap<String, Object> extras) {
                super(kind, controller, listener, extras);
            }

            /**
             * Does not call super.resume(). The TimelineState2 transition, which picks
             * CAMERA_LOADING_PAUSE again when the controller is selected, is skipped, and the
             * controller is released instead.
             */
            @Override
            public void resume() {
                controller.release();
            }

            @Override
            public void finish() {
                super.finish();
                controller.retryCount = 0;
                pause();
            }

            @Override
            public void stop() {
                super.stop();
                // Leaving the pause state restarts the camera through CAMERA_START.
                controller.startState(TimelineStateKind.TIMELINESTATE_CAMERA_START, null);
            }

            @Override
            public String getStateName() {
                return "TIMELINESTATE_CAMERA_LOADING_PAUSE";
            }
        }
    }

    /**
     * Entry state for starting a camera. finish() builds the player, optionally launches a
     * StreamStarterTask, and picks the next state. release() cancels a start task that is still in
     * flight.
     */
    public static class CameraStartState extends TimelineState2 {
        public CameraStartState(TimelineStateKind kind, MediaManager controller, WeakValue<MediaManager.PlaybackHost> listener, HashMap<String, Object> extras) {
            super(kind, controller, listener, extras);
        }

        @Override
        public void release() {
            super.release();

            if(listener.get() != null) {
                CameraTasks tasks = listener.get().getTaskHolder();
                if(tasks != null) {
                    tasks.cancelStart();
                }
            }
        }

        @Override
        public void finish() {
            super.finish();

            if(listener.get() != null) {
                // The player is created before any stream starts, and the error count is reset for
                // the new attempt.
                controller.createPlayer(null, null, listener.get().getPlaybackLayout(), listener.get().getPlayerConfig());
                controller.errorCount = 0;

                // TutorialState sends isLive true. The value must be a Boolean, and a null value
                // would fail on unboxing.
                if(extras.containsKey("isLive") && listener.get() != null) {
                    controller.setSelected((Boolean)extras.get("isLive"), listener.get().getLoadingView());
                }

                boolean doStart = false;
                boolean error = false;

                // VIDEO_STOP remains the result whenever error is set.
                TimelineStateKind kind = TimelineStateKind.TIMELINESTATE_VIDEO_STOP;

                if(listener.get() != null) {

                    CameraItem item = listener.get().getMediaSource();
                    CameraTasks holder = listener.get().getTaskHolder();

                    // A missing item or task holder, or a controller that is not selected, counts
                    // as an error.
                    if(item != null && holder != null && (controller != null && controller.selected)) {
                        CameraSettings2 settings = item.data;

                        // cloud starts as true and becomes false when isTrueValue accepts the
                        // cloud-storage-only setting. The setting's value is cast to String. For
                        // example, a setting accepted by isTrueValue gives cloud = false, so error
                        // is set and the state goes to VIDEO_STOP.
                        boolean cloud = true;
                        if(settings != null) {
                            String key = controller.getLocalizedString(StringRes.json_field_cloud_storage_only);
                            if(key != null) {
                                cloud = !AppUtils.INSTANCE.isTrueValue((String) settings.values.get(key));
                            }
                        }

                        if(cloud) {
                            settings = item.data;
                            if(settings != null) {
                                // MJPEG cameras launch no stream task, so doStart stays false and
                                // the next state is VIDEO_START.
                                if(!settings.usesMjpeg()) {
                                    LogUtils.postTask(holder.context, "CameraModel", "Start camera");
                                    // Any earlier start is cancelled before holder.startTask is
                                    // replaced.
                                    holder.cancelStart();
                                    holder.startTask = new StreamStarterTask(holder, item);
                                    // THREAD_POOL_EXECUTOR runs the task in parallel instead of on
                                    // AsyncTask's serial default executor.
                                    holder.startTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

                                    doStart = true;
                                }
                            } else {
                                error = true;
                            }
                        } else {
                            error = true;
                        }
                    } else {
                        error = true;
                    }

                    // Example outcomes: an error gives VIDEO_STOP, an MJPEG camera gives
                    // VIDEO_START, and a launched stream task gives SNAPSHOTS when selected or
                    // DIALOG otherwise. Both SNAPSHOTS and DIALOG are CameraLoadingStates that
                    // handle the camera-add result.
                    if(!error) {
                        if (!doStart) {
                            kind = TimelineStateKind.TIMELINESTATE_VIDEO_START;

                        } else {
                            if (controller.selected) {
                                kind = TimelineStateKind.TIMELINESTATE_CAMERA_LOADING_SNAPSHOTS;
                            } else {
                                kind = TimelineStateKind.TIMELINESTATE_CAMERA_LOADING_DIALOG;
                            }
                        }
                    }
                }

                controller.startState(kind, null);
            }
        }

        @Override
        public String getStateName() {
            return "TIMELINESTATE_CAMERA_START";
        }
    }
}
