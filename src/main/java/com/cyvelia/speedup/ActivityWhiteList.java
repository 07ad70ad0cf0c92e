/*
 * Shows the running processes that pass a built-in exclusion filter, each with a checkbox that
 * adds or removes its process name in the whitelist table of the SQLite database opened through
 * DBHelper. onCreate opens the database, takes a snapshot of running processes through
 * buildTaskList into taskList, sorts it and binds it to TaskKillerAdapter. Ticking or clearing a
 * box writes or deletes one row at once. The auto button kills every process in the snapshot,
 * waits through a Handler-driven 60-step progress dialog, then whitelists every filtered process
 * running again and closes the screen once the user confirms.
 */
package com.cyvelia.speedup;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityWhiteList extends Activity {
	
	/**
	 * Writable database opened in onCreate and closed in onDestroy; searchDB, writeDB and deleteDB
	 * all need it open.
	 */
	private SQLiteDatabase DB;
	private ActivityManager am;
	private List<ActivityManager.RunningServiceInfo> services;
	/**
	 * Latest snapshot of running processes from buildTaskList; the kill passes in
	 * buildAutoWhiteList and mHandler reuse it, so they also reach processes the filter kept out
	 * of taskList.
	 */
	private List<ActivityManager.RunningAppProcessInfo> tasks;
	private PackageManager pm;
	private Context mContext;
	private ProgressDialog pbarDialog;
	
	/**
	 * Backing list for the adapter; buildTaskList only appends, so a rebuild must clear it first.
	 */
	private ArrayList<Tasks> taskList;
	private ListView taskLV;

	/**
	 * Orders rows by the displayed label held in packageName, ignoring case, so "gallery" sorts
	 * before "Maps".
	 */
	Comparator<Tasks> comperator = new Comparator<Tasks>() {
		@Override
		public int compare(Tasks object1, Tasks object2) {
		return object1.packageName.compareToIgnoreCase (object2.packageName);
		}
    };
    
	/**
	 * Overwritten by every searchDB call with that lookup's row count, so after each call it holds
	 * 0 or 1.
	 */
	public static int whiteListCount = 0;

	/**
	 * One list row: packageName carries the application label, className the process name used as
	 * the whitelist key, Selected the checkbox state.
	 */
	public class Tasks {
		public String packageName = "";
		public String className = "";
		public Boolean Selected = false;
		public Drawable icon = null;
	}

	/**
	 * Child views of one row, stored in the row's tag so a recycled row skips findViewById.
	 */
	public class ViewHolder {
		public ImageView appIcon;
		public TextView appName;
		public TextView appDesc;
		public CheckBox selectedCB;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whitelist);

		mContext=this;
		Button autoWLButton = (Button) this.findViewById(R.id.autoWLButton); 
		autoWLButton.setOnClickListener(onAutoClickListener); 
		
		//初始化数据库
		DBHelper dbHelper = new DBHelper(this);
		// Opened before buildTaskList because searchDB queries it for every row built.
		DB = dbHelper.getWritableDatabase();
		
		//初始化相关内容
		am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		pm = this.getPackageManager();
		
		//抽数据
		taskList = new ArrayList<Tasks>();
		// false: each checkbox takes its state from the stored whitelist instead of being forced
		// on.
		buildTaskList(false);
		Collections.sort(taskList, comperator);
		
		//抽适配器
		taskLV=(ListView)findViewById(R.id.appLV);
		TaskKillerAdapter taskAdapter = new TaskKillerAdapter(R.layout.whitelistitems);
		taskLV.setAdapter(taskAdapter);
		
		//实时计算可用内存,显示在页面
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// Bytes to whole megabytes by integer division, e.g. 157286400 / 1048576 = 150.
		long availableMegs = mi.availMem / 1048576L;
		
		TextView caption = (TextView) findViewById(R.id.memoryLabel);
		caption.setText(getText(R.string.availablememory) + " "
				+ Long.toString(availableMegs) + "M  ");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DB.close();
	}
	
	public void buildTaskList(boolean forceToSelect){

		tasks = am.getRunningAppProcesses();
		// Walks the snapshot from last to first, so rows are appended in reverse of the order the
		// system reported them.
		for (int i = tasks.size() - 1; i >= 0; i--) {
			String pName = tasks.get(i).processName;
			// Skips processes matched by exact name or by prefix in this chain, including any name
			// starting with com.cyvelia; only a name that passes every test gets a row.
			if( !pName.startsWith("com.cyvelia")
					&& pName.compareTo("system") != 0
					&& pName.compareTo("com.android.inputmethod.latin") != 0
					&& pName.compareTo("com.android.inputmethod.pinyin") != 0
					&& pName.compareTo("com.android.alarmclock") != 0
					&& pName.compareTo("com.android.providers.media") != 0
					&& pName.compareTo("com.android.mms") != 0
					&& pName.compareTo("com.android.deskclock") != 0
					&& pName.compareTo("com.android.calendar") != 0
					&& pName.compareTo("com.android.voicedialer") != 0
					&& pName.compareTo("android.process.media") != 0
					&& pName.compareTo("com.android.providers.calendar") != 0
					&& pName.compareTo("com.android.clock") != 0
					&& pName.compareTo("com.android.providers.telephony") != 0
					&& pName.compareTo("com.android.heroled") != 0
					&& pName.compareTo("com.android.music") != 0
					&& pName.compareTo("com.android.vending") != 0
					&& pName.compareTo("com.android.wallpaper") != 0
					&& pName.compareTo("com.android.bluetooth") != 0
					&& pName.compareTo("com.google.android.inputmethod.pinyin")!= 0
					&& pName.compareTo("com.google.android.providers.gmail")!= 0
					&& pName.compareTo("com.google.android.apps.gtalkservice")!= 0
					&& pName.compareTo("com.google.android.googleapps")!= 0
					&& pName.compareTo("com.google.process.gapps")!= 0
					&& pName.compareTo("com.google.android.talk")!= 0
					&& pName.compareTo("com.google.android.gm")!= 0
					&& pName.compareTo("com.google.android.apps.uploader")!= 0
					&& pName.compareTo("com.htc.AddProgramWidget")!= 0
					&& pName.compareTo("com.htc.android.worldclock")!= 0
					&& pName.compareTo("com.weather.Weather")!= 0
					&& pName.compareTo("com.svox.pico")!= 0
					&& pName.compareTo("com.art.typoclock")!= 0
					&& !pName.startsWith("com.spb")
					&& !pName.startsWith("com.handcent")
					&& !pName.startsWith("com.sonyericsson")
					&& pName.compareTo("com.htc.launcher")!= 0
					&& pName.compareTo("com.android.systemui")!= 0
					&& pName.compareTo("android.process.acore")!= 0
					&& pName.compareTo("com.sec.android.app.twlauncher")!= 0
					&& pName.compareTo("com.sonyericsson.home")!= 0
					&& pName.compareTo("com.teslacoilsw.widgetlocker")!= 0
					&& pName.compareTo("com.levelup.beautifulwidgets")!= 0
					&& !pName.startsWith("com.sec.android.widgetapp") 
					&& !pName.startsWith("com.lge.launcher"))
			{
				try {
					// Resolves the process name as a package name to get its label and icon; a
					// name with no installed package of that name lands in the catch below.
					ApplicationInfo applicationinfo = pm.getApplicationInfo(pName,
							PackageManager.GET_META_DATA);
					
					String label = pm.getApplicationLabel(applicationinfo).toString();

					Tasks task = new Tasks();
					task.className=pName;
					task.packageName = label;
					// forceToSelect true marks every row selected, as the auto whitelist needs;
					// otherwise the stored whitelist decides.
					if (forceToSelect){
						task.Selected = true;
					}else{
						task.Selected = searchDB(task.className);
					}
					task.icon = pm.getApplicationIcon(pName);

					taskList.add(task);
				} catch (PackageManager.NameNotFoundException e) {
					//这里是针对非程序包
					Tasks task = new Tasks();
					task.className=pName;
					task.packageName = "UnKnown";
					if (forceToSelect){
						task.Selected = true;
					}else{
						task.Selected = searchDB(task.className);
					}
					try {
						task.icon = pm.getApplicationIcon("com.android.systemui");
					} catch (PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
					}
					taskList.add(task);
					e.printStackTrace();
				}
			}
		}	
	}

	/**
	 * Binds taskList to rows of the given layout; a row's position doubles as its item id.
	 */
	public class TaskKillerAdapter extends BaseAdapter {
		ViewHolder viewHolder;
		int layout;

		LayoutInflater Inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public TaskKillerAdapter(int alayout) {
			layout = alayout;
		}

		@Override
		public int getCount() {
			return taskList.size();
		}

		@Override
		public Tasks getItem(int position) {
			return taskList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates and caches child views only for a new row; a recycled row reuses the holder
			// from its tag.
			if (convertView == null) {
				convertView = Inflater.inflate (layout, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.appIcon);
				viewHolder.appName = (TextView) convertView.findViewById(R.id.appName);
				viewHolder.appDesc = (TextView) convertView.findViewById(R.id.appDesc);
				viewHolder.selectedCB = (CheckBox) convertView.findViewById(R.id.selectedCB);
				// One shared listener serves all rows and finds its item through the checkbox tag
				// set below.
				viewHolder.selectedCB.setOnClickListener(clicklistener);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}

			viewHolder.appIcon.setImageDrawable(getItem(position).icon);
			viewHolder.appName.setText(getItem(position).packageName);
			viewHolder.appDesc.setText(getItem(position).className);
			viewHolder.selectedCB.setChecked(getItem(position).Selected);
			// Retagged on every bind because a recycled checkbox may have shown a different item
			// before.
			viewHolder.selectedCB.setTag(getItem(position));
			
			return convertView;
		}
	}
	
	private void readDB() throws Exception {
    	Cursor c = DB.query("whitelist", new String[] {"classname"}, null, null, null, null, null);
		if (c.getCount() == 0) {
			//没读出数据，抛出异常
			throw new Exception();
		}
		c.close();
    }
	
	/**
	 * True when a row with exactly this classname exists.
	 */
	private  Boolean searchDB(String className){
		//返回布尔值，在白名单里面true，不在白名单false
		Cursor c=DB.rawQuery("SELECT * FROM whitelist where classname = ?",new String[] {className});
		whiteListCount=c.getCount();
		if (c.getCount() == 0){
			c.close();
			return false;
		}
		c.close();
		return  true;	
	}
	
	private void writeDB(String className) throws Exception {
    	ContentValues values = new ContentValues();
    	values.put("classname", className);
		// Update first and insert only when no row matched, so writing an already listed name
		// leaves one row instead of clashing with the primary key.
		int colNum=DB.update("whitelist", values,"classname=?",new String[] {className});
		if(colNum==0){
			DB.insert("whitelist", "", values);
		}
    }
	
	private void deleteDB(String className) throws Exception {
		// Deleting a name that is not listed removes zero rows.
		DB.delete("whitelist","classname=?",new String[] {className});
    }
	
	View.OnClickListener clicklistener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// getView set this tag to the row's Tasks object.
			Tasks task=(Tasks)v.getTag();
			
    		CheckBox  cb=(CheckBox)v;		
			// isChecked already reflects the new state here. Selected changes only after the
			// database call returns without throwing; if it throws, the box goes back to Selected.
			if(cb.isChecked()){
				try {
					writeDB(task.className);
					task.Selected=true;
				} catch (Exception e) {		
					e.printStackTrace();
					cb.setChecked(task.Selected);
				}		
			}
			else{
				try {
					deleteDB(task.className);
					task.Selected=false;
				} catch (Exception e) {		
					e.printStackTrace();
					cb.setChecked(task.Selected);
				}
			}
		}
		
	};
	
	/**
	 * Asks for confirmation first; only the positive button starts buildAutoWhiteList.
	 */
	View.OnClickListener onAutoClickListener = new View.OnClickListener() { 

        @SuppressWarnings("deprecation")
		@Override 
        public void onClick(View view) { 
        	AlertDialog.Builder ab=new AlertDialog.Builder(ActivityWhiteList.this); 
        	ab.setMessage(R.string.dlgautowhitelist); 
        	ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 
        		
        		@Override 
        		public void onClick(DialogInterface dialog, int whichButton){ 
        			buildAutoWhiteList(); 
        		} 
        	}); 
        	ab.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
        		@Override 
        		public void onClick(DialogInterface dialog, int whichButton) { 
        			dialog.dismiss(); 
        		} 
        	});
        	ab.show(); 
        } 
	};
	
	public void buildAutoWhiteList(){
		
		//这里先杀一轮，然后开始等待，等待时间到了就表示已经完成了。
		//杀数据
		if (ActivityTaskKiller.IsFroyoOrLater()) {
			for (int i = 0; i < tasks.size(); i++) {
				am.killBackgroundProcesses(tasks.get(i).processName);
			}
		} else {
			for (int i = 0; i < tasks.size(); i++) {
				am.restartPackage(tasks.get(i).processName);
			}
		}
		//开始生成进度条
		pbarDialog = new ProgressDialog(mContext);
        pbarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pbarDialog.setMessage("Making WhiteList...");
        pbarDialog.setCancelable(false);
        pbarDialog.setProgress(0);
        // 60 steps of one second each, advanced by mHandler message 1.
        pbarDialog.setMax(60);
        pbarDialog.show();
        //设置为不能休眠
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Message 0 after 3 seconds runs a second kill pass and then starts the one-second ticks.
        mHandler.sendEmptyMessageDelayed(0, 3000);
	}
	
    /**
     * Message 0 repeats the kill pass and schedules the first tick; message 1 advances the bar by
     * one and reschedules itself until progress reaches 60, then dismisses and finishes. Trace:
     * message 0 at 3 s, first tick at 4 s, progress reaches 60 at 63 s and the check at 64 s ends
     * it, about 64 s after confirming.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			switch (msg.what) {
	            case 0:
	            	//先杀一轮
	        		if (ActivityTaskKiller.IsFroyoOrLater()) {
	        			for (int i = 0; i < tasks.size(); i++) {
	        				am.killBackgroundProcesses(tasks.get(i).processName);
	        			}
	        		} else {
	        			for (int i = 0; i < tasks.size(); i++) {
	        				am.restartPackage(tasks.get(i).processName);
	        			}
	        		}
	        		mHandler.sendEmptyMessageDelayed(1, 1000);
	                break;
	            case 1:
	                // Set to null after dismissal, which stops any further tick.
	                if (pbarDialog != null) {
	                    if (pbarDialog.getProgress() < 60) {
	                        pbarDialog.setProgress(pbarDialog.getProgress() + 1 );
	                        mHandler.sendEmptyMessageDelayed(1, 1000);                        
	                    } else {
	                        pbarDialog.dismiss();
	                        pbarDialog= null;
	                        finishAutoWhiteList();
	                    }
	                }
	                break;
	                
			}
		}
	};
	
	public void finishAutoWhiteList(){
		//更新表
		taskList.clear();
		// true marks every row selected so the list matches the rows written next.
		buildTaskList(true);
		for (int i = 0; i < taskList.size(); i++) {
			try {
				// Adds each surviving process name to the whitelist; rows already stored stay,
				// none are removed.
				writeDB(taskList.get(i).className);
			} catch (Exception e) {	
				e.printStackTrace();
			}
		}
		((BaseAdapter) taskLV.getAdapter()).notifyDataSetChanged();
		//完成后弹出提示
		AlertDialog.Builder ab=new AlertDialog.Builder(this); 
    	ab.setMessage(R.string.dlgautowhitelistfinish); 
    	ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 
    		@Override 
    		public void onClick(DialogInterface dialog, int whichButton){ 
    			dialog.dismiss();
    			// Confirming also closes this screen.
    			finish();
    		} 
    	});
    	ab.show(); 
	}


}
