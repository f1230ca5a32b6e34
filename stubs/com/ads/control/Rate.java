// Stand-in for the ad helper library's Rate: an exit dialog asking the user to rate the app.
package com.ads.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ads.control.funtion.UtilsApp;

public class Rate {
    private Rate() {
    }

    /** The type is accepted and not used. */
    public static void Show(final Activity activity, int type) {
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it before you leave.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UtilsApp.RateApp(activity);
                        activity.finish();
                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
