/*
 * Persists switch entries for the current user and device in the ControlSwitchs table: channel id,
 * name, and two flags, oc and enablectrl, stored as the integers 1 or 0. Rows are scoped by
 * StaticDatas.userId and the upper-cased login id from StaticDatas.deviceData, which insert,
 * updateDevice, check and getChannels read at call time. getChannels hands back each row's
 * index_id, and delete(int) uses it to remove a single row; delete(String) removes all rows of a
 * device. open() must run first.
 */
package com.brararen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brararen.common.StaticDatas;
import com.brararen.model.ChannelData;

import java.util.ArrayList;
import java.util.List;

public class ControlSwitchsDB {
	private final Context mCtx;
	private final String TABLE_NAME="ControlSwitchs";
	private final String INDEX_ID="index_id";
	private final String USERID="userId";
	private final String DEVICEID="deviceId";
	private final String CHANNELID="channelId";
	private final String NAME="name";
	private final String OC="oc";
	private final String ENABLECTRL="enablectrl";
	
	private DatabaseOpeation dbOpeation;
	private SQLiteDatabase mDb;
	
	public ControlSwitchsDB(Context _mCtx)
	{
		this.mCtx=_mCtx;
	}
	
	
	public ControlSwitchsDB open() throws SQLException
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
	 * True when a row exists for the current user and device with this channel id; a null column
	 * list selects all columns, but only the count is used.
	 */
	public boolean check(String _channelId)
	{
		if (mDb==null || StaticDatas.deviceData==null || StaticDatas.deviceData.getLoginId()==null || _channelId==null) return false;
		if (StaticDatas.userId==null || StaticDatas.userId.length()<1) return false;
		String deviceId=StaticDatas.deviceData.getLoginId().toUpperCase();
 		Cursor c = mDb.query(true, TABLE_NAME, null, USERID+"=? and "+DEVICEID+"=? and "+CHANNELID+"=?",
				new String[]{StaticDatas.userId,deviceId,_channelId}, null, null, null, null);
		boolean state=false;
		if (c.getCount()!=0) state=true;
		c.close();
		return state;
	}
	
	
	
	/**
	 * Adds a row without looking for an existing one; check tells whether the channel is already
	 * stored. Booleans become integers, e.g. oc true and enablectrl false store 1 and 0. Returns 0
	 * on a failed guard, otherwise the SQLiteDatabase.insert result.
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
		initialValues.put(NAME, channelData.getName());
		initialValues.put(OC, (channelData.isOc()==true?1:0));
		initialValues.put(ENABLECTRL, (channelData.isEnablectrl()==true?1:0));
		return mDb.insert(TABLE_NAME, null, initialValues);
	}
	
	
	/**
	 * Rewrites the name and both flags of the row matching the current user, the current device
	 * and channelData's info id; false if nothing matched.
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
		initialValues.put(NAME, channelData.getName());
		initialValues.put(OC, (channelData.isOc()==true?1:0));
		initialValues.put(ENABLECTRL, (channelData.isEnablectrl()==true?1:0));
		int v=mDb.update(TABLE_NAME, initialValues, USERID+"=? and "+DEVICEID+"=? and "+CHANNELID+"=?", new String[]{
				StaticDatas.userId,deviceId,channelData.getInfoId()});
		if(v>0) state=true;
		return state;
	}
	
	
	
	/**
	 * Deletes by index_id alone, without the user or device filter the other methods apply;
	 * getChannels supplies this id through setIndexId.
	 */
	public boolean delete(int id)
	{
		if (mDb==null) return false;
		int v=mDb.delete(TABLE_NAME, INDEX_ID+"=?", new String[]{id+""});
		if (v>0) return true;
		return false;
	}
	
	/**
	 * Removes every switch row of the current user for the given device, upper-cased to match
	 * stored ids.
	 */
	public boolean delete(String _loginId)
	{
		if (StaticDatas.userId==null || StaticDatas.userId.length()<1 || _loginId==null || _loginId.length()<1) return false;
		if (mDb==null) return false;
		_loginId=_loginId.toUpperCase();
		boolean state=false;
		int v=mDb.delete(TABLE_NAME, USERID+"=? and "+DEVICEID+"=?",
				new String[]{StaticDatas.userId,_loginId});
		if (v>0) state=true;
		return state;
	}
	
	
	
	/**
	 * Returns an empty list when the database is unopened or there is no user or device. Column
	 * indexes follow the projection: 0 index_id, 2 channelId, 3 name, 4 oc, 5 enablectrl. A flag
	 * reads true only for the stored value 1, so any other number reads false.
	 */
	public List<ChannelData> getChannels() throws SQLException {
		List<ChannelData> infos = new ArrayList<ChannelData>();
		if (mDb==null) return infos;
		if (StaticDatas.deviceData==null || StaticDatas.deviceData.getLoginId()==null) return infos;
		if (StaticDatas.userId==null || StaticDatas.userId.length()<1) return infos;
		String deviceId=StaticDatas.deviceData.getLoginId().toUpperCase();
		Cursor c = mDb.query(true, TABLE_NAME, new String[] {INDEX_ID,DEVICEID,
				CHANNELID,NAME,OC,ENABLECTRL}, USERID+"=? and "+DEVICEID+"=?",
				new String[]{StaticDatas.userId,deviceId}, null,
				null, null, null);
		for (int i=0;i<c.getCount();i++)
		{
			c.moveToPosition(i);
			ChannelData info = new ChannelData();
			info.setIndexId(c.getInt(0));
			info.setInfoId(c.getString(2));
			info.setName(c.getString(3));
			info.setOc((c.getInt(4)==1?true:false));
			info.setEnablectrl((c.getInt(5)==1?true:false));
			infos.add(info);
		}
		c.close();
		return infos;
	}
	
	
	
}
