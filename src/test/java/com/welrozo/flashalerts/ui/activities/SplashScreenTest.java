/*
 * Tests SplashScreen's delayed hand-off. Once the ad load reports no ad, MainActivity opens after
 * 3000 ms of main-looper time. Nothing opens if the activity is destroyed before then.
 */
package com.welrozo.flashalerts.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void opensSettingsScreenOnceTheAdStandInHasNoAd() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // At 2900 ms nothing has started yet.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The extra 100 ms reaches 3000 ms, which brings the launch due.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheDelayOpensNothing() {
        // The activity is destroyed before any looper time passes. The following full 3000 ms then
        // shows that the pending launch does not fire after the screen is gone.
        var splash = Robolectric.buildActivity(SplashScreen.class).setup().pause().stop().destroy();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
