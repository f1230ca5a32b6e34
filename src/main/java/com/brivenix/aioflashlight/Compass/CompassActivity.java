/*
 * Shows a compass heading. While the screen is resumed, it listens to the accelerometer and the
 * magnetic field sensor and keeps the latest reading of each. Once both readings exist, it turns
 * them into an azimuth, shows it as whole degrees, and rotates the needle the opposite way.
 * Listening starts in onResume and ends in onPause, so no readings arrive while the screen is
 * hidden.
 */
package com.brivenix.aioflashlight.Compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brivenix.aioflashlight.R;

public class CompassActivity extends AppCompatActivity implements SensorEventListener {

    private SensorManager sensorManager;
    private TextView degreesText;
    private ImageView needle;
    private float[] gravity;
    private float[] geomagnetic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass);

        degreesText = findViewById(R.id.compass_degrees);
        needle = findViewById(R.id.compass_needle);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        register(Sensor.TYPE_ACCELEROMETER);
        register(Sensor.TYPE_MAGNETIC_FIELD);
    }

    /**
     * A device without the sensor is skipped, so the heading then never appears.
     */
    private void register(int type) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Kept as a copy, so the stored reading no longer shares the event's array.
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        }
        // Until each sensor has reported once there is nothing to combine, so the label stays as
        // it is.
        if (gravity == null || geomagnetic == null) {
            return;
        }

        float[] rotation = new float[9];
        // getRotationMatrix returns false when the readings give no usable frame, such as zero
        // gravity in free fall; the last heading then stays shown.
        if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);

        // orientation[0] is the azimuth in radians from -π to π. Rounding to whole degrees and
        // adding 360 before the modulo maps it into 0..359; for example, -90.4° rounds to -90, and
        // -90 plus 360 gives 270.
        int degrees = (int) ((Math.round(Math.toDegrees(orientation[0])) + 360) % 360);
        degreesText.setText(degrees + "°");
        needle.setRotation(-degrees);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
