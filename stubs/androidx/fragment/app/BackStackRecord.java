// Stand-in for androidx.fragment.app.BackStackRecord (AndroidX Fragment, not served here): the
// transaction that FragmentManager.beginTransaction hands out. Committing runs its operations on
// the manager.
package androidx.fragment.app;

/**
 * Commit runs the operations before returning instead of posting them for later, and returns -1
 * even where the library would give a back stack index.
 */
class BackStackRecord extends FragmentTransaction {
    final FragmentManager mManager;
    boolean mCommitted;

    BackStackRecord(FragmentManager manager) {
        mManager = manager;
    }

    @Override
    public int commit() {
        return commitInternal(false);
    }

    @Override
    public int commitAllowingStateLoss() {
        return commitInternal(true);
    }

    @Override
    public void commitNow() {
        commitInternal(false);
        mManager.executePendingTransactions();
    }

    @Override
    public void commitNowAllowingStateLoss() {
        commitNow();
    }

    int commitInternal(boolean allowStateLoss) {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        mManager.enqueueAction(this, allowStateLoss);
        return -1;
    }

    void executeOps() {
        for (Op op : mOps) {
            Fragment f = op.fragment;
            switch (op.cmd) {
                case OP_ADD:
                    mManager.addFragment(f, op.containerId, op.tag);
                    break;
                case OP_REPLACE:
                    for (Fragment old : mManager.getFragments()) {
                        if (old != f && old.mContainerId == op.containerId) {
                            mManager.removeFragment(old);
                        }
                    }
                    if (!f.mAdded) {
                        mManager.addFragment(f, op.containerId, op.tag);
                    }
                    break;
                case OP_REMOVE:
                    mManager.removeFragment(f);
                    break;
                // Hide, show and other commands are dropped here, unlike the library.
                default:
                    break;
            }
        }
    }
}
