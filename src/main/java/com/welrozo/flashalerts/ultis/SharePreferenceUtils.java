/*
 * Typed getters and setters over one private preferences file, each bound to a fixed key and a
 * default used when nothing is stored. A single shared instance is built on the application
 * context and reused while that context stays the same. Setters use commit, so each write has
 * finished before the call returns, on the calling thread.
 */
package com.welrozo.flashalerts.ultis;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrozo.flashalerts.model.ApplicationInfo;

import java.util.ArrayList;

/**
 * Settings stored in the "data_app" preferences. MainActivity and ManagerAppsActivity write some
 * of the same keys directly, so those keys and defaults must match theirs.
 */
public class SharePreferenceUtils {

    private static SharePreferenceUtils instance;
    private final Context context;
    private final SharedPreferences pre;

    private SharePreferenceUtils(Context context) {
        // Kept so getInstance can tell whether a later caller's application context is the same
        // one.
        this.context = context;
        pre = context.getSharedPreferences("data_app", Context.MODE_PRIVATE);
    }

    /**
     * One instance over the application context; a new one is made if that context changes.
     */
    public static synchronized SharePreferenceUtils getInstance(Context context) {
        // Falls back to the given context when no application context is available.
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        // Compared by reference: a different application context, as in a fresh test environment,
        // replaces the instance.
        if (instance == null || instance.context != app) {
            instance = new SharePreferenceUtils(app);
        }
        return instance;
    }

    // master switch, written by MainActivity.setOnOff
    public boolean getEnable() {
        return pre.getBoolean("flash_alert", false);
    }

    /**
     * Reads the same key as getEnable.
     */
    public boolean isFlashOnOff() {
        return getEnable();
    }

    /**
     * Call alerts default to on when never set.
     */
    public boolean isCall() {
        return pre.getBoolean("call", true);
    }

    public int getOnLength() {
        // On and off lengths in ms, 150 each by default; CallEvent uses them for call blinking
        // too.
        return pre.getInt("sms_on", 150);
    }

    public int getOffLength() {
        return pre.getInt("sms_off", 150);
    }

    public int getTimes() {
        // Ten blinks by default.
        return pre.getInt("times", 10);
    }

    public int getBattery() {
        return pre.getInt("battery", 0);
    }

    public boolean isNormalMode() {
        // The three ringer-mode switches all default to on.
        return pre.getBoolean("nomal", true);
    }

    public boolean isVibrateMode() {
        return pre.getBoolean("vibrate", true);
    }

    public boolean isSilentMode() {
        return pre.getBoolean("silent", true);
    }

    /**
     * The apps picked in ManagerAppsActivity, stored as JSON under "apps_list2". An absent key, ""
     * or unreadable JSON gives an empty list.
     */
    public ArrayList<ApplicationInfo> getAppList() {
        String json = pre.getString("apps_list2", null);
        ArrayList<ApplicationInfo> list = null;
        if (json != null && !json.isEmpty()) {
            try {
                // The TypeToken keeps the element type, so Gson builds ApplicationInfo objects
                // rather than generic maps.
                list = new Gson().fromJson(json, new TypeToken<ArrayList<ApplicationInfo>>() {
                }.getType());
            } catch (Exception e) {
            }
        }
        // A JSON null or a failed parse leaves list null; both become an empty list, so callers
        // can iterate without a check.
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public boolean getSMS() {
        return pre.getBoolean("sms_alert", false);
    }

    public void setSMS(boolean sms) {
        pre.edit().putBoolean("sms_alert", sms).commit();
    }

    public boolean getNotification() {
        return pre.getBoolean("notification_alert", false);
    }

    public void setNotification(boolean notification) {
        pre.edit().putBoolean("notification_alert", notification).commit();
    }

    public boolean getDisableScreenOn() {
        return pre.getBoolean("disable_screen_on", false);
    }

    public void setDisableScreenOn(boolean disable) {
        pre.edit().putBoolean("disable_screen_on", disable).commit();
    }

    public boolean isDNDOnOff() {
        return pre.getBoolean("dnd", false);
    }

    public void setDNDOnOff(boolean dnd) {
        pre.edit().putBoolean("dnd", dnd).commit();
    }

    /**
     * DND times are HHMM ints: 2200 is 22:00, 700 is 07:00.
     */
    public int getDNDStartTime() {
        return pre.getInt("dnd_start", 2200);
    }

    public void setDNDStartTime(int time) {
        pre.edit().putInt("dnd_start", time).commit();
    }

    public int getDNDStopTime() {
        return pre.getInt("dnd_stop", 700);
    }

    public void setDNDStopTime(int time) {
        pre.edit().putInt("dnd_stop", time).commit();
    }

    /**
     * 0 every flash, 1 front flash, 2 back flash.
     */
    public int getFlash() {
        return pre.getInt("flash_type", 0);
    }

    public void setFlash(int flash) {
        pre.edit().putInt("flash_type", flash).commit();
    }

    /**
     * 0 English, 1 Portuguese, 2 Vietnamese.
     */
    public int getLanguageIndex() {
        return pre.getInt("language_index", 0);
    }

    public void saveLanguageIndex(int index) {
        pre.edit().putInt("language_index", index).commit();
    }

    // true until setFirstRun(false)
    public boolean getFirstRun() {
        return pre.getBoolean("first_run", true);
    }

    public void setFirstRun(boolean first) {
        pre.edit().putBoolean("first_run", first).commit();
    }

    public void setGuide(boolean guide) {
        pre.edit().putBoolean("guide", guide).commit();
    }
}
