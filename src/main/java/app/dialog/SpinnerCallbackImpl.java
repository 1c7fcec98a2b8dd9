package app.dialog;

import com.fenvotor.android.view.CCDialogSpinner;

/**
 * Ends a spinner's fade-in: the content view is left fully opaque.
 */
public class SpinnerCallbackImpl implements CCDialogSpinner.SpinnerCallback {
    public final CCDialogSpinner spinner;

    public SpinnerCallbackImpl(CCDialogSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void onComplete() {
        if (spinner.contentView != null) {
            spinner.contentView.setAlpha(1.0f);
        }
    }
}
