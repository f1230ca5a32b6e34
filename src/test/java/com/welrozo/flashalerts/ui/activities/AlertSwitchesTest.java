/*
 * Checks that the SMS and app-alert rows in MainActivity turn on only when the notification
 * listener service is running. If the service is stopped, a tap opens GuideActivity and the
 * notification-listener settings, and the switch is decided when the settings screen returns.
 * serviceRunning() fakes the list of running services that the activity reads. is() compares both
 * the switch and the stored preference with the expected state.
 */
package com.welrozo.flashalerts.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ComponentName;
import android.widget.Checkable;

import com.welrozo.flashalerts.R;
import com.welrozo.flashalerts.services.NotificationService;
import com.welrozo.flashalerts.ultis.SharePreferenceUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertSwitchesTest {
    private MainActivity main;
    private SharePreferenceUtils pre;

    @Before
    public void setUp() {
        pre = SharePreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
        pre.setFirstRun(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * An empty list means not running, and a list holding NotificationService means running.
     */
    private void serviceRunning(boolean on) {
        var info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(main, NotificationService.class);
        shadowOf(main.getSystemService(ActivityManager.class))
                .setServices(on ? List.of(info) : List.of());
    }

    /** Taps row: settings open under GuideActivity; answers, the service running or not. */
    private void tapToSettings(int row, boolean running) {
        // The service must look stopped at the tap, so the row goes to settings instead of
        // toggling at once.
        serviceRunning(false);
        main.findViewById(row).performClick();
        // Two activities are started for a result, the guide first and then the settings screen,
        // and they are read in that order.
        assertEquals(GuideActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        var settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.intent.getAction());
        serviceRunning(running);
        // The result code is RESULT_CANCELED, yet the following checks expect the switch to follow
        // only whether the service is running.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
    }

    private void is(boolean on, int sw, boolean stored) {
        assertEquals(on, ((Checkable) main.findViewById(sw)).isChecked());
        // Both the switch's checked state and the stored flag must equal on.
        assertEquals(on, stored);
    }

    @Test
    public void smsSwitchGoesThroughNotificationAccess() {
        tapToSettings(R.id.rlSMSOnOff, true);
        is(true, R.id.ivSMSOnOff, pre.getSMS());
        main.findViewById(R.id.rlSMSOnOff).performClick();
        is(false, R.id.ivSMSOnOff, pre.getSMS());
        tapToSettings(R.id.rlSMSOnOff, false);
        is(false, R.id.ivSMSOnOff, pre.getSMS());
        // While the service runs, a tap toggles the switch directly without going through
        // settings.
        serviceRunning(true);
        main.findViewById(R.id.rlSMSOnOff).performClick();
        is(true, R.id.ivSMSOnOff, pre.getSMS());
    }

    @Test
    public void appAlertSwitchGoesThroughNotificationAccessAndOpensAppList() {
        tapToSettings(R.id.rlAppSetting, false);
        is(false, R.id.ivAppSetting, pre.getNotification());
        tapToSettings(R.id.rlAppSetting, true);
        is(true, R.id.ivAppSetting, pre.getNotification());
        main.findViewById(R.id.rlAppSetting).performClick();
        is(false, R.id.ivAppSetting, pre.getNotification());
        // Turning the app alert back on while the service runs also starts ManagerAppsActivity.
        main.findViewById(R.id.rlAppSetting).performClick();
        is(true, R.id.ivAppSetting, pre.getNotification());
        assertEquals(ManagerAppsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
