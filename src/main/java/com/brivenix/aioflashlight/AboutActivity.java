/*
 * Shows the about screen and fills its version label with this package's own versionName, read
 * from the package manager and formatted through the flashlight_version string resource.
 */
package com.brivenix.aioflashlight;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView version = findViewById(R.id.about_version);
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // The version name is passed as the format argument of the string resource.
            version.setText(getString(R.string.flashlight_version, name));
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed; leave the text empty if not.
        }
    }
}
