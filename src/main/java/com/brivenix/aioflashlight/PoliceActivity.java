/*
 * Police screen: the background alternates red and blue every 500 ms.
 */
package com.brivenix.aioflashlight;

import android.graphics.Color;

public class PoliceActivity extends ColorCycleActivity {

    public PoliceActivity() {
        super(R.layout.activity_police, R.id.police_screen, 500, Color.RED, Color.BLUE);
    }
}
