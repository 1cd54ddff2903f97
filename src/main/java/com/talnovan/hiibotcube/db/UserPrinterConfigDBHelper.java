/*
 * Stores per-user, per-printer settings (colour icon, colour, version and parameter file path) in
 * a SQLite table. Rows are keyed by a composite string of the form "userId--printerName". insert,
 * delete and update each build that key the same way and open the writable database themselves. A
 * schema upgrade drops and recreates the table, so all stored rows are lost.
 */
package com.talnovan.hiibotcube.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserPrinterConfigDBHelper  extends SQLiteOpenHelper {

	private static final int DB_VERSION = 1;// 数据库版本号
	public static final String TABLE_NAME = "user_printer_configs_db";
	
	
	
	public static final String USER_INFO = "user_id__printer_name";
	public static final String COLOR_ICON = "color_icon";
	public static final String COLOR = "color";
	public static final String VERSION = "version";
	public static final String PARAMS_FILE_PATH = "params_file_path";
	
	public UserPrinterConfigDBHelper(Context context) {
		// The table name also serves as the database file name.
		super(context,TABLE_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The key column has no primary key or unique constraint, so two inserts for one user and
		// printer store two rows, and update and delete then act on both.
		String sql = "CREATE TABLE IF NOT EXISTS "
				+TABLE_NAME + " ("
						+ USER_INFO           +" VARCHAR(200),"  
						+ COLOR_ICON          +" VARCHAR(200),"
						+ COLOR               +"  INTEGER,"
						+ VERSION             +"  INTEGER,"
						+ PARAMS_FILE_PATH   +" VARCHAR(200) "
						+ ");";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS "+TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}
	
	/**
	 * Returns the new row id, or -1 if the insert fails; for example, user 7 with printer "P1" is
	 * stored under the key "7--P1".
	 */
	public long insert(int user_id,String printer_name,String color_icon,int color,int version,String params_file_path){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(USER_INFO, user_id+"--"+printer_name);
		cv.put(COLOR_ICON, color_icon);
		cv.put(COLOR, color);
		cv.put(VERSION, version);
		cv.put(PARAMS_FILE_PATH, params_file_path);
		
		return db.insert(TABLE_NAME, null, cv);
	}
	/**
	 * Removes every row whose key matches, and does nothing when none exists.
	 */
	public void delete(int user_id,String printer_name){
		SQLiteDatabase db = this.getWritableDatabase();
		String where = USER_INFO + " =?";
		String[] whereValue = { user_id+"--"+printer_name };
		db.delete(TABLE_NAME,where,whereValue);
	}
	/**
	 * Changes only existing rows with a matching key and never adds one, so a configuration must
	 * be inserted before it can be updated.
	 */
	public void update(int user_id,String printer_name,String color_icon,int color,int version,String params_file_path){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(USER_INFO, user_id+"--"+printer_name);
		cv.put(COLOR_ICON, color_icon);
		cv.put(COLOR, color);
		cv.put(VERSION, version);
		cv.put(PARAMS_FILE_PATH, params_file_path);
		String where = USER_INFO + " =?";
		String[] whereValue = { user_id+"--"+printer_name };
		db.update(TABLE_NAME, cv, where, whereValue);
	}
	
}
