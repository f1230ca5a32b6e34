// Stand-in for the ad helper library's UtilsApp: rate/share/feedback/browser intents and toasts.
package com.ads.control.funtion;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class UtilsApp {
    private UtilsApp() {
    }

    private static String storeWebUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    private static void start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void RateApp(Context context) {
        try {
            start(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            try {
                start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(storeWebUrl(context))));
            } catch (ActivityNotFoundException ignored) {
                // No store and no browser on this device.
            }
        }
    }

    public static void shareApp(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, storeWebUrl(context));
        try {
            start(context, Intent.createChooser(send, null));
        } catch (ActivityNotFoundException ignored) {
            // Nothing can share text on this device.
        }
    }

    public static void SendFeedBack(Context context, String email, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        try {
            start(context, intent);
        } catch (ActivityNotFoundException ignored) {
            // No mail app on this device.
        }
    }

    public static void OpenBrower(Context context, String url) {
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
            // No browser on this device.
        }
    }

    public static void ShowToastShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
