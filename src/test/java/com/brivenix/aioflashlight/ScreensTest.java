/*
 * Robolectric tests that open each feature screen from the flashlight's main screen by tapping its
 * labelled button, then check what that screen shows. Colour screens are checked by advancing the
 * main looper by their delay, since ColorCycleActivity posts each step there. The compass is fed
 * built sensor events. A fresh main activity is built before each test.
 */
package com.brivenix.aioflashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivenix.aioflashlight.Compass.CompassActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private MainActivity main;

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the flashlight's button with this label; returns the screen it starts, checked to be of this type. */
    private Intent tap(int label, Class<?> type) {
        // Buttons are found as siblings of the torch view and matched by label text, so no button
        // ids are needed.
        ViewGroup buttons = (ViewGroup) main.findViewById(R.id.torch).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View v = buttons.getChildAt(i);
            if (v instanceof Button && ((Button) v).getText().equals(main.getString(label))) v.performClick();
        }
        // Robolectric records the started intent but does not launch the screen; open builds it
        // from this intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private <T extends Activity> T open(int label, Class<T> type) {
        return Robolectric.buildActivity(type, tap(label, type)).setup().get();
    }

    /** The screen's background after the main looper advances ms. */
    private static int colorAfter(Activity a, int id, long ms) {
        // Advancing 0 ms runs only what is due now, such as the first blink posted in onResume.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    private static SensorEvent event(int type, float... values) {
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type)).setValues(values).build();
    }

    @Test
    public void policeAlternatesRedAndBlue() {
        PoliceActivity a = open(R.string.flashlight_police, PoliceActivity.class);
        // Red at 0 ms, blue after 500 ms, then red again after another 500 ms, as the two-colour
        // list wraps.
        assertEquals(Color.RED, colorAfter(a, R.id.police_screen, 0));
        assertEquals(Color.BLUE, colorAfter(a, R.id.police_screen, 500));
        assertEquals(Color.RED, colorAfter(a, R.id.police_screen, 500));
    }

    @Test
    public void screenLightIsWhiteAtFullBrightness() {
        ScreenLightActivity a = open(R.string.flashlight_light, ScreenLightActivity.class);
        assertEquals(1f, a.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(Color.WHITE, colorAfter(a, R.id.screen_light, 0));
    }

    @Test
    public void warningBlinksAmberAndBlack() {
        WarningActivity a = open(R.string.flashlight_warning, WarningActivity.class);
        assertEquals(Color.rgb(0xFF, 0xBF, 0), colorAfter(a, R.id.warning_screen, 0));
        assertEquals(Color.BLACK, colorAfter(a, R.id.warning_screen, 500));
        assertEquals(Color.rgb(0xFF, 0xBF, 0), colorAfter(a, R.id.warning_screen, 500));
    }

    @Test
    public void compassShowsHeadingFromItsSensorsAndTurnsNeedle() {
        SensorManager sm = main.getSystemService(SensorManager.class);
        // The sensors must exist before the compass opens, because it registers only sensors found
        // in onResume.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        CompassActivity a = open(R.string.flashlight_compass, CompassActivity.class);
        // Flat, top edge facing east: the field's horizontal part points along -x.
        shadowOf(sm).sendSensorEventToListeners(event(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f));
        shadowOf(sm).sendSensorEventToListeners(event(Sensor.TYPE_MAGNETIC_FIELD, -30, 0, -40));
        // East reads as 90°, and the needle turns the other way, to -90.
        assertEquals("90°", ((TextView) a.findViewById(R.id.compass_degrees)).getText().toString());
        assertEquals(-90f, a.findViewById(R.id.compass_needle).getRotation(), 0f);
    }

    @Test
    public void compassHeadingForKnownReadings() {
        CompassActivity a = Robolectric.buildActivity(CompassActivity.class).setup().get();
        TextView text = a.findViewById(R.id.compass_degrees);
        // Called directly, since this compass registered no sensors; a lone magnetic reading shows
        // nothing.
        a.onSensorChanged(event(Sensor.TYPE_MAGNETIC_FIELD, 0, 30, -40));
        assertEquals("", text.getText().toString()); // no gravity reading yet
        a.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f));
        assertEquals("0°", text.getText().toString());
        // A horizontal field along +y means north is ahead (0°); along -y it lies behind (180°);
        // along +x the top faces west (270°).
        a.onSensorChanged(event(Sensor.TYPE_MAGNETIC_FIELD, 0, -30, -40));
        assertEquals("180°", text.getText().toString());
        a.onSensorChanged(event(Sensor.TYPE_MAGNETIC_FIELD, 30, 0, -40));
        assertEquals("270°", text.getText().toString());
        // Free fall: no rotation matrix, the last heading stays.
        a.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, 0, 0, 0));
        assertEquals("270°", text.getText().toString());
    }

    @Test
    public void discoCyclesColours() {
        DiscoActivity a = open(R.string.flashlight_disco, DiscoActivity.class);
        // The six colours and then red again, showing the cycle wraps after cyan.
        int[] expected = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA, Color.CYAN, Color.RED};
        assertEquals(expected[0], colorAfter(a, R.id.disco_screen, 0));
        // Each step advances one 300 ms delay.
        for (int i = 1; i < expected.length; i++) assertEquals(expected[i], colorAfter(a, R.id.disco_screen, 300));
    }

    @Test
    public void aboutShowsAppNameAndVersion() {
        AboutActivity a = open(R.string.flashlight_about, AboutActivity.class);
        TextView version = a.findViewById(R.id.about_version);
        assertEquals("Version 1.0", version.getText().toString());
        // The app name is taken as the first child of the version label's parent.
        TextView name = (TextView) ((ViewGroup) version.getParent()).getChildAt(0);
        assertEquals(a.getString(R.string.app_name), name.getText().toString());
    }

    @Test
    public void everyThirdFeatureTapAsksForAdAndStillOpensItsScreen() {
        // count is the application's tap counter: two taps leave it at 2, and the third resets it
        // to 0, while tap still checks that each screen was started.
        FlashLightApplication app = FlashLightApplication.getInstance();
        tap(R.string.flashlight_police, PoliceActivity.class);
        tap(R.string.flashlight_light, ScreenLightActivity.class);
        assertEquals(2, app.count);
        tap(R.string.flashlight_about, AboutActivity.class);
        assertEquals(0, app.count);
    }
}
