// Stand-in for androidx.fragment.app.Fragment (AndroidX Fragment, not served here), written from
// the app's callers. A fragment added to a container by a FragmentManager gets its view from
// onCreateView (with the activity's LayoutInflater) attached to the container view and follows
// its host through onAttach / onCreate / onViewCreated / onActivityCreated / onStart / onResume
// and back.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The library's fields and lifecycle callbacks are kept, but no state is saved, so every
 * savedInstanceState the manager passes to a lifecycle call is null and nothing here restores a
 * view's state.
 */
public class Fragment {
    /** Set where the code inlined a super call. */
    public boolean mCalled;
    public boolean mRetainInstance;
    /** The fragment's root view, while it has one. */
    public View mView;
    public Bundle mArguments;
    /** The host the fragment is attached to, null while detached. */
    public FragmentHostCallback mHost;

    int mState = FragmentManager.INITIALIZING;
    int mContainerId;
    int mFragmentId;
    String mTag;
    boolean mAdded;
    boolean mRemoving;
    ViewGroup mContainer;
    FragmentManager mFragmentManager;
    FragmentManager mChildFragmentManager;
    Fragment mParentFragment;

    public Fragment() {
    }

    // ---- host, context and resources

    public final FragmentActivity getActivity() {
        return mHost == null ? null : (FragmentActivity) mHost.getActivity();
    }

    public final FragmentActivity requireActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return activity;
    }

    public Context getContext() {
        return mHost == null ? null : mHost.getContext();
    }

    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public final CharSequence getText(int resId) {
        return getResources().getText(resId);
    }

    // ---- arguments, identity, managers, view

    public void setArguments(Bundle args) {
        if (mFragmentManager != null && mFragmentManager.isStateSaved()) {
            throw new IllegalStateException("Fragment already added and state has been saved");
        }
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final Bundle requireArguments() {
        if (mArguments == null) {
            throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
        }
        return mArguments;
    }

    public final int getId() {
        return mFragmentId;
    }

    public final String getTag() {
        return mTag;
    }

    public final boolean isAdded() {
        return mHost != null && mAdded;
    }

    public final boolean isResumed() {
        return mState >= FragmentManager.RESUMED;
    }

    public final FragmentManager getParentFragmentManager() {
        if (mFragmentManager == null) {
            throw new IllegalStateException("Fragment " + this + " not associated with a fragment manager.");
        }
        return mFragmentManager;
    }

    public final FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            throw new IllegalStateException("Fragment " + this + " has not been attached yet.");
        }
        return mChildFragmentManager;
    }

    public final Fragment getParentFragment() {
        return mParentFragment;
    }

    public View getView() {
        return mView;
    }

    public void setRetainInstance(boolean retain) {
        mRetainInstance = retain;
    }

    public boolean getRetainInstance() {
        return mRetainInstance;
    }

    /**
     * Asks again on every call, while the library keeps the first inflater it made.
     */
    public LayoutInflater getLayoutInflater() {
        return onGetLayoutInflater(null);
    }

    /**
     * Gives back the activity's own inflater, while the library clones it and sets a factory from
     * the child fragment manager, so fragment elements in layouts inflated with it are not handled
     * here.
     */
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        FragmentActivity activity = requireActivity();
        return activity.getLayoutInflater();
    }

    View performCreateView(ViewGroup container) {
        LayoutInflater inflater = onGetLayoutInflater(null);
        return onCreateView(inflater, container, null);
    }

    // ---- starting activities and asking for permissions through the host activity

    public void startActivity(Intent intent) {
        requireActivity().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        requireActivity().startActivityFromFragment(this, intent, requestCode);
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        requireActivity().requestPermissionsFromFragment(this, permissions, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    // ---- lifecycle

    public void onAttach(Context context) {
        mCalled = true;
    }

    public void onCreate(Bundle savedInstanceState) {
        mCalled = true;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        mCalled = true;
    }

    public void onStart() {
        mCalled = true;
    }

    public void onResume() {
        mCalled = true;
    }

    public void onPause() {
        mCalled = true;
    }

    public void onStop() {
        mCalled = true;
    }

    public void onDestroyView() {
        mCalled = true;
    }

    public void onDestroy() {
        mCalled = true;
    }

    public void onDetach() {
        mCalled = true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(this))
                + (mFragmentId != 0 ? " id=0x" + Integer.toHexString(mFragmentId) : "")
                + (mTag != null ? " " + mTag : "") + "}";
    }
}
