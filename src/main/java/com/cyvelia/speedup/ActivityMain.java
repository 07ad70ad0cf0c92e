package com.cyvelia.speedup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

// Main screen: kills tasks, opens the cache cleaner and exits; its menu opens the
// whitelist and the settings
public class ActivityMain extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		findViewById(R.id.bestBtn).setOnClickListener(startClick(ActivityTaskKiller.class));
		findViewById(R.id.cacheCleanBtn).setOnClickListener(startClick(ActivityCacheCleaner.class));
		findViewById(R.id.exitBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private View.OnClickListener startClick(final Class<? extends Activity> activity) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ActivityMain.this, activity));
			}
		};
	}

	// R has no menu resource, so the items are built here; each item's id is its title's id
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.string.managewhitelist, 0, R.string.managewhitelist);
		menu.add(0, R.string.dataconfig, 0, R.string.dataconfig);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.string.managewhitelist) {
			startActivity(new Intent(this, ActivityWhiteList.class));
		} else if (item.getItemId() == R.string.dataconfig) {
			showDataConfig();
		}
		return true;
	}

	// "NetReset" is read by ActivityTaskKiller.KillAll and "ResetIcon" by ConnReceiver,
	// with the same defaults
	private void showDataConfig() {
		final SharedPreferences prefs = getSharedPreferences("SpeedUP", MODE_PRIVATE);
		View view = getLayoutInflater().inflate(R.layout.datanetworkdlg, null);
		final CheckBox dataNetworkCB = (CheckBox) view.findViewById(R.id.dataNetworkCB);
		final CheckBox notifyIconCB = (CheckBox) view.findViewById(R.id.notifyIconCB);
		dataNetworkCB.setChecked(prefs.getBoolean("NetReset", false));
		notifyIconCB.setChecked(prefs.getBoolean("ResetIcon", true));
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.dataconfig);
		dialog.setView(view);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean("NetReset", dataNetworkCB.isChecked())
						.putBoolean("ResetIcon", notifyIconCB.isChecked()).commit();
			}
		});
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.show();
	}

	// total memory in MB, from the MemTotal line (in kB) of /proc/meminfo; 0 if unreadable
	public static long getMemoryInfo() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("MemTotal:")) {
						return Long.parseLong(line.replaceAll("\\D", "")) / 1024;
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
