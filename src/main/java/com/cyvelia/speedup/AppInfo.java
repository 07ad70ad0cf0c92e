/*
 * Holds an app's icon, label and package name loaded from a resolved activity, plus size fields
 * the constructor leaves at zero; isEmbeded is true for system apps and for the
 * com.cyvelia.speedup package itself.
 */
package com.cyvelia.speedup;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class AppInfo {

	public Drawable Icon;
	public long DataSize;
	public long CacheSize;
	public long CodeSize;
	public long TotalSize;
	public String AppName;
	public String PkgName;
	public boolean isEmbeded;

	private boolean isEmbeddedApp(ResolveInfo ri) {
		boolean result = false;
		if ((ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
			result = true;
		}

		if (ri.activityInfo.packageName.equals("com.cyvelia.speedup")) {
			result = true;
		}

		return result;
	}

	public AppInfo(PackageManager pm, ResolveInfo ri) {
		Icon = ri.loadIcon(pm);
		AppName = ri.loadLabel(pm).toString();
		PkgName = ri.activityInfo.applicationInfo.packageName;
		isEmbeded = this.isEmbeddedApp(ri);
	}
}
