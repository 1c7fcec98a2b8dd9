// Stand-in for androidx.fragment.app.FragmentHostCallback (AndroidX Fragment, not served here):
// what hosts fragments (an activity, its context and main-thread handler). Written from the app's
// callers (the code's g.l.a.g_2, a Fragment's host field mHost).
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class FragmentHostCallback {
    final Activity mActivity;
    final Context mContext;
    final Handler mHandler;

    FragmentHostCallback(Activity activity) {
        mActivity = activity;
        mContext = activity;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mContext;
    }

    public Handler getHandler() {
        return mHandler;
    }
}
