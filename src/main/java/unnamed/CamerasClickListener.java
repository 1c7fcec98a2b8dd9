/*
 * Click listener that calls onPrimaryActionClick on its CamerasActivity target for mode 0 and
 * onSecondaryActionClick for mode 1.
 */
package unnamed;

import android.view.View;

import com.fenvotor.android.controller.activity.camera.CamerasActivity;

public final class CamerasClickListener implements View.OnClickListener {
    // Selects which CamerasActivity action runs on click.
    public final int mode;
    public final Object target;

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        if (mode != 0) {
            if (mode != 1) {
                // Modes other than 0 and 1 throw a NullPointerException from throwing null.
                throw null;
            }
            ((CamerasActivity) this.target).onSecondaryActionClick();
            return;
        }
        ((CamerasActivity) this.target).onPrimaryActionClick();
    }

    public CamerasClickListener(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }
}
