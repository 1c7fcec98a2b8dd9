/*
 * Builds and posts notifications through one shared instance obtained from getInstance.
 * showNotification checks that the id is positive, asks buildNotification for the Notification and
 * passes it to the system NotificationManager under that id, so a later call with the same id
 * replaces the earlier notification. buildNotification first makes sure the notification channel
 * exists on API 26 and later. It then fills a NotificationCompat builder from string, colour and
 * drawable resources, the message, the optional intent and the optional bitmap.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Build;

import app.view.ids.ColorRes;
import app.view.ids.Drawables;
import app.view.ids.StringRes;

import common.util.DebugUtils;

import androidx.core.app.NotificationCompat;

public class NotificationHelper
{

    public static NotificationHelper instance;

    public Notification buildNotification(final Bitmap bitmap, Context context, String message, PendingIntent pendingIntent) {
        NotificationChannel channel;
        if(Build.VERSION.SDK_INT >= 26) {
            String channelName = context.getResources().getString(StringRes.Camera_Notification_Title);
            String channelDescription = context.getResources().getString(StringRes.Camera_Notification_Description);
            NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
            // The channel is created only when it is missing, so later calls leave the name,
            // description and importance of an existing channel unchanged; importance 3 is
            // NotificationManager.IMPORTANCE_DEFAULT.
            if(notificationManager.getNotificationChannel("CCNotificationManager_ID") == null) {
                channel = new NotificationChannel("CCNotificationManager_ID", channelName, 3);
                channel.setDescription(channelDescription);
                notificationManager.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CCNotificationManager_ID");
        builder.e(16, true);
        // Type 2 is RingtoneManager.TYPE_NOTIFICATION, the user's default notification sound.
        builder.g(RingtoneManager.getDefaultUri(2));
        builder.d(context.getResources().getString(StringRes.notification_content_title));
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.b(message);
        builder.h(bigTextStyle);
        builder.n = androidx.core.content.ContextCompat.c(context, ColorRes.notification_background_color);
        builder.c(message);
        builder.e(2, false);
        builder.u.icon = Drawables.ic_notification;
        if(pendingIntent != null) {
            builder.f = pendingIntent;
        }
        // When a bitmap is given, a BigPictureStyle holding it is passed to the builder after the
        // BigTextStyle; without a bitmap only the text style is set.
        if(bitmap != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.c = bitmap;
            builder.h(bigPictureStyle);
        }
        return builder.a();
    }

    public void showNotification(Bitmap bitmap, final int id, Context context, String message, PendingIntent pendingIntent) {
        DebugUtils._assert(id > 0, "id must be bigger than 0");
        // The id is checked again after the assertion, so a non-positive id posts nothing whatever
        // _assert does.
        if(id > 0) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
            Notification notification = this.buildNotification(bitmap, context, message, pendingIntent);
            DebugUtils.DEBUG_LOG("DEBUG_LOG", "NotificationManager - notify Notification with [id:notification]=[ " + id + ":" + notification.toString() + "]");
            DebugUtils.DEBUG_LOG("DEBUG_LOG", "NotificationManager - notify Notification with [message]=[ " + message + "]");
            notificationManager.notify(id, notification);
        }
    }

    /**
     * Created on the first call and reused by every call after that.
     */
    public static NotificationHelper getInstance() {
        if(NotificationHelper.instance == null) {
            NotificationHelper.instance = new NotificationHelper();
        }
        return NotificationHelper.instance;
    }
}
