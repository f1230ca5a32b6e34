/*
 * Handles each alarm in the chain that AlarmFun sets up: it arms the next alarm and reconnects the
 * notification listener when the listener is not running and the settings allow.
 */
package com.welrozo.flashalerts.services.Serviceloop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.welrozo.flashalerts.services.NotificationService;
import com.welrozo.flashalerts.ultis.SharePreferenceUtils;

public class AlarmRepeatReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // With the master switch off, no new alarm is set, so the chain stops here.
        if (SharePreferenceUtils.getInstance(context).getEnable()) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU awake while the next alarm is armed and the
            // service is checked, and it is released at the end.
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
            //Acquire the lock
            wakeLock.acquire();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Only intents whose repeat extra is true continue the chain; any other intent
                // just takes and releases the lock.
                boolean reSchedule = extras.getBoolean(AlarmFun.REPEATSERVICE, false);

                if (reSchedule) {
                    // the alarm is one-shot, so the next one is set here
                    AlarmFun.setAlarmRepeat(context);
                    // if not running, reconnect the notification listener
                    if (!AlarmFun.isMyServiceRunning(NotificationService.class, context)) {
                        if (AlarmFun.allowStartNotificationService(context)) {
                            AlarmFun.tryReconnectService(context);
                        }
                    }
                }
            }
            wakeLock.release();
        }
    }
}
