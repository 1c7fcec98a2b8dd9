/*
 * Click handler that removes every record whose enabled flag is true from the owning fragment's
 * notification list, then tells the adapter that its data changed. The list is edited in place,
 * and it is read from the owner again on each pass. When the list is null nothing happens, not
 * even an adapter refresh.
 */
package app.camera.settings;

import android.view.View;

import app.data.config.Record;
import app.ui.adapter.NotificationAdapter;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationClearListener implements View.OnClickListener {
    public final CamerasFragment owner;
    public final NotificationAdapter adapter;

    public NotificationClearListener(CamerasFragment owner, NotificationAdapter adapter) {

        this.owner = owner;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        ArrayList<Record> notificationsList = this.owner.notificationList;

        if(notificationsList != null) {
            if(notificationsList == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            // walk backwards so removing an entry does not shift the ones still to be checked
            for(int index = notificationsList.size() - 1; index >= 0; --index) {
                // A list that turns null during the loop makes throwNpe raise a
                // NullPointerException.
                ArrayList<Record> notificationsList1 = this.owner.notificationList;
                if(notificationsList1 == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                Object notification = notificationsList1.get(index);
                Intrinsics.checkExpressionValueIsNotNull(notification, "notificationsList!![i]");
                Record record = (Record)notification;
                // Example: for [a enabled, b, c enabled], index 2 removes c, index 1 keeps b and
                // index 0 removes a, leaving [b].
                if(record.enabled == true) {
                    ArrayList<Record> notificationsList2 = this.owner.notificationList;
                    if(notificationsList2 == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    } else {
                        // Removal is by value, so the first entry equal to record is the one
                        // removed.
                        notificationsList2.remove(record);
                    }
                }
            }

            this.adapter.notifyDataSetChanged();
        }
    }
}
