/*
 * Opens or creates an app-private SQLite database and runs script-supplied SQL against it. exeSql
 * logs and swallows errors, while query lets them propagate and turns each row into a JSObject
 * keyed by column name. Transactions follow the order beginTransaction, exeSql calls,
 * endTransaction. exeSql records a failure in the failed field, and endTransaction reads that
 * field to choose between commit and rollback.
 */
package com.draroro.sar.robot.jsengine.var.object;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.common.AppLogger;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Database  {
	private SQLiteDatabase sqLiteDatabase;
	private static final String TAG = "Database";
	private boolean failed = false;

	public Database(String name){
		// A name such as "notes" opens "notes.db"; a name already ending in .db is used unchanged.
		if(!name.endsWith(".db")){
			name+=".db";
		}
		sqLiteDatabase = AppInfoUtils.getAppContext().openOrCreateDatabase(name, Activity.MODE_PRIVATE, null);
	}

	public void deleteDatabase(String name){
		if(!name.endsWith(".db")){
			name+=".db";
		}
		AppInfoUtils.getAppContext().deleteDatabase(name);
	}

	public boolean exeSql(String sql){
		boolean success = false;
		try{
			sqLiteDatabase.execSQL(sql);
			success = true;
		}catch(Exception e){
			// The flag is assigned, not accumulated. Each failing statement overwrites it: true if
			// the failure happened inside a transaction, false otherwise.
			failed = sqLiteDatabase.inTransaction();
			AppLogger.error(TAG,"exe sql error:"+sql);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			AppLogger.error(TAG,sw.toString());
		}
		return success;
	}

	public boolean isTableExist(String table) {
		boolean ret = false;
		try {
			String sql = "select * from "+table+" limit 1";
			Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
			// The result is true whenever the query runs without throwing. A missing table makes
			// rawQuery throw, which leaves ret false.
			ret = cursor!=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public JSArray<JSObject> query(String sql){
		JSArray<JSObject> array  = new JSArray<JSObject>();
		Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
		if(cursor != null){
			while(cursor.moveToNext()){
				int type;
				JSObject o = new JSObject();
				for(int i = 0,len = cursor.getColumnCount();i < len;i++){
					type = cursor.getType(i);
					// columns of other types are reported as null
					Object value = JsNull.getInstance();
					switch (type) {
						case Cursor.FIELD_TYPE_INTEGER:
							// SQLite integers come back as long values.
							value =  cursor.getLong(i);
							break;
						case Cursor.FIELD_TYPE_STRING:
							value = cursor.getString(i);
							break;
					}
					o.put(cursor.getColumnName(i), value);
				}
				array.push(o);
			}
			cursor.close();
		}
		return array;
	}

	public void beginTransaction(){
		sqLiteDatabase.beginTransaction();
	}

	public void close(){
		sqLiteDatabase.close();
	}

	/**
	 * Commits unless an exeSql inside the transaction failed; then everything since
	 * beginTransaction is rolled back.
	 */
	public void endTransaction(){
		if(!failed){
			sqLiteDatabase.setTransactionSuccessful();
		}
		// The flag is cleared before ending, so the next transaction starts without an earlier
		// failure.
		failed = false;
		sqLiteDatabase.endTransaction();
	}
}
