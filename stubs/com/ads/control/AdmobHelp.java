// Stand-in for the ad helper library's AdmobHelp: every call is a no-op.
package com.ads.control;

import android.app.Activity;
import android.content.Context;

public class AdmobHelp {
    private static final AdmobHelp INSTANCE = new AdmobHelp();

    private AdmobHelp() {
    }

    public static AdmobHelp getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void loadBanner(Activity activity) {
    }

    public void loadNative(Activity activity) {
    }
}
