/*
 * Click listener that treats a tap on any view it is attached to as the back action of the given
 * CCSelectorActivity, calling its onBackPressed.
 */
package app.ui.base;

import android.view.View;

import com.fenvotor.android.controller.activity.CCSelectorActivity;

public class BackClickListener implements View.OnClickListener {
    public final CCSelectorActivity activity;

    public BackClickListener(CCSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onBackPressed();
    }
}
