/*
 * Cleans cache storage, kills background processes and then closes, each time the activity comes
 * to the front. KillAll opens the whitelist database into the static DB field before its loop,
 * because isInWhiteList may fall through to searchDB, which reads that field. It closes and nulls
 * the field afterwards. It then resets the count on four widget layouts, shows a toast, and starts
 * a separate activity when the "NetReset" preference is on and that activity can be resolved.
 */
package com.cyvelia.speedup;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.List;

/*
 * This class cleans the cache and kills background processes without
 * user interaction, then closes itself.
 */
public class ActivityTaskKiller extends Activity {

	List<ActivityManager.RunningAppProcessInfo> tasks; // application process info list
	ActivityManager am; // activity manager
	Context mContext; // current context
	PackageManager pm; // package manager
	int sound;
	/**
	 * Static and set only while KillAll runs; at any other time it is null.
	 */
	private static DBHelper dbHelper; // to access customized user tasklist
	private static SQLiteDatabase DB; // sql lite database API
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// no transition animation
		this.overridePendingTransition(0, 0);
		setContentView(R.layout.taskkiller);
		mContext = this;
	}

	/**
	 * Looks up the exact class name in the whitelist table, passing it as a bound query argument.
	 * Returns true when at least one row matches. The cursor is closed on both branches. It relies
	 * on DB having been opened by KillAll, so it must not be called outside that method.
	 */
	private static Boolean searchDB(String className) {
		Cursor c = DB.rawQuery("SELECT * FROM whitelist where classname = ?", new String[] { className });
		if (c.getCount() != 0) { // return true if founded, otherwise false
			c.close();
			return true;
		} else {
			c.close();
			return false;
		}
	}

	/**
	 * Clearing the cache, killing processes and calling finish all happen in one pass. The
	 * activity therefore closes right after each resume and never stays on screen.
	 */
	public void onResume() {
		super.onResume();
		// clean cache first
		ActivityCacheCleaner.gCleanAll(this);
		KillAll(this);
		finish();
	}

	public void onStop() {
		super.onStop();	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc(); // fire garbage collector	
	}
	
	// processes that must never be killed, plus the user's whitelist
	private static boolean isInWhiteList(String pName) {
		// Fixed names and prefixes are checked first. Because of short-circuiting, the database is
		// queried only for names none of them match. The "com.cyvelia" prefix keeps this app's own
		// processes alive.
		if (pName.startsWith("com.cyvelia")
				|| pName.compareTo("system") == 0
				|| pName.compareTo("com.android.inputmethod.latin") == 0
				|| pName.compareTo("com.android.inputmethod.pinyin") == 0
				|| pName.compareTo("com.android.alarmclock") == 0 // alarm
				|| pName.compareTo("com.android.providers.media") == 0 
				|| pName.compareTo("com.android.mms") == 0
				|| pName.compareTo("com.android.deskclock") == 0
				|| pName.compareTo("com.android.calendar") == 0
				|| pName.compareTo("com.android.voicedialer") == 0
				|| pName.compareTo("android.process.media") == 0
				|| pName.compareTo("com.android.providers.calendar") == 0
				|| pName.compareTo("com.android.clock") == 0
				|| pName.compareTo("com.android.providers.telephony") == 0
				|| pName.compareTo("com.android.heroled") == 0
				|| pName.compareTo("com.android.music") == 0
				|| pName.compareTo("com.android.vending") == 0
				|| pName.compareTo("com.android.wallpaper") == 0
				|| pName.compareTo("com.android.bluetooth") == 0
				|| pName.compareTo("com.google.android.inputmethod.pinyin") == 0
				|| pName.compareTo("com.google.android.providers.gmail") == 0  
				|| pName.compareTo("com.google.android.apps.gtalkservice") == 0
				|| pName.compareTo("com.google.android.googleapps") == 0
				|| pName.compareTo("com.google.process.gapps") == 0
				|| pName.compareTo("com.google.android.talk") == 0
				|| pName.compareTo("com.google.android.gm") == 0
				|| pName.compareTo("com.google.android.apps.uploader") == 0
				|| pName.compareTo("com.htc.AddProgramWidget") == 0
				|| pName.compareTo("com.htc.android.worldclock") == 0
				|| pName.compareTo("com.weather.Weather") == 0
				|| pName.compareTo("com.svox.pico") == 0 // Svox TTS
				|| pName.compareTo("com.art.typoclock") == 0 
				|| pName.startsWith("com.spb")
				|| pName.startsWith("com.handcent")
				|| pName.startsWith("com.sonyericsson")
				|| pName.compareTo("com.htc.launcher") == 0 
				|| pName.compareTo("com.android.systemui") == 0
				|| pName.compareTo("android.process.acore") == 0
				|| pName.compareTo("com.sec.android.app.twlauncher") == 0 
				|| pName.compareTo("com.sonyericsson.home") == 0
				|| pName.compareTo("com.teslacoilsw.widgetlocker") == 0 
				|| pName.compareTo("com.levelup.beautifulwidgets") == 0 
				|| pName.startsWith("com.sec.android.widgetapp") 
				|| pName.startsWith("com.lge.launcher") 
				|| searchDB(pName)) return true;
		return false;
	}
	
	/**
	 * Resolves an explicit component intent using MATCH_DEFAULT_ONLY. It returns true when at
	 * least one activity matches, so callers can avoid starting a component that is not installed.
	 */
	public static boolean isActivityAvailable(Context context, String packageName, String className) {
	    PackageManager packageManager = context.getPackageManager();
	    Intent intent = new Intent();
	    intent.setClassName(packageName, className);
	    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}
	
	/**
	 * Explicit intent to the same package and class names that KillAll checks with
	 * isActivityAvailable before it starts this intent.
	 */
	public static Intent createRDNIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setClassName("com.cyvelia.speedup.rdn", "com.cyvelia.speedup.rdn.SpeedUP_RDNActivity");
		return intent;
	}
	
	public static void KillAll(Context mContext) { 
		SharedPreferences prefs = mContext.getSharedPreferences("SpeedUP", Context.MODE_PRIVATE);
		// The preference defaults to false, so the extra activity starts only after something has
		// stored true under "NetReset".
		boolean dataReset = prefs.getBoolean("NetReset", false);
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Every running process is visited by index. isInWhiteList decides whether a process is
		// skipped, so a single matching name, prefix or database row spares it.
		List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
		Log.d("SpeedUP","KillAll!");
		// get access to user customized task list
		dbHelper = new DBHelper(mContext);
		// Must stay before the loop. Without it, the first name that matches no fixed entry would
		// reach searchDB while DB is still null.
		DB = dbHelper.getReadableDatabase();
		// kill all, except processes listed in isInWhiteList()
		for (int i = 0; i < tasks.size(); i++) { 
			if (!isInWhiteList(tasks.get(i).processName)) { 
				// API level 8 and later use killBackgroundProcesses; older levels use
				// restartPackage. Both are given the process name.
				if (IsFroyoOrLater()) {
					am.killBackgroundProcesses(tasks.get(i).processName);
				}
				else {
					am.restartPackage(tasks.get(i).processName);
				}
			}
		}
		// save some resources and some ram
		DB.close();
		dbHelper.close();
		// Nulling both static fields ties the database's lifetime to this single call.
		DB = null;
		dbHelper = null;
		// Each of the four layout and provider pairs gets the taskcount text ".", and each
		// RemoteViews is built from the same layout that its provider class shows.
		AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
		RemoteViews rv = new RemoteViews(mContext.getPackageName(),R.layout.widget_layout);
		rv.setTextViewText(R.id.taskcount,"..");
		ComponentName widget = new ComponentName(mContext, WidgetProvider.class);
		manager.updateAppWidget(widget, rv);
		rv = new RemoteViews(mContext.getPackageName(),R.layout.widget_layout_small);
		rv.setTextViewText(R.id.taskcount,"..");
		widget = new ComponentName(mContext, WidgetProviderSmall.class);
		manager.updateAppWidget(widget, rv);
		rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_layout_white);
		rv.setTextViewText(R.id.taskcount,"..");
		widget = new ComponentName(mContext, WidgetProviderWhite.class);
		manager.updateAppWidget(widget, rv);
		rv = new RemoteViews(mContext.getPackageName(),R.layout.widget_layout_black);
		rv.setTextViewText(R.id.taskcount,"..");
		widget = new ComponentName(mContext, WidgetProviderBlack.class);
		manager.updateAppWidget(widget, rv);
		// get user notified...
		Toast.makeText(mContext, R.string.taskskilled , Toast.LENGTH_LONG).show();
		// Both conditions must hold, the stored preference and a resolvable activity, so
		// startActivity is not called for a missing package.
		if (dataReset && ActivityTaskKiller.isActivityAvailable(mContext, "com.cyvelia.speedup.rdn", "com.cyvelia.speedup.rdn.SpeedUP_RDNActivity")) {
			Intent activityResetConn = ActivityTaskKiller.createRDNIntent();
			mContext.startActivity(activityResetConn);
		}
	}
	// check if its Android Froyo or later SDK 8 or more
	private static Integer SDK = null;

	/**
	 * Parses the string Build.VERSION.SDK only once and keeps the result in the static SDK field.
	 * For example, "8" parses to 8, and 8 >= 8 gives true, which selects killBackgroundProcesses
	 * in KillAll.
	 */
	public static boolean IsFroyoOrLater() {
		if (SDK == null) SDK = Integer.parseInt(Build.VERSION.SDK);
		return SDK >= 8;
	}
}
