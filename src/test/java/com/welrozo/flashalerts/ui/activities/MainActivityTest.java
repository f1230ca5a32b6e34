/*
 * Drives MainActivity under Robolectric to check its settings screen. It covers the master switch
 * and its permission request, the first-start dialogs, the ringer, battery, do-not-disturb and
 * screen-on rows, and the blink seek bars. It also covers the test blink, the flash and language
 * choosers, the drawer links, hiding the guide and back handling. setUp registers a back camera
 * "0" and a front camera "1", both with flash. start() builds a fresh activity from the stored
 * preferences, so a second start() checks what was kept. Blinks run in real time, so torch state
 * is polled through now() and torchTurns(), and stopBlink ends any blink after each test.
 */
package com.welrozo.flashalerts.ui.activities;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.hardware.camera2.CameraCharacteristics.FLASH_INFO_AVAILABLE;
import static android.hardware.camera2.CameraCharacteristics.LENS_FACING;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.navigation.NavigationView;
import com.welrozo.flashalerts.R;
import com.welrozo.flashalerts.listener.FlashManager;
import com.welrozo.flashalerts.ultis.SharePreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The same application context backs SharePreferenceUtils, so values stored under one start()
     * are read by the next.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private SharePreferenceUtils prefs;
    private CameraManager cm;
    private MainActivity a;

    @Before
    public void setUp() {
        prefs = SharePreferenceUtils.getInstance(ctx);
        // Marks the first run as done so the rationale dialog stays away; the first-start tests
        // set it back to true.
        prefs.setFirstRun(false);
        cm = ctx.getSystemService(CameraManager.class);
        camera("0", CameraCharacteristics.LENS_FACING_BACK);
        camera("1", CameraCharacteristics.LENS_FACING_FRONT);
    }

    private void camera(String id, int facing) {
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(cc).set(LENS_FACING, facing);
        shadowOf(cc).set(FLASH_INFO_AVAILABLE, true);
        // Ids "0" and "1" are the ones that torch() and the flash chooser test read.
        shadowOf(cm).addCamera(id, cc);
    }

    private MainActivity start() {
        // Keeps the new activity in a, so v(), tap() and the other helpers act on it.
        return a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    private void tap(int id) {
        click(v(id));
    }

    private void click(View view) {
        view.performClick();
        // Drains the main looper so the work posted by the click has run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private boolean checked(int id) {
        return ((SwitchCompat) v(id)).isChecked();
    }

    /**
     * Each call takes the next started intent from the queue, so repeated calls read successive
     * starts.
     */
    private Intent started() {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Real milliseconds: SystemClock is Robolectric's paused clock. */
    private static long now() {
        return System.nanoTime() / 1_000_000;
    }

    private boolean torch(String id) {
        try {
            return shadowOf(cm).getTorchMode(id);
        } catch (NullPointerException neverSet) {
            return false;
        }
    }

    private boolean torchTurns(boolean on) throws InterruptedException {
        return torchTurns("0", on);
    }

    /** Polls a torch for up to 2 s until it shows the wanted state. */
    private boolean torchTurns(String id, boolean on) throws InterruptedException {
        // The deadline comes from now() and not from SystemClock, which Robolectric keeps paused.
        long end = now() + 2000;
        while (now() < end) {
            if (torch(id) == on) return true;
            Thread.sleep(2);
        }
        return false;
    }

    @After
    public void stopBlink() {
        // Stops any blink through FlashManager.getInstance so none carries into the next test.
        FlashManager.getInstance(ctx, 1, 1, 1, false).stop();
    }

    private void answer(int... results) {
        // Replays the last permission request with the given results, one per requested permission
        // in the same order.
        PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
    }

    @Test
    public void masterSwitchGrantedTurnsOnBlinksAndIsKeptUntilTurnedOff() throws Exception {
        start();
        tap(R.id.ivEnableAll);
        PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        // When neither permission is granted, both are requested, CAMERA first.
        assertArrayEquals(new String[]{CAMERA, READ_PHONE_STATE}, req.requestedPermissions);
        answer(PERMISSION_GRANTED, PERMISSION_GRANTED);
        assertTrue(prefs.getEnable());
        assertEquals("Disable", text(R.id.ivEnableAll));
        assertEquals(View.VISIBLE, v(R.id.lr3).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.ic_flash_effect2).getVisibility());
        // Turning alerts on starts a blink: the torch must go on, then off, each within 2 s.
        assertTrue(torchTurns(true));
        assertTrue(torchTurns(false));

        // The new activity reads enable from preferences, so the "Disable" label and the rows are
        // kept.
        start();
        assertEquals("Disable", text(R.id.ivEnableAll));
        assertEquals(View.VISIBLE, v(R.id.lr1).getVisibility());
        tap(R.id.ivEnableAll);
        assertFalse(prefs.getEnable());
        assertEquals("Enable", text(R.id.ivEnableAll));
        assertEquals(View.GONE, v(R.id.lr5).getVisibility());
        // With both permissions already granted, the master switch turns on with no request, as
        // the null last request shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, READ_PHONE_STATE);
        tap(R.id.ivEnableAll);
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertTrue(prefs.getEnable());
        assertEquals(View.VISIBLE, v(R.id.lr5).getVisibility());
    }

    @Test
    public void anyDeniedPermissionKeepsAlertsOffWithAToast() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        start();
        tap(R.id.ivEnableAll);
        // With CAMERA already granted, only READ_PHONE_STATE is requested.
        assertArrayEquals(new String[]{READ_PHONE_STATE}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        answer(PERMISSION_DENIED);
        assertFalse(prefs.getEnable());
        assertEquals("Enable", text(R.id.ivEnableAll));
        assertEquals(View.GONE, v(R.id.lr1).getVisibility());
        // A denial leaves enable false, hides the rows and shows the "Permission denied" toast.
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstStartRationaleOkLeadsToTapTargetThatAsksPermissions() {
        prefs.setFirstRun(true);
        start();
        AlertDialog d = dialog();
        // The policy link inside the rationale dialog opens the link_policy URL.
        click(d.findViewById(R.id.tvPolicy));
        assertEquals(a.getString(R.string.link_policy), started().getDataString());
        click(d.findViewById(R.id.dlg_one_button_btn_ok));
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // The TapTargetView is taken as the last child added to the decor view.
        TapTargetView t = (TapTargetView) decor.getChildAt(decor.getChildCount() - 1);
        int[] tl = new int[2], bl = new int[2];
        t.getLocationOnScreen(tl);
        View b = v(R.id.ivEnableAll);
        b.getLocationOnScreen(bl);
        // Finds the target centre in the TapTargetView's coordinates: button position minus view
        // position plus half the button size. A button at 100,200 sized 300 by 120 in a view at
        // 0,0 gives 250,260.
        float x = bl[0] - tl[0] + b.getWidth() / 2f, y = bl[1] - tl[1] + b.getHeight() / 2f;
        // The down event at the target marks the press, and the click then completes it, which
        // asks for permissions and clears first-run.
        t.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        click(t);
        assertNotNull(shadowOf(a).getLastRequestedPermission());
        assertFalse(prefs.getFirstRun());
    }

    @Test
    public void firstStartRationaleExitClosesTheApp() {
        prefs.setFirstRun(true);
        start();
        click(dialog().findViewById(R.id.dlg_one_button_btn_exit));
        // Exit finishes the activity and leaves first-run set, so the dialog shows again on the
        // next start.
        assertTrue(a.isFinishing());
        assertTrue(prefs.getFirstRun());
    }

    @Test
    public void ringerModeRowsSwitchOffAndOn() {
        start();
        // Rows and switches are paired by index, and all three switches start checked.
        int[] rows = {R.id.rlNomarlMode, R.id.rlVibrateMode, R.id.rlSilentMode};
        int[] sws = {R.id.ivNormalMode, R.id.ivVibrateMode, R.id.ivSilentMode};
        for (int i = 0; i < 3; i++) {
            assertTrue(checked(sws[i]));
            tap(rows[i]);
            assertFalse(checked(sws[i]));
        }
        // After all three rows are tapped, no mode flag is stored.
        assertFalse(prefs.isNormalMode() || prefs.isVibrateMode() || prefs.isSilentMode());
        tap(R.id.rlVibrateMode);
        assertTrue(checked(R.id.ivVibrateMode) && prefs.isVibrateMode());
    }

    @Test
    public void batteryDialogOkStoresThresholdAndLabel() {
        start();
        tap(R.id.rlBattery);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((SeekBar) d.findViewById(R.id.sbBattery)).setProgress(30);
        // OK closes the dialog and stores the seek bar progress as the battery threshold, shown as
        // "30%". The dialog then reopens at that progress.
        click(d.findViewById(R.id.btnBatteryOk));
        assertFalse(d.isShowing());
        assertEquals(30, prefs.getBattery());
        assertEquals("30%", text(R.id.tvBatteryPercent));
        tap(R.id.rlBattery);
        assertEquals(30, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.sbBattery)).getProgress());
    }

    @Test
    public void dndSwitchEnablesRowsAndPickersStoreHhmm() {
        start();
        // The start and stop rows stay disabled until the DND switch is on.
        assertFalse(v(R.id.rl_DND_start).isEnabled());
        tap(R.id.rlDNDSetting);
        assertTrue(checked(R.id.ivDND_title) && prefs.isDNDOnOff());
        assertTrue(v(R.id.rl_DND_start).isEnabled() && v(R.id.rl_DND_stop).isEnabled());
        tap(R.id.rl_DND_start);
        TimePickerDialog p = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // In this test the pickers open at hour 22 for start and 7 for stop. Times are stored as
        // hour times 100 plus minute, so 23:05 becomes 2305 and 6:30 becomes 630.
        assertEquals(22, shadowOf(p).getHourOfDay());
        p.updateTime(23, 5);
        click(p.getButton(DialogInterface.BUTTON_POSITIVE));
        tap(R.id.rl_DND_stop);
        p = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(7, shadowOf(p).getHourOfDay());
        p.updateTime(6, 30);
        click(p.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(2305, prefs.getDNDStartTime());
        assertEquals(630, prefs.getDNDStopTime());
        assertEquals("23:05", text(R.id.tv_DND_start_time));

        // The new activity shows the stored stop time with a two-digit hour and keeps the rows
        // enabled until the switch is tapped off.
        start();
        assertEquals("06:30", text(R.id.tv_DND_stop_time));
        assertTrue(checked(R.id.ivDND_title) && v(R.id.rl_DND_stop).isEnabled());
        tap(R.id.rlDNDSetting);
        assertFalse(prefs.isDNDOnOff() || v(R.id.rl_DND_start).isEnabled() || v(R.id.rl_DND_stop).isEnabled());
    }

    @Test
    public void screenOnSwitchTogglesStoredFlag() {
        start();
        tap(R.id.rlScreenOn);
        // Each tap flips both the switch and the stored disable_screen_on flag.
        assertTrue(checked(R.id.swScreenOn) && prefs.getDisableScreenOn());
        tap(R.id.rlScreenOn);
        assertFalse(checked(R.id.swScreenOn) || prefs.getDisableScreenOn());
    }

    @Test
    public void seekBarsStoreValuesAndRestorePositions() {
        start();
        ((SeekBar) v(R.id.sbOnLength)).setProgress(7);
        ((SeekBar) v(R.id.sbOffLength)).setProgress(3);
        ((SeekBar) v(R.id.sbTime)).setProgress(4);
        // On progress 7 shows 400 ms and off progress 3 gives 200 ms, both matching 50 ms times
        // progress plus one. Times progress 4 gives 5.
        assertEquals("400 ms", text(R.id.tvOnLength));
        assertEquals("5 time(s)", text(R.id.tvTime));
        assertEquals(400, prefs.getOnLength());
        assertEquals(200, prefs.getOffLength());
        assertEquals(5, prefs.getTimes());

        start();
        // The next activity puts each seek bar back at the position matching its stored value.
        assertEquals(7, ((SeekBar) v(R.id.sbOnLength)).getProgress());
        assertEquals(3, ((SeekBar) v(R.id.sbOffLength)).getProgress());
        assertEquals(4, ((SeekBar) v(R.id.sbTime)).getProgress());
        assertEquals("200 ms", text(R.id.tvOffLength));
    }

    @Test
    public void runningTestBlinkTakesNewLengthsAtOnce() throws Exception {
        start();
        ((SeekBar) v(R.id.sbOnLength)).setProgress(19);
        ((SeekBar) v(R.id.sbOffLength)).setProgress(19);
        // Progress 19 gives long flashes, so the torch is seen on. Both lengths then drop to
        // progress 0 while the blink is still running.
        tap(R.id.tvTestOn);
        assertTrue(torchTurns(true));
        ((SeekBar) v(R.id.sbOnLength)).setProgress(0);
        ((SeekBar) v(R.id.sbOffLength)).setProgress(0);
        // Six on/off changes within 2.5 s show that the short lengths took effect without
        // restarting the blink.
        long end = now() + 2500;
        int changes = 0;
        // on starts true because the torch was last seen on. Each differing reading flips it and
        // counts one change.
        for (boolean on = true; changes < 6 && now() < end; Thread.sleep(1)) {
            if (torch("0") != on) {
                on = !on;
                changes++;
            }
        }
        assertEquals(6, changes);
    }

    @Test
    public void testFlashOnBlinksAndOffStops() throws Exception {
        start();
        tap(R.id.tvTestOn);
        assertTrue(torchTurns(true));
        // The test button is disabled while its blink runs and enabled again after off.
        assertFalse(v(R.id.tvTestOn).isEnabled());
        assertTrue(torchTurns(false) && torchTurns(true));
        tap(R.id.tvTestOff);
        // Off darkens the torch at once, and it is still dark 400 ms later.
        assertFalse(torch("0"));
        Thread.sleep(400);
        assertFalse(torch("0"));
        assertTrue(v(R.id.tvTestOn).isEnabled());
    }

    @Test
    public void flashChooserStoresChoiceUsedByTestBlink() throws Exception {
        start();
        tap(R.id.rlManagerFlash);
        // List item 1 picks the front flash, stored as 1 and labelled "Front flash". The test
        // blink then lights camera "1" and leaves "0" dark.
        dialog().getListView().performItemClick(null, 1, 1);
        assertEquals(1, prefs.getFlash());
        assertEquals("Front flash", text(R.id.tvManagerFlash));
        tap(R.id.tvTestOn);
        assertTrue(torchTurns("1", true));
        assertFalse(torch("0"));
    }

    @Test
    public void flashChooserWithoutFrontFlashShowsNotice() {
        // With camera "1" removed, the chooser shows the front_flash_detected message.
        shadowOf(cm).removeCamera("1");
        start();
        tap(R.id.rlManagerFlash);
        assertEquals(a.getString(R.string.front_flash_detected),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void languageChoiceRestartsInItAndSplashKeepsIt() {
        start();
        tap(R.id.rlLanguage);
        // Choosing item 1 stores index 1 and finishes the activity. The restart intent builds a
        // new activity in that language, checked through the button label.
        dialog().getListView().performItemClick(null, 1, 1);
        assertEquals(1, prefs.getLanguageIndex());
        assertTrue(a.isFinishing());
        a = Robolectric.buildActivity(MainActivity.class, started()).setup().get();
        assertEquals("Ativar", text(R.id.ivEnableAll));
        tap(R.id.rlLanguage);
        dialog().getListView().performItemClick(null, 2, 2);
        assertEquals(2, prefs.getLanguageIndex());
        a = Robolectric.buildActivity(MainActivity.class, started()).setup().get();
        assertEquals("Bật", text(R.id.ivEnableAll));

        // The qualifiers are reset to English, yet the activity the splash screen opens still
        // shows the stored language index 2.
        RuntimeEnvironment.setQualifiers("en");
        SplashScreen s = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Advances the paused main looper by 3 s so the splash screen starts its next activity.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        a = Robolectric.buildActivity(MainActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        assertEquals("Bật", text(R.id.ivEnableAll));
    }

    @Test
    public void drawerItemsStartTheirIntents() {
        start();
        NavigationView nav = v(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_rating, 0);
        // Rating opens the store page for the package, and share wraps an ACTION_SEND in a
        // chooser. Feedback opens a mailto to email_feedback, and policy opens link_policy.
        assertEquals("market://details?id=com.welrozo.flashalerts", started().getDataString());
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = started();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        nav.getMenu().performIdentifierAction(R.id.nav_send, 0);
        assertEquals("mailto:" + a.getString(R.string.email_feedback), started().getDataString());
        nav.getMenu().performIdentifierAction(R.id.nav_policy, 0);
        assertEquals(a.getString(R.string.link_policy), started().getDataString());
    }

    @Test
    public void hideGuideOkHidesItAndStoresGuideOff() {
        // With flash_alert stored as true, the guide row lr6 is visible at start.
        ctx.getSharedPreferences("data_app", 0).edit().putBoolean("flash_alert", true).commit();
        start();
        assertEquals(View.VISIBLE, v(R.id.lr6).getVisibility());
        tap(R.id.btn_close);
        // Confirming the hide dialog hides lr6 and stores "guide" as false.
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(View.GONE, v(R.id.lr6).getVisibility());
        assertFalse(ctx.getSharedPreferences("data_app", 0).getBoolean("guide", true));
    }

    @Test
    public void flashButtonOpensFlashlight() {
        start();
        tap(R.id.btn_flash);
        // The flash button starts the other MainActivity class, named here by its full package.
        assertEquals(com.brivenix.aioflashlight.MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void backStopsTestBlinkAndRateExitLeaves() throws Exception {
        start();
        tap(R.id.tvTestOn);
        assertTrue(torchTurns(true));
        // Back stops the test blink without finishing the activity. The negative button of the
        // dialog it shows then finishes it.
        a.onBackPressed();
        assertFalse(torch("0"));
        assertFalse(a.isFinishing());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(a.isFinishing());
    }
}
