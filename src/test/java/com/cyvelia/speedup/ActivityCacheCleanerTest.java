/*
 * Checks the cache cleaner against a fake device. The device has a data partition of known size
 * and 33 launchable apps with set cache, data and code sizes, and the app's own launcher entry
 * adds one more. Each test waits for the screen's loader to put a new adapter on the list, then
 * inspects rows built fresh from that adapter. The tests cover sorting, size text, percent bars,
 * uninstall and settings intents, the clean-all request, and age-based deletion in the cache
 * directory.
 */
package com.cyvelia.speedup;

import static com.cyvelia.speedup.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.provider.Settings;
import android.text.SpannedString;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FreeStorageRecorder.class)
public class ActivityCacheCleanerTest {
    /**
     * 2^20 bytes, so that sizes written as multiples of MB match what Formatter prints.
     */
    private static final long MB = 1048576;
    private ActivityCacheCleaner screen;

    @Before
    public void launchableApps() {
        // a 409,600,000-byte data partition: one percent is 4,096,000 bytes
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        // The total is 1 + 2 + 37 = 40 MB, or 41,943,040 bytes, which gives a bar of 10 against
        // the 4,096,000-byte percent.
        launchable("com.example.banana", "banana", 0, 1 * MB, 2 * MB, 37 * MB);
        // FLAG_SYSTEM marks this app as embedded, so its uninstall button must be disabled.
        launchable("com.example.cherry", new SpannedString("Cherry"), // a styled label
                ApplicationInfo.FLAG_SYSTEM, 0, 0, MB);
        launchable("com.example.apple", "Apple", 0, 0, MB, 3 * MB);
        for (int i = 10; i < 40; i++) { // more rows than the screen shows
            launchable("com.example.z" + i, "Zz " + i, 0, 0, 0, MB);
        }
        screen = Robolectric.buildActivity(ActivityCacheCleaner.class).setup().get();
    }

    @Test
    public void listsLaunchableAppsByNameWithTheirSizes() {
        ListAdapter rows = loadedRows(null);
        // That is 3 named apps plus 30 filler apps plus this app's own launcher entry.
        assertEquals(34, rows.getCount());
        assertEquals(0, firstVisible());
        // Because "banana" falls between "Apple" and "Cherry", the sort must ignore case.
        assertEquals("Apple", text(row(0), R.id.appName));
        assertEquals("banana", text(row(1), R.id.appName));
        assertEquals("Cherry", text(row(2), R.id.appName));
        assertEquals(screen.getString(R.string.app_name), text(row(3), R.id.appName));
        assertTrue(text(row(1), R.id.appDesc).contains(android.text.format.Formatter.formatFileSize(screen, 40 * MB)));
        assertEquals(10, ((ProgressBar) row(1).findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void cleanAllFreesStorageSaysSoAndReloads() {
        ListAdapter before = loadedRows(null);
        screen.findViewById(R.id.cleanAll).performClick();
        // Clean-all asks for one byte less than the whole partition, which is 100,000 blocks of
        // 4,096 bytes.
        assertEquals(409600000L - 1, FreeStorageRecorder.asked);
        AlertDialog said = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.congratulations), shadowOf(said).getTitle());
        assertEquals(screen.getString(R.string.message_clean), shadowOf(said).getMessage());
        said.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Passing the old adapter makes the helper wait until the OK click has caused a reload
        // that installs a new adapter.
        loadedRows(before);
        assertEquals(0, firstVisible());
    }

    @Test
    public void rowsUninstallAndOpenTheAppsSettings() {
        loadedRows(null);
        row(1).findViewById(R.id.uninstallBtn).performClick();
        Intent uninstall = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.banana", uninstall.getDataString());

        // Row 2 is the system app and row 3 is this app itself, and both are shown as not
        // removable.
        for (int embedded = 2; embedded <= 3; embedded++) { // a system app, then this app
            TextView button = row(embedded).findViewById(R.id.uninstallBtn);
            assertFalse(button.isEnabled());
            assertEquals(screen.getString(R.string.systemapp), button.getText().toString());
        }
        assertTrue(row(0).findViewById(R.id.uninstallBtn).isEnabled());

        row(0).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.apple", details.getDataString());
    }

    @Test
    public void clearCacheDeletesOnlyFilesOlderThanTheGivenDays() throws Exception {
        // The loader works on its own thread, so it must be done before the test touches the cache
        // directory.
        loadedRows(null); // lets the screen's loader finish first
        File dir = new File(screen.getCacheDir(), "images");
        dir.mkdirs();
        File old = new File(dir, "old");
        File fresh = new File(screen.getCacheDir(), "fresh");
        old.createNewFile();
        fresh.createNewFile();
        // The old file is 3 days old, beyond the 2-day limit, and it sits in a subdirectory, so
        // clearCache must walk into folders; the fresh file is 1 day old and must stay.
        old.setLastModified(new Date().getTime() - 3 * 24 * 3600 * 1000L);
        fresh.setLastModified(new Date().getTime() - 24 * 3600 * 1000L);
        ActivityCacheCleaner.clearCache(screen, 2);
        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }

    /**
     * Each helper call registers a package with its size stats and also a launcher activity, which
     * is how the cleaner finds the app; the label goes through nonLocalizedLabel so that a styled
     * CharSequence can be tested.
     */
    private static void launchable(String pkg, CharSequence label, int flags, long cache, long data, long code) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        PackageStats stats = new PackageStats(pkg);
        stats.cacheSize = cache;
        stats.dataSize = data;
        stats.codeSize = code;
        shadowOf(app().getPackageManager()).addPackage(info, stats);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = info.applicationInfo;
        ri.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    // the loader thread lists the apps, then their sizes arrive on the main thread
    private ListAdapter loadedRows(ListAdapter old) {
        ListView list = screen.findViewById(R.id.appLV);
        // This polls for up to 500 rounds of 10 ms, about 5 seconds, and idles the main looper
        // each round so that work posted by the loader thread runs; it stops once the adapter is
        // no longer the old one.
        for (int i = 0; i < 500 && list.getAdapter() == old; i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // This fails the test if the loop timed out with the adapter unchanged.
        assertNotSame(old, list.getAdapter());
        return list.getAdapter();
    }

    private int firstVisible() {
        idle(); // lays the list out
        return ((ListView) screen.findViewById(R.id.appLV)).getFirstVisiblePosition();
    }

    private View row(int position) {
        ListView list = screen.findViewById(R.id.appLV);
        // A null convertView makes the adapter inflate a new row, so no values carry over from
        // another position.
        return list.getAdapter().getView(position, null, list);
    }
}
