/*
 * Adapts a CCDialog result to a ButtonDialog.ChoiceListener: when the dialog reports a result, the
 * key of the StringPair given as target is forwarded to onSelect.
 */
package app.dialog;

import app.ui.base.BaseActivity;

import com.fenvotor.android.view.CCDialog;

import java.util.ArrayList;
import java.util.HashMap;

public final class ChoiceResultListener implements CCDialog.ResultListener {

    public final Object target;
    public final Object[] args;
    public final ButtonDialog.ChoiceListener callback;

    public ChoiceResultListener(Object target, Object[] args, BaseActivity baseActivity, ButtonDialog.ChoiceListener callback, ArrayList arrayList_units ) {
        super();
        this.target = target;
        this.args = args;
        this.callback = callback;
    }

    @Override
    public final void onResult(HashMap<String, Object> result) {

        ButtonDialog.ChoiceListener choiceListener;
        CCDialog.StringPair buttonConfig;

        choiceListener = this.callback;
        // target must be a CCDialog.StringPair, or this cast throws ClassCastException.
        // baseActivity and arrayList_units are never stored.
        buttonConfig = (CCDialog.StringPair)this.target;

        // The result map is never read, so the key passed on is fixed when the listener is
        // constructed.
        choiceListener.onSelect(buttonConfig.key);
    }
}
