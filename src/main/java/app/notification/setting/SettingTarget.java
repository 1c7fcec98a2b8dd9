/*
 * Wraps a NotificationSetting so adapters and click listeners can reach that screen through the
 * NotificationTarget type.
 */
package app.notification.setting;

import com.fenvotor.android.controller.activity.notification.NotificationSetting;

public class SettingTarget implements NotificationTarget {
    public final NotificationSetting setting;

    public SettingTarget(NotificationSetting setting1) {
        setting = setting1;
    }
}
