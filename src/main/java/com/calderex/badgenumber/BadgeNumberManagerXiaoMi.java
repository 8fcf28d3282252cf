/*
 * Sets a notification's badge count by reflection: it reads the notification's extraNotification
 * field and calls setMessageCount(int) on that object with badgeNumber.
 */
package com.calderex.badgenumber;

import android.app.Notification;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BadgeNumberManagerXiaoMi {
    public static void setBadgeNumber(Notification notification, int badgeNumber) {
        try {
            final Field extraNotificationField = notification.getClass().getDeclaredField("extraNotification");
            final Object extraNotification = extraNotificationField.get(notification);

            final Method setMessageCountMethod = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            setMessageCountMethod.invoke(extraNotification, badgeNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
