/*
 * Turns ContextCompat's permission check into a boolean: true only when the result is
 * PERMISSION_GRANTED, false for a denial.
 */
package com.welrozo.flashalerts.ultis;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class AppUtils {

    /**
     * True when the permission is granted.
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
