/*
 * Stores per-channel settings (control, visibility and a total-road id) for each combination of
 * user, device and channel in the Channels table. Rows are keyed by StaticDatas.userId, an
 * upper-cased device id and the channel's info id. insert and updateDevice take the device from
 * the shared StaticDatas.deviceData, while check, getDate and delete take it as an argument. Both
 * must name the same device for a written row to be found again. open() has to run before any
 * query.
 */
package com.brararen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brararen.common.StaticDatas;
import com.brararen.model.ChannelData;

/**
 * 通道数据库
 * @ClassName: ChannelsDB
 *
 */
public class ChannelsDB {
	private final Context mCtx;
	private final String TABLE_NAME="Channels";
	private final String INDEX_ID="index_id";
	private final String USERID="userId";
	private final String DEVICEID="deviceId";
	private final String CHANNELID="channelId";
	private final String CONTROL="control";
	private final String VISBILITY="visibility";
	private final String TOTALROADID="totalRoadId";
	
	private DatabaseOpeation dbOpeation;
	/**
	 * Assigned in open(); each method checks it for null before use.
	 */
	private SQLiteDatabase mDb;
	
	public ChannelsDB(Context _mCtx)
	{
		this.mCtx=_mCtx;
	}
	
	
	public ChannelsDB open() throws SQLException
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
	 * True when a row exists for the current user, the given device and the given channel id.
	 */
	public boolean check(String deviceId,String _channelId)
	{
		if (mDb==null || deviceId==null || deviceId.length()<1) return false;
		if (StaticDatas.userId==null || StaticDatas.userId.length()<1) return false;
		// The column is compared without upper(), so this matches only rows whose stored id is
		// already upper-case, as insert writes them.
		deviceId=deviceId.toUpperCase();		
		Cursor cursor=mDb.query(true, TABLE_NAME, new String[]{INDEX_ID,DEVICEID,CHANNELID,CONTROL,VISBILITY,TOTALROADID},
				 USERID+"=? and "+DEVICEID+"=? and "+CHANNELID+"=?", new String[]{StaticDatas.userId,deviceId,_channelId},
				null, null, null, null);
		boolean state=false;
		if (cursor.getCount()!=0) state=true;
		cursor.close();
		return state;
	}
	
	
	/**
	 * Adds a row for the current user and device without looking for an existing one; check tells
	 * whether the channel is already stored. Returns 0 when a guard fails, otherwise the result of
	 * SQLiteDatabase.insert, which is the new row id or -1 on error.
	 */
	public long insert(ChannelData channelData)
	{
		if (channelData==null) return 0;
		if (StaticDatas.deviceData==null) return 0;
		String loginId=StaticDatas.deviceData.getLoginId();
		if (StaticDatas.userId==null || StaticDatas.userId.length()<1 || loginId==null || loginId.length()<1) return 0;
		if (mDb==null) return 0;
		String deviceId=loginId.toUpperCase();
		ContentValues initialValues = new ContentValues();
		initialValues.put(USERID, StaticDatas.userId);
		initialValues.put(DEVICEID, deviceId);
		initialValues.put(CHANNELID, channelData.getInfoId());
		initialValues.put(CONTROL, channelData.getControl());
		initialValues.put(VISBILITY, channelData.getVisibility());
		initialValues.put(TOTALROADID, channelData.getTotalroadId());
		return mDb.insert(TABLE_NAME, null, initialValues);
	}
	
	
	/**
	 * Overwrites control, visibility and total-road id of the row matching the current user, the
	 * current device and channelData's info id; false if no row matched, including when the
	 * channel was never inserted.
	 */
	public boolean updateDevice(ChannelData channelData)
	{
		boolean state=false;
		if (channelData==null) return false;
		if (StaticDatas.deviceData==null) return false;
		String loginId=StaticDatas.deviceData.getLoginId();
		if (StaticDatas.userId==null || StaticDatas.userId.length()<1 || loginId==null || loginId.length()<1) return false;
		if (mDb==null) return false;
		String deviceId=loginId.toUpperCase();
		ContentValues initialValues = new ContentValues();
		initialValues.put(CONTROL, channelData.getControl());
		initialValues.put(VISBILITY, channelData.getVisibility());
		initialValues.put(TOTALROADID, channelData.getTotalroadId());
		int v=mDb.update(TABLE_NAME, initialValues, USERID+"=? and "+DEVICEID+"=? and "+CHANNELID+"=?", new String[]{
				StaticDatas.userId,deviceId,channelData.getInfoId()});
		if(v>0) state=true;
		return state;
	}
	
	
	/**
	 * Builds a ChannelData from the matching row, filling only info id, control, visibility and
	 * total-road id; returns null when no row matches or a guard fails.
	 */
	public ChannelData getDate(String deviceId,String _channelId)
	{
		if (StaticDatas.userId==null || StaticDatas.userId.length()<1 || deviceId==null 
				|| deviceId.length()<1) return null;
		if (mDb==null) return null;
		deviceId=deviceId.toUpperCase();
		Cursor cursor=mDb.query(true, TABLE_NAME, new String[]{INDEX_ID,DEVICEID,CHANNELID,CONTROL,VISBILITY,TOTALROADID},
				USERID+"=? and "+DEVICEID+"=? and "+CHANNELID+"=?", new String[]{StaticDatas.userId,deviceId,_channelId}
				,null, null, null, null);
		ChannelData channelData=null;
		if (cursor.getCount()!=0)
		{
			cursor.moveToFirst();
			channelData=new ChannelData();
			channelData.setInfoId(cursor.getString(2));
			channelData.setControl(cursor.getInt(3));
			channelData.setVisibility(cursor.getInt(4));
			channelData.setTotalroadId(cursor.getString(5));
			cursor.close();
		}else
		{
			cursor.close();
		}
		return channelData;
	}
	
	
	/**
	 * Removes every channel row of the current user for that device, whatever the channel; true if
	 * at least one row was deleted.
	 */
	public boolean delete(String _deviceId)
	{
		boolean state=false;
		if (StaticDatas.userId==null || StaticDatas.userId.length()<1 || _deviceId==null || _deviceId.length()<1) return false;
		if (mDb==null) return false;
		String deviceId=_deviceId.toUpperCase();
		int v=mDb.delete(TABLE_NAME, USERID+"=? and "+DEVICEID+"=?", new String[]{
				StaticDatas.userId,deviceId});
		if(v>0) state=true;
		return state;
	}
}
