/*
 * Listens for posted notifications and flashes the camera light when one comes from the default
 * SMS app or from a chosen app, as the user's settings allow. onBind loads the preferences and the
 * chosen-app list into static fields, which onNotificationPosted and flashOn then read, while
 * other code edits the list through addAppList and removeAppList. flashOn checks the ringer mode,
 * do-not-disturb window, battery level and master switch before it starts a FlashManager on its
 * own thread, and a screen-off receiver stops a running flash. On destroy or task removal,
 * AlarmFun is asked to bring the service back when the settings allow.
 */
package com.welrozo.flashalerts.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.welrozo.flashalerts.listener.FlashManager;
import com.welrozo.flashalerts.model.ApplicationInfo;
import com.welrozo.flashalerts.model.ApplicationInfoToShow;
import com.welrozo.flashalerts.services.Serviceloop.AlarmFun;
import com.welrozo.flashalerts.ultis.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotificationService extends NotificationListenerService {

    /**
     * Set true on bind and rebind and false on unbind and destroy, so other code can ask whether
     * the listener is connected.
     */
    private static boolean isActive = false;
    private AudioManager am;
    private static SharePreferenceUtils pre;
    /**
     * Filled from preferences in onBind and null before that, which the add, remove and
     * posted-notification paths all test for.
     */
    public static ArrayList<ApplicationInfo> appList;
    private FlashManager flashManager;

    public NotificationService() {
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    public static boolean isActive() {
        return isActive;
    }

    /**
     * Converts the display entry and appends it without a duplicate check, so adding the same
     * package twice gives two entries.
     */
    public static void addAppList(ApplicationInfoToShow app) {
        try {
            if (appList != null)
                appList.add(app.toApplicationInfo());
        } catch (Exception e) {
        }
    }

    /**
     * ArrayList.remove uses ApplicationInfo.equals, so it removes the first entry with the same
     * package name, whatever its name.
     */
    public static void removeAppList(ApplicationInfoToShow app) {
        try {
            if (appList != null)
                appList.remove(app.toApplicationInfo());
        } catch (Exception e) {
        }
    }

    BroadcastReceiver mBroadcastReceiver = null;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        try {
            // A null default SMS package matches nothing, so chosen apps still flash. With the SMS
            // option off, the SMS app falls through to the app-list check.
            if (sbn.getPackageName().equalsIgnoreCase(getDefaultSmsAppPackageName(this))
                    && SharePreferenceUtils.getInstance(this).getSMS()) {
                // With the screen-on option set, a notification that arrives while the screen is
                // on does not flash.
                if (!SharePreferenceUtils.getInstance(this).getDisableScreenOn() || !isScreenOn()) {
                    flashOn();
                }
            } else {
                if (SharePreferenceUtils.getInstance(this).getNotification()) {
                    if (!SharePreferenceUtils.getInstance(this).getDisableScreenOn() || !isScreenOn()) {
                        if (appList != null && appList.size() != 0) {


                            // The loop does not stop at a match, so a package listed twice calls
                            // flashOn twice, and the second call restarts the flash.
                            for (ApplicationInfo info : appList) {

                                if (sbn.getPackageName().equalsIgnoreCase(info.getPackageName())) {
                                    flashOn();

                                }
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public final boolean isScreenOn() {
        return ((PowerManager) getSystemService(POWER_SERVICE)).isScreenOn();
    }

    public void registerScreenOffReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, filter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                Log.e("flashflash", "Notification tat flash ");
                // Clearing the field after stopping means a later flashOn creates a new manager
                // instead of stopping this one again.
                if (flashManager != null) {
                    flashManager.stop();
                    flashManager = null;
                }
            }
        }
    };

    public void flashOn() {
        // ringerModeAllows gates the whole flash. Example: in silent mode the flash needs the
        // silent, vibrate and normal settings all on. An unrecognised ringer mode leaves it true.
        boolean ringerModeAllows = true;
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // each mode also requires the settings of the modes listed below it
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                if (!pre.isSilentMode()) {
                    ringerModeAllows = false;
                    break;
                }
                // falls through
            case AudioManager.RINGER_MODE_VIBRATE:
                if (!pre.isVibrateMode()) {
                    ringerModeAllows = false;
                    break;
                }
                // falls through
            case AudioManager.RINGER_MODE_NORMAL:
                if (!pre.isNormalMode()) {
                    ringerModeAllows = false;
                }
                break;
        }

        // pre is the static field set in onBind, so flashOn needs onBind to have run;
        // preferenceUtils is fetched here for the do-not-disturb settings.
        SharePreferenceUtils preferenceUtils = SharePreferenceUtils.getInstance(this);
        // dnd check
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);  // Get hour in 24 hour format
        int minute = now.get(Calendar.MINUTE);
        // Times are HHMM integers, so 21:05 becomes 2105.
        int time = hour * 100 + minute;
        int startTime = preferenceUtils.getDNDStartTime();
        int endTime = preferenceUtils.getDNDStopTime();
        // Moves a window that crosses midnight onto a scale running past 2400. Example: start 2200
        // and end 0600 give end 3000; at 01:30, time 130 becomes 2530, inside [2200, 3000), so
        // there is no flash; at 07:00, time becomes 3100, outside the window, so the flash goes
        // ahead.
        if (endTime < startTime) endTime += 2400;
        if (time < startTime) time += 2400;

        // The start is inclusive and the end exclusive, and equal start and end times make an
        // empty window that never suppresses a flash.
        if (!(time >= startTime && time < endTime && preferenceUtils.isDNDOnOff())) {
            // The battery must be strictly above the threshold: at 30 with a threshold of 30, the
            // flash is skipped.
            if (ringerModeAllows && pre.isFlashOnOff() && getBatteryLevel(this) > pre.getBattery()) {
                // The earlier FlashManager is stopped and dropped before a new one is built from
                // the on-length, off-length and times settings.
                if (flashManager != null) {
                    flashManager.stop();
                    flashManager = null;
                }
                flashManager = FlashManager.getInstance(this, pre.getOnLength(), pre.getOffLength(), pre.getTimes(), false);
                // Runs on a separate thread, so the listener callback returns without waiting for
                // the flash pattern.
                new Thread(flashManager).start();
            } else {
                Log.e("TEST", "not have noty");
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        try {
            isActive = true;
            registerScreenOffReceiver();
            pre = SharePreferenceUtils.getInstance(this);
            appList = pre.getAppList();
        } catch (Exception e) {
        }
        return super.onBind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        // Rebinding registers the receiver again and marks the service active, but keeps pre and
        // appList from the earlier bind.
        isActive = true;
        registerScreenOffReceiver();
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        isActive = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        isActive = false;
        super.onDestroy();

        try {
            unregisterReceiver(mReceiver);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        // Schedules a restart through the alarm chain only when listener access, the master switch
        // and at least one alert type are all on.
        if (AlarmFun.allowStartNotificationService(this)) {
            AlarmFun.neverEnding(this);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (AlarmFun.allowStartNotificationService(this)) {
            AlarmFun.neverEnding(this);
        }

        super.onTaskRemoved(rootIntent);
    }

    public String getDefaultSmsAppPackageName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //due to Telephony is available since build version 19

            return Telephony.Sms.getDefaultSmsPackage(context);
        } else {

            List<ResolveInfo> resolveInfoList;
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .addCategory(Intent.CATEGORY_DEFAULT)
                    .setType("vnd.android-dir/mms-sms");
            resolveInfoList = context.getPackageManager()
                    .queryIntentActivities(intent, 0);

            if (resolveInfoList == null || resolveInfoList.isEmpty()) {
                return null;
            }

            return resolveInfoList.get(0).activityInfo.packageName;
        }
    }
    public int getBatteryLevel(Context context) {
        try {
        // Passing a null receiver returns the sticky battery broadcast without registering
        // anything.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // fall back to 50 when the level is unknown
            if (level == -1 || scale == -1) {
                return 50;
            }

            // Scales the level to a percentage: level 45 of scale 200 gives 22 after truncation.
            return (int) (((float) level / (float) scale) * 100.0f);
        } catch (Exception e) {
            return 50;
        }
    }
}
