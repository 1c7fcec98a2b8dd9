/*
 * A task that fades a spinner's content view from alpha 1 to 0, over 300 ms when animate is set
 * and at once otherwise, then removes the spinner from parent and calls listener. The spinner is
 * read through spinnerRef both before the fade and after it. If the reference is empty at either
 * point, nothing more happens and listener is not called.
 */
package app.dialog;

import android.view.ViewGroup;

import app.util.AppUtils;

import com.fenvotor.android.view.CCDialogSpinner;

import java.lang.ref.WeakReference;

public class SpinnerDismissTask implements AppUtils.Task{

    public final CCDialogSpinner spinner;
    public final WeakReference spinnerRef;
    public final boolean animate;
    public final ViewGroup parent;
    public final CCDialogSpinner.SpinnerCallback listener;

    public SpinnerDismissTask(CCDialogSpinner spinner, WeakReference spinnerRef , boolean animate, ViewGroup parent, CCDialogSpinner.SpinnerCallback listener){
        this.spinner = spinner;
        this.spinnerRef = spinnerRef;
        this.animate = animate;
        this.parent = parent;
        this.listener = listener;
    }

    @Override
    public void run(){

        final CCDialogSpinner view = (CCDialogSpinner) this.spinnerRef.get();
        if (view != null) {
            // Fade the spinner out, then remove it from its parent.
            this.spinner.animateAlpha(view.contentView, animate ? 300 : 0, 1.0f, 0.0f, new CCDialogSpinner.SpinnerCallback()
            {

                @Override
                public void onComplete() {

                    CCDialogSpinner view1 = (CCDialogSpinner) SpinnerDismissTask.this.spinnerRef.get();
                    if (view1 != null) {
                        parent.removeView(view1);
                        // listener may be null, and in that case the spinner is only removed.
                        if (listener != null)
                            listener.onComplete();
                    }
                }
            });

        }

    }

}
