/*
 * Handles a text-field password dialog for one upgrade item. A null hint from getPasswordHint
 * means the password is accepted. An accepted password is stored and rescheduled for this item
 * ("OK") or for every listed item ("ALL"). Otherwise an error dialog shows the hint.
 */
package app.ui.cameraupgrade;

import app.dialog.OkDialog;
import app.dialog.TextFieldDialog;
import app.upgrade.camera.UpgradeCenterItem;
import app.upgrade.center.UpgradeCenterManager;
import app.view.ids.StringRes;

import com.fenvotor.android.controller.activity.add_camera_scan.AddCameraScanActivity;

import java.util.List;

public class ItemPasswordCallback implements TextFieldDialog.ResultCallback {
    public final AddCameraScanActivity activity;
    public final UpgradeCenterItem item;
    /**
     * Raw list: each element is cast to UpgradeCenterItem, so any other element throws
     * ClassCastException.
     */
    public final List items;

    @Override
    public void onResult(boolean okPressed, String where, String result) {
        if (okPressed) {
            final String hint = item.getPasswordHint(result);
            // The check uses only this item's rules, even when the password is then applied to all
            // items.
            if (hint == null) {
                // A where value other than "OK" or "ALL" does nothing.
                if (where.equals("OK")) {
                    item.setPassword(result);
                    UpgradeCenterManager.getInstance().rescheduleItem(item);
                } else if (where.equals("ALL")) {
                    for (Object o : items) {
                        UpgradeCenterItem item2 = (UpgradeCenterItem) o;
                        item2.setPassword(result);
                        UpgradeCenterManager.getInstance().rescheduleItem(item2);
                    }
                }
            } else {
                final String title = activity.getString(StringRes.label_error_password_message);
                OkDialog.show(this.activity, title, hint, null);
            }
        }
    }

    public ItemPasswordCallback(final AddCameraScanActivity host, final UpgradeCenterItem item, final List items) {
        this.activity = host;
        this.item = item;
        this.items = items;
    }
}
