/*
 * Runs a home-screen widget that shows a count of background processes, a coloured load bar, and
 * free and total memory, and opens ActivityTaskKiller when tapped. Each update broadcast reaches
 * onUpdate through the superclass. It then schedules a one-shot alarm ten seconds later that
 * re-sends the same broadcast, so refreshes keep chaining until the widget is disabled. The alarm
 * handles and the memory snapshot are static, so a later broadcast can cancel or reuse them.
 */
package com.cyvelia.speedup;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;

import java.util.List;

public class WidgetProvider extends AppWidgetProvider {
    private static final int WIDGET_UPDATE_INTERVAL = 10000;
    private static AlarmManager mManager;
    private static PendingIntent mSender;
    /**
     * Filled at the end of onUpdate, so each refresh displays the memory figures read by the
     * previous one. The memory text stays unset while this is zero on the first pass.
     */
    private static ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    Intent tkintent = null;
    RemoteViews updateViews = null;
    private long totalMem = 0;
    private int tc = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            removePreviousAlarm();
            // Re-arming on every update cancels the stored alarm first, so only one is pending for
            // this class.
            long firstTime = System.currentTimeMillis() + WIDGET_UPDATE_INTERVAL;
            // Wraps the received update intent itself, so the alarm re-delivers it with the same
            // action and widget ids.
            mSender = PendingIntent.getBroadcast(context, 0, intent, 0);
            mManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mManager.set(AlarmManager.RTC, firstTime, mSender);
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
            removePreviousAlarm();
        }
    }

    @Override
    public void onEnabled(Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName("com.cyvelia.speedup", "com.cyvelia.speedup.WidgetProvider");
        // Explicitly enables this receiver component without killing the app.
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ComponentName thisWidget = new ComponentName(context, getClass());
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // Passes every placed widget of this class, not just the ids in the broadcast, so all
        // instances refresh.
        super.onUpdate(context, appWidgetManager, allWidgetIds);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
        this.tc = 0;
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                this.tc++;
            }
        }
        // Ten background processes are discounted. For example, a count of 14 gives 4, and 7 gives
        // 0 after the clamp below.
        this.tc -= 10;
        if (this.tc < 0) {
            this.tc = 0;
        }
        int N = allWidgetIds.length;
        for (int i = 0; i < N; i++) {
            updateAppWidget(context, appWidgetManager, allWidgetIds[i]);
        }
        am.getMemoryInfo(mi);
        tasks.clear();
        System.gc();
    }

    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (this.updateViews == null) {
            this.updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        }
        this.updateViews.setTextViewText(R.id.taskcount, Integer.toString(this.tc));
        // Thresholds are up to 20 for green, 21 to 30 for orange and above 30 for red; a count of
        // 25 shows orange.
        if (this.tc <= 20) {
            this.updateViews.setImageViewResource(R.id.indic, R.drawable.widget_green_bar);
        } else if (this.tc > 20 & (this.tc <= 30)) {
            this.updateViews.setImageViewResource(R.id.indic, R.drawable.widget_orange_bar);
        } else if (this.tc > 30) {
            this.updateViews.setImageViewResource(R.id.indic, R.drawable.widget_red_bar);
        }
        // Total memory is fetched once per provider instance and reused while it is non-zero.
        if (this.totalMem == 0) {
            this.totalMem = ActivityMain.getMemoryInfo();
        }
        // Bytes divided by 1048576 give megabytes; for example, 314572800 bytes shows as 300M.
        if (mi.availMem != 0) {
            this.updateViews.setTextViewText(R.id.meminfo, String.valueOf(mi.availMem / 1048576) + "M free / Total : " + this.totalMem + "M");
        }
        // The click intent is attached once, along with the first RemoteViews, and stays on the
        // reused views.
        if (this.tkintent == null) {
            this.tkintent = new Intent(context, ActivityTaskKiller.class);
            this.tkintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, this.tkintent, PendingIntent.FLAG_UPDATE_CURRENT);
            this.updateViews.setOnClickPendingIntent(R.id.speedupwidget, pendingIntent);
        }
        appWidgetManager.updateAppWidget(appWidgetId, this.updateViews);
    }

    public void removePreviousAlarm() {
        // Cancelling the PendingIntent as well as the alarm stops the refresh chain.
        if (mManager != null && mSender != null) {
            mSender.cancel();
            mManager.cancel(mSender);
        }
    }
}
