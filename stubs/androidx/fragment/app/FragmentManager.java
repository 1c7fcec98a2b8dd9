// Stand-in for androidx.fragment.app.FragmentManager (AndroidX Fragment, not served here), written
// from the app's callers. It keeps the added fragments, runs committed transactions on the main
// thread, attaches each fragment's view to its container view and moves every fragment through its
// lifecycle as the host (activity or parent fragment) moves.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the library's add, replace and lifecycle order, but runs each commit at once on the
 * calling thread and saves or restores no fragment state.
 */
public class FragmentManager {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    final FragmentHostCallback mHost;
    final Fragment mParent;
    final ArrayList<Fragment> mAdded = new ArrayList<>();
    final ArrayList<BackStackRecord> mPending = new ArrayList<>();
    int mCurState = INITIALIZING;
    boolean mExecuting;
    boolean mStateSaved;

    FragmentManager(FragmentHostCallback host, Fragment parent) {
        mHost = host;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new BackStackRecord(this);
    }

    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment f = mAdded.get(i);
            if (f.mFragmentId == id) {
                return f;
            }
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment f = mAdded.get(i);
            if (tag.equals(f.mTag)) {
                return f;
            }
        }
        return null;
    }

    public List<Fragment> getFragments() {
        return Collections.unmodifiableList(new ArrayList<>(mAdded));
    }

    public boolean executePendingTransactions() {
        boolean did = !mPending.isEmpty();
        execPendingActions();
        return did;
    }

    public boolean isStateSaved() {
        return mStateSaved;
    }

    /**
     * allowStateLoss is ignored and no saved-state check is made, so a commit after state is saved
     * goes through where the library throws IllegalStateException.
     */
    void enqueueAction(BackStackRecord record, boolean allowStateLoss) {
        if (mHost == null) {
            throw new IllegalStateException("FragmentManager has not been attached to a host.");
        }
        mPending.add(record);
        // A transaction committed from inside another one runs right after it.
        execPendingActions();
    }

    void execPendingActions() {
        if (mExecuting) {
            return;
        }
        mExecuting = true;
        try {
            while (!mPending.isEmpty()) {
                mPending.remove(0).executeOps();
            }
        } finally {
            mExecuting = false;
        }
    }

    void addFragment(Fragment f, int containerId, String tag) {
        if (mAdded.contains(f)) {
            throw new IllegalStateException("Fragment already added: " + f);
        }
        if (f.mFragmentManager != null && f.mFragmentManager != this) {
            throw new IllegalStateException("Fragment " + f + " is already attached to another FragmentManager");
        }
        f.mContainerId = containerId;
        f.mFragmentId = containerId;
        if (tag != null) {
            f.mTag = tag;
        }
        f.mFragmentManager = this;
        f.mAdded = true;
        f.mRemoving = false;
        mAdded.add(f);
        moveToState(f, mCurState);
    }

    void removeFragment(Fragment f) {
        if (!mAdded.contains(f)) {
            return;
        }
        f.mRemoving = true;
        moveToState(f, INITIALIZING);
        mAdded.remove(f);
        f.mAdded = false;
        f.mFragmentManager = null;
    }

    /** The view a fragment's view goes in: looked up in the parent fragment's view or the activity. */
    ViewGroup findContainer(int id) {
        View found = null;
        if (mParent != null) {
            View parentView = mParent.mView;
            found = parentView != null ? parentView.findViewById(id) : null;
        } else if (mHost != null && mHost.getActivity() != null) {
            found = mHost.getActivity().findViewById(id);
        }
        return found instanceof ViewGroup ? (ViewGroup) found : null;
    }

    void moveToState(Fragment f, int newState) {
        if (f.mState < newState) {
            if (f.mState == INITIALIZING) {
                f.mHost = mHost;
                f.mParentFragment = mParent;
                f.mFragmentManager = this;
                f.mChildFragmentManager = new FragmentManager(mHost, f);
                // The mCalled flag the callbacks set is not checked here, whereas the library
                // throws SuperNotCalledException when an override skips the super call.
                f.onAttach(mHost.getContext());
                f.onCreate(null);
                f.mState = CREATED;
                f.mChildFragmentManager.dispatchState(CREATED);
            }
            if (f.mState == CREATED && newState >= ACTIVITY_CREATED) {
                ViewGroup container = null;
                if (f.mContainerId != 0) {
                    container = findContainer(f.mContainerId);
                    if (container == null) {
                        String name;
                        try {
                            name = mHost.getContext().getResources().getResourceName(f.mContainerId);
                        } catch (RuntimeException e) {
                            name = "unknown";
                        }
                        throw new IllegalArgumentException("No view found for id 0x"
                                + Integer.toHexString(f.mContainerId) + " (" + name + ") for fragment " + f);
                    }
                }
                f.mContainer = container;
                View view = f.performCreateView(container);
                f.mView = view;
                if (view != null) {
                    if (container != null) {
                        container.addView(view);
                    }
                    f.onViewCreated(view, null);
                }
                f.onActivityCreated(null);
                f.mState = ACTIVITY_CREATED;
                f.mChildFragmentManager.dispatchState(ACTIVITY_CREATED);
            }
            if (f.mState == ACTIVITY_CREATED && newState >= STARTED) {
                f.onStart();
                f.mState = STARTED;
                f.mChildFragmentManager.dispatchState(STARTED);
            }
            if (f.mState == STARTED && newState >= RESUMED) {
                f.onResume();
                f.mState = RESUMED;
                f.mChildFragmentManager.dispatchState(RESUMED);
            }
        } else if (f.mState > newState) {
            if (f.mState == RESUMED) {
                f.mChildFragmentManager.dispatchState(STARTED);
                f.onPause();
                f.mState = STARTED;
            }
            if (f.mState == STARTED && newState < STARTED) {
                f.mChildFragmentManager.dispatchState(ACTIVITY_CREATED);
                f.onStop();
                f.mState = ACTIVITY_CREATED;
            }
            if (f.mState == ACTIVITY_CREATED && newState < ACTIVITY_CREATED) {
                f.mChildFragmentManager.dispatchState(CREATED);
                f.onDestroyView();
                View view = f.mView;
                if (view != null && view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                f.mView = null;
                f.mContainer = null;
                f.mState = CREATED;
            }
            // onDestroy and onDetach run even for a fragment with setRetainInstance(true), which
            // the library keeps, undestroyed, across a configuration change.
            if (f.mState == CREATED && newState < CREATED) {
                f.mChildFragmentManager.dispatchState(INITIALIZING);
                f.onDestroy();
                f.onDetach();
                f.mState = INITIALIZING;
                f.mHost = null;
                f.mParentFragment = null;
            }
        }
    }

    /** Moves this manager, and every fragment it holds, to the host's state. */
    void dispatchState(int state) {
        mCurState = state;
        for (Fragment f : new ArrayList<>(mAdded)) {
            moveToState(f, state);
        }
        execPendingActions();
    }
}
