/*
 * Service that promotes itself to the foreground in onCreate using the notification id and
 * notification from the subclass, returns null from onBind so it cannot be bound, and removes the
 * notification when destroyed.
 */
package com.android.appfw.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class BaseForegroundService extends Service {

    public abstract int getBindNotificationId();

    public abstract Notification getBindNotification();


    /**
     * Context.startForegroundService needs API 26 or later, and the started service must then call
     * startForeground soon; setForeground does so when a notification is supplied.
     */
    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    private void setForeground() {
        int notifyId = getBindNotificationId();
        Notification notification = getBindNotification();
        if (notification != null) {
            startForeground(notifyId, notification);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setForeground();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
