/*
 * Click listener that casts its stored target to CameraGroupDetailActivity and passes it to that
 * activity's static getSelectToggleButtonOf when the mode is 0 or 1.
 */
package unnamed;

import android.view.View;

import com.fenvotor.android.controller.activity.settings.CameraGroupDetailActivity;

public final class CameraGroupDetailClickListener implements View.OnClickListener {
    // Selects the action to run on click; both known modes do the same here.
    public final int mode;
    /**
     * Must be a CameraGroupDetailActivity, or the cast on click fails.
     */
    public final Object target;

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        if (mode != 0) {
            if (mode != 1) {
                // A mode other than 0 or 1 throws a NullPointerException, as throwing null does.
                throw null;
            }
            CameraGroupDetailActivity.getSelectToggleButtonOf((CameraGroupDetailActivity) this.target);
            return;
        }
        CameraGroupDetailActivity.getSelectToggleButtonOf((CameraGroupDetailActivity) this.target);
    }

    public CameraGroupDetailClickListener(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }
}
