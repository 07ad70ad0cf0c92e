/*
 * Keeps home-screen widgets with a white layout showing a background process count and memory
 * figures, refreshed every ten seconds. Update broadcasts re-arm a one-shot alarm carrying the
 * same intent and reach onUpdate, which counts processes into tc and redraws every widget of this
 * provider. Available and total memory go to separate text views, and there is no colour bar.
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

public class WidgetProviderWhite extends AppWidgetProvider {

	private static final int WIDGET_UPDATE_INTERVAL = 10000; // 10s

	/**
	 * Static so that removePreviousAlarm in any instance can cancel the alarm set by an earlier
	 * one; stays null until the first update.
	 */
	private static AlarmManager mManager;

	private static PendingIntent mSender;

	/**
	 * Read only at the end of onUpdate, so each draw shows the figures taken on the previous
	 * update.
	 */
	private static ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

	Intent tkintent = null;
	RemoteViews updateViews = null;

	private long totalMem = 0;
	private int tc = 0; // Task Count

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		String action = intent.getAction();

		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			removePreviousAlarm();
			long firstTime = System.currentTimeMillis()
					+ WIDGET_UPDATE_INTERVAL;

			// Re-sends the same update broadcast when the alarm fires, so onReceive re-arms each
			// time, giving a repeating ten-second cycle.
			mSender = PendingIntent.getBroadcast(context, 0, intent, 0);
			mManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);

			mManager.set(AlarmManager.RTC, firstTime, mSender);

		} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
			removePreviousAlarm();
		}
	}

	@Override
	public void onEnabled(Context context) {
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName("com.cyvelia.speedup",
				"com.cyvelia.speedup.WidgetProviderWhite"),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Ignores the ids passed in and redraws every widget id bound to this provider class.
		appWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(context, getClass()));

		final int N = appWidgetIds.length;

		super.onUpdate(context, appWidgetManager, appWidgetIds);

		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> appProcessListVar = mActivityManager
				.getRunningAppProcesses();

		tc = 0;
		// Count processes of background importance or lower
		for (int i = 0; i < appProcessListVar.size(); i++) {
			// Higher importance numbers mean less important processes, so this counts background
			// and lower ones.
			if (appProcessListVar.get(i).importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
				tc++;

			}
		}

		// Discount a fixed number of always-running processes
		tc = tc - 10;
		// For example, 14 matching processes give tc = 4, while 7 would give -3, which is clamped
		// to 0.
		if (tc < 0) {
			tc = 0;
		}

		for (int i = 0; i < N; ++i) {

			int appWidgetId = appWidgetIds[i];

			updateAppWidget(context, appWidgetManager, appWidgetId);
		}

		mActivityManager.getMemoryInfo(mi);

		appProcessListVar.clear();

		System.gc();

	}

	public void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		// Construct the RemoteViews object
		if (updateViews == null) {
			updateViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout_white);

		}

		updateViews.setTextViewText(R.id.taskcount,
				java.lang.Integer.toString(tc));

		if (totalMem == 0) {
			totalMem = ActivityMain.getMemoryInfo();
		}
		// Skipped until the first getMemoryInfo call fills availMem; 524288000 bytes divided by
		// 1048576 shows as 500.
		if (mi.availMem != 0) {
			updateViews.setTextViewText(R.id.meminfo,
					(mi.availMem / 1048576) + "");
			updateViews.setTextViewText(R.id.memtotal, "" + totalMem);
		}

		// Built once per instance; the fromCR extra set to false is delivered to
		// ActivityTaskKiller when the widget is tapped.
		if (tkintent == null) {
			tkintent = new Intent(context, ActivityTaskKiller.class);
			tkintent.putExtra("fromCR", false);

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					tkintent, PendingIntent.FLAG_UPDATE_CURRENT);

			updateViews.setOnClickPendingIntent(R.id.speedupwidget,
					pendingIntent);
		}

		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, updateViews);
	}

	public void removePreviousAlarm() {
		// Cancels the PendingIntent and the alarm, and does nothing before an update has set them.
		if (mManager != null && mSender != null) {

			mSender.cancel();
			mManager.cancel(mSender);

		}
	}

}
