// Stand-in for androidx.fragment.app.Fragment (AndroidX Fragment, not served here), written from
// the app's callers. A fragment added to a container by a FragmentManager gets its view from
// onCreateView (with the activity's LayoutInflater) attached to the container view and follows
// its host through onAttach / onCreate / onViewCreated / onActivityCreated / onStart / onResume
// and back. The code calls both the real member names and short ones, which are kept here with
// their meaning:
//   m1() requireActivity, q1() requireContext, w1() getResources, z1(int) getString,
//   g2(Bundle) setArguments, n2(Intent) startActivity, p1() getChildFragmentManager;
//   J1 onCreate, K1 onCreateView, L1 onDestroy, M1 onDestroyView, Q1 onPause,
//   R1 onRequestPermissionsResult, S1 onResume, V1 onStop (the real method calls the short one,
//   whose body is the base behaviour, so overrides of either name take part);
//   fields H mCalled, D mRetainInstance, J mView, h_4 mArguments, t_2 mHost.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    /** mCalled: set where the code inlined a super call. */
    public boolean H;
    /** mRetainInstance. */
    public boolean D;
    /** mView: the fragment's root view, while it has one. */
    public View J;
    /** mArguments. */
    public Bundle h_4;
    /** mHost: the host the fragment is attached to, null while detached. */
    public FragmentHostCallback t_2;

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
        return t_2 == null ? null : (FragmentActivity) t_2.getActivity();
    }

    public final FragmentActivity requireActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return activity;
    }

    public final FragmentActivity m1() {
        return requireActivity();
    }

    public Context getContext() {
        return t_2 == null ? null : t_2.getContext();
    }

    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    public final Context q1() {
        return requireContext();
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public final Resources w1() {
        return getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public final String z1(int resId) {
        return getString(resId);
    }

    public final CharSequence getText(int resId) {
        return getResources().getText(resId);
    }

    // ---- arguments, identity, managers, view

    public void setArguments(Bundle args) {
        if (mFragmentManager != null && mFragmentManager.isStateSaved()) {
            throw new IllegalStateException("Fragment already added and state has been saved");
        }
        h_4 = args;
    }

    public void g2(Bundle args) {
        setArguments(args);
    }

    public final Bundle getArguments() {
        return h_4;
    }

    public final Bundle requireArguments() {
        if (h_4 == null) {
            throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
        }
        return h_4;
    }

    public final int getId() {
        return mFragmentId;
    }

    public final String getTag() {
        return mTag;
    }

    public final boolean isAdded() {
        return t_2 != null && mAdded;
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

    public final FragmentManager p1() {
        return getChildFragmentManager();
    }

    public final Fragment getParentFragment() {
        return mParentFragment;
    }

    public View getView() {
        return J;
    }

    public void setRetainInstance(boolean retain) {
        D = retain;
    }

    public boolean getRetainInstance() {
        return D;
    }

    public LayoutInflater getLayoutInflater() {
        return onGetLayoutInflater(null);
    }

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

    public void n2(Intent intent) {
        startActivity(intent);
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
        R1(requestCode, permissions, grantResults);
    }

    public void R1(int requestCode, String[] permissions, int[] grantResults) {
    }

    // ---- lifecycle

    public void onAttach(Context context) {
        H = true;
    }

    public void onCreate(Bundle savedInstanceState) {
        J1(savedInstanceState);
    }

    public void J1(Bundle savedInstanceState) {
        H = true;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return K1(inflater, container, savedInstanceState);
    }

    public View K1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        H = true;
    }

    public void onStart() {
        H = true;
    }

    public void onResume() {
        S1();
    }

    public void S1() {
        H = true;
    }

    public void onPause() {
        Q1();
    }

    public void Q1() {
        H = true;
    }

    public void onStop() {
        V1();
    }

    public void V1() {
        H = true;
    }

    public void onDestroyView() {
        M1();
    }

    public void M1() {
        H = true;
    }

    public void onDestroy() {
        L1();
    }

    public void L1() {
        H = true;
    }

    public void onDetach() {
        H = true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(this))
                + (mFragmentId != 0 ? " id=0x" + Integer.toHexString(mFragmentId) : "")
                + (mTag != null ? " " + mTag : "") + "}";
    }
}
