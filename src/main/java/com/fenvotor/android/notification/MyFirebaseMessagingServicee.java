/*
 * Receives Firebase Cloud Messaging data messages and shows them as notifications.
 * onMessageReceived logs each data entry and prefers messageLong over message. For an image type
 * it downloads the URL on a background thread before notifying; other messages with non-empty text
 * are shown at once. It checks no access token and always uses notification ID 1, so a newer
 * notification replaces the one shown.
 */
package com.fenvotor.android.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import app.camera.config.CameraSessionController;
import app.notification.NotificationHelper;
import app.view.ids.StringRes;

import com.fenvotor.android.controller.activity.LaunchActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

public class MyFirebaseMessagingServicee extends FirebaseMessagingService {

    public MyFirebaseMessagingServicee() {
    }

    public String logTag = "ServiceClass";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(logTag, "Message data payload=>" + remoteMessage.getData());
        Set<String> keys = remoteMessage.getData().keySet();
        for (String key : keys) {

            Log.e("Notifii-",key+" : "+(remoteMessage.getData().get(key) != null ? (String) remoteMessage.getData().get(key) : "NULL"));

        }


        String message = (String) remoteMessage.getData().get("message");
        String cameraHash = (String) remoteMessage.getData().get("hash");
        String messageLong = (String) remoteMessage.getData().get("messageLong");
        String imageURl;
        // Calling equalsIgnoreCase on the literal keeps a missing type key from throwing; only a
        // type of image, in any letter case, enables the download.
        imageURl = "image".equalsIgnoreCase((String) remoteMessage.getData().get("type")) ? (String) remoteMessage.getData().get("url") : null;
        // When present, messageLong replaces message as the notification text.
        message = messageLong != null ? messageLong : message;


        if (imageURl != null) {
            Log.e("ss=>",""+messageLong);
            // If message is null or empty, the image is still fetched but nothing is shown.
            new ImageDownloadTask(MyFirebaseMessagingServicee.this, message, cameraHash,imageURl).execute(new String[0]);
        } else {
            if (message != null && !message.isEmpty()) {

                PendingIntent pendingIntent = createPendingIntent(cameraHash);
                showNotification(null, message, pendingIntent);
            }
        }
    }

    /**
     * On O and later, going foreground with the notification and then leaving foreground with
     * false keeps it on screen; older versions post it directly. ID 1 is used on both paths.
     */
    public final void showNotification(Bitmap logo, String message, PendingIntent contentIntent) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Notification mBuilder = NotificationHelper.getInstance().buildNotification(logo, MyFirebaseMessagingServicee.this, message, contentIntent);

            startForeground(1, mBuilder);
            stopForeground(false);

        } else {
            NotificationHelper.getInstance().showNotification(logo, 1, MyFirebaseMessagingServicee.this, message, contentIntent);
        }
    }


    /**
     * Request code 0 with FLAG_UPDATE_CURRENT returns one shared PendingIntent whose extras the
     * latest call overwrites. Extras are added only while a CameraSessionController instance
     * exists.
     */
    public PendingIntent createPendingIntent(String cameraHash) {

        Intent intent = new Intent(this, LaunchActivity.class);
        if (CameraSessionController.instance != null) {
            if (null != cameraHash) {
                intent.putExtra(getResources().getString(StringRes.key_camera_hash), cameraHash);
            }
            intent.putExtra(getResources().getString(StringRes.notification_received), true);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            androidx.legacy.content.WakefulBroadcastReceiver.a(intent);
        }

        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * An inner class, so onPostExecute can call the service's createPendingIntent and
     * showNotification.
     */
    public class ImageDownloadTask extends AsyncTask {

        public String message;
        public String hash;
        public String imageUrl;

        public ImageDownloadTask(Context context, String message, String hash,String imageUrl) {
            this.message = message;
            this.hash = hash;
            this.imageUrl = imageUrl;
        }

        /**
         * Returns the decoded bitmap or null. The inner finally closes the stream even when
         * decoding throws, and the outer one disconnects. Error statuses make getInputStream throw
         * IOException, which also yields null.
         */
        @Override
        public Object doInBackground(Object[] objects) {
            Bitmap bmp = null;
            HttpURLConnection httpURLConnection = null;
            try {
                URL url = new URL(imageUrl);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.connect();

                InputStream in = httpURLConnection.getInputStream();
                try {
                    bmp = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return bmp;
        }

        /**
         * Runs on the main thread; a null bitmap still gives a text-only notification.
         */
        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);

            if (this.message != null && !this.message.isEmpty()) {

                PendingIntent pendingIntent = createPendingIntent(hash);
                showNotification((Bitmap) o, message, pendingIntent);
            }
        }
    }
}
