package com.brivenix.aioflashlight;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class PoliceActivity extends AppCompatActivity {

    private static final int[] COLORS = {Color.RED, Color.BLUE};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private View screen;
    private int index;

    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            screen.setBackgroundColor(COLORS[index]);
            index = (index + 1) % COLORS.length;
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_police);
        screen = findViewById(R.id.police_screen);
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
