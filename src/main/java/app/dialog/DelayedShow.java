package app.dialog;

import android.view.ViewGroup;

import app.util.AppUtils;

import com.fenvotor.android.view.CCDialogSpinner;

import java.lang.ref.WeakReference;

/**
 * Runs when a spinner's delay from CCDialogSpinner.showDelayed has passed: fades the spinner out
 * (300 ms, or at once without animation), takes it off its parent, clears its pending flag and
 * then calls the callback, if any. A spinner already collected or removed is left alone.
 */
public class DelayedShow implements AppUtils.Task {
    public final CCDialogSpinner owner;
    public final WeakReference<CCDialogSpinner> spinnerRef;
    public final boolean animate;
    public final ViewGroup parent;
    public final CCDialogSpinner.SpinnerCallback callback;

    public DelayedShow(CCDialogSpinner owner, WeakReference<CCDialogSpinner> spinnerRef, boolean animate,
                       ViewGroup parent, CCDialogSpinner.SpinnerCallback callback) {
        this.owner = owner;
        this.spinnerRef = spinnerRef;
        this.animate = animate;
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public void run() {
        final CCDialogSpinner spinner = spinnerRef.get();
        if (spinner == null) {
            return;
        }
        if (spinner.getParent() != parent) {
            spinner.pending = false;
            return;
        }
        owner.animateAlpha(spinner.contentView, animate ? 300 : 0, 1.0f, 0.0f, new CCDialogSpinner.SpinnerCallback() {
            @Override
            public void onComplete() {
                parent.removeView(spinner);
                spinner.pending = false;
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }
}
