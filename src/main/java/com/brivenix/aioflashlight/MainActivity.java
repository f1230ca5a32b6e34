/*
 * Main flashlight screen: a button toggles the camera torch, a seekbar starts a background task
 * that blinks it, and the other buttons open feature screens and count toward an interstitial ad.
 * On API 23 and up the torch goes through CameraManager; below that the older Camera API is opened
 * in torch mode and released when the light is turned off. lightIsOn records what the user asked
 * for, and isFlashOn records what the hardware last reached. Both the tap handler and the blink
 * task change the flash while holding the activity's lock.
 */
package com.brivenix.aioflashlight;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brivenix.aioflashlight.Compass.CompassActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class MainActivity extends AppCompatActivity {

    private ImageView torch;
    private boolean lightIsOn = false;
    private CameraManager camManager;
    Camera cam;
    boolean isFlashOn;
    Camera.Parameters para;
    long blinkDelay;
    IndicatorSeekBar blink_seekbar;
    int sleepLimit, sleepInterval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme has to come before setContentView, because a theme applies only to views
        // inflated after it is set.
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_main_);

        torch = findViewById(R.id.torch);
        blink_seekbar = findViewById(R.id.blink_seekbar);

        blink_seekbar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                updateBlinkTiming(seekBar.getProgress());
                new BlinkTask().execute();
                blinkDelay = seekBar.getProgress();
            }
        });

        torch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.torch:
                        // lightIsOn follows the button taps, not whether the flash call succeeded.
                        // The blink task toggles under the same lock, so it can't undo a tap.
                        synchronized (MainActivity.this) {
                            if(lightIsOn){
                                flashLightOff();
                                torch.setImageResource(R.drawable.light_turn_off);
                            }else{
                                flashLightOn();
                                torch.setImageResource(R.drawable.light_turn_on);
                            }
                            lightIsOn = !lightIsOn;
                        }
                        break;
                }
            }
        });

        AdView banner = findViewById(R.id.adView);

        AdRequest adrequest = new AdRequest.Builder().build();

        banner.loadAd(adrequest);
    }

    /**
     * The seekbar value is multiplied by 10 to reach interpolateBlink's 0..100 range. For example,
     * progress 5 gives 50, so sleepLimit is 650 and sleepInterval is 117 (117.5 truncated by the
     * int cast). Any progress of 11 or more gives more than 100, which clamps to 300 and 35.
     */
    public final void updateBlinkTiming(int progress){
        int finalProgress = progress * 10;
        sleepLimit = (int) interpolateBlink(finalProgress, 1000f, 300f);
        sleepInterval = (int) interpolateBlink(finalProgress, 200f, 35f);
    }

    // Linear interpolation from downLimit to upLimit for progress in 0..100, clamped outside
    public final float interpolateBlink(int progress, float downLimit, float upLimit){
        float speed = 0f;
        if(progress > 100){
            return upLimit;
        }else if(progress < 0){
            return downLimit;
        }else{
            // scaledOffset returns (upLimit - downLimit) * fraction + downLimit, so fraction 0
            // yields downLimit and fraction 1 yields upLimit. For example, 1000 to 300 at 50 gives
            // -700 * 0.5 + 1000 = 650.
            speed = TextHelper.scaledOffset(upLimit, downLimit, progress / 100f, downLimit);
        }
        return speed;
    }

    /**
     * Blinks the torch for up to 1000 passes in the background. Each pass made while the light is
     * on toggles the flash once and sleeps sleepInterval ms, so 1000 passes at 200 ms take about
     * 200 seconds.
     */
    public class BlinkTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for(int i = 0; i<1000; i++){
                // Once the light is turned off, the remaining passes skip both the toggle and the
                // sleep, so the loop runs out at once.
                if (lightIsOn){
                    // The toggle direction comes from isFlashOn, which only the flash methods set,
                    // not from the button state. lightIsOn is read again under the tap's lock, so
                    // a tap off made since the check above is not undone.
                    synchronized (MainActivity.this) {
                        if (isFlashOn == false && lightIsOn){
                            flashLightOn();
                        }else if (isFlashOn){
                            flashLightOff();
                        }
                    }
                    try {
                        // An interrupt only prints the stack trace, and the loop goes on with its
                        // next pass.
                        Thread.sleep(sleepInterval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }

    private void flashLightOn() {
        // CameraManager.setTorchMode exists only from API 23 (M) on, which is why the method
        // splits here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(camManager == null){
                // Fetched once and kept in the field so that flashLightOff can reuse it.
                camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            }
            try {
                // Uses the first camera ID the system lists, and isFlashOn is set only if
                // setTorchMode returns without throwing.
                String cameraId = camManager.getCameraIdList()[0];
                camManager.setTorchMode(cameraId, true);
                isFlashOn = true;
            } catch (Exception e) {
                showError(e);
            }
        }else{
            try{
                // On a device without a flash feature nothing happens here, and isFlashOn keeps
                // its previous value.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    // Each turn-on opens a Camera that stays held in cam until flashLightOff stops
                    // and releases it.
                    cam = Camera.open();
                    Camera.Parameters parameters = cam.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    cam.setParameters(parameters);
                    cam.startPreview();
                    isFlashOn = true;
                }
            }catch (Exception e){
                showError(e);
            }
        }

    }

    private void flashLightOff(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            try {
                // camManager is assigned in flashLightOn; if it is still null here, the exception
                // is caught below and shown as a toast.
                String cameraId = camManager.getCameraIdList()[0];
                camManager.setTorchMode(cameraId, false);
                isFlashOn = false;
            } catch (Exception e){
                showError(e);
            }
        }else{
            try{
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    cam.stopPreview();
                    cam.release();
                    // Cleared so that the next flashLightOn opens a fresh Camera.
                    cam = null;
                    isFlashOn = false;
                }
            }catch (Exception e){
                showError(e);
            }
        }

    }

    // The blink task calls this off the UI thread, where a Toast can't be made.
    private void showError(final Exception e){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this,"Error: " + e.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each of these public (View) handlers opens one screen, then counts one call toward the
     * every-third-call interstitial.
     */
    public void police(View view) {
        startActivity(new Intent(MainActivity.this, PoliceActivity.class));
        FlashLightApplication.getInstance().showAdmobInterstitial();
    }

    public void light(View view) {
        startActivity(new Intent(MainActivity.this, ScreenLightActivity.class));
        FlashLightApplication.getInstance().showAdmobInterstitial();
    }

    public void warning(View view) {
        startActivity(new Intent(MainActivity.this, WarningActivity.class));
        FlashLightApplication.getInstance().showAdmobInterstitial();
    }

    public void compass(View view) {
        startActivity(new Intent(MainActivity.this, CompassActivity.class));
        FlashLightApplication.getInstance().showAdmobInterstitial();
    }

    public void disco(View view) {
        startActivity(new Intent(MainActivity.this, DiscoActivity.class));
        FlashLightApplication.getInstance().showAdmobInterstitial();
    }

    public void about(View view) {
        startActivity(new Intent(MainActivity.this, AboutActivity.class));
        FlashLightApplication.getInstance().showAdmobInterstitial();
    }


    // Leaving turns the light off, which also releases the Camera held below API 23, and stops
    // the blink task's toggling.
    @Override
    protected void onDestroy() {
        // Holding the lock keeps a blink pass from switching the flash back on between these
        // steps.
        synchronized (this) {
            lightIsOn = false;
            // isFlashOn guards the call, so the off path does not run when the hardware never
            // turned on, for example with a null cam below API 23.
            if (isFlashOn) {
                flashLightOff();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }
}
