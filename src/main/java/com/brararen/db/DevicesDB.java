/*
 * Stores the logged-in user's saved devices in the Devices table and reads them back, scoping
 * every query, update and delete to StaticDatas.userId. Callers construct it with a Context, call
 * open() to get the helper's writable database into mDb, run operations, then close(). Device ids
 * are uppercased before they are written and matched with upper(deviceId) in SQL, so ids that
 * differ only in case refer to the same row. Each operation first checks that userId is non-empty
 * and mDb is set, and returns 0, false or an empty list without touching the database when they
 * are not.
 */
package com.brararen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brararen.common.StaticDatas;
import com.brararen.model.DeviceData;

import java.util.ArrayList;
import java.util.List;

public class DevicesDB {
	private SQLiteDatabase mDb;
	private final Context mCtx;

	private final String TABLE_NAME = "Devices";
	private final String INDEX_ID = "index_id";
	private final String USERID = "userId";
	private final String DEVICEID = "deviceId";
	private final String PASSWORK = "passWork";
	private final String NAME = "name";
	private final String CITY = "city";
	private DatabaseOpeation dbOpeation;

	public DevicesDB(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * open() must run before close() and before any other call, because dbOpeation and mDb stay
	 * null until it does; each call builds a new helper.
	 */
	public DevicesDB open() throws SQLException {
		dbOpeation = new DatabaseOpeation(mCtx);
		mDb = dbOpeation.getWritableDatabase();
		return this;
	}

	public void close() throws SQLException {
		dbOpeation.close();
	}
	
	/**
	 * Returns true if the current user already has a row whose id matches deviceId ignoring case.
	 * For example, a stored "AB12" matches an argument "ab12", because the argument is uppercased
	 * and the column is wrapped in upper(). A null or empty id, no user, or an unopened database
	 * gives false.
	 */
	public boolean checkDeviceId(String deviceId){
		boolean flag=false;
		if(StaticDatas.userId!=null&&StaticDatas.userId.length()>0){
			if(deviceId!=null&&deviceId.length()>0){
				if(mDb!=null){
					deviceId=deviceId.toUpperCase();
					Cursor mCursor = mDb.query(true, TABLE_NAME, new String[] { INDEX_ID,
						 DEVICEID,PASSWORK,NAME,CITY },
						 "userId=? and upper("+DEVICEID+")=?", 
						 new String[]{StaticDatas.userId,deviceId}, 
						 null, null, null, null);
		
						if (mCursor.getCount()!=0)
							flag=true;
						mCursor.close();
				}
			}
		}
		return flag;
	}
	

	/**
	 * Returns the new row id, or 0 when the input, user, id or database is missing or the id
	 * already exists for this user; SQLiteDatabase.insert gives -1 if SQLite rejects the row. The
	 * method is synchronized, so two inserts through the same instance cannot interleave their
	 * duplicate check and write.
	 */
	public synchronized long insert(DeviceData deviceData) {
		if (deviceData==null)
			return 0;
		String deviceId=deviceData.getLoginId();
		if(StaticDatas.userId!=null&&StaticDatas.userId.length()>0)
		{
			if(deviceId!=null&&deviceId.length()>0)
			{
				if(mDb!=null){
					deviceId=deviceId.toUpperCase();
					String passWork=deviceData.getPasswork();
					String name=deviceData.getName();
					String city=deviceData.getCity();
					
					// Null fields become empty strings, so the stored row holds no null text in
					// these columns.
					if(passWork==null)
						passWork="";
					if(name==null)
						name="";
					if(city==null)
						city="";
					
					// The duplicate check uses the uppercased id, which is the same value that is
					// stored below.
					if(checkDeviceId(deviceId))
						return 0;
					
					ContentValues initialValues = new ContentValues();
					initialValues.put(USERID, StaticDatas.userId);
					initialValues.put(DEVICEID, deviceId);
					initialValues.put(PASSWORK, passWork);
					initialValues.put(NAME, name);
					initialValues.put(CITY, city);
					
					return mDb.insert(TABLE_NAME, null, initialValues);
				}else{
				return 0;
				}
			}else{
				return 0;
			}
		}
		else{
			return 0;
		}
	}

	/**
	 * Rewrites only password, name and city; the user and the case-insensitive device id select
	 * the row and are left unchanged. Returns true when at least one row matched.
	 */
	public boolean updateDevice(DeviceData deviceData) {
		if (deviceData==null)
			return false;
		String deviceId=deviceData.getLoginId();
		boolean flag=false;
		if(StaticDatas.userId!=null&&StaticDatas.userId.length()>0)
		{
			if(deviceId!=null&&deviceId.length()>0)
			{
				if(mDb!=null){
					deviceId=deviceId.toUpperCase();
					String passWork=deviceData.getPasswork();
					String name=deviceData.getName();
					String city=deviceData.getCity();
					
					if(passWork==null)
						passWork="";
					if(name==null)
						name="";
					if(city==null)
						city="";
					
					ContentValues initialValues = new ContentValues();
					initialValues.put(PASSWORK, passWork);
					initialValues.put(NAME, name);
					initialValues.put(CITY, city);
					
					
					
					int i=mDb.update(TABLE_NAME, initialValues, "userId=? and upper("+DEVICEID+")=?", new String[]{StaticDatas.userId,deviceId});
					
					if (i > 0)
						flag = true;
					
				}
			}
		}
		return flag;
	}

	/**
	 * Returns true only when a row of the current user with this id, ignoring case, was removed.
	 */
	public boolean delete(String deviceId) {
		boolean falg = false;
		if(StaticDatas.userId!=null&&StaticDatas.userId.length()>0)
		{
			if(deviceId!=null&&deviceId.length()>0)
			{
				if(mDb!=null){
					deviceId=deviceId.toUpperCase();
					
					int i = mDb.delete(TABLE_NAME, "userId=? and upper("+DEVICEID+")=?", new String[]{StaticDatas.userId,deviceId});
					if (i > 0)
						falg = true;
				}
			}
		}
		return falg;
	}

	/**
	 * Builds one DeviceData per row of the current user, highest index_id first. Values are read
	 * by column position, so the projection order (index, id, password, name, city) must stay in
	 * step with the getInt/getString indexes below. The list is empty when there is no user or the
	 * database is not open.
	 */
	public List<DeviceData> getDevices() throws SQLException {
		List<DeviceData> deviceDatas = new ArrayList<DeviceData>();
		if(StaticDatas.userId!=null&&StaticDatas.userId.length()>0)
		{
			if(mDb!=null){
				Cursor mCursor = mDb.query(true, TABLE_NAME, new String[] { INDEX_ID,
					 DEVICEID,PASSWORK,NAME,CITY },
					 "userId=?", 
					 new String[]{StaticDatas.userId}, 
					 null, null, INDEX_ID+" desc", null);
	
					int size=mCursor.getCount();
					for(int i=0;i<size;i++){
						mCursor.moveToPosition(i);
						int index=mCursor.getInt(0);	
						
						String deviceId=mCursor.getString(1);
						
						String passWork=mCursor.getString(2);
						String name=mCursor.getString(3);
						String city=mCursor.getString(4);
						DeviceData deviceData=new DeviceData();
						deviceData.set_id(index);
						deviceData.setLoginId(deviceId);
						deviceData.setPasswork(passWork);
						deviceData.setName(name);
						deviceData.setCity(city);
						deviceDatas.add(deviceData);
					}
					mCursor.close();
			}
			
		}
		
		return deviceDatas;
	}
}
