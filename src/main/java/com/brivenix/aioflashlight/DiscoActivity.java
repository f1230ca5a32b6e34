/*
 * Disco screen: the background steps through six colours, red to cyan, one every 300 ms, then
 * starts over.
 */
package com.brivenix.aioflashlight;

import android.graphics.Color;

public class DiscoActivity extends ColorCycleActivity {

    public DiscoActivity() {
        super(R.layout.activity_disco, R.id.disco_screen, 300,
                Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA, Color.CYAN);
    }
}
