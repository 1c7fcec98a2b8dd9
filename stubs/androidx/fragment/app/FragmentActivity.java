// Stand-in for androidx.fragment.app.FragmentActivity (AndroidX Fragment, not served here): an
// android.app.Activity that hosts fragments. Its FragmentManager follows the activity's lifecycle,
// and results and permission answers asked for by a fragment come back to that fragment (request
// codes carry the fragment's index in their upper 16 bits). HostCallbacks keeps its activity in
// this$0.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;

/**
 * Extends the platform Activity, whereas the library's class extends ComponentActivity; the
 * request-code packing below matches the library's, but pending results live only in memory.
 */
public class FragmentActivity extends Activity {
    /** The host handed to fragments; this$0 is the activity, as the code reads it. */
    public static class HostCallbacks extends FragmentHostCallback {
        public final FragmentActivity this$0;

        public HostCallbacks(FragmentActivity activity) {
            super(activity);
            this$0 = activity;
        }
    }

    final HostCallbacks mHost = new HostCallbacks(this);
    final FragmentManager mFragments = new FragmentManager(mHost, null);
    /**
     * Holds the fragments themselves and is not written to the saved instance state, whereas the
     * library saves these entries and finds the fragment again after recreation; here a result
     * arriving after the activity is recreated finds no entry and is dropped.
     */
    final SparseArray<Fragment> mPendingFragmentResults = new SparseArray<>();
    int mNextCandidateRequestIndex;
    /** Set while a fragment's permission request is passed on. */
    public boolean mRequestedPermissionsFromFragment;

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing in these classes sets mStateSaved to true, whereas the library sets it in
        // onSaveInstanceState.
        mFragments.mStateSaved = false;
        mFragments.dispatchState(FragmentManager.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.mStateSaved = false;
        mFragments.dispatchState(FragmentManager.ACTIVITY_CREATED);
        mFragments.dispatchState(FragmentManager.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragments.dispatchState(FragmentManager.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragments.dispatchState(FragmentManager.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragments.dispatchState(FragmentManager.ACTIVITY_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.dispatchState(FragmentManager.INITIALIZING);
    }

    /** Stores the fragment under a free index for a result it asked for; returns the index. */
    public int allocRequestIndex(Fragment fragment) {
        if (mPendingFragmentResults.size() >= 0xfffe) {
            throw new IllegalStateException("Too many pending Fragment activity results.");
        }
        while (mPendingFragmentResults.indexOfKey(mNextCandidateRequestIndex) >= 0) {
            mNextCandidateRequestIndex = (mNextCandidateRequestIndex + 1) % 0xfffe;
        }
        int index = mNextCandidateRequestIndex;
        mPendingFragmentResults.put(index, fragment);
        mNextCandidateRequestIndex = (mNextCandidateRequestIndex + 1) % 0xfffe;
        return index;
    }

    /** Request codes from fragments may only use the lower 16 bits. */
    public static void checkForValidRequestCode(int requestCode) {
        if ((requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
    }

    public final void validateRequestPermissionsRequestCode(int requestCode) {
        if (!mRequestedPermissionsFromFragment && requestCode != -1) {
            checkForValidRequestCode(requestCode);
        }
    }

    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (requestCode == -1) {
            startActivityForResult(intent, -1);
            return;
        }
        checkForValidRequestCode(requestCode);
        int index = allocRequestIndex(fragment);
        startActivityForResult(intent, ((index + 1) << 16) + (requestCode & 0xffff));
    }

    void requestPermissionsFromFragment(Fragment fragment, String[] permissions, int requestCode) {
        if (requestCode == -1) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
            return;
        }
        checkForValidRequestCode(requestCode);
        try {
            mRequestedPermissionsFromFragment = true;
            int index = allocRequestIndex(fragment);
            ActivityCompat.requestPermissions(this, permissions, ((index + 1) << 16) + (requestCode & 0xffff));
        } finally {
            mRequestedPermissionsFromFragment = false;
        }
    }

    private Fragment takePendingFragment(int requestCode) {
        int index = (requestCode >> 16) - 1;
        Fragment fragment = mPendingFragmentResults.get(index);
        mPendingFragmentResults.remove(index);
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode >> 16) != 0) {
            Fragment fragment = takePendingFragment(requestCode);
            if (fragment != null) {
                fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if ((requestCode >> 16) != 0) {
            Fragment fragment = takePendingFragment(requestCode);
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode & 0xffff, permissions, grantResults);
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
