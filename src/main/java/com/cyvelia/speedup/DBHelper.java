/*
 * Opens SpeedUP.db at version 1 and creates a single whitelist table whose classname text column
 * is the primary key, so each name is stored at most once; upgrades change nothing.
 */
package com.cyvelia.speedup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	public static final int DB_VERSION = 1;
	public static final String DB_NAME = "SpeedUP.db";
	public static final String DB_TABLE = "whitelist";
	
    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	db .execSQL("create table if not exists "+DB_TABLE+" (classname text primary key)");
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
 
    }
}
