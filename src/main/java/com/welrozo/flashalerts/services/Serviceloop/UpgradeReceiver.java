/*
 * Whatever broadcast arrives, checks whether the notification listener is running and, if it is
 * not and the settings permit, asks AlarmFun to reconnect it.
 */
package com.welrozo.flashalerts.services.Serviceloop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrozo.flashalerts.services.NotificationService;

public class UpgradeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AlarmFun.isMyServiceRunning(NotificationService.class, context)) {
            if (AlarmFun.allowStartNotificationService(context)) {
                AlarmFun.tryReconnectService(context);
            }
        }

    }
}
