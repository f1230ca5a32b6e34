/*
 * Robolectric tests of the flashlight screen's torch. A fake camera "0" with a flash is registered
 * before each test. The tests drive taps and the blink seek bar, then poll the fake camera's torch
 * state. The blink runs off the main looper, so the timing checks use real time: waitTorch polls
 * with a two-second limit instead of advancing the looper.
 */
package com.brivenix.aioflashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {
    private ShadowCameraManager cam;

    @Before
    public void camera() {
        // The flash key must be true, or the camera would not count as having a torch.
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(cc).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        cam = shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class));
        cam.addCamera("0", cc);
    }

    private void waitTorch(boolean on) throws InterruptedException {
        long end = System.currentTimeMillis() + 2000;
        while (cam.getTorchMode("0") != on && System.currentTimeMillis() < end) Thread.sleep(1);
        // Asserted after the loop, so a timeout fails with the expected and actual state.
        assertEquals(on, cam.getTorchMode("0"));
    }

    @Test
    public void settingsFlashButtonOpensFlashlightWhoseTorchTapTogglesTorchAndImage() {
        com.welrozo.flashalerts.ui.activities.MainActivity settings =
                Robolectric.buildActivity(com.welrozo.flashalerts.ui.activities.MainActivity.class).setup().get();
        // Opens the flashlight from the alerts app's main screen; the two MainActivity classes
        // differ, hence the full name.
        settings.findViewById(com.welrozo.flashalerts.R.id.btn_flash).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity a = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ImageView torch = a.findViewById(R.id.torch);
        // Each tap switches the real torch and swaps the image, so both are checked after every
        // tap.
        torch.performClick();
        assertTrue(cam.getTorchMode("0"));
        assertEquals(R.drawable.light_turn_on, shadowOf(torch.getDrawable()).getCreatedFromResId());
        torch.performClick();
        assertFalse(cam.getTorchMode("0"));
        assertEquals(R.drawable.light_turn_off, shadowOf(torch.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void releasingBlinkBarBlinksLitTorchAtBarSpeedUntilTappedOff() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.torch).performClick();
        SeekBar bar = a.findViewById(R.id.blink_seekbar);
        // Progress 10 is the fast end of the bar; the last test shows it gives a 35 ms interval.
        bar.setProgress(10);
        // Release is sent by hand because setProgress alone does not call onStopTrackingTouch,
        // where the blink starts.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(35, a.sleepInterval);
        long start = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            waitTorch(false);
            waitTorch(true);
        }
        // Six toggles at 35 ms; the slow end of the bar (200 ms) would need 1200 ms.
        assertTrue(System.currentTimeMillis() - start < 1000);

        // After the tap off, the torch must stay off for 150 ms, several 35 ms intervals, so no
        // late toggle turns it back on.
        a.findViewById(R.id.torch).performClick();
        waitTorch(false);
        long end = System.currentTimeMillis() + 150;
        while (System.currentTimeMillis() < end) {
            assertFalse(cam.getTorchMode("0"));
            Thread.sleep(1);
        }
    }

    @Test
    public void torchFailureInBlinkTaskIsToastedAndLeavingTurnsTorchOff() throws Exception {
        var c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        a.findViewById(R.id.torch).performClick();
        SeekBar bar = a.findViewById(R.id.blink_seekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Removing the camera makes the next torch switch fail inside the blink task.
        cam.removeCamera("0");
        Thread.sleep(500);
        // The toast is posted to the main looper, so it shows only after idle() runs it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Error: "));

        // Adding the camera back lets blinking resume, which shows the error did not end the task.
        cam.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        waitTorch(true);
        // Leaving the screen must turn the torch off, and it must still be off 300 ms later.
        c.pause().stop().destroy();
        waitTorch(false);
        Thread.sleep(300);
        assertFalse(cam.getTorchMode("0"));
    }

    @Test
    public void blinkTimingSpansTheBarAndClampsBeyondItsEnds() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each case is progress, sleepLimit, sleepInterval: progress 5 lies midway, giving 650 and
        // 117; -1 and 11 lie past the ends and clamp to the values for 0 and 10.
        int[][] cases = {{0, 1000, 200}, {5, 650, 117}, {10, 300, 35}, {-1, 1000, 200}, {11, 300, 35}};
        for (int[] c : cases) {
            a.updateBlinkTiming(c[0]);
            assertEquals(c[1], a.sleepLimit);
            assertEquals(c[2], a.sleepInterval);
        }
    }
}
