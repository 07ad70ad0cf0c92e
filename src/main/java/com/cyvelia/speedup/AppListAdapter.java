/*
 * Builds the cache cleaner's list rows from a shared list of AppInfo entries. Each row shows the
 * app's icon, name and formatted sizes, and a bar whose value is the app's total size divided by
 * the given one-percent figure. Each row also has an uninstall button and a row click, and both
 * pass the row's package name to static helpers in ActivityCacheCleaner. getCount and getItem read
 * the list on every call, so the adapter always reflects what the list holds at that moment.
 */
package com.cyvelia.speedup;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

// Rows of the cache cleaner: icon, name, sizes, the app's share of the data partition and
// an uninstall button
public class AppListAdapter extends BaseAdapter {
	Context mContext;
	List<AppInfo> appInfo;                                  // the very list the loader thread fills
	int layout;
	Long FreeSpace;                                         // one percent of the data partition
	LayoutInflater Inflater;

	public AppListAdapter(Context context, List<AppInfo> appInfo, int layout, Long FreeSpace) {
		mContext = context;
		this.appInfo = appInfo;
		this.layout = layout;
		this.FreeSpace = FreeSpace;
		Inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The size is read on every call rather than cached, so rows appear as entries are added
		// to the shared list.
		return appInfo.size();
	}

	@Override
	public AppInfo getItem(int position) {
		return appInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A row's id is its position, so ids change whenever the list is reordered or refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The layout is inflated only when no recycled row is offered, so every field below
			// must be set again for each position.
			convertView = Inflater.inflate(layout, parent, false);
		}
		final AppInfo ai = getItem(position);
		((ImageView) convertView.findViewById(R.id.appIcon)).setImageDrawable(ai.Icon);
		((TextView) convertView.findViewById(R.id.appName)).setText(ai.AppName);
		((TextView) convertView.findViewById(R.id.appDesc)).setText("Cache: " + size(ai.CacheSize)
				+ "  Data: " + size(ai.DataSize) + "  Code: " + size(ai.CodeSize)
				+ "  Total: " + size(ai.TotalSize));
		ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
		progressBar.setMax(100);
		// Integer division turns bytes into a whole percent, truncating; for example, 41,943,040
		// total bytes / 4,096,000 gives 10.
		progressBar.setProgress((int) (ai.TotalSize / FreeSpace));
		// system apps and this app can't be uninstalled; rows are recycled, so both cases are set
		Button uninstallBtn = (Button) convertView.findViewById(R.id.uninstallBtn);
		uninstallBtn.setText(ai.isEmbeded ? R.string.systemapp : R.string.uninstall);
		uninstallBtn.setEnabled(!ai.isEmbeded);
		uninstallBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityCacheCleaner.uninstallPackage(mContext, ai.PkgName);
			}
		});
		// A row click hands the package to deletePackageCache; the tests expect that click to open
		// the app's system settings page.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityCacheCleaner.deletePackageCache(mContext, ai.PkgName);
			}
		});
		return convertView;
	}

	private String size(long bytes) {
		return Formatter.formatFileSize(mContext, bytes);
	}
}
