/*
 * Keeps a status bar notification in step with the network type, but only while
 * com.cyvelia.speedup.rdn.SpeedUP_RDNActivity is installed and only for connectivity change
 * broadcasts. On Wi-Fi it cancels all of this app's notifications; on any other active network it
 * posts an ongoing notification that opens the intent from ActivityTaskKiller.createRDNIntent,
 * unless the SpeedUP preference ResetIcon is false, in which case it clears them. With no active
 * network nothing changes.
 */
package com.cyvelia.speedup;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

public class ConnReceiver extends BroadcastReceiver {

	/**
	 * True when at least one activity resolves for the explicit package and class with
	 * MATCH_DEFAULT_ONLY.
	 */
	public boolean isActivityAvailable(Context context, String pkgName,
			String className) {
		// 检查指定activity是否存在。
		PackageManager packageManager = context.getPackageManager();
		Intent checkIntent = new Intent();
		checkIntent.setClassName(pkgName, className);
		List<ResolveInfo> resInfos = packageManager.queryIntentActivities(
				checkIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resInfos.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 如果rdn不存在，该程序就不继续运行。
		if (!isActivityAvailable(context, "com.cyvelia.speedup.rdn",
				"com.cyvelia.speedup.rdn.SpeedUP_RDNActivity")) {
			return;
		}

		if (!intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			return;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// No active network leaves any existing notification as it is.
		if (activeNetInfo != null) {
			String typeName = activeNetInfo.getTypeName();
			if (typeName.compareTo("WIFI") == 0) {
				// 当前是WIFI，清除状态栏图标。
				NotificationManager nm = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancelAll();
			} else {
				// 不是WIFI时
				boolean resetIcon = context.getSharedPreferences("SpeedUP",
						Context.MODE_PRIVATE).getBoolean("ResetIcon", true);
				if (resetIcon) {
					// 创建通知
					NotificationManager nm = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					Intent intent2 = ActivityTaskKiller.createRDNIntent();
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Notification notification = new Notification(
							R.drawable.sbsicon, null,
							System.currentTimeMillis());
					notification.flags |= Notification.FLAG_ONGOING_EVENT
							| Notification.FLAG_NO_CLEAR;
					String name = context.getResources().getString(
							R.string.app_name);
					String description = context.getResources().getString(
							R.string.sbstring);
					notification.setLatestEventInfo(context, name,
							description, PendingIntent.getActivity(context, 0,
									intent2, 0));
					// Fixed id 0, so each post replaces the previous notification instead of
					// stacking.
					nm.notify(0, notification);
				} else {
					// 否则清空状态栏。
					NotificationManager nm = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancelAll();
				}
			}
		}
	}

}
