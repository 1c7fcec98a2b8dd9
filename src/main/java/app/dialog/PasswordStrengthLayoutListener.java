/*
 * One-shot layout listener: on the first layout pass it unregisters itself, lays out the strength
 * meter's views now that sizes are known, and shows the empty result with isUpdate false, so the
 * meter starts blank.
 */
package app.dialog;

import android.view.ViewTreeObserver;

import com.fenvotor.android.view.CCPasswordStrength;

/**
 * Lays out the strength meter once and then shows the empty result.
 */
public final class PasswordStrengthLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CCPasswordStrength strengthView;

    public PasswordStrengthLayoutListener(CCPasswordStrength strengthView) {
        this.strengthView = strengthView;
    }

    @Override
    public final void onGlobalLayout() {
        strengthView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        strengthView.layoutMeterViews();
        CCPasswordStrength strengthView = this.strengthView;
        CCPasswordStrength companion = CCPasswordStrength.Companion;
        strengthView.showResult(CCPasswordStrength.emptyResult, false);
    }
}
