// Stand-in for androidx.core.app.NotificationCompat (AndroidX Core, not served here), written from
// the app's callers: Builder builds a real android.app.Notification through Android's own
// Notification.Builder. Short names the code uses: Builder a() build, c(CharSequence)
// setContentText, d(CharSequence) setContentTitle, e(int, boolean) setFlag, g(Uri) setSound,
// h(Style) setStyle, fields f mContentIntent, n mColor, u mNotification (whose icon the code sets);
// BigTextStyle b(CharSequence) bigText; BigPictureStyle field c the picture.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;

public class NotificationCompat {
    public abstract static class Style {
        abstract void apply(Notification.Builder builder);
    }

    public static class BigTextStyle extends Style {
        CharSequence mBigText;

        public BigTextStyle() {
        }

        public BigTextStyle bigText(CharSequence text) {
            mBigText = text;
            return this;
        }

        public BigTextStyle b(CharSequence text) {
            return bigText(text);
        }

        @Override
        void apply(Notification.Builder builder) {
            builder.setStyle(new Notification.BigTextStyle().bigText(mBigText));
        }
    }

    public static class BigPictureStyle extends Style {
        /** The picture. */
        public Bitmap c;

        public BigPictureStyle() {
        }

        public BigPictureStyle bigPicture(Bitmap picture) {
            c = picture;
            return this;
        }

        @Override
        void apply(Notification.Builder builder) {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(c));
        }
    }

    public static class Builder {
        final Context mContext;
        final String mChannelId;
        CharSequence mContentTitle;
        CharSequence mContentText;
        Style mStyle;
        /** mContentIntent. */
        public PendingIntent f;
        /** mColor. */
        public int n;
        /** mNotification: holds the icon, flags, sound and time given so far. */
        public Notification u = new Notification();

        public Builder(Context context, String channelId) {
            mContext = context;
            mChannelId = channelId;
            u.when = System.currentTimeMillis();
        }

        public Builder setContentTitle(CharSequence title) {
            mContentTitle = title;
            return this;
        }

        public Builder d(CharSequence title) {
            return setContentTitle(title);
        }

        public Builder setContentText(CharSequence text) {
            mContentText = text;
            return this;
        }

        public Builder c(CharSequence text) {
            return setContentText(text);
        }

        public Builder setContentIntent(PendingIntent intent) {
            f = intent;
            return this;
        }

        public Builder setColor(int argb) {
            n = argb;
            return this;
        }

        public Builder setSmallIcon(int icon) {
            u.icon = icon;
            return this;
        }

        /** setFlag: sets or clears the given Notification.FLAG_* bits. */
        public void e(int mask, boolean value) {
            if (value) {
                u.flags |= mask;
            } else {
                u.flags &= ~mask;
            }
        }

        public Builder setAutoCancel(boolean autoCancel) {
            e(Notification.FLAG_AUTO_CANCEL, autoCancel);
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            e(Notification.FLAG_ONGOING_EVENT, ongoing);
            return this;
        }

        public Builder setSound(Uri sound) {
            u.sound = sound;
            u.audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            return this;
        }

        public Builder g(Uri sound) {
            return setSound(sound);
        }

        public Builder setStyle(Style style) {
            mStyle = style;
            return this;
        }

        public Builder h(Style style) {
            return setStyle(style);
        }

        /**
         * Only the time, icon, title, text, content intent, colour, flags, sound and style given
         * through this Builder reach the notification; the library's Builder also carries other
         * settings, such as priority and a large icon, that this stub does not offer.
         */
        public Notification build() {
            Notification.Builder builder = new Notification.Builder(mContext, mChannelId)
                    .setWhen(u.when)
                    .setSmallIcon(u.icon)
                    .setContentTitle(mContentTitle)
                    .setContentText(mContentText)
                    .setContentIntent(f)
                    .setColor(n)
                    .setAutoCancel((u.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                    .setOngoing((u.flags & Notification.FLAG_ONGOING_EVENT) != 0);
            if (mStyle != null) {
                mStyle.apply(builder);
            }
            Notification notification = builder.build();
            notification.flags |= u.flags;
            if (u.sound != null) {
                notification.sound = u.sound;
                notification.audioAttributes = u.audioAttributes;
            }
            return notification;
        }

        public Notification a() {
            return build();
        }
    }
}
