package com.brivenix.aioflashlight;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A full screen whose background steps through the given colours, one every delay ms, while it
 * is shown. The police, warning and disco screens differ only in their colours and speed.
 */
abstract class ColorCycleActivity extends AppCompatActivity {

    private final int layout;
    private final int screenId;
    private final int delay;
    private final int[] colors;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private View screen;
    private int index;

    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            screen.setBackgroundColor(colors[index]);
            index = (index + 1) % colors.length;
            handler.postDelayed(this, delay);
        }
    };

    ColorCycleActivity(int layout, int screenId, int delay, int... colors) {
        this.layout = layout;
        this.screenId = screenId;
        this.delay = delay;
        this.colors = colors;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        screen = findViewById(screenId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(blink);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(blink);
    }
}
