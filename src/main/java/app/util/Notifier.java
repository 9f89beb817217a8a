/*
 * Posts and cancels system notifications. On Android 8.0 and later, showNotification registers the
 * "default_channel" channel before building against it. It hands out ids from a static counter
 * that starts at 1000. cancelNotification takes such an id or, given null, clears all of this
 * app's notifications.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.draroro.sar.R;

public class Notifier {
    /**
     * Each showNotification returns the current value and then adds one, so notifications get
     * 1000, 1001 and so on for the life of the process.
     */
    public static int nextNotificationId = 1000;
    public static void cancelNotification(final Context ctx, Integer notificationId){
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if(null!=notificationId){
            nm.cancel(notificationId.intValue());
        }else{
            nm.cancelAll();
        }
    }
    // 显示通知并返回通知ID（Android 8.0+ 先创建通知渠道）
    public static int showNotification(final Context ctx,final String title, final String message,boolean longTime, boolean sound) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("default_channel",
                    "默认通知", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("默认通知渠道");
            channel.enableVibration(sound);
            if(sound){
                channel.setVibrationPattern(new long[]{0, 300, 200, 300}); // 自定义振动节奏
            }
            nm.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "default_channel");
        // longTime only picks high or low priority. On 8.0 and later the channel's importance
        // governs instead.
        if(longTime){
            builder.setPriority(Notification.PRIORITY_HIGH);
        }else{
            builder.setPriority(Notification.PRIORITY_LOW);
        }
        Notification notification = builder
                .setSmallIcon(R.drawable.fox)
                .setContentTitle(title)
                .setContentText(message)
                .setDefaults(0)
                .setAutoCancel(true) // 自动取消通知
                .build();
        int notificationId = nextNotificationId;
        nm.notify(notificationId, notification);
        nextNotificationId+=1;
        return notificationId;
    }
}
