/*
 * Shared helpers that put the fake device into a known state. They control the running processes,
 * the active network, installed apps, the add-on activity and the main looper. Three shadow
 * classes record what the app asks the system for instead of doing it: process kills, widget
 * updates and storage freeing. The recorders keep their results in static fields, so running()
 * clears the kill list and FreeStorageRecorder starts at -1 until the app asks. Tests opt into the
 * recorders through @Config.
 */
package com.cyvelia.speedup;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** What the tests share: the device's state, and shadows that record what the app asks of it. */
final class Support {
    /**
     * The add-on activity that the kill, the settings and the notification tests expect to be
     * started.
     */
    static final ComponentName ADD_ON = new ComponentName("com.cyvelia.speedup.rdn",
            "com.cyvelia.speedup.rdn.SpeedUP_RDNActivity");

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs every task already queued on the main looper, such as posted work or broadcast
     * receivers.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void installAddOn() {
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(ADD_ON);
    }

    /** Installs a package whose application has this label. */
    static void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        // An icon is set so that list rows for this package have a drawable to show.
        shadowOf(app().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GRAY));
    }

    /** Sets the running processes, each of background importance, and forgets earlier kills. */
    static void running(String... names) {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        for (String name : names) {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
            info.processName = name;
            info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            list.add(info);
        }
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(list);
        // The kill list is static, so it is cleared here to keep earlier kills out of later
        // assertions.
        KillRecorder.killed.clear();
    }

    /**
     * Reads the text of the TextView with this id inside the given view.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Makes a connected network of this type, under Android's name for it, the active one. */
    static void activeNetwork(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        // The type name is written by reflection so that code checking getTypeName sees "WIFI" or
        // "MOBILE".
        ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Implements(ActivityManager.class)
    public static class KillRecorder extends ShadowActivityManager {
        static final List<String> killed = new ArrayList<>();

        @Implementation
        protected void killBackgroundProcesses(String processName) {
            killed.add(processName);
        }
    }

    /** Like the home screen, applies an update for a whole provider to each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Implements(className = "android.app.ApplicationPackageManager")
    public static class FreeStorageRecorder extends ShadowApplicationPackageManager {
        /**
         * -1 means the app has not yet asked to free storage.
         */
        static long asked = -1;

        @Implementation
        protected void freeStorageAndNotify(long size, IPackageDataObserver observer) {
            // The observer is not called back; only the requested byte count is kept.
            asked = size;
        }
    }
}
