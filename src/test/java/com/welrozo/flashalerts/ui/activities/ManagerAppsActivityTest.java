/*
 * Robolectric tests of the app-picker screen. setUp installs five launcher activities with
 * mixed-case labels and makes com.sms the default SMS app. open seeds the saved selection as Gson
 * JSON in preferences, starts the activity and drains the main looper. rows, count and stored then
 * read back the list rows, the counter label and the persisted package names. The tests check row
 * order, tap toggling and persistence, and that the service's appList mirrors the selection.
 */
package com.welrozo.flashalerts.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.os.Looper;
import android.widget.*;

import com.google.gson.Gson;
import com.welrozo.flashalerts.R;
import com.welrozo.flashalerts.model.*;
import com.welrozo.flashalerts.services.NotificationService;
import com.welrozo.flashalerts.ultis.SharePreferenceUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephony.ShadowSms;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ManagerAppsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ManagerAppsActivity screen;
    private ListView list;

    @Before
    public void setUp() {
        // AsyncTask work runs inline on the calling thread, so the screen's loading task finishes
        // during setup instead of on a background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (String label : new String[]{"zeta", "Alpha", "Mid", "Sms", "beta"}) {
            ComponentName c = new ComponentName("com." + label.toLowerCase(), "Main");
            // The labels are mixed case, so the expected order "Alpha beta Flash Alerts Mid zeta"
            // shows case-insensitive sorting; a case-sensitive sort would put Mid before beta.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(c).nonLocalizedLabel = label;
            // Without MAIN plus LAUNCHER the activity would not match a launcher query and would
            // not be listed.
            IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
            f.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
        }
        // The expected rows never contain "Sms", so the screen leaves out the default SMS app.
        ShadowSms.setDefaultSmsPackage("com.sms");
    }

    private void open(String... chosen) {
        var saved = Arrays.stream(chosen).map(p -> new ApplicationInfo(p, p)).toList();
        // commit() writes synchronously, so the value is stored before the activity reads it.
        app.getSharedPreferences("data_app", 0).edit().putString("apps_list2", new Gson().toJson(saved)).commit();
        screen = Robolectric.buildActivity(ManagerAppsActivity.class).setup().get();
        // Runs queued main-looper work, such as the task's result delivery, so the list is filled
        // before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        list = screen.findViewById(R.id.manage_app_listview);
    }

    /**
     * Selected rows get a "+" prefix, and every name is followed by a space, so expected strings
     * end with a space.
     */
    private String rows() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            ApplicationInfoToShow a = (ApplicationInfoToShow) list.getItemAtPosition(i);
            s.append(a.isSelected() ? "+" : "").append(a.getName()).append(' ');
        }
        return s.toString();
    }

    private String count() {
        return ((TextView) screen.findViewById(R.id.tvCount)).getText().toString();
    }

    private static List<String> names(List<ApplicationInfo> l) {
        return l.stream().map(ApplicationInfo::getPackageName).toList();
    }

    private List<String> stored() {
        return names(SharePreferenceUtils.getInstance(app).getAppList());
    }

    @Test
    public void tapTogglesRowSavesAndTellsService() {
        Robolectric.buildService(NotificationService.class,
                new Intent(NotificationService.SERVICE_INTERFACE)).create().bind();
        open();
        // With nothing chosen, position 1 is "beta"; it stays there after selection, so a tap does
        // not reorder the open list.
        list.performItemClick(null, 1, 0);
        assertEquals("Alpha +beta Flash Alerts Mid zeta ", rows());
        assertEquals("1", count());
        assertEquals(List.of("com.beta"), stored());
        assertEquals(List.of("com.beta"), names(NotificationService.appList));
        list.performItemClick(null, 1, 0);
        // With no selection the counter is empty rather than "0".
        assertEquals("", count());
        assertEquals(0, stored().size());
        assertEquals(0, NotificationService.appList.size());
        screen.findViewById(R.id.ivUp).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void chosenFirstThenByLabelWithoutSmsAppAndUninstalledPruned() {
        // com.gone is not installed.
        open("com.zeta", "com.gone", "com.mid");
        // Chosen rows come first in label order (Mid before zeta, although zeta was saved first),
        // then the rest.
        assertEquals("+Mid +zeta Alpha beta Flash Alerts ", rows());
        // The stored list keeps the saved order but drops the uninstalled package.
        assertEquals(List.of("com.zeta", "com.mid"), stored());
        assertEquals("2", count());
    }
}
