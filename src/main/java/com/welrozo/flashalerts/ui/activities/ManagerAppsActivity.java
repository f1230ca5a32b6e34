/*
 * Shows the device's launcher apps as a tappable list and stores which ones the user selected, as
 * a JSON array under the "apps_list2" key of the "data_app" preferences. onCreate wires the views
 * and starts AppLoader. AppLoader first drops stored entries whose packages are no longer
 * installed, then queries launcher activities, sorts them by label and publishes them one at a
 * time to the UI thread. onProgressUpdate places stored selections ahead of unselected entries. A
 * tap flips an entry's selection, tells NotificationService when it is active, rebuilds
 * selectedAppsList from the whole shown list and rewrites the stored JSON through the shared
 * editor field.
 */
package com.welrozo.flashalerts.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ads.control.AdmobHelp;
import com.facebook.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrozo.flashalerts.R;
import com.welrozo.flashalerts.model.ApplicationInfo;
import com.welrozo.flashalerts.model.ApplicationInfoToShow;
import com.welrozo.flashalerts.services.NotificationService;
import com.welrozo.flashalerts.ui.adapter.ApplicationAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ManagerAppsActivity extends Activity {
    /**
     * Static, and reassigned in every onCreate before AppLoader is started, so doInBackground
     * reads through the handle set for the current screen.
     */
    private static SharedPreferences sharedPrefs;
    /**
     * Backing list for the adapter: doInBackground clears it before publishing, onProgressUpdate
     * fills it, and the tap handler flips entries in place.
     */
    private ArrayList<ApplicationInfoToShow> appsListShow = new ArrayList<>();
    private ApplicationAdapter appsAdapter;
    private ListView lvApps;
    private SharedPreferences.Editor editor;
    /**
     * Stored selection as ApplicationInfo values; doInBackground replaces it with the deserialized
     * list and each tap rebuilds it from appsListShow.
     */
    private ArrayList<ApplicationInfo> selectedAppsList = new ArrayList<>();
    private Dialog progressDialog;
    private AppLoader appLoader;
    AdView adView;
    private TextView tvCount;

    /**
     * Returns the package that handles SMS: on KitKat and later from Telephony, otherwise the
     * first activity resolving the legacy mms-sms view type, or null when nothing resolves.
     */
    public String getDefaultSmsAppPackageName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Telephony.Sms.getDefaultSmsPackage(context);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .addCategory(Intent.CATEGORY_DEFAULT)
                    .setType("vnd.android-dir/mms-sms");
            List<ResolveInfo> resolveInfos =
                    context.getPackageManager().queryIntentActivities(intent, 0);
            return (resolveInfos == null || resolveInfos.isEmpty()) ?
                    null :
                    resolveInfos.get(0).activityInfo.packageName;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_apps);

        findViewById(R.id.ivUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        AdmobHelp.getInstance().loadBanner(this);
        // Any exception in the setup below is swallowed, and the steps after the failing one do
        // not run.
        try {
            sharedPrefs = getSharedPreferences("data_app", Context.MODE_PRIVATE);
            editor = sharedPrefs.edit();

            progressDialog = new Dialog(this);
            progressDialog.setContentView(R.layout.progress_layout);
            progressDialog.setCanceledOnTouchOutside(false);

            tvCount = findViewById(R.id.tvCount);
            lvApps = findViewById(R.id.manage_app_listview);
            // The adapter is given appsListShow, which the loader and the tap handler later change
            // before calling notifyDataSetChanged.
            appsAdapter = new ApplicationAdapter(this, 0, appsListShow);
            lvApps.setAdapter(appsAdapter);
            // Kept in a field so onDestroy can cancel it.
            appLoader = new AppLoader();
            appLoader.execute();

            lvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // A tap toggles the entry; NotificationService hears of the change only on
                        // API 18 and later and only while it reports itself active, otherwise just
                        // the flag flips.
                        if (appsListShow.get(position).isSelected()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                if (NotificationService.isActive()) {
                                    NotificationService.removeAppList(appsListShow.get(position));
                                }
                            }
                            appsListShow.get(position).setSelected(false);
                        } else {
                            appsListShow.get(position).setSelected(true);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                if (NotificationService.isActive()) {
                                    NotificationService.addAppList(appsListShow.get(position));
                                }
                            }
                        }
                        appsAdapter.notifyDataSetChanged();
                        // The selection is rebuilt from every shown entry rather than patched, so
                        // it ends up in display order; selecting the third of three items when the
                        // first is already selected gives [first, third].
                        selectedAppsList.clear();
                        for (ApplicationInfoToShow applicationInfo : appsListShow) {
                            if (applicationInfo.isSelected()) {
                                selectedAppsList.add(applicationInfo.toApplicationInfo());
                            }
                        }
                        updateCount();
                        // An empty selection is stored as an empty string rather than an empty
                        // array; Gson parses that to null on the next load, and the null check
                        // there turns it back into an empty list.
                        if (!selectedAppsList.isEmpty()) {
                            editor.putString("apps_list2", new Gson().toJson(selectedAppsList));
                            editor.commit();
                        } else {
                            editor.putString("apps_list2", "");
                            editor.commit();
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Shows the number of selected apps, or a blank label when none are selected; three selections
     * display "3".
     */
    private void updateCount() {
        if (tvCount != null && selectedAppsList != null) {
            tvCount.setText(selectedAppsList.size() > 0 ? "" + selectedAppsList.size() : "");
        }
    }

    /**
     * Returns true when the package manager knows the given package name; NameNotFoundException
     * means it is not installed and yields false.
     */
    public boolean appInstalledOrNot(PackageManager packageManager, String uri) {
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * onPreExecute shows the progress dialog, doInBackground publishes apps one by one, and
     * onPostExecute closes the dialog.
     */
    class AppLoader extends AsyncTask<Void, ApplicationInfoToShow, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A null result means nothing was ever stored, so pruning is skipped; an empty
                // string still enters this branch.
                String json = sharedPrefs.getString("apps_list2", null);
                if (json != null) {
                    selectedAppsList = new Gson().fromJson(json, new TypeToken<ArrayList<ApplicationInfo>>() {
                    }.getType());
                    if (selectedAppsList == null) {
                        selectedAppsList = new ArrayList<>();
                    }
                    // Loops over a copy, because removing from selectedAppsList while iterating it
                    // directly would throw ConcurrentModificationException.
                    ArrayList<ApplicationInfo> installs = new ArrayList<>();
                    installs.addAll(selectedAppsList);
                    PackageManager packageManager = getPackageManager();
                    for (ApplicationInfo app : installs) {
                        Log.e("flashflash", app.getPackageName());
                        if (!appInstalledOrNot(packageManager, app.getPackageName())) {
                            selectedAppsList.remove(app);
                        }
                    }
                    // The pruned list is written back, so uninstalled packages are not checked
                    // again on the next load.
                    if (!selectedAppsList.isEmpty()) {
                        editor.putString("apps_list2", new Gson().toJson(selectedAppsList));
                        editor.commit();
                    } else {
                        editor.putString("apps_list2", "");
                        editor.commit();
                    }
                }

                // Only launcher-category activities are listed, so a package without a launcher
                // entry never appears and a package with two launcher activities appears twice.
                final PackageManager pm = getApplicationContext().getPackageManager();
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> appList = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
                // Sorts case-insensitively by label, loading both labels again on every
                // comparison.
                Collections.sort(appList, new Comparator<ResolveInfo>() {
                    @Override
                    public int compare(ResolveInfo o1, ResolveInfo o2) {
                        return (o1.loadLabel(pm).toString().compareToIgnoreCase(o2.loadLabel(pm).toString()));
                    }
                });

                appsListShow.clear();

                for (ResolveInfo appInfo : appList) {
                    ApplicationInfoToShow app = new ApplicationInfoToShow();
                    app.setName(appInfo.loadLabel(pm).toString());
                    app.setPackageName(appInfo.activityInfo.packageName);
                    app.setIcon(appInfo.loadIcon(pm));
                    // The default SMS app is left out of the list; there may be none.
                    String smsPackage = getDefaultSmsAppPackageName(ManagerAppsActivity.this);
                    if (smsPackage == null || !smsPackage.equalsIgnoreCase(appInfo.activityInfo.packageName)) {
                        // Each app goes to onProgressUpdate separately, so the list grows on
                        // screen while loading continues.
                        publishProgress(app);
                    }
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ApplicationInfoToShow... values) {
            super.onProgressUpdate(values);
            try {
                ApplicationInfoToShow app = values[0];
                // Runs on every published app, so the count shows the pruned selection as soon as
                // the first app arrives.
                updateCount();
                // Stored selections are matched by ApplicationInfo equality. A match is inserted
                // before the first unselected entry, so selected apps stay grouped at the top in
                // arrival order: with [A*, B, C] and a selected D arriving, i stops at 1 and the
                // list becomes [A*, D*, B, C].
                if (selectedAppsList.contains(app.toApplicationInfo())) {
                    app.setSelected(true);
                    if (!appsListShow.isEmpty()) {
                        ArrayList<ApplicationInfoToShow> list = new ArrayList<>();
                        list.addAll(appsListShow);
                        int i = 0;
                        for (; i < list.size(); i++) {
                            if (!list.get(i).isSelected()) {
                                appsListShow.add(i, app);
                                break;
                            }
                        }
                        // If every existing entry is selected, the loop runs to the end without
                        // inserting, so the app is appended.
                        if (i == list.size()) {
                            appsListShow.add(app);
                        }
                    } else {
                        appsListShow.add(0, app);
                    }

                } else {
                    appsListShow.add(app);

                }
                appsAdapter.notifyDataSetChanged();
            } catch (Exception e) {

            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        // A loader still running is cancelled, and its dialog closed with the screen.
        if (appLoader != null) {
            appLoader.cancel(true);
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
