/*
 * Keeps one stored time value per logged-in device in the Macs table, keyed by the upper-cased
 * login id taken from the shared StaticDatas.deviceData. Callers must call open() before anything
 * else; until then mDb is null and every method returns false, 0 or null without touching the
 * database, and close() releases the helper again. check() reports whether a row exists for the
 * device, which lets a caller choose between insert() and update(), and getDate() reads the time
 * back.
 */
package com.brararen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brararen.common.StaticDatas;
import com.brararen.model.MacData;

public class MacDB {
	private DatabaseOpeation dbOpeation;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	private final String TABLE_NAME = "Macs";
	private final String INDEX_ID = "index_id";
	private final String DEVICEID = "deviceId";
	private final String TIME = "time";

	public MacDB(Context ctx){
		this.mCtx = ctx;
	}
	public MacDB open() throws SQLException { 
		dbOpeation = new DatabaseOpeation(mCtx);
		mDb = dbOpeation.getWritableDatabase();
        return this;
    }
	public void close() throws SQLException { 
		dbOpeation.close();
	}
	
	public boolean check(){
		String deviceID = StaticDatas.deviceData != null ? StaticDatas.deviceData.getLoginId() : null;
		if(mDb != null && deviceID != null){
			// Every method upper-cases the login id the same way, so "ab12" and "AB12" reach the
			// same row; a method that skipped this would miss rows written by the others.
			deviceID = deviceID.toUpperCase();
			Cursor cursor = mDb.query(true,TABLE_NAME, new String[] { INDEX_ID,DEVICEID,TIME},
					DEVICEID+"=?",new String[] {deviceID}, null, null, null,
					null); 	
			boolean result = false;
			// Only the row count matters here, so no column of the result is read.
			if(cursor.getCount() != 0){
				result = true;
			}
			cursor.close();
			return result;
		}
		return false;
	}
	

	public long insert(MacData mac) {
		if(mDb != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null){
			String deviceID = StaticDatas.deviceData.getLoginId().toUpperCase();
			ContentValues args = new ContentValues();
			args.put(DEVICEID, deviceID);
			args.put(TIME, mac.getTime());
			// SQLiteDatabase.insert returns the new row id or -1 on error, while the 0 below means
			// a precondition failed and nothing was written.
			return mDb.insert(TABLE_NAME, null, args); 
		}
		return 0;
	}
	public boolean update(MacData mac){
		if(mDb != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null){
			String deviceID = StaticDatas.deviceData.getLoginId().toUpperCase();
			ContentValues args = new ContentValues();
			args.put(TIME, mac.getTime());
			// This is false when no row exists yet for the device, because nothing matched, so a
			// first save has to go through insert() instead.
			return mDb.update(TABLE_NAME, args, DEVICEID+"=?", new String[] { deviceID }) > 0;
		}
		return false;
	}
	public MacData getDate(){
		if(mDb != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null){
			String deviceID = StaticDatas.deviceData.getLoginId().toUpperCase();
			Cursor cursor = mDb.query(true,TABLE_NAME, new String[] { INDEX_ID,DEVICEID,TIME},
					DEVICEID+"=?",new String[] {deviceID}, null, null, null,
					null); 	
			if(cursor.getCount() !=0){
				cursor.moveToFirst();
				// Index 2 is TIME, following the projection order INDEX_ID, DEVICEID, TIME; if
				// several rows match, only the first one is read.
				String time = cursor.getString(2);
				MacData data = new MacData();
				data.setTime(time);
				cursor.close();
				return data;
			}else{
				cursor.close();
				return null;
			}
		}
		return null;
	}
}
