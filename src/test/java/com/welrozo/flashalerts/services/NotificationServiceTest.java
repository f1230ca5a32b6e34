/*
 * Calls NotificationService.onNotificationPosted directly and watches the back torch to check
 * which notifications make it blink. The default SMS app and the apps in the stored "apps_list2"
 * list can blink, gated by the flash, SMS and app switches, the ringer-mode flags, a
 * do-not-disturb window and the screen-on and battery settings. set() writes settings straight
 * into the "data_app" preferences, and setUp creates and binds a fresh service for each test.
 * expect() posts one notification, checks that the torch lights or stays dark, then waits for it
 * to go dark so the next check starts from a known state. at() moves the local clock by replacing
 * the default time zone, and tearDown puts the original back.
 */
package com.welrozo.flashalerts.services;

import static android.hardware.camera2.CameraCharacteristics.*;
import static android.media.AudioManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.hardware.camera2.*;
import android.media.AudioManager;
import android.os.*;
import android.service.notification.StatusBarNotification;

import com.google.gson.Gson;
import com.welrozo.flashalerts.model.ApplicationInfo;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowTelephony.ShadowSms;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    /**
     * Captured when the test instance is built, so tearDown can undo the zone changes made by
     * at().
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private CameraManager cm;
    private NotificationService svc;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cm = backCamera(app);
        // "com.sms" becomes the default SMS package, so its notifications are judged by the SMS
        // switch and not by the app list.
        ShadowSms.setDefaultSmsPackage("com.sms");
        set("flash_alert", true); set("sms_alert", true); set("notification_alert", true);
        set("sms_on", 50); set("times", 1);
        // Stores the app list as Gson JSON holding one ApplicationInfo for "com.chat". "com.other"
        // is not in it.
        app.getSharedPreferences("data_app", 0).edit().putString("apps_list2",
                new Gson().toJson(List.of(new ApplicationInfo("Chat", "com.chat")))).commit();
        svc = Robolectric.buildService(NotificationService.class,
                new Intent(NotificationService.SERVICE_INTERFACE)).create().bind().get();
    }

    /**
     * Also used by CallEventTest. Adds camera "0" with a back lens and flash, then sets its torch
     * off so getTorchMode has a value from the start.
     */
    public static CameraManager backCamera(Context context) throws Exception {
        var cm = context.getSystemService(CameraManager.class);
        var cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(cc).set(LENS_FACING, LENS_FACING_BACK);
        shadowOf(cc).set(FLASH_INFO_AVAILABLE, true);
        shadowOf(cm).addCamera("0", cc);
        cm.setTorchMode("0", false);
        return cm;
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private void set(String key, Object v) {
        SharedPreferences.Editor e = app.getSharedPreferences("data_app", 0).edit();
        (v instanceof Integer ? e.putInt(key, (Integer) v) : e.putBoolean(key, (Boolean) v)).commit();
    }

    private void battery(int level, int scale) {
        // Sent as sticky, so a later registration for battery changes receives this level and
        // scale at once.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
    }

    private boolean torch() {
        return shadowOf(cm).getTorchMode("0");
    }

    /**
     * Returns true as soon as the torch is seen on within ms of real time, polling every 2 ms.
     */
    private boolean lit(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(2)) {
            if (torch()) return true;
        }
        return false;
    }

    private void post(String pkg) {
        svc.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0,
                new Notification(), android.os.Process.myUserHandle(), null, 0));
    }

    private void expect(boolean blink, String pkg) throws InterruptedException {
        post(pkg);
        // A blink has up to 2 s to start, while the absence of a blink is checked for only 150 ms.
        assertEquals(pkg, blink, lit(blink ? 2000 : 150));
        while (torch()) Thread.sleep(2);
    }

    private void dnd(int start, int stop) {
        set("dnd_start", start);
        set("dnd_stop", stop);
    }

    /** Sets the local time of day to hhmm and 30 s. */
    private void at(int hhmm) {
        // Takes the day length in milliseconds and the current instant.
        long day = 86400000L, now = Calendar.getInstance().getTimeInMillis();
        // Computes the zone offset that makes local time equal hhmm:30. For hhmm 1200 with now at
        // 03:00:00 UTC, the target is 43,230,000 ms and now % day is 10,800,000, giving an offset
        // of 32,430,000 ms.
        long off = Math.floorMod((hhmm / 100 * 60 + hhmm % 100) * 60000L + 30000 - now % day, day);
        // An offset over half a day is turned negative, so it stays within plus or minus 12 hours.
        // The extra 30 s puts the clock in the middle of the minute.
        TimeZone.setDefault(new SimpleTimeZone((int) (off > day / 2 ? off - day : off), "T"));
    }

    @Test
    public void defaultSmsAppBlinksWithStoredLengthsAndTimes() throws Exception {
        set("sms_on", 500); set("sms_off", 50); set("times", 2);
        // With 500 ms on, 50 ms off and two times, two flashes are expected, the first lasting at
        // least 300 ms, followed by darkness.
        post("com.sms");
        assertTrue(lit(2000));
        long on = System.currentTimeMillis();
        while (torch()) Thread.sleep(2);
        // Checks only 300 ms of the 500 ms on length.
        assertTrue(System.currentTimeMillis() - on >= 300);
        assertTrue(lit(600));
        while (torch()) Thread.sleep(2);
        assertFalse(lit(400));
    }

    @Test
    public void chosenAppsAndSwitches() throws Exception {
        // With no default SMS app, "com.chat" can blink only through the app list.
        ShadowSms.setDefaultSmsPackage(null);
        expect(true, "com.chat");
        expect(false, "com.other");
        set("notification_alert", false);
        expect(false, "com.chat");
        ShadowSms.setDefaultSmsPackage("com.sms");
        expect(true, "com.sms");
        set("sms_alert", false);
        expect(false, "com.sms");
        set("sms_alert", true); set("flash_alert", false);
        expect(false, "com.sms");
    }

    @Test
    public void ringerModes() throws Exception {
        var am = app.getSystemService(AudioManager.class);
        // Each ringer mode is paired by index with its preference key. With the current mode's
        // flag off there is no blink, and with it on there is.
        int[] modes = {RINGER_MODE_NORMAL, RINGER_MODE_VIBRATE, RINGER_MODE_SILENT};
        String[] keys = {"nomal", "vibrate", "silent"};
        for (int i = 0; i < 3; i++) {
            am.setRingerMode(modes[i]);
            set(keys[i], false);
            expect(false, "com.sms");
            set(keys[i], true);
            expect(true, "com.sms");
        }
        // At the end vibrate and silent are off but normal stays on, so normal mode alone still
        // blinks.
        am.setRingerMode(RINGER_MODE_NORMAL);
        set("vibrate", false); set("silent", false);
        expect(true, "com.sms");
    }

    @Test
    public void dndWindow() throws Exception {
        set("dnd", true);
        // Local time 12:00:30 is inside the 11:00 to 13:00 window and outside the 13:00 to 14:00
        // window.
        at(1200);
        dnd(1100, 1300);
        expect(false, "com.sms");
        dnd(1300, 1400);
        expect(true, "com.sms");
        // A window from 22:00 to 07:00 wraps past midnight. 12:00 and 08:00 fall outside it, while
        // 01:30 and 23:00 fall inside.
        dnd(2200, 700);
        expect(true, "com.sms");
        at(130);
        expect(false, "com.sms");
        at(2300);
        expect(false, "com.sms");
        at(800);
        expect(true, "com.sms");
        // With the dnd switch off, 01:30 blinks even though it is inside the window.
        at(130); set("dnd", false);
        expect(true, "com.sms");
    }

    @Test
    public void screenOnAndBatteryThreshold() throws Exception {
        set("disable_screen_on", true);
        expect(false, "com.sms");
        expect(false, "com.chat");
        // With disable_screen_on set, nothing blinks while the screen is interactive, and the app
        // notification blinks once it is not.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        expect(true, "com.chat");
        set("battery", 40);
        // 20 of 50 is 40 %, equal to the stored threshold of 40, and no blink is expected. 41 of
        // 100 is above the threshold and blinks.
        battery(20, 50);
        expect(false, "com.sms");
        battery(41, 100);
        expect(true, "com.sms");
    }

    @Test
    public void screenOffStopsBlink() throws Exception {
        set("times", 1000);
        post("com.sms");
        assertTrue(lit(2000));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lit(200));
    }
}
