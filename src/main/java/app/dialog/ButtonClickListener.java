/*
 * Click handler that, on every click, passes false to the callback it was built with, reporting a
 * negative result.
 */
package app.dialog;

import android.view.View;

public class ButtonClickListener implements View.OnClickListener {
    public final OkDialog.ResultCallback callback;

    public ButtonClickListener(TwoButtonDialog twoButtonDialog, OkDialog.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.onResult(false);
    }
}
