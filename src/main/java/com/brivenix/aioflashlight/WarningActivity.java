/*
 * Warning screen: the background alternates amber and black every 500 ms.
 */
package com.brivenix.aioflashlight;

import android.graphics.Color;

public class WarningActivity extends ColorCycleActivity {

    public WarningActivity() {
        super(R.layout.activity_warning, R.id.warning_screen, 500, Color.rgb(0xFF, 0xBF, 0x00), Color.BLACK);
    }
}
