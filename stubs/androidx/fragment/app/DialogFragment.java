// Stand-in for androidx.fragment.app.DialogFragment (AndroidX Fragment, not served here), written
// from the app's callers: a fragment shown as a real android.app.Dialog. The dialog is made by
// onCreateDialog when the fragment gets its view, shown while the fragment is started and
// dismissed with its view; dismissing the dialog removes the fragment. Short names the code uses:
// field e0 mDialog, p2(boolean) dismissInternal.
package androidx.fragment.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DialogFragment extends Fragment
        implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    /** mDialog: the dialog while the fragment has one. */
    public Dialog e0;
    boolean mShowsDialog = true;
    boolean mCancelable = true;
    boolean mDismissed = true;
    boolean mShownByMe;
    boolean mViewDestroyed;

    public DialogFragment() {
    }

    public void show(FragmentManager manager, String tag) {
        mDismissed = false;
        mShownByMe = true;
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commit();
    }

    public int show(FragmentTransaction transaction, String tag) {
        mDismissed = false;
        mShownByMe = true;
        transaction.add(this, tag);
        mViewDestroyed = false;
        return transaction.commit();
    }

    public void dismiss() {
        p2(false);
    }

    public void dismissAllowingStateLoss() {
        p2(true);
    }

    /** dismissInternal: dismisses the dialog (its own dismiss listener runs) and removes this fragment. */
    public void p2(boolean allowStateLoss) {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        mShownByMe = false;
        if (e0 != null) {
            e0.dismiss();
        }
        mViewDestroyed = true;
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(this);
            if (allowStateLoss) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }
        }
    }

    public Dialog getDialog() {
        return e0;
    }

    public final Dialog requireDialog() {
        if (e0 == null) {
            throw new IllegalStateException("DialogFragment " + this + " does not have a Dialog.");
        }
        return e0;
    }

    public boolean getShowsDialog() {
        return mShowsDialog;
    }

    public void setShowsDialog(boolean showsDialog) {
        mShowsDialog = showsDialog;
    }

    public boolean isCancelable() {
        return mCancelable;
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        if (e0 != null) {
            e0.setCancelable(cancelable);
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added without a container, the fragment shows as a dialog.
        mShowsDialog = mContainerId == 0;
    }

    @Override
    View performCreateView(ViewGroup container) {
        if (mShowsDialog) {
            mDismissed = false;
            e0 = onCreateDialog(null);
        }
        return super.performCreateView(container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mShowsDialog || e0 == null) {
            return;
        }
        View view = getView();
        if (view != null) {
            if (view.getParent() != null) {
                throw new IllegalStateException("DialogFragment can not be attached to a container view");
            }
            e0.setContentView(view);
        }
        Activity activity = getActivity();
        if (activity != null) {
            e0.setOwnerActivity(activity);
        }
        e0.setCancelable(mCancelable);
        e0.setOnCancelListener(this);
        e0.setOnDismissListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (e0 != null) {
            mViewDestroyed = false;
            e0.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (e0 != null) {
            e0.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (e0 != null) {
            mViewDestroyed = true;
            // The dialog may already be gone; dismissing it again does nothing.
            e0.setOnDismissListener(null);
            e0.dismiss();
            e0 = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!mViewDestroyed) {
            p2(true);
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        if (mShowsDialog && e0 != null) {
            return inflater.cloneInContext(e0.getContext());
        }
        return inflater;
    }
}
