package com.cyvelia.speedup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

// This class lists all launchable apps and their storage usage
// It also allows user to clean the cache by pressing the button
public class ActivityCacheCleaner extends Activity {
	private static String TAG = "SpeedUP";                  // Log Tag for this activity
	private static final int SHOWPROGRESSDLG = 1;           // handler flag show progress bar
	private static final int HIDEPROGRESSDLG = 2;           // handler flag hide progress dialog
	private static final int PROGRESS = 3;                  // progress bar walker
	/**
	 * Set in onCreate. The handler and the click listener use it as the owner of their dialogs.
	 */
	public static Context mContext = null;                  // hold current context
	/**
	 * One percent of the total data partition size, for example 8,192,000,000 bytes gives
	 * 81,920,000. It is computed once in onCreate and passed to every new adapter.
	 */
	Long FreeSpace;                                         // Size of the data partition divided by 100
	ArrayList<AppInfo> appInfo;                             // Array to list was filled by collected apps info.
	ListView appLV;                                         // Link to list view appLV
	AppListAdapter appListAdapter;                          // its adapter 
	/**
	 * Counts down once per size callback. The callback that brings it to 0 hides the progress
	 * dialog. Atomic because the callbacks can arrive on several binder threads at once.
	 */
	AtomicInteger AppInfoCount = new AtomicInteger(0);      // how much apps still not collected its info
	PackageManager manager;                                 // link to system package manager  
	ProgressDialog pbarDialog = null;                       // link to progress indicator
	List<ResolveInfo> resolveInfo;                          // List holder for all informations about installed apps.
	/**
	 * Captured when the progress dialog is shown. Used again after the list is re-sorted and
	 * re-bound.
	 */
	int lastPosition = 0;                                   // remember list view position before refreshing the content

