/*
 * On any broadcast it receives, reconnects the notification listener if AlarmFun finds it is not
 * running and the settings allow starting it.
 */
package com.welrozo.flashalerts.services.Serviceloop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrozo.flashalerts.services.NotificationService;

public class SensorReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AlarmFun.isMyServiceRunning(NotificationService.class, context)) {
            if (AlarmFun.allowStartNotificationService(context)) {
                AlarmFun.tryReconnectService(context);
            }
        }
    }
}
