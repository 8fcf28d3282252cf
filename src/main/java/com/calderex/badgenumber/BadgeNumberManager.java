/*
 * Sets the app icon's unread badge and reports whether it could. When Build.MANUFACTURER matches
 * MobileBrand.XIAOMI, the count goes on a posted notification, with BadgeNumberManagerXiaoMi
 * attaching it. For every other maker, a launcher badge broadcast names the launcher activity.
 * Callers reach the manager through the shared instance from getInstance().
 */
package com.calderex.badgenumber;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * 应用角标: Xiaomi shows the count of a posted notification (BadgeNumberManagerXiaoMi); other
 * makers get the launcher badge broadcast.
 */
public class BadgeNumberManager {

    private static final String CHANNEL_ID = "badge";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Created eagerly when the class loads; the manager keeps no state, so one shared instance is
     * enough.
     */
    private static final BadgeNumberManager instance = new BadgeNumberManager();

    public static BadgeNumberManager getInstance() {
        return instance;
    }

    /**
     * Returns false when the launcher activity of the app is not found.
     */
    public boolean setBadgeNumber(Context context, int number) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher component is needed only by the broadcast path, but this check runs first,
        // so a missing launcher activity makes both paths return false.
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return false;
        }
        if (MobileBrand.XIAOMI.equalsIgnoreCase(Build.MANUFACTURER)) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A count of 0 or below removes the badge notification instead of posting one. A fixed
            // NOTIFICATION_ID means each new count replaces the previous notification rather than
            // stacking.
            if (number <= 0) {
                manager.cancel(NOTIFICATION_ID);
                return true;
            }
            // Channels exist only from Android O. Creating a channel whose id already exists does
            // not add a second one, so running this on every call is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "角标", NotificationManager.IMPORTANCE_DEFAULT));
            }
            Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                    .setContentText("您有" + number + "条未读消息")
                    .setNumber(number)
                    .build();
            BadgeNumberManagerXiaoMi.setBadgeNumber(notification, number);
            manager.notify(NOTIFICATION_ID, notification);
            return true;
        }
        ComponentName launcher = launchIntent.getComponent();
        // Unlike the notification path, the count is sent unchanged here, including 0 or negative
        // values.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", number);
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
        return true;
    }
}
