/*
 * Checks under Robolectric that the phone-state broadcast drives the back torch. Ringing makes it
 * blink, answering or going idle stops it, and turning off the call row or the master switch keeps
 * it dark. setUp stores the alert settings in the "data_app" preferences and builds MainActivity
 * before each test. phone() sends a call state and drains the main looper, and blinks() counts
 * torch switch-ons in real time.
 */
package com.welrozo.flashalerts.listener;

import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.welrozo.flashalerts.R;
import com.welrozo.flashalerts.services.NotificationServiceTest;
import com.welrozo.flashalerts.ui.activities.MainActivity;
import com.welrozo.flashalerts.ultis.SharePreferenceUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class CallEventTest {
    private Application app;
    private CameraManager cm;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // backCamera registers camera "0" as a back camera with flash, and blinks() polls that
        // camera's torch.
        cm = NotificationServiceTest.backCamera(app);
        SharePreferenceUtils.getInstance(app).setFirstRun(false);
        // With 50 ms on, 50 ms off and one time per round, each blink is short, so 800 ms of
        // ringing should show at least three.
        app.getSharedPreferences("data_app", 0).edit().putBoolean("flash_alert", true)
                .putInt("sms_on", 50).putInt("sms_off", 50).putInt("times", 1).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void phone(String state) {
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int blinks(long ms) throws InterruptedException {
        int n = 0;
        boolean was = false;
        // Polls every 2 ms on the wall clock, so a flash shorter than the gap between polls can be
        // missed and the counts act as lower bounds.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(2)) {
            boolean on = shadowOf(cm).getTorchMode("0");
            // Counts only rising edges: torch readings on, on, off, on give 2.
            if (on && !was) n++;
            was = on;
        }
        return n;
    }

    @Test
    public void ringingBlinksUntilAnsweredOrIdle() throws Exception {
        phone(EXTRA_STATE_RINGING);
        assertTrue(blinks(800) >= 3);
        phone(EXTRA_STATE_OFFHOOK);
        assertEquals(0, blinks(200));
        phone(EXTRA_STATE_RINGING);
        assertTrue(blinks(300) >= 1);
        phone(EXTRA_STATE_IDLE);
        assertEquals(0, blinks(200));
    }

    @Test
    public void secondSettingsScreenAddsNoSecondCallReceiver() {
        // A second MainActivity is built on the same application, and exactly one receiver must
        // still match PHONE_STATE.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("android.intent.action.PHONE_STATE")).size());
    }

    @Test
    public void callSwitchOrMasterSwitchOffKeepsTorchDark() throws Exception {
        // The first click turns the call row off, and the click on the next row turns it back on
        // before the master switch goes off.
        main.findViewById(R.id.rlCallOnOff).performClick();
        phone(EXTRA_STATE_RINGING);
        assertEquals(0, blinks(200));
        main.findViewById(R.id.rlCallOnOff).performClick();
        main.findViewById(R.id.ivEnableAll).performClick();
        phone(EXTRA_STATE_RINGING);
        assertEquals(0, blinks(200));
    }
}
