/*
 * Checks the broadcasts and the alarm that bring NotificationService back. Each should re-enable
 * the listener component and request a rebind, but only when notification access is granted, flash
 * alerts are on, the SMS or app alert is on, and the service is not already running. access()
 * writes the enabled-listener setting directly. reconnects() resets the component state before
 * each broadcast, so each call sees only its own effect.
 */
package com.welrozo.flashalerts.services.Serviceloop;

import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.provider.Settings;

import com.welrozo.flashalerts.services.NotificationService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private Application app;
    private ComponentName listener;
    /**
     * These are the action strings sent to the receivers. repeat also carries
     * AlarmFun.REPEATSERVICE set to true.
     */
    private final Intent sensor = new Intent("haymen.restart.service");
    private final Intent repeat = new Intent("com.alarmfun.repeat").putExtra(AlarmFun.REPEATSERVICE, true);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        listener = new ComponentName(app, NotificationService.class);
        access(true);
        set("flash_alert", true);
        set("sms_alert", true);
    }

    private void set(String key, boolean on) {
        app.getSharedPreferences("data_app", 0).edit().putBoolean(key, on).commit();
    }

    private void access(boolean granted) {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                granted ? listener.flattenToString() : "");
    }

    /** Sends the broadcast and tells whether the listener was disabled, re-enabled and rebound. */
    private boolean reconnects(Intent broadcast) {
        // Resetting to the default state means a later ENABLED state can only come from this
        // broadcast.
        app.getPackageManager().setComponentEnabledSetting(listener, COMPONENT_ENABLED_STATE_DEFAULT, 0);
        int rebinds = ShadowNotificationListenerService.getRebindRequestCount();
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        boolean enabled = app.getPackageManager().getComponentEnabledSetting(listener) == COMPONENT_ENABLED_STATE_ENABLED;
        // Enabling and exactly one extra rebind request must happen together; either one alone
        // fails here.
        assertEquals(enabled, ShadowNotificationListenerService.getRebindRequestCount() == rebinds + 1);
        return enabled;
    }

    @Test
    public void eachReceiverReconnectsTheListener() {
        assertTrue(reconnects(repeat));
        assertTrue(reconnects(sensor));
        assertTrue(reconnects(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED)));
    }

    @Test
    public void onDestroySchedulesTheReconnectAlarmWhichRepeatsAMinuteLater() {
        Robolectric.buildService(NotificationService.class,
                new Intent(NotificationService.SERVICE_INTERFACE)).create().bind().destroy();
        var alarms = shadowOf(app.getSystemService(AlarmManager.class));
        var alarm = alarms.getNextScheduledAlarm();
        // The alarm scheduled by destroy() holds a PendingIntent, and its saved intent is replayed
        // as a broadcast. Handling that broadcast should schedule the next alarm.
        assertTrue(reconnects(shadowOf(alarm.operation).getSavedIntent()));
        var next = alarms.getNextScheduledAlarm();
        // The next trigger should come about a minute later. The expected gap is 59,949 ms with a
        // tolerance of 50, so gaps from 59,899 to 59,999 ms pass.
        assertEquals(60_000 - 51, next.triggerAtTime - alarm.triggerAtTime, 50);
        assertTrue(reconnects(shadowOf(next.operation).getSavedIntent()));
    }

    @Test
    public void nothingWhenNotAllowedOrAlreadyRunning() {
        access(false);
        assertFalse(reconnects(repeat));
        assertFalse(reconnects(sensor));
        access(true);
        set("sms_alert", false);
        assertFalse(reconnects(sensor));
        set("notification_alert", true);
        assertTrue(reconnects(sensor));
        set("flash_alert", false);
        assertFalse(reconnects(repeat));
        assertFalse(reconnects(sensor));
        set("flash_alert", true);
        // Listing the listener among the running services makes it look already up, so nothing is
        // redone.
        var info = new ActivityManager.RunningServiceInfo();
        info.service = listener;
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(info));
        assertFalse(reconnects(sensor));
    }
}
