/*
 * Launch screen that applies the saved or device language, may restart the notification service,
 * and after a three-second delay requests an app-open ad. From there control moves by callbacks: a
 * loaded ad is shown, and a failed load, a failed show or the ad's dismissal each calls
 * callNextActivity, which opens MainActivity and finishes this screen. If the activity is
 * destroyed before the delay runs out, the pending request is removed and none of this happens.
 */
package com.welrozo.flashalerts.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ads.control.AdmobHelp;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.brivenix.aioflashlight.FlashLightApplication;
import com.welrozo.flashalerts.R;
import com.welrozo.flashalerts.services.NotificationService;
import com.welrozo.flashalerts.services.Serviceloop.AlarmFun;
import com.welrozo.flashalerts.ultis.SharePreferenceUtils;

import java.util.Locale;

public class SplashScreen extends Activity {
    /**
     * Set only by a successful load and cleared when the ad is dismissed; isAdAvailable tests it.
     */
    private AppOpenAd appOpenAd = null;
    private static final String LOG_TAG = "AppOpenManager";
    /**
     * Per instance, so an instance destroyed while its ad showed can't block the next one.
     */
    private boolean isShowingAd = false;
    Handler mHandler;
    Runnable fetchAdTask;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocale();
        setContentView(R.layout.activity_splashscreen);
        AdmobHelp.getInstance().init(SplashScreen.this);
        // The service is reconnected only when it is not already running and AlarmFun allows it to
        // start.
        if (!AlarmFun.isMyServiceRunning(NotificationService.class, this) && AlarmFun.allowStartNotificationService(this)) {
            AlarmFun.tryReconnectService(this);
        }
        // Created on the main thread, so it holds the delayed fetch on that thread's queue until
        // it runs or onDestroy removes it.
        mHandler = new Handler();
        fetchAdTask = new Runnable() {
            @Override
            public void run() {
                fetchAd();
            }
        };
        mHandler.postDelayed(fetchAdTask, 3000);

    }

    /**
     * Maps the stored index to a language code: 0 is en, 1 is pt, and anything else is vi. On the
     * first run the device language wins instead, and is saved as index 2 or 1 only when it is vi
     * or pt; a French device, for example, shows fr on this launch without any index being saved
     * for it.
     */
    public void setLocale() {
        int indexCurrent = SharePreferenceUtils.getInstance(this).getLanguageIndex();
        String LANGUAGE;
        if (indexCurrent == 0) {
            LANGUAGE = "en";
        } else if (indexCurrent == 1) {
            LANGUAGE = "pt";
        } else {
            LANGUAGE = "vi";
        }
        if (SharePreferenceUtils.getInstance(this).getFirstRun()) {
            String local= Locale.getDefault().getLanguage();
            if (local.equalsIgnoreCase("vi")){
                SharePreferenceUtils.getInstance(this).saveLanguageIndex(2);
            }
            if (local.equalsIgnoreCase("pt")){
                SharePreferenceUtils.getInstance(this).saveLanguageIndex(1);
            }
            LANGUAGE = Locale.getDefault().getLanguage();
        }
        Locale locale = new Locale(LANGUAGE);
        Resources resources = this.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // Pushes the chosen locale into this activity's resources before setContentView inflates
        // the layout, so the layout's strings use it.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);

    }

    @Override
    protected void onDestroy() {
        // Leaving before the delay ends loads no ad and opens nothing.
        mHandler.removeCallbacks(fetchAdTask);
        super.onDestroy();
    }

    /**
     * Returns at once if an ad is already held; otherwise starts a load whose callback either
     * shows the ad or moves on to MainActivity.
     */
    public void fetchAd() {
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        showAdIfAvailable();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        callNextActivity();
                    }
                };
        AdRequest request = getAdRequest();
        AppOpenAd.load(this, getResources().getString(R.string.openads), request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Starts MainActivity and asks for an interstitial. This activity finishes, so back from
     * MainActivity doesn't return to it.
     */
    private void callNextActivity() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
        FlashLightApplication.getInstance().showAdmobInterstitial();
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public void showAdIfAvailable() {
        // Showing needs a held ad and no ad currently on screen.
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Set the reference to null so isAdAvailable() returns false.
                    appOpenAd = null;
                    isShowingAd = false;
                    // Moving on only after dismissal means MainActivity opens once the ad is
                    // closed.
                    callNextActivity();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // A failed show moves on directly, and appOpenAd stays set in this case.
                    callNextActivity();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    isShowingAd = true;
                }
            };

            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(this);

        } else {
            Log.d(LOG_TAG, "Can not show ad.");
        }
    }
}
