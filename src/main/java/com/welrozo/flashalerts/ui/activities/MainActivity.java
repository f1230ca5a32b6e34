/*
 * Main settings screen for flash alerts: it reads and writes alert options in the "data_app"
 * shared preferences and through SharePreferenceUtils, and shows each value in a switch, seek bar
 * or label. onCreate runs initViews, initEvent and initData in that order, because the later two
 * use the views the first one finds, and initData creates the preference handles that the getters
 * and setters on sharedPrefs need. Clicks on the settings rows arrive in onClick, which flips a
 * stored flag and its switch together. Turning alerts on goes through checkPermission and
 * onRequestPermissionsResult, and turning on SMS or app alerts may go out to system settings and
 * come back in onActivityResult. A test flash runs as a FlashManager on its own thread, is held in
 * flashManager, and is stopped on back, on destroy, on a new flash choice or by the test-off
 * control.
 */
package com.welrozo.flashalerts.ui.activities;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ads.control.AdmobHelp;
import com.ads.control.Rate;
import com.ads.control.funtion.UtilsApp;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.brivenix.aioflashlight.FlashLightApplication;
import com.welrozo.flashalerts.R;
import com.welrozo.flashalerts.listener.CallEvent;
import com.welrozo.flashalerts.listener.FlashManager;
import com.welrozo.flashalerts.services.NotificationService;
import com.welrozo.flashalerts.services.Serviceloop.AlarmFun;
import com.welrozo.flashalerts.ui.dialogs.BaterySettingDialog;
import com.welrozo.flashalerts.ultis.AppUtils;
import com.welrozo.flashalerts.ultis.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ViewFlash;
    /**
     * Static, so it is shared by every instance of this screen. initData creates it from the
     * "data_app" file, so every getter below needs initData to have run first.
     */
    private static SharedPreferences sharedPrefs;
    /**
     * Editor taken from sharedPrefs. Each setter puts one key and calls commit, which writes
     * synchronously, so the value is stored when the setter returns.
     */
    private SharedPreferences.Editor editor;
    /**
     * Cached copies of stored values. Each getter refreshes its field from sharedPrefs on every
     * call, so a field is only as current as the last getter or setter that touched it.
     */
    private boolean isOnOff;
    private boolean isCall;
    private int smsOn;
    private int smsOff;
    private int smsTimes;
    private int battery;
    private boolean isNormalMode;
    private boolean isVibrateMode;
    private boolean isSilentMode;
    private SeekBar sbOnLength;
    private SeekBar sbOffLength;
    private SeekBar sbTime;
    private DrawerLayout mDrawerLayout;
    private SwitchCompat ivCallOnOff;
    private SwitchCompat ivSMSOnOff;
    private SwitchCompat ivNormalMode;
    private SwitchCompat ivVibrateMode;
    private SwitchCompat ivSilentMode;
    private SwitchCompat ivManageApp;
    private SwitchCompat swDND;
    private SwitchCompat swScreenOn;
    private View rlDNDSetting;
    private LinearLayout rlDNDStart, rlDNDStop;
    ActionBar actionBar;
    Toolbar toolbar;
    private View rlCallOnOff;
    private View rlSMSOnOff;
    private View rlNormalMode;
    private View rlVibrateMode;
    private View rlSilentMode;
    private View rlManageApp;
    private TextView tvCallOnOff;
    private TextView tvDNDStart, tvDNDStartSecond, tvDNDStop, tvDNDStopSecond;
    private TextView tvSMSOnOff;
    private TextView tvNormalMode;
    private TextView tvVibrateMode;
    private TextView tvSilentMode;
    private TextView tvManageApp;
    private TextView testtv;
    private TextView tvOnLength, tvOffLength, tvTime, tvFlash, tvBattery, tvBatteryPercent, tvTestOn, tvTestOff;
    public TextView tvLanguage;
    private LinearLayout btn_flash;
    /**
     * Last colour from the hue sweep set up in onCreate; the same value is painted on btn_flash.
     */
    int runColor;
    /**
     * Static handle set in initData. The DND and language code use it, while other code calls
     * SharePreferenceUtils.getInstance each time it is needed.
     */
    static SharePreferenceUtils sharePreferenceUtils;
    /**
     * Request codes passed to startActivityForResult through goAccessibility; onActivityResult
     * tells the two returns apart by them.
     */
    private final int REQUEST_NOTIFICATION = 200;
    private final int REQUEST_SMS = 201;
    /**
     * Description text for the first-run tap target on the enable button. initData fills it before
     * showPermissionRationale can read it.
     */
    private String mGuide = "";
    private Button ivEnableAll;
    // static, so a screen recreated while the permission prompt is open still has the request
    private static ArrayList<String> arrPermission;
    /**
     * Application context that the CallEvent receiver was registered on. It is static so initData
     * can see that the receiver already exists.
     */
    private static Context callEventContext;
    boolean flagAds = false;
    /**
     * Endless hue sweep for btn_flash. It is kept in a field so onDestroy can cancel it.
     */
    private ValueAnimator colorAnimation;

    /**
     * Builds the screen. Everything up to the navigation listener sits in one try block, so a
     * throw there skips the rest of that block. The banner ad and the btn_flash click listener are
     * set after the block ends.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            // The order matters: initViews finds the views, initEvent attaches listeners, and
            // initData creates the preference handles and fills the views. Because initData runs
            // last, its setProgress calls also reach the seek bar listener when they move a bar.
            initViews();
            initEvent();
            initData();
            AdmobHelp.getInstance().loadNative(this);
            // Logs the package of the default SMS app when one is found. The value is used for
            // nothing else here.
            if (getDefaultSmsAppPackageName(this) != null)
                Log.e("flashflash ", getDefaultSmsAppPackageName(this));
            // drawerLayout
            mDrawerLayout = findViewById(R.id.drawer_layout);
            // The toggle links the toolbar's drawer button to the drawer. syncState draws the
            // button for the drawer's current open or closed state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            mDrawerLayout.addDrawerListener(toggle);
            toggle.syncState();
            btn_flash = findViewById(R.id.btn_flash);

            // Saturation and value stay fixed at 1, so only the hue changes. The listener below
            // writes hsv[0] on every frame.
            hsv[1] = 1;
            hsv[2] = 1;
            colorAnimation = ValueAnimator.ofFloat(0, 1);
            colorAnimation.setDuration(2000); // milliseconds
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // The animated fraction runs from 0 to 1 and maps to a hue of 0 to 360
                    // degrees, so a fraction of 0.25 gives hue 90.
                    hsv[0] = 360 * animator.getAnimatedFraction();
                    runColor = Color.HSVToColor(hsv);
                    btn_flash.setBackgroundColor(runColor);

                }

            });
            // The sweep repeats until onDestroy, so the flash button keeps cycling colours while
            // this activity is shown.
            colorAnimation.setRepeatCount(ValueAnimator.INFINITE);
            colorAnimation.start();

            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem menuItem) {
                            // Marks the chosen item as checked, runs its action and then closes
                            // the drawer. Returning true shows the item as selected.
                            menuItem.setChecked(true);
                            switch (menuItem.getItemId()) {
                                case R.id.nav_rating:
                                    UtilsApp.RateApp(MainActivity.this);
                                    break;
                                case R.id.nav_share:
                                    UtilsApp.shareApp(MainActivity.this);
                                    break;
                                case R.id.nav_send:
                                    UtilsApp.SendFeedBack(MainActivity.this, getString(R.string.email_feedback), "Flash Alerts FeedBack");
                                    break;
                                case R.id.nav_policy:
                                    UtilsApp.OpenBrower(MainActivity.this, getString(R.string.link_policy));
                                    break;

                            }
                            mDrawerLayout.closeDrawers();
                            return true;
                        }

                    }
            );

        } catch (Exception e) {

        }
        // The banner loads with a default request whether or not the setup in the try block
        // finished.
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        btn_flash.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the flashlight screen from the com.brivenix.aioflashlight package, then
                // asks the application to show one interstitial.
                Intent intent = new Intent(MainActivity.this, com.brivenix.aioflashlight.MainActivity.class);
                startActivity(intent);
                FlashLightApplication.getInstance().showOneAdmobInterstitial();
            }
        });

    }

    /**
     * Returns the package of the default SMS app, or null when none is set or found. From API 19
     * the system's answer is used. Before that, the first app that handles the MMS-SMS view intent
     * is taken, which is simply the first match the package manager lists.
     */
    @SuppressLint({"NewApi", "ServiceCast"})
    public String getDefaultSmsAppPackageName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // API 19+
            return Telephony.Sms.getDefaultSmsPackage(context);
        } else { // for older than API 19 - query the installed SMS apps on the device
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .addCategory(Intent.CATEGORY_DEFAULT)
                    .setType("vnd.android-dir/mms-sms");
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
            if (resolveInfos != null && !resolveInfos.isEmpty()) {
                return (resolveInfos.get(0)).activityInfo.packageName; // first matching app
            } // no SMS app installed
            return null;
        }
    }

    /**
     * HSV colour used by the sweep: index 0 is the hue in degrees, 1 is saturation and 2 is value.
     */
    float[] hsv = new float[3];

    /**
     * Turning on shows sections lr1 to lr5 and the ad area. lr6 is hidden on turning off and is
     * never shown here; showDialogHide also hides it.
     */
    public void setEnable() {
        // Reads the stored flag on each call rather than the cached field, so the sections match
        // what setOnOff last wrote.
        if (isOnOff()) {
            findViewById(R.id.lr1).setVisibility(View.VISIBLE);
            findViewById(R.id.lr2).setVisibility(View.VISIBLE);
            findViewById(R.id.lr3).setVisibility(View.VISIBLE);
            findViewById(R.id.lr4).setVisibility(View.VISIBLE);
            findViewById(R.id.lr5).setVisibility(View.VISIBLE);
            findViewById(R.id.lrAds).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lrAds).setVisibility(View.GONE);
            findViewById(R.id.lr1).setVisibility(View.GONE);
            findViewById(R.id.lr2).setVisibility(View.GONE);
            findViewById(R.id.lr3).setVisibility(View.GONE);
            findViewById(R.id.lr4).setVisibility(View.GONE);
            findViewById(R.id.lr5).setVisibility(View.GONE);
            findViewById(R.id.lr6).setVisibility(View.GONE);

        }
    }

    /**
     * Stops a running test flash and clears the reference, then hands over to Rate.Show.
     * super.onBackPressed is not called in this method.
     */
    @Override
    public void onBackPressed() {
        if (flashManager != null) {
            flashManager.stop();
            flashManager = null;
        }
        Rate.Show(this, 1);
    }

    /**
     * Both returns from goAccessibility are decided by checkAllowNotification, which asks whether
     * NotificationService is running, and not by resultcode. The stored flag and its switch are
     * set to match, and a toast appears on failure. Unlike the click path, a successful
     * REQUEST_NOTIFICATION return does not open ManagerAppsActivity.
     */
    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent intent) {
        super.onActivityResult(requestcode, resultcode, intent);
        if (requestcode == REQUEST_NOTIFICATION) {
            if (checkAllowNotification()) {
                SharePreferenceUtils.getInstance(this).setNotification(true);
                ivManageApp.setChecked(true);
            } else {
                Toast.makeText(this, getString(R.string.permission_deny), Toast.LENGTH_SHORT).show();
                SharePreferenceUtils.getInstance(this).setNotification(false);
                ivManageApp.setChecked(false);
            }
        }
        if (requestcode == REQUEST_SMS) {
            if (checkAllowNotification()) {
                ivSMSOnOff.setChecked(true);
                SharePreferenceUtils.getInstance(this).setSMS(true);
            } else {
                Toast.makeText(this, getString(R.string.permission_deny), Toast.LENGTH_SHORT).show();
                ivSMSOnOff.setChecked(false);
                SharePreferenceUtils.getInstance(this).setSMS(false);
            }
        }
    }

    /**
     * Clicks on every row wired up in initEvent land here. A toggle row reads its stored flag,
     * then sets both the switch and the flag to the opposite value, and most rows then ask the
     * application for an interstitial.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                showDialogHide();
                break;

            case R.id.ivEnableAll:

                // Turning alerts off takes effect at once. Turning them on depends on permissions
                // through checkPermission, which may finish later in onRequestPermissionsResult.
                if (isOnOff()) {
                    ivEnableAll.setBackgroundResource(R.drawable.btn_off);
                    ivEnableAll.setText(getString(R.string.btnEnable));
                    setOnOff(false);
                    ViewFlash.setVisibility(View.GONE);
                    UtilsApp.ShowToastShort(this, getString(R.string.disabledes));
                    setEnable();
                    FlashLightApplication.getInstance().showAdmobInterstitial();
                } else
                    checkPermission();
                break;
            case R.id.rlCallOnOff:
                if (isCall()) {
                    ivCallOnOff.setChecked(false);
                    setCall(false);
                } else {
                    ivCallOnOff.setChecked(true);
                    setCall(true);
                }
                FlashLightApplication.getInstance().showAdmobInterstitial();

                break;
            case R.id.rlSMSOnOff:
                // SMS alerts turn off at once. Turning them on needs NotificationService running;
                // if it is not, the user is sent to system settings and the answer arrives in
                // onActivityResult under REQUEST_SMS.
                if (SharePreferenceUtils.getInstance(this).getSMS()) {
                    ivSMSOnOff.setChecked(false);
                    SharePreferenceUtils.getInstance(this).setSMS(false);
                    FlashLightApplication.getInstance().showAdmobInterstitial();
                } else {
                    if (checkAllowNotification()) {
                        ivSMSOnOff.setChecked(true);
                        SharePreferenceUtils.getInstance(this).setSMS(true);
                        FlashLightApplication.getInstance().showAdmobInterstitial();
                    } else {
                        goAccessibility(REQUEST_SMS);
                    }
                }
                break;
            case R.id.rlAppSetting:
                // Same pattern as the SMS row, but success also opens ManagerAppsActivity with a
                // slide transition.
                if (SharePreferenceUtils.getInstance(this).getNotification()) {
                    SharePreferenceUtils.getInstance(this).setNotification(false);
                    ivManageApp.setChecked(false);
                    FlashLightApplication.getInstance().showAdmobInterstitial();
                } else {
                    if (checkAllowNotification()) {
                        SharePreferenceUtils.getInstance(this).setNotification(true);
                        ivManageApp.setChecked(true);
                        startActivity(new Intent(this, ManagerAppsActivity.class));
                        overridePendingTransition(R.anim.in, R.anim.main_activity_out);
                        FlashLightApplication.getInstance().showAdmobInterstitial();
                    } else {
                        goAccessibility(REQUEST_NOTIFICATION);
                    }
                }
                break;
            case R.id.rlBattery:
                // The battery dialog gets this activity as its context. Its dismiss listener does
                // nothing.
                Dialog batteryDialog = new BaterySettingDialog(this, R.style.Theme_AppCompat_DayNight_Dialog);
                batteryDialog.show();
                batteryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                    }
                });
                break;

            case R.id.rlNomarlMode:
                if (isNormalMode()) {
                    ivNormalMode.setChecked(false);
                    setNormalMode(false);
                } else {
                    ivNormalMode.setChecked(true);
                    setNormalMode(true);

                }
                FlashLightApplication.getInstance().showAdmobInterstitial();

                break;
            case R.id.rlVibrateMode:

                if (isVibrateMode()) {
                    ivVibrateMode.setChecked(false);
                    setVibrateMode(false);
                } else {
                    ivVibrateMode.setChecked(true);
                    setVibrateMode(true);
                }
                FlashLightApplication.getInstance().showAdmobInterstitial();

                break;
            case R.id.rlSilentMode:

                if (isSilentMode()) {
                    ivSilentMode.setChecked(false);
                    setSilentMode(false);
                } else {
                    ivSilentMode.setChecked(true);
                    setSilentMode(true);
                }
                FlashLightApplication.getInstance().showAdmobInterstitial();

                break;
            case R.id.rlLanguage:
                showDialogLanguage();
                break;
            case R.id.rlDNDSetting:
                // Toggles DND through the static handle, then enables or greys the start and stop
                // rows from the value just stored.
                if (sharePreferenceUtils.isDNDOnOff()) {
                    swDND.setChecked(false);
                    sharePreferenceUtils.setDNDOnOff(false);
                    FlashLightApplication.getInstance().showAdmobInterstitial();

                } else {
                    swDND.setChecked(true);
                    sharePreferenceUtils.setDNDOnOff(true);
                    FlashLightApplication.getInstance().showAdmobInterstitial();

                }
                setViewDNDEnable(sharePreferenceUtils.isDNDOnOff());
                break;
            case R.id.rl_DND_start:
                // Times are stored as hour * 100 + minute, so 22:30 is stored as 2230. The picker
                // opens at 2230 / 100 = 22 and 2230 % 100 = 30, in 24-hour mode.
                int timeStart = SharePreferenceUtils.getInstance(this).getDNDStartTime();
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour,
                            int selectedMinute) {
                        SharePreferenceUtils.getInstance(MainActivity.this)
                                .setDNDStartTime(selectedHour * 100 + selectedMinute);
                        // %02d pads each part to two digits, so 7:05 is shown as 07:05.
                        String s0 = String.format("%02d", selectedHour);
                        String s1 = String.format("%02d", selectedMinute);
                        tvDNDStartSecond.setText(s0 + ":" + s1);
                    }
                }, timeStart / 100, timeStart % 100, true);//Yes 24 hour time
                mTimePicker.setTitle(getString(R.string.start_time));
                mTimePicker.show();

                break;
            case R.id.rl_DND_stop:
                // Same encoding as the start time, but read and written through the static handle.
                int timeStop = sharePreferenceUtils.getDNDStopTime();
                TimePickerDialog mStopTimePicker;
                mStopTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour,
                            int selectedMinute) {
                        sharePreferenceUtils.setDNDStopTime(selectedHour * 100 + selectedMinute);
                        String s0 = String.format("%02d", selectedHour);
                        String s1 = String.format("%02d", selectedMinute);
                        tvDNDStopSecond.setText(s0 + ":" + s1);
                    }
                }, timeStop / 100, timeStop % 100, true);//Yes 24 hour time
                mStopTimePicker.setTitle(getString(R.string.end_time));
                mStopTimePicker.show();

                break;
            case R.id.rlScreenOn:
                // Flips the stored disable-screen-on flag, with its switch set to the new value.
                if (SharePreferenceUtils.getInstance(this).getDisableScreenOn()) {
                    swScreenOn.setChecked(false);
                    SharePreferenceUtils.getInstance(this).setDisableScreenOn(false);
                } else {
                    swScreenOn.setChecked(true);
                    SharePreferenceUtils.getInstance(this).setDisableScreenOn(true);
                }
                FlashLightApplication.getInstance().showAdmobInterstitial();
                break;

            case R.id.tvTestOn:
                try {
                    // The test controls act as a pair: the one just pressed is disabled and
                    // coloured as active, and the other is enabled again.
                    tvTestOff.setEnabled(true);
                    tvTestOff.setTextColor(getResources().getColor(R.color.gray));
                    tvTestOn.setEnabled(false);
                    tvTestOn.setTextColor(getResources().getColor(R.color.colorPrimary));
                    // The test flash runs on its own thread with the stored on and off lengths.
                    // onBackPressed, onDestroy, tvTestOff and the flash picker stop it through
                    // flashManager.
                    flashManager = FlashManager.getInstance(this, getOnLength(), getOffLength(), 0, false);
                    new Thread(flashManager).start();
                    FlashLightApplication.getInstance().showAdmobInterstitial();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tvTestOff:
                try {
                    // Reverses the test-on state and stops the flash thread if one is held.
                    tvTestOff.setEnabled(false);
                    tvTestOff.setTextColor(getResources().getColor(R.color.colorPrimary));
                    tvTestOn.setEnabled(true);
                    tvTestOn.setTextColor(getResources().getColor(R.color.text_gray));
                    if (flashManager != null) {
                        flashManager.stop();
                        flashManager = null;
                    }
                    count++;
                    FlashLightApplication.getInstance().showAdmobInterstitial();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnGuide:
                break;


            case R.id.rlManagerFlash:
                showDialogFlash();
                break;


        }
    }

    private int count = 0;

    /**
     * Finds the views that later code uses. It must run before initEvent and initData, which read
     * these fields.
     */
    public void initViews() {
        ViewFlash = findViewById(R.id.ic_flash_effect2);
        ivEnableAll = findViewById(R.id.ivEnableAll);
        rlDNDSetting = findViewById(R.id.rlDNDSetting);
        rlDNDStart = findViewById(R.id.rl_DND_start);
        rlDNDStop = findViewById(R.id.rl_DND_stop);
        tvDNDStart = findViewById(R.id.tv_DND_start);
        tvDNDStartSecond = findViewById(R.id.tv_DND_start_time);
        tvDNDStop = findViewById(R.id.tv_DND_stop);
        tvDNDStopSecond = findViewById(R.id.tv_DND_stop_time);

        swScreenOn = findViewById(R.id.swScreenOn);

        ivCallOnOff = findViewById(R.id.ivCallOnOff);
        ivSMSOnOff = findViewById(R.id.ivSMSOnOff);
        ivNormalMode = findViewById(R.id.ivNormalMode);
        ivVibrateMode = findViewById(R.id.ivVibrateMode);
        ivSilentMode = findViewById(R.id.ivSilentMode);
        ivManageApp = findViewById(R.id.ivAppSetting);
        swDND = findViewById(R.id.ivDND_title);

        tvBatteryPercent = findViewById(R.id.tvBatteryPercent);
        tvLanguage = findViewById(R.id.tvLanguageValue);
        sbOnLength = findViewById(R.id.sbOnLength);
        sbOffLength = findViewById(R.id.sbOffLength);
        sbTime = findViewById(R.id.sbTime);
        tvTestOn = findViewById(R.id.tvTestOn);
        tvTestOff = findViewById(R.id.tvTestOff);
        tvOnLength = findViewById(R.id.tvOnLength);
        tvOffLength = findViewById(R.id.tvOffLength);
        tvTime = findViewById(R.id.tvTime);
        tvFlash = findViewById(R.id.tvManagerFlash);
    }

    /**
     * Routes row clicks to onClick and all three seek bars to onSeekBar. The DND rows get the same
     * listener twice, once by id and once through their fields, and the second call simply
     * replaces the first.
     */
    public void initEvent() {
        findViewById(R.id.rlCallOnOff).setOnClickListener(this);
        findViewById(R.id.rlSMSOnOff).setOnClickListener(this);
        findViewById(R.id.rlAppSetting).setOnClickListener(this);
        findViewById(R.id.rlBattery).setOnClickListener(this);
        findViewById(R.id.rlLanguage).setOnClickListener(this);
        findViewById(R.id.rlDNDSetting).setOnClickListener(this);
        findViewById(R.id.rl_DND_start).setOnClickListener(this);
        findViewById(R.id.rl_DND_stop).setOnClickListener(this);
        findViewById(R.id.rlManagerFlash).setOnClickListener(this);
        findViewById(R.id.rlScreenOn).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btnGuide).setOnClickListener(this);
        ivEnableAll.setOnClickListener(this);
        rlDNDSetting.setOnClickListener(this);
        rlDNDStart.setOnClickListener(this);
        rlDNDStop.setOnClickListener(this);
        findViewById(R.id.rlNomarlMode).setOnClickListener(this);
        findViewById(R.id.rlVibrateMode).setOnClickListener(this);
        findViewById(R.id.rlSilentMode).setOnClickListener(this);
        tvTestOn.setOnClickListener(this);
        tvTestOff.setOnClickListener(this);
        // The bars get their listener before initData sets their positions, so those setProgress
        // calls reach onSeekBar and store values.
        sbOnLength.setOnSeekBarChangeListener(onSeekBar);
        sbOffLength.setOnSeekBarChangeListener(onSeekBar);
        sbTime.setOnSeekBarChangeListener(onSeekBar);

    }

    /**
     * Opens the notification listener settings on API 18 and up, or the accessibility settings
     * before that, for a result under ID_REQUEST. GuideActivity is started right after it.
     */
    public void goAccessibility(int ID_REQUEST) {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        } else {
            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        }
        startActivityForResult(intent, ID_REQUEST);
        startActivity(new Intent(this, GuideActivity.class));
    }

    /**
     * True only while AlarmFun reports NotificationService as running. Both the SMS option and the
     * app notification option depend on this check.
     */
    public boolean checkAllowNotification() {
        return AlarmFun.isMyServiceRunning(NotificationService.class, this);
    }

    /**
     * Loads the stored settings into the views. It must run after initViews, and it creates
     * sharedPrefs and editor before the first getter or setter below uses them.
     */
    public void initData() {
        IntentFilter intentFilter = new IntentFilter("android.intent.action.PHONE_STATE");
        // The phone state receiver is registered on the application context, so it is tied to the
        // application rather than to this activity, and only once, so a recreated screen adds none.
        if (callEventContext != this.getApplicationContext()) {
            callEventContext = this.getApplicationContext();
            callEventContext.registerReceiver(new CallEvent(), intentFilter);
        }


        sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
        sharedPrefs = getSharedPreferences("data_app", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();

        // The first-run flag is cleared only when the user taps the tap target in
        // showPermissionRationale, so leaving before that shows the dialog again on the next
        // launch.
        mGuide = getString(R.string.guide_first_app);
        if (sharePreferenceUtils.getFirstRun()) {
            showPermissionRationale();
        }


        // setOnOff writes back the value just read, so the enable button, the blinking icon and
        // the stored flag agree before setEnable picks the visible sections.
        if (isOnOff()) {
            ivEnableAll.setBackgroundResource(R.drawable.btn_on);
            ivEnableAll.setText(getString(R.string.btnDisable));
            setOnOff(true);
            ViewFlash.setVisibility(View.VISIBLE);
            ViewFlash.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
        } else {
            ivEnableAll.setBackgroundResource(R.drawable.btn_off);
            ivEnableAll.setText(getString(R.string.btnEnable));
            setOnOff(false);
            ViewFlash.setVisibility(View.GONE);
        }
        setEnable();

        String[] languages = getResources().getStringArray(R.array.arrLanguage);
        // The stored language index selects the label, so it must stay inside arrLanguage.
        // setSaveLanguage only ever stores 0, 1 or 2.
        tvLanguage.setText(languages[sharePreferenceUtils.getLanguageIndex()]);

        // With split track off, the track draws under the thumb with no gap. setSplitTrack exists
        // only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sbOnLength.setSplitTrack(false);
            sbOffLength.setSplitTrack(false);
            sbTime.setSplitTrack(false);
        }
        // These calls fill smsOn, smsOff and smsTimes, which the lines below read.
        getOnLength();
        getOffLength();
        getTimes();

        // Reverse of the mapping in onSeekBar: the default 150 ms gives position 150 / 50 - 1 = 2,
        // and the default 10 times gives position 9.
        sbOnLength.setProgress(smsOn / 50 - 1);
        sbOffLength.setProgress(smsOff / 50 - 1);
        sbTime.setProgress(smsTimes - 1);

        tvOnLength.setText(smsOn + " ms");
        tvOffLength.setText(smsOff + " ms");
        tvTime.setText(smsTimes + " time(s)");

        tvBatteryPercent.setText(getBattery() + "%");


        ivCallOnOff.setChecked(isCall());

        // When NotificationService is not running and AlarmFun allows a start, a reconnect is
        // attempted through AlarmFun.
        if (!AlarmFun.isMyServiceRunning(NotificationService.class, this)) {
            if (AlarmFun.allowStartNotificationService(this)) {
                AlarmFun.tryReconnectService(this);
            }
        }

        ivSMSOnOff.setChecked(SharePreferenceUtils.getInstance(this).getSMS());
        ivManageApp.setChecked(SharePreferenceUtils.getInstance(this).getNotification());
        ivNormalMode.setChecked(isNormalMode());
        ivVibrateMode.setChecked(isVibrateMode());
        ivSilentMode.setChecked(isSilentMode());
        swScreenOn.setChecked(SharePreferenceUtils.getInstance(this).getDisableScreenOn());
        initDNDMode();
        // A stored flash choice of 0 shows all flashes, 1 shows front, and any other value shows
        // back, the same mapping that managerFlash uses.
        int flash = SharePreferenceUtils.getInstance(this).getFlash();
        if (flash == 0)
            tvFlash.setText(getString(R.string.all_flash));
        else if (flash == 1)
            tvFlash.setText(getString(R.string.frontflash));
        else
            tvFlash.setText(getString(R.string.backflash));
    }

    /**
     * Shows both stored DND times as HH:mm, so a stored 930 becomes 09:30, then sets the switch
     * and the row state from the stored DND flag.
     */
    private void initDNDMode() {
        int timeStart = sharePreferenceUtils.getDNDStartTime();
        int hour = timeStart / 100;
        int minute = timeStart % 100;
        String s0 = String.format("%02d", hour);
        String s1 = String.format("%02d", minute);
        tvDNDStartSecond.setText(s0 + ":" + s1);

        int timeStop = sharePreferenceUtils.getDNDStopTime();
        int hourStop = timeStop / 100;
        int minuteStop = timeStop % 100;
        String s0Stop = String.format("%02d", hourStop);
        String s1Stop = String.format("%02d", minuteStop);
        tvDNDStopSecond.setText(s0Stop + ":" + s1Stop);
        swDND.setChecked(sharePreferenceUtils.isDNDOnOff());
        setViewDNDEnable(sharePreferenceUtils.isDNDOnOff());
    }

    /**
     * Enables or disables both time rows. Only the two titles change colour; the time texts stay
     * grey in both states.
     */
    private void setViewDNDEnable(boolean enable) {
        findViewById(R.id.rl_DND_start).setEnabled(enable);
        findViewById(R.id.rl_DND_stop).setEnabled(enable);
        if (enable) {
            tvDNDStart.setTextColor(getResources().getColor(R.color.textBlack));
            tvDNDStop.setTextColor(getResources().getColor(R.color.textBlack));
            tvDNDStartSecond.setTextColor(getResources().getColor(R.color.text_gray));
            tvDNDStopSecond.setTextColor(getResources().getColor(R.color.text_gray));
        } else {
            tvDNDStart.setTextColor(getResources().getColor(R.color.text_gray));
            tvDNDStop.setTextColor(getResources().getColor(R.color.text_gray));
            tvDNDStartSecond.setTextColor(getResources().getColor(R.color.text_gray));
            tvDNDStopSecond.setTextColor(getResources().getColor(R.color.text_gray));
        }
    }

    /**
     * Stores the master alert flag under "flash_alert" with a synchronous commit. Any exception,
     * such as editor still being null before initData, ends the call without a save, though the
     * field has already changed.
     */
    public void setOnOff(boolean b) {
        try {

            isOnOff = b;
            Log.d("TEST", "set on off: " + isOnOff);
            editor.putBoolean("flash_alert", isOnOff);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Reads the master flag, default false, and refreshes the field. Callers use this method
     * rather than the field.
     */
    public boolean isOnOff() {
        isOnOff = sharedPrefs.getBoolean("flash_alert", false);
        Log.d("TEST", "on off: " + isOnOff);
        return isOnOff;
    }

    /**
     * On length in ms, default 150. onSeekBar stores only multiples of 50, starting at 50.
     */
    public int getOnLength() {
        smsOn = sharedPrefs.getInt("sms_on", 150);
        return smsOn;
    }

    public void setOnLength(int onLength) {
        smsOn = onLength;
        editor.putInt("sms_on", smsOn);
        editor.commit();
    }

    /**
     * Off length in ms, default 150, with the same 50 ms steps as the on length.
     */
    public int getOffLength() {
        smsOff = sharedPrefs.getInt("sms_off", 150);
        return smsOff;
    }

    public void setOffLength(int offLength) {
        smsOff = offLength;
        editor.putInt("sms_off", smsOff);
        editor.commit();
    }

    /**
     * Repeat count, default 10. onSeekBar stores progress + 1, so a stored value from the bar is
     * at least 1.
     */
    public int getTimes() {
        smsTimes = sharedPrefs.getInt("times", 10);
        return smsTimes;
    }

    public void setTimes(int times) {
        smsTimes = times;
        editor.putInt("times", smsTimes);
        editor.commit();
    }

    /**
     * Battery value that initData shows as a percent, default 0.
     */
    public int getBattery() {
        battery = sharedPrefs.getInt("battery", 0);
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
        editor.putInt("battery", this.battery);
        editor.commit();
    }

    /**
     * Shows the given text as it is; unlike setBattery, it stores nothing.
     */
    public void updateBattery(String text) {
        tvBatteryPercent.setText(text);
    }

    /**
     * Call alert flag, default true.
     */
    public boolean isCall() {
        isCall = sharedPrefs.getBoolean("call", true);
        return isCall;
    }

    public void setCall(boolean call) {
        isCall = call;
        editor.putBoolean("call", isCall);
        editor.commit();
    }

    /**
     * Normal ringer mode flag, stored under the key "nomal", default true. Saved values are only
     * found if the key keeps this spelling.
     */
    public boolean isNormalMode() {
        isNormalMode = sharedPrefs.getBoolean("nomal", true);
        return isNormalMode;
    }

    public void setNormalMode(boolean normalMode) {
        isNormalMode = normalMode;
        editor.putBoolean("nomal", isNormalMode);
        editor.commit();
    }

    /**
     * Vibrate mode flag, default true.
     */
    public boolean isVibrateMode() {
        isVibrateMode = sharedPrefs.getBoolean("vibrate", true);
        return isVibrateMode;
    }

    public void setVibrateMode(boolean vibrateMode) {
        isVibrateMode = vibrateMode;
        editor.putBoolean("vibrate", isVibrateMode);

        editor.commit();
    }

    /**
     * Silent mode flag, default true.
     */
    public boolean isSilentMode() {
        isSilentMode = sharedPrefs.getBoolean("silent", true);
        return isSilentMode;
    }

    public void setSilentMode(boolean silentMode) {
        isSilentMode = silentMode;
        editor.putBoolean("silent", isSilentMode);

        editor.commit();
    }

    /**
     * Sets the locale on this activity's resources, then starts a new MainActivity and finishes
     * this one. finish leads to onDestroy here, which stops the hue sweep and any test flash.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        Intent refresh = new Intent(this, MainActivity.class);
        startActivity(refresh);
        finish();
    }

    //Request Permission
    final void checkPermission() {
        // initializing array to contain all permission
        arrPermission = new ArrayList<String>();

        // Runtime permissions exist only from API 23. Below that there is no runtime request, so
        // alerts turn on at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!AppUtils.checkSelfPermission(this, Manifest.permission.CAMERA)) {
                arrPermission.add(Manifest.permission.CAMERA);
            }
            if (!AppUtils.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                arrPermission.add(Manifest.permission.READ_PHONE_STATE);
            }
            // Only the missing permissions are requested, under code 10, and
            // onRequestPermissionsResult then turns alerts on or off. setEnable at the end still
            // runs straight away, using the flag as it stands now.
            if (!arrPermission.isEmpty()) {

                requestPermissions( // Ask for below permissions if not allowed
                        arrPermission.toArray(new String[arrPermission.size()]), 10);

            } else {
                if (ivEnableAll != null) {
                    ivEnableAll.setBackgroundResource(R.drawable.btn_on);
                    ivEnableAll.setText(getString(R.string.btnDisable));
                    setOnOff(true);
                    ViewFlash.setVisibility(View.VISIBLE);
                    ViewFlash.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
                    UtilsApp.ShowToastShort(this, getString(R.string.enabledes));
                    FlashLightApplication.getInstance().showAdmobInterstitial();
                }
            }
        } else {
            ivEnableAll.setBackgroundResource(R.drawable.btn_on);
            ivEnableAll.setText(getString(R.string.btnDisable));
            setOnOff(true);
            ViewFlash.setVisibility(View.VISIBLE);
            ViewFlash.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
            UtilsApp.ShowToastShort(this, getString(R.string.enabledes));
            FlashLightApplication.getInstance().showAdmobInterstitial();
        }
        setEnable();
    }

    // alerts are enabled only if all requested permissions were granted
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Counts the granted results for camera and phone state, then compares that count with the
        // size of the static request list. For example, if both were requested and only the camera
        // was granted, 1 against 2 keeps alerts off. An empty result, as when the request is
        // interrupted, gives 0 and also counts as a denial.
        if (requestCode == 10) {
            int count = 0;

            try {

                for (int i = 0; i < permissions.length; i++) {

                    if (permissions[i].equals(Manifest.permission.CAMERA)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            count++;
                        }
                    } else if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            count++;
                        }
                    }
                }

                if (count != arrPermission.size()) {
                    if (ivEnableAll != null) {
                        ivEnableAll.setBackgroundResource(R.drawable.btn_off);
                        ivEnableAll.setText(getString(R.string.btnEnable));
                        setOnOff(false);
                        ViewFlash.setVisibility(View.GONE);
                        setEnable();
                    }
                    Toast.makeText(this, getString(R.string.permission_deny), Toast.LENGTH_SHORT).show();
                } else {
                    if (ivEnableAll != null) {
                        ivEnableAll.setBackgroundResource(R.drawable.btn_on);
                        ivEnableAll.setText(getString(R.string.btnDisable));
                        setOnOff(true);
                        ViewFlash.setVisibility(View.VISIBLE);
                        ViewFlash.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
                        setEnable();
                        // On success a short demo flash starts with the stored lengths. It differs
                        // from the test flash only in the fourth argument, which is 3 here instead
                        // of 0.
                        flashManager = FlashManager.getInstance(this, getOnLength(), getOffLength(), 3, false);
                        new Thread(flashManager).start();
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    /**
     * The running test or demo flash, or null. Every place that stops it also clears it, so a null
     * check shows whether one is held.
     */
    FlashManager flashManager;

    /**
     * Returns whether the first front-facing camera in the id list reports a flash unit. The
     * result is false before API 21 or when no camera faces front, and CameraAccessException
     * passes to the caller.
     */
    boolean hasFlashForFrontCamera(CameraManager mCameraManager) throws CameraAccessException {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String cameraID : mCameraManager.getCameraIdList()) {
                CameraCharacteristics cc = mCameraManager.getCameraCharacteristics(cameraID);

                int cOrientation = cc.get(CameraCharacteristics.LENS_FACING);
                if (cOrientation == CameraCharacteristics.LENS_FACING_FRONT) {
                    result = cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Below API 23 a not-supported notice appears. Otherwise the flash choice opens only when a
     * front camera has a flash, and any error during that check gives the no-front-flash notice.
     */
    public void showDialogFlash() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            dialogNoSupport();
        } else {
            CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                boolean hasFlash = hasFlashForFrontCamera(camManager);
                if (hasFlash) {
                    managerFlash();
                } else {
                    noticeNoneFrontFlash();
                }
            } catch (Exception e) {
                noticeNoneFrontFlash();
                e.printStackTrace();
            }
        }
    }

    /**
     * Notice with one button whose listener does nothing, so pressing it only closes the dialog.
     */
    public void dialogNoSupport() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.notice));
        builder.setMessage(getString(R.string.not_support_flash));
        builder.setNegativeButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alertFlash = builder.create();
        alertFlash.show();

    }

    /**
     * Same shape as dialogNoSupport, but with the front-flash message and a close button.
     */
    public void noticeNoneFrontFlash() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.notice));
        builder.setMessage(getString(R.string.front_flash_detected));
        builder.setNegativeButton(getString(R.string.close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alertFlash = builder.create();
        alertFlash.show();
    }

    /**
     * Single-choice list with the stored flash index preselected. A pick stops any running flash,
     * updates the label, stores the index and closes the list; cancel changes nothing.
     */
    public void managerFlash() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.flashmangaer);
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.listFlash), SharePreferenceUtils.getInstance(this).getFlash(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (flashManager != null) {
                    flashManager.stop();
                    flashManager = null;
                }
                // The label mapping must match initData: 0 all, 1 front, anything else back.
                if (which == 0)
                    tvFlash.setText(getString(R.string.all_flash));
                else if (which == 1)
                    tvFlash.setText(getString(R.string.frontflash));
                else
                    tvFlash.setText(getString(R.string.backflash));
                SharePreferenceUtils.getInstance(MainActivity.this).setFlash(which);
                dialog.dismiss();
            }
        });
        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alertFlash = builder.create();
        alertFlash.show();
    }

    /**
     * First-run dialog built from a custom one-button layout. OK dismisses it and points at the
     * enable button with a tap target, and tapping that target runs checkPermission and clears the
     * first-run flag. Exit closes the activities in the task through finishAffinity, and the
     * policy text opens the policy link.
     */
    private void showPermissionRationale() {
        try {

            final AlertDialog builder = new AlertDialog.Builder(MainActivity.this).create();
            View view = View.inflate(this, R.layout.dialog_one_button, null);

            builder.setIcon(R.drawable.logo);
            builder.setView(view);
            if (builder.getWindow() != null) {
                builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }

            TextView title = view.findViewById(R.id.title);
            TextView message = view.findViewById(R.id.message);

            title.setText(getString(R.string.app_permission));
            message.setText(getString(R.string.perm_rationale));

            Button btn_ok = view.findViewById(R.id.dlg_one_button_btn_ok);
            btn_ok.setOnClickListener(v -> {

                builder.dismiss();
                TapTargetView.showFor(MainActivity.this, TapTarget.forView(findViewById(R.id.ivEnableAll),
                        getString(R.string.click_to_start), mGuide).dimColor(android.R.color.white)
                                .outerCircleColor(R.color.outerCircleColor)
                                .targetCircleColor(android.R.color.black)
                                .transparentTarget(true)
                                .textColor(android.R.color.white),
                        new TapTargetView.Listener() {
                            @Override
                            public void onTargetClick(TapTargetView view) {
                                super.onTargetClick(view);
                                checkPermission();
                                sharePreferenceUtils.setFirstRun(false);
                            }
                        });

            });

            Button btn_exit = view.findViewById(R.id.dlg_one_button_btn_exit);
            btn_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    builder.dismiss();
                    finishAffinity();
                }
            });

            TextView policy = view.findViewById(R.id.tvPolicy);
            policy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilsApp.OpenBrower(MainActivity.this, getString(R.string.link_policy));
                }
            });

            // A touch outside the dialog does not close it, so the user leaves through OK, Exit or
            // the back key.
            builder.setCanceledOnTouchOutside(false);
            try {
                builder.show();
            } catch (Exception ex) {
                Log.e("Flashalert", "loi roi1");
                ex.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("Flashalert", "loi roi2");
        }
    }

    /**
     * Asks before hiding the guide section lr6. On OK it hides lr6 and stores the guide flag as
     * false; cancel does nothing.
     */
    private void showDialogHide() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.hide_guide));
        builder.setMessage(getString(R.string.hide_guide_des));
        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        findViewById(R.id.lr6).setVisibility(View.GONE);
                        SharePreferenceUtils.getInstance(MainActivity.this).setGuide(false);
                        dialog.dismiss();
                    }
                });
        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog dialog = builder.create();
        // display dialog
        dialog.show();
    }

    /**
     * Single-choice list of languages with the stored index preselected. A pick updates the label,
     * then setSaveLanguage stores the index and restarts the screen.
     */
    public void showDialogLanguage() {
        final String[] arrLanguage = getResources().getStringArray(R.array.arrLanguage);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.language_setting);
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.arrLanguage), sharePreferenceUtils.getLanguageIndex(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                tvLanguage.setText(arrLanguage[i]);
                setSaveLanguage(i);
                dialogInterface.dismiss();
            }
        });
        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alertFlash = builder.create();
        alertFlash.show();
    }

    public void setSaveLanguage(int position) {

        // The index is saved before setLocale because setLocale finishes this activity, and the
        // restarted one reads the index in initData. Positions past 1 all map to index 2.
        if (position == 0) {
            sharePreferenceUtils.saveLanguageIndex(0);
            setLocale("en");
        } else if (position == 1) {
            sharePreferenceUtils.saveLanguageIndex(1);
            setLocale("pt");
        } else {
            sharePreferenceUtils.saveLanguageIndex(2);
            setLocale("vi");
        }
    }


    int hue;

    /**
     * Shared listener for the three bars. It ignores fromUser, so moves made by code also store
     * values. Each change is written to preferences at once, and on and off changes also reach a
     * running flash so a test follows the bar.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBar = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {

                int value;
                switch (seekBar.getId()) {
                    case R.id.sbOnLength:
                        if (flashManager != null)
                            flashManager.setTime_on(50 * (progress + 1));
                        // The bar position maps to a length in 50 ms steps starting at 50, so
                        // position 0 gives 50 ms and position 2 gives 150 ms. initData reverses
                        // this with length / 50 - 1, so the two formulas must change together.
                        value = (progress + 1) * 50;
                        tvOnLength.setText(value + " ms");
                        setOnLength(value);
                        break;

                    // Same 50 ms mapping as the on length: position 5 gives 300 ms.
                    case R.id.sbOffLength:
                        if (flashManager != null)
                            flashManager.setTime_off(50 * (progress + 1));
                        value = (progress + 1) * 50;
                        tvOffLength.setText(value + " ms");
                        setOffLength(value);
                        break;

                    case R.id.sbTime:
                        // Position 0 means 1 time, so position 9 gives the default 10.
                        value = progress + 1;
                        tvTime.setText(value + " time(s)");
                        setTimes(value);
                        break;
                }
            } catch (Exception e) {
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Cancelling the sweep stops its listener from painting btn_flash after the screen is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (colorAnimation != null) {
            colorAnimation.cancel();
        }
        // A test flash stops with the screen, as on back or on a language change.
        if (flashManager != null) {
            flashManager.stop();
            flashManager = null;
        }
    }

}
