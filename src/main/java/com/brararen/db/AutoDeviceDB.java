/*
 * Keeps one remembered device login per signed-in user (id, password, name and city) in the
 * autoDevice table. Every method is scoped by the shared StaticDatas.userId and returns early with
 * false, null or nothing when it is empty. open() must be called first to get the writable
 * database. insert works as an upsert, updateData and delete act only when the stored id matches,
 * and getData reads a row back.
 */
package com.brararen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brararen.common.StaticDatas;
import com.brararen.model.DeviceData;

/**
 * 
 * 自动登录设备
 * @ClassName: AutoDeviceDB
 *
 */
public class AutoDeviceDB {

	private final Context mCtx;
	private final String TABLE_NAME="autoDevice";
	private final String INDEX_ID="index_id";
	private final String USERID="userId";
	private final String DEVICEID="deviceId";
	private final String PASSWORK="passWork";
	private final String NAME="name";
	private final String CITY="city";
	
	
	/**
	 * Set only by open(); while mDb is null, every data method returns early without touching the
	 * database.
	 */
	private DatabaseOpeation dbOpeation;
	private SQLiteDatabase mDb;
	
	public AutoDeviceDB(Context _mCtx)
	{
		this.mCtx=_mCtx;
	}
	
	
	public AutoDeviceDB open() throws SQLException
	{
		dbOpeation=new DatabaseOpeation(mCtx);
		mDb=dbOpeation.getWritableDatabase();
		return this;
	}
	
	public void close() throws SQLException
	{
		dbOpeation.close();
	}
	
	
	/**
	 * True when at least one row exists for the current user, whatever its device id; insert uses
	 * this to choose between updating and inserting.
	 */
	private boolean check()
	{
		if (StaticDatas.userId==null || StaticDatas.userId.length()<1) return false;
		if (mDb==null) return false;
		Cursor c=mDb.query(true, TABLE_NAME, new String[]{INDEX_ID,DEVICEID,PASSWORK,NAME,CITY}, USERID+"=?",
				new String[]{StaticDatas.userId}, null, null, null, null);
		boolean state=false;
		if (c.getCount()!=0) state=true;
		c.close();
		return state;
	}
	
	/**
	 * Saves data as the current user's device, replacing what is stored: if the user already has a
	 * row, every row of that user is overwritten with the new id and fields, otherwise one row is
	 * added. Null data, an empty id or user, or an unopened database make it return without
	 * writing.
	 */
	public  void insert(DeviceData data )
	{
		if (data==null) return;
		String deviceId=data.getLoginId();
		if (StaticDatas.userId==null || StaticDatas.userId.length()<1 || deviceId==null || deviceId.length()<1) return;
		if (mDb==null) return;
		// Ids are stored upper-cased, e.g. "ab12" becomes "AB12", so later lookups that compare
		// upper(deviceId) match however the caller typed it.
		deviceId=deviceId.toUpperCase();
		String pwd=data.getPasswork();
		String name=data.getName();
		String city=data.getCity();
		// A null password, name or city is written as an empty string rather than SQL NULL.
		if (pwd==null) pwd="";
		if (name==null) name="";
		if (city==null) city="";
		boolean state=check();
		if (state)
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put(DEVICEID, deviceId);
			initialValues.put(PASSWORK,pwd);
			initialValues.put(NAME, name);
			initialValues.put(CITY, city);
			mDb.update(TABLE_NAME, initialValues, USERID+"=?", new String[]{StaticDatas.userId});
		}else
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put(USERID, StaticDatas.userId);
			initialValues.put(DEVICEID, deviceId);
			initialValues.put(PASSWORK,pwd);
			initialValues.put(NAME, name);
			initialValues.put(CITY, city);
			mDb.insert(TABLE_NAME, null, initialValues);	
		}
		
	}
	
	
	public boolean updateData(DeviceData data)
	{
		if (data==null) return false;
		String deviceId=data.getLoginId();
		if (StaticDatas.userId==null || StaticDatas.userId.length()<1 || deviceId==null || deviceId.length()<1) return false;
		if (mDb==null) return false;
		deviceId=deviceId.toUpperCase();
		String password=data.getPasswork();
		String name=data.getName();
		String city=data.getCity();
		if (password==null) password="";
		if (name==null) name="";
		if (city==null) city="";
		ContentValues initialValues = new ContentValues();
		initialValues.put(PASSWORK, password);
		initialValues.put(NAME, name);
		initialValues.put(CITY, city);
		boolean state=false;
		// Changes password, name and city only when the row belongs to the current user and its
		// id, upper-cased on the SQL side, equals the upper-cased argument; true if any row
		// changed.
		int v=mDb.update(TABLE_NAME, initialValues, USERID+"=? and upper("+DEVICEID+")=?", new String[]{StaticDatas.userId,deviceId});
		if (v>0) state=true;
		return state;
	}
	
	
	/**
	 * Removes the current user's row only if its id matches _deviceId case-insensitively; false
	 * when nothing was deleted or a guard failed.
	 */
	public boolean delete(String _deviceId)
	{
		if (StaticDatas.userId==null || StaticDatas.userId.length()<1 || _deviceId==null || _deviceId.length()<1) return false;
		if (mDb==null) return false;
		_deviceId=_deviceId.toUpperCase();
		boolean state=false;
		int v=mDb.delete(TABLE_NAME, USERID+"=? and upper("+DEVICEID+")=?", new String[]{StaticDatas.userId,_deviceId});
		if (v>0) state=true;
		return state;
	}
	
	
	public DeviceData getData() throws SQLException
	{
		if (StaticDatas.userId==null || StaticDatas.userId.length()<1) return null;
		if (mDb==null) return null;

		// Sorted by index_id descending, so if the user has several rows, the one read from the
		// first position is the one with the highest index_id.
		Cursor cursor=mDb.query(true, TABLE_NAME, new String[]{INDEX_ID,DEVICEID,PASSWORK,NAME,CITY}, USERID+"=?",
				new String[]{StaticDatas.userId}, null, null, INDEX_ID+" desc", null);
		DeviceData data=null;
		if (cursor.getCount()!=0)
		{
			cursor.moveToFirst();
			data=new DeviceData();
			data.set_id(cursor.getInt(0));
			data.setLoginId(cursor.getString(1));
			data.setPasswork(cursor.getString(2));
			data.setName(cursor.getString(3));
			data.setCity(cursor.getString(4));
		}
		cursor.close();
		return data;
	}
}
