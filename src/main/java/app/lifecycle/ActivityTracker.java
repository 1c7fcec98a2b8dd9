/*
 * Bridges activity lifecycle callbacks to the FenvotorApplication passed in. A listener stored in
 * application.listener fires once, for the next activity created, and is then cleared.
 * application.requestManager points at the resumed activity and is cleared again on pause. Every
 * tracked activity must be a BaseActivity, or the casts throw ClassCastException.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.ui.base.BaseActivity;
import com.fenvotor.android.FenvotorApplication;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    public final FenvotorApplication application;

    public ActivityTracker(FenvotorApplication application) {
        this.application = application;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        FenvotorApplication.Listener listener = application.listener;
        // One-shot: the listener is set to null after the call, so later activity creations do
        // nothing until a new listener is stored.
        if(listener != null) {
            listener.onReady((BaseActivity)activity);
            application.listener = null;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Non-null only between resume and pause.
        application.requestManager = (BaseActivity)activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        application.requestManager = null;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
