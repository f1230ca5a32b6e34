package com.welrozo.flashalerts.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.welrozo.flashalerts.ultis.SharePreferenceUtils;

/**
 * Blinks the flash while the phone rings, if alerts and call alerts are both on. Answering or
 * ending the call stops it.
 */
public class CallEvent extends BroadcastReceiver {

    // static, because each broadcast may reach a new CallEvent
    private static FlashManager flashManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (state == null) {
            return;
        }
        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            SharePreferenceUtils pre = SharePreferenceUtils.getInstance(context);
            if (pre.getEnable() && pre.isCall()) {
                // getInstance stops the blink that runs now
                flashManager = FlashManager.getInstance(context, pre.getOnLength(), pre.getOffLength(), 0, true);
                new Thread(flashManager).start();
            }
        } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)
                || state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            stopFlash();
        }
    }

    private static void stopFlash() {
        if (flashManager != null) {
            flashManager.stop();
            flashManager = null;
        }
    }
}
