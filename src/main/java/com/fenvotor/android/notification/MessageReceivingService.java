/*
 * Turns push payloads delivered as intent extras into user notifications. onStartCommand logs
 * every extra, requires an access token and a non-empty bundle, and prefers messageLong over
 * message. When the type is image, it downloads the picture on a background thread before
 * notifying; otherwise it notifies at once. createPendingIntent builds the tap action that opens
 * LaunchActivity, and showNotification posts through NotificationHelper under the ID from
 * getNotificationId, which the nested MDNotification and CHCNotification subclasses override to 2
 * and 3.
 */
package com.fenvotor.android.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import app.camera.config.CameraSessionController;
import app.notification.NotificationHelper;
import app.view.ids.StringRes;

import com.fenvotor.android.controller.activity.LaunchActivity;

import app.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

public class MessageReceivingService extends Service {

    /**
     * Same handling as the base service, but under notification ID 2.
     */
    public static class MDNotification extends  MessageReceivingService{

        @Override
        public int getNotificationId() {
            return 2;
        }
    }

    /**
     * Uses notification ID 3, which makes showNotification also mark the camera stale or request a
     * retry.
     */
    public static class CHCNotification extends  MessageReceivingService{

        @Override
        public int getNotificationId() {
            return 3;
        }
    }

    /**
     * A start-only service: binding is refused by returning null.
     */
    @Override
        public IBinder onBind(Intent intent) {
            return null;
        }


    @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // A null intent skips all work and goes straight to the superclass result.
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Set<String> keys = bundle.keySet();
                    for (String key : keys) {

                        Log.e("Notifii-",key+" : "+ (bundle.get(key) != null ? bundle.get(key) : "NULL"));
                    }
                }
                String accessToken = AppUtils.getAccessToken(this);
                Log.e("accessToken=>", accessToken != null ? "present" : "null");
                // Without an access token or without extras nothing is shown, and the payload is
                // only logged.
                if (accessToken != null && bundle != null && !bundle.isEmpty()) {

                    String message = (String) bundle.getString("message");
                    String cameraHash = (String) bundle.getString("hash");
                    String messageLong = (String) bundle.getString("messageLong");
                    String imageURl;
                    // The empty default keeps equalsIgnoreCase from failing when the type key is
                    // missing. Any type other than image, in any letter case, leaves imageURl
                    // null.
                    String type = (String) bundle.getString("type", "");
                    imageURl = type.equalsIgnoreCase("image") ? (String) bundle.getString("url") : null;
                    // Example: message "Motion" with messageLong "Motion at front door" shows the
                    // long text; without messageLong the short one is used.
                    message = messageLong != null ? messageLong : message;


                    if (imageURl != null) {
                        Log.e("ss=>",""+messageLong);
                        // The notification waits for the download. If message is null or empty,
                        // the image is still fetched but nothing is shown.
                        new ImageDownloadTask(MessageReceivingService.this, message, cameraHash, intent,imageURl).execute(new String[0]);
                    } else {
                        if (message != null && !message.isEmpty()) {

                            PendingIntent pendingIntent = createPendingIntent(cameraHash);
                            showNotification(null, message, pendingIntent);
                            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                                androidx.legacy.content.WakefulBroadcastReceiver.a(intent);
                            }
                        }
                    }
                }
            }


            return super.onStartCommand(intent, flags, startId);
        }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes every call return the same PendingIntent, so
     * the extras of the newest notification replace those of earlier ones. The camera hash and the
     * received flag are added only while a CameraSessionController instance exists.
     */
    public PendingIntent createPendingIntent(String cameraHash) {

        Intent intent = new Intent(this, LaunchActivity.class);
        if (CameraSessionController.instance != null) {
            if (null != cameraHash) {
                intent.putExtra(getResources().getString(StringRes.key_camera_hash), cameraHash);
            }
            intent.putExtra(getResources().getString(StringRes.notification_received), true);
        }

        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public int getNotificationId(){
        return 1;
    }

    /**
     * On O and later the notification is posted by going foreground with it and then leaving
     * foreground with false, which keeps the notification on screen. Older versions post it
     * directly.
     */
    public final void showNotification(Bitmap logo, String message, PendingIntent contentIntent) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Notification mBuilder = NotificationHelper.getInstance().buildNotification(logo, this, message, contentIntent);

            startForeground(getNotificationId(), mBuilder);
            stopForeground(false);

        } else {
            NotificationHelper.getInstance().showNotification(logo, getNotificationId(), this, message, contentIntent);
        }
        // For ID 3: when NetworkAwareActivity.needsReload is false, a live camera session is
        // marked stale; otherwise shouldRetry is set instead.
        if (getNotificationId() == 3) {
            if (!app.ui.base.NetworkAwareActivity.needsReload) {
                if (CameraSessionController.instance != null) {
                    CameraSessionController.instance.markCameraStale();
                }
            } else {
                app.ui.base.NetworkAwareActivity.shouldRetry = true;
            }

        }
    }

    /**
     * An inner class rather than a static one, so onPostExecute can reach the enclosing service's
     * createPendingIntent and showNotification.
     */
    public class ImageDownloadTask extends AsyncTask {

        public String message;
        public String hash;
        public Intent intent;
        public String imageUrl;

        public ImageDownloadTask(Context context, String message, String hash, Intent intent, String imageUrl) {
            this.message = message;
            this.hash = hash;
            this.intent = intent;
            this.imageUrl = imageUrl;
        }

        /**
         * Runs off the main thread and returns the decoded bitmap, or null on a bad URL, a
         * connection or read error, or a body that is not an image.
         * HttpURLConnection.getInputStream throws IOException for error statuses, so those also
         * end in the catch.
         */
        @Override
        public Object doInBackground(Object[] objects) {
            Bitmap bmp = null;
            HttpURLConnection httpURLConnection = null;
            InputStream in = null;
            try {
                URL url = new URL(imageUrl);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.connect();

                in = httpURLConnection.getInputStream();
                bmp = BitmapFactory.decodeStream(in);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return bmp;
        }

        /**
         * Runs on the main thread; a null bitmap still produces a notification, just without the
         * image.
         */
        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);

            if (this.message != null && !this.message.isEmpty()) {

                PendingIntent pendingIntent = createPendingIntent(hash);
                showNotification((Bitmap) o, message, pendingIntent);
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                    androidx.legacy.content.WakefulBroadcastReceiver.a(intent);
                }
            }
        }
    }
}
