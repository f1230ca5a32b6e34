/*
 * Keeps the notification listener alive through a self-renewing alarm chain, with helpers that
 * check for the listener and reconnect it. setAlarmRepeat and neverEnding both schedule the same
 * exact, idle-allowed alarm to AlarmRepeatReceiver, one a minute ahead and the other almost at
 * once. That receiver schedules the next alarm and checks isMyServiceRunning, and if
 * allowStartNotificationService agrees, it calls tryReconnectService. getCalendar turns an HHMM
 * integer into its next occurrence.
 */
package com.welrozo.flashalerts.services.Serviceloop;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.util.Log;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.app.NotificationManagerCompat;

import com.welrozo.flashalerts.services.NotificationService;
import com.welrozo.flashalerts.ultis.SharePreferenceUtils;

import java.util.Calendar;
import java.util.Set;

public class AlarmFun {

    public static final String REPEATSERVICE = "RepeatService";

    public static void setAlarmRepeat(Context ctx) {
        Intent myIntent = new Intent(ctx, AlarmRepeatReceiver.class);
        myIntent.setAction("com.alarmfun.repeat");
        myIntent.putExtra(REPEATSERVICE, true);
        // The request code, action and extra match those in neverEnding, so both build the same
        // PendingIntent and each call replaces any alarm the other set.
        int requestCode = 1111;

        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, requestCode,
                myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

        //kill alert IF EXIST
        alarmManager.cancel(pendingIntent);

        //set new
        long triggerAt = System.currentTimeMillis() + 60 * 1000;//1min
        // The alarm fires once, so the chain goes on only because AlarmRepeatReceiver calls back
        // into this method.
        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);

    }


    public static boolean isMyServiceRunning(Class<?> serviceClass, Context mContext) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches each running service the system reports against the fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", true + "");

                return true;
            }
        }
        Log.i("isMyServiceRunning?", false + "");
        return false;
    }

    public static void neverEnding(Context ctx) {
        // Sends a broadcast with this action before it arms the alarm.
        Intent broadCastIntent = new Intent("haymen.restart.service");
        ctx.sendBroadcast(broadCastIntent);

        Intent myIntent = new Intent(ctx, AlarmRepeatReceiver.class);
        myIntent.setAction("com.alarmfun.repeat");
        myIntent.putExtra(REPEATSERVICE, true);
        int requestCode = 1111;

        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, requestCode,
                myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

        //kill alert IF EXIST
        alarmManager.cancel(pendingIntent);

        //set new
        long triggerAt = System.currentTimeMillis() + 51;
        // Fires about 51 ms from now, so AlarmRepeatReceiver runs almost at once and then starts
        // the one-minute chain again.
        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);

    }

    /**
     * Example: 730 becomes 07:30:00 today, or tomorrow if that moment has passed; the milliseconds
     * keep their current value.
     */
    public static Calendar getCalendar(int tempTime) {
        int hour = tempTime / 100;
        int min = tempTime % 100;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, 0);
        if (c.getTimeInMillis() < System.currentTimeMillis()) {
            c.add(Calendar.DATE, 1);
        }
        return c;
    }

    public static void tryReconnectService(Context context) {


        // Disables and then re-enables the listener component, with DONT_KILL_APP so the app keeps
        // running; from N onward, requestRebind also asks the system to bind it again.
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(context, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(context, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationListenerService.requestRebind(new ComponentName(context, NotificationService.class));
        }
    }

    public static boolean isNotificationListenerServiceEnabled(Context con) {

        // True only if this package holds notification-listener access in the system settings.
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(con);
        if (packageNames.contains(con.getPackageName())) {
            return true;
        }
        return false;
    }

    public static boolean allowStartNotificationService(Context context) {
        // Needs listener access, the master enable setting, and at least one of the SMS or
        // notification alerts turned on.
        return AlarmFun.isNotificationListenerServiceEnabled(context) && SharePreferenceUtils.getInstance(context).getEnable() && (SharePreferenceUtils.getInstance(context).getSMS() || SharePreferenceUtils.getInstance(context).getNotification());
    }

}