	// Handler allows gather info from separate thread...
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOWPROGRESSDLG: // we need progress bar, so let show it
				lastPosition = appLV.getFirstVisiblePosition();
				pbarDialog = new ProgressDialog(mContext);
				pbarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pbarDialog.setMessage("Loading...");
				pbarDialog.setCancelable(false);
				pbarDialog.setProgress(0);
				pbarDialog.show();
				break;
			case HIDEPROGRESSDLG: // Sort loaded apps by name, refresh list view and restore its position
				// IgnoreCase allows getting rid from ordering where capital letter appear first
				Collections.sort(appInfo, comperator);
				// The adapter is built in onResume but attached only here, so the list shows
				// sorted entries with their sizes filled in.
				appLV.setAdapter(appListAdapter);
				// Restore listview position remembered before refreshing
				appLV.setSelection(lastPosition);
				// Hide progress bar and release it
				pbarDialog.dismiss();
				// Nulled so that later PROGRESS messages fall through the null check below.
				pbarDialog = null;
				break;
			case PROGRESS: 
				// PROGRESS messages can still be queued after the dialog has been hidden and
				// released.
				if (pbarDialog != null) {
					int CurrentProgress = pbarDialog.getProgress();
					pbarDialog.setProgress(CurrentProgress + 1);
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cachecleaner);
		mContext = this; // remember current context
		Button cleanAll = (Button) findViewById(R.id.cleanAll);
		cleanAll.setOnClickListener(cleanAllClick); // wire up button (click)
		FreeSpace = getEnvironmentSize() / 100; // data partition size / 100
		appLV = (ListView) findViewById(R.id.appLV); // link to appLV
		appLV.setFastScrollEnabled(true);
		// create ArrayList for apps informations
		appInfo = new ArrayList<AppInfo>();
	}

	// reload the apps list every time the activity comes to front
	public void onResume() {
		super.onResume();
		// A new list for each load, so the list view keeps the shown adapter's rows until the new
		// adapter replaces it. The loader thread clears it again before adding entries.
		appInfo = new ArrayList<AppInfo>();
		fillAppInfo();
		// Gets the same list instance that the loader thread fills.
		appListAdapter = new AppListAdapter(this, appInfo,
				R.layout.cachecleaneritems, FreeSpace);
	}

	// get total size of the data partition
	private static long getEnvironmentSize() {
		long FreeSize = 0;
		File path = Environment.getDataDirectory();
		if (path == null) {
			return FreeSize;
		}
		String pathName = path.getPath();
		StatFs stat;
		long blockSize;
		long blockCount;
		stat = new StatFs(pathName);
		blockSize = stat.getBlockSize();
		blockCount = stat.getBlockCount();
		// Both factors are held in long, so the product cannot overflow int. For example, 4096 *
		// 2,000,000 = 8,192,000,000, which is beyond the int range.
		return blockSize * blockCount;
	}

	// Click Handler 
	View.OnClickListener cleanAllClick = new View.OnClickListener() {
		public void onClick(View v) {
			CleanAll(mContext, true);
		}
	};

	public void CleanAll(Context mContext, boolean showdlg) {
		// Lets ask [official] PackageManager class for this feature
		PackageManager pm = mContext.getPackageManager();
		// Create a new  IpackageDataObserver Class 
		IPackageDataObserver.Stub mStats = new IPackageDataObserver.Stub() {
			public void onRemoveCompleted(String packageName, boolean succeeded)
					throws RemoteException {
			}
		};
		// Prepare cleaning method
		// find the hidden cleaning method "freeStorageAndNotify" taking
		// a long and an "IPackageDataObserver" as its params
		Method method_freeStorageAndNotify = null;
		try {
			method_freeStorageAndNotify = pm.getClass().getMethod(
					"freeStorageAndNotify", long.class,
					IPackageDataObserver.class);
		}
		catch (SecurityException e) {
			e.printStackTrace();
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		// if we have this hided method, the let kick it! 
		if (method_freeStorageAndNotify != null) {
			try {
				// request almost the whole partition size so the system clears as much cache as possible
				method_freeStorageAndNotify.invoke(pm, getEnvironmentSize() - 1,
						mStats);
				// The dialog appears as soon as invoke returns. The observer above is empty, so
				// completion of the cleanup is never awaited.
				if (showdlg == true) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							mContext);
					dialog.setTitle(R.string.congratulations);
					dialog.setMessage(R.string.message_clean);
					dialog.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Reloads the app list so that it shows the sizes after
									// cleaning.
									onResume();
								}
							});
					dialog.show();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	// Same as CleanAll but static and no verification dialog
	public static void gCleanAll(Context mContext) {
		// Static so it can run without this activity, for example from ActivityTaskKiller.
		// Reflection failures are only printed and nothing is reported to the caller.
		PackageManager pm = mContext.getPackageManager();
		IPackageDataObserver.Stub mStats = new IPackageDataObserver.Stub() {
			public void onRemoveCompleted(String packageName, boolean succeeded)
					throws RemoteException {
			}
		};
		Method method_freeStorageAndNotify = null;
		try {
			method_freeStorageAndNotify = pm.getClass().getMethod(
					"freeStorageAndNotify", long.class,
					IPackageDataObserver.class);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		if (method_freeStorageAndNotify != null) {
			try {
				method_freeStorageAndNotify.invoke(pm, getEnvironmentSize() - 1,
						mStats);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	// comporator allow order items in list as we want
	Comparator<AppInfo> comperator = new Comparator<AppInfo>() {
		@Override
		public int compare(AppInfo object1, AppInfo object2) {
			// Case-insensitive, so "apple" sorts between "Alpha" and "Banana" instead of after
			// every capitalised name.
			return object1.AppName
					.compareToIgnoreCase(object2.AppName);
		}
	};
	// aquire apps memory info (hide method of package manager again)
	private void getSizeInfo(AppInfo appInfo) {
		// Called once per package, outside the main thread. It only writes into its own AppInfo
		// and posts messages, and the handler does all UI work.
		IPackageStatsObserver.Stub mStatsObserver = new IPackageStatsObserver.Stub() {
			public void onGetStatsCompleted(PackageStats pStats,
					boolean succeeded) throws RemoteException {
				appInfo.CacheSize = pStats.cacheSize;
				appInfo.DataSize = pStats.dataSize;
				appInfo.CodeSize = pStats.codeSize;
				appInfo.TotalSize = appInfo.CacheSize + appInfo.DataSize
						+ appInfo.CodeSize;
				// The last callback posts HIDEPROGRESSDLG instead of a PROGRESS tick.
				if (AppInfoCount.decrementAndGet() == 0) {
					Message msg = handler.obtainMessage();
					msg.what = HIDEPROGRESSDLG;
					handler.sendMessage(msg);
				}
				else {
					Message msg = handler.obtainMessage();
					msg.what = PROGRESS;
					handler.sendMessage(msg);
				}
			}
		};
		Method getPackageSizeInfo = null;
		try {
			getPackageSizeInfo = manager.getClass().getMethod(
					"getPackageSizeInfo", String.class,
					IPackageStatsObserver.class);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		try {
			// The sizes arrive later through mStatsObserver, not in this call's result. Without the
			// method no sizes come, so the app is counted at once with sizes of 0.
			if (getPackageSizeInfo == null) {
				mStatsObserver.onGetStatsCompleted(new PackageStats(appInfo.PkgName), false);
			} else {
				getPackageSizeInfo.invoke(manager, appInfo.PkgName, mStatsObserver);
			}
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void fillAppInfo() {
		// Call progress bar
		Message msg = handler.obtainMessage();
		msg.what = SHOWPROGRESSDLG;
		// Handled at once on the main thread, so the dialog exists before the thread sets its max.
		handler.handleMessage(msg);
		// Create a new instance of PackageManager
		manager = getPackageManager();
		// start collecting apps info in asynchronous thrad
		// because our interface elements cant be modified
		// on separate thread, we move result to main through handler
		new Thread(new Runnable() {
			public void run() {
				// Again lets ask system about all installed apps on device
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				resolveInfo = manager.queryIntentActivities(mainIntent, 0);
				// Reinitialize progress bar
				pbarDialog.setMax(resolveInfo.size() * 2);
				appInfo.clear();
				for (int i = 0; i < resolveInfo.size(); i++) {
					AppInfo ai = new AppInfo(manager, resolveInfo.get(i));
					appInfo.add(ai);
					Message msg = handler.obtainMessage();
					msg.what = PROGRESS;
					handler.sendMessage(msg);
				}
				// Set after the list is complete and before any size request, so callbacks count
				// down from the full total.
				AppInfoCount.set(appInfo.size());
				for (int i = 0; i < appInfo.size(); i++) {
					getSizeInfo(appInfo.get(i));
				}
			}
		}).start();
	}

	public void close() {
		finish();
	}

	static int clearCacheFolder(final File dir, final int numDays) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				// A null listing or any other exception ends the loop. It is logged below, and the
				// count reached so far is returned.
				for (File child : dir.listFiles()) {
					// first delete subdirectories recursively
					if (child.isDirectory()) {
						// Children are emptied first, because File.delete removes a directory only
						// when it is empty.
						deletedFiles += clearCacheFolder(child, numDays);
					}
					// then delete the files and subdirectories in this dir only
					// if
					// they are older than numDays
					long diff = new Date().getTime() - child.lastModified();
					// The 24L keeps the arithmetic in long. For example, 30 days is 2,592,000,000
					// ms, which would overflow int. With numDays 0, anything modified before now
					// qualifies.
					if (diff > numDays * 24L * 60 * 60 * 1000) {
						// Deleted directories are counted along with files.
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, String
						.format("Failed to clean the cache, error %s", e.getMessage()));
			}
		}
		return deletedFiles;
	}

	/*
	 * Delete the files older than numDays days from the application cache 0
	 * means all files.
	 */
	public static void clearCache(final Context context, final int numDays) {
		Log.i(TAG, String.format("Starting cache prune, deleting files older than %d days", numDays));
		int numDeletedFiles = clearCacheFolder(context.getCacheDir(), numDays);
		Log.i(TAG, String.format("Cache pruning completed, %d files deleted", numDeletedFiles));
	}
	// Lets open settings window to clear app data
	public static void deletePackageCache(Context context, String packageName) {
		final int apiLevel = Build.VERSION.SDK_INT;
		Intent intent;
		// API 9 and up use the public details-settings action with a package: URI. Older levels
		// address the settings screen by component, and the extra key differs between 8 and below
		// 8.
		if (apiLevel >= 9) {
			final String SCHEME = "package";
			Uri uri = Uri.fromParts(SCHEME, packageName, null);
			intent = new Intent(
					android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					uri);
		} else if (apiLevel == 8) {
			intent = new Intent(Intent.ACTION_VIEW);
			ComponentName componentname = ComponentName.unflattenFromString(
					"com.android.settings/.InstalledAppDetails");
			intent.setComponent(componentname);
			intent.putExtra("pkg", packageName);
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
			ComponentName componentname = ComponentName.unflattenFromString(
					"com.android.settings/.InstalledAppDetails");
			intent.setComponent(componentname);
			intent.putExtra("com.android.settings.ApplicationPkgName",
					packageName);
		}
		context.startActivity(intent);
	}
	// start uninstalling its easy as deleting cache :)
	public static void uninstallPackage(Context context, String packageName) {
		// Only asks the system uninstaller. The user still confirms the removal.
		Uri uri = Uri.parse("package:" + packageName);
		Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		context.startActivity(intent);
	}
}
