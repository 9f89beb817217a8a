/*
 * The platform's channel-id Notification.Builder constructor needs API 26, while androidx's
 * Builder also runs below it.
 */
package androidx.core.app;

import android.app.Notification;
import android.content.Context;

/**
 * Stand-in for androidx.core's NotificationCompat (an AAR on Google Maven only): its Builder with
 * the members the app calls, each the platform Notification.Builder call (API 26+ takes the
 * channel id).
 */
public class NotificationCompat {

    public static class Builder {
        public final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setPriority(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setDefaults(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }
}
