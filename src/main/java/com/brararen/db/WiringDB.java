/*
 * Records which total channel id each channel id is wired to, separately for each logged-in
 * device, in the Wiring table, with every row scoped by the upper-cased login id from
 * StaticDatas.deviceData. open() must come before the other calls; while mDb is null they return
 * false, 0, null or an empty list. check() and checkTotalChannel() test whether a row exists by
 * channel id or by total channel id. insert() adds a pair, update() rewrites the total id of an
 * existing channel, and the two delete() overloads remove one channel or all rows of the device.
 * getTotalChannelId() and getDatas() read the stored values back.
 */
package com.brararen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brararen.common.StaticDatas;

import java.util.ArrayList;
import java.util.List;

public class WiringDB {
	private DatabaseOpeation dbOpeation;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	private final String TABLE_NAME = "Wiring";
	private final String INDEX_ID = "index_id";
	private final String DEVICEID = "deviceId";
	private final String CHANNELID = "channelId";
	private final String TOTALCHANNELID = "totalChannelId";

	public WiringDB(Context ctx){
		this.mCtx = ctx;
	}
	public WiringDB open() throws SQLException { 
		dbOpeation = new DatabaseOpeation(mCtx);
		mDb = dbOpeation.getWritableDatabase();
        return this;
    }
	public void close() throws SQLException { 
		dbOpeation.close();
	}
	
	public boolean check(String channelId){
		// An empty channel id is rejected just like null, and the method then returns false
		// without running a query.
		if(mDb != null && channelId != null && channelId.length() > 0 && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null){
			String deviceID = StaticDatas.deviceData.getLoginId().toUpperCase();
			// Both the device and the channel must match, so the same channel id stored under
			// another login is not found.
			Cursor cursor = mDb.query(true,TABLE_NAME, new String[] { INDEX_ID,DEVICEID,CHANNELID,TOTALCHANNELID},
					DEVICEID+"=? and "+CHANNELID+"=?",new String[] {deviceID,channelId}, null, null, null,
					null);
			boolean result = false;
			if(cursor.getCount() != 0){
				result = true;
			}
			cursor.close();
			return result;
		}
		return false;
	}
	public boolean checkTotalChannel(String totalChannelId){
		if(mDb != null && totalChannelId != null && totalChannelId.length() > 0 && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null){
			String deviceID = StaticDatas.deviceData.getLoginId().toUpperCase();
			// This is the same lookup as check(), but it matches on the total channel id column
			// instead of the channel id.
			Cursor cursor = mDb.query(true,TABLE_NAME, new String[] { INDEX_ID,DEVICEID,CHANNELID,TOTALCHANNELID},
					DEVICEID+"=? and "+TOTALCHANNELID+"=?",new String[] {deviceID,totalChannelId}, null, null, null,
					null);
			boolean result = false;
			if(cursor.getCount() != 0){
				result = true;
			}
			cursor.close();
			return result;
		}
		return false;
	}

	/**
	 * insert() does not look for an existing row itself; check() reports whether this device
	 * already has the channel.
	 */
	public long insert(String channelId,String totalChannelId) {
		if(channelId != null && totalChannelId != null && StaticDatas.deviceData != null){
			String deviceId = StaticDatas.deviceData.getLoginId();
			// This method requires a non-empty login id, while the methods that only read or
			// delete require it just to be non-null.
			if(channelId.length() > 0 && totalChannelId.length() > 0 && deviceId != null && deviceId.length() > 0){
				if(mDb != null){
					deviceId = deviceId.toUpperCase();
					ContentValues args = new ContentValues();
					args.put(DEVICEID, deviceId);
					args.put(CHANNELID, channelId);
					args.put(TOTALCHANNELID, totalChannelId);
					// The result is the new row id, or -1 from SQLiteDatabase on error, while 0
					// means a guard failed and nothing was written.
					return mDb.insert(TABLE_NAME, null, args); 
				}
			}
		}
		return 0;
	}
	public boolean update(String channelId, String totalChannelId){
		if(channelId != null && totalChannelId != null && StaticDatas.deviceData != null){
			String deviceId = StaticDatas.deviceData.getLoginId();
			if(channelId.length() > 0 && totalChannelId.length() > 0 && deviceId != null && deviceId.length() > 0){
				if(mDb != null){
					deviceId = deviceId.toUpperCase();
					ContentValues args = new ContentValues();
					// Only the total channel id is rewritten; the device and channel columns stay
					// as they are because they form the key.
					args.put(TOTALCHANNELID, totalChannelId);
					// This is false when no row matches the device and channel, for example when
					// the channel was never inserted.
					return mDb.update(TABLE_NAME, args, DEVICEID+"=? and "+CHANNELID+"=?", new String[] { deviceId,channelId }) > 0;
				}
			}
		}
		return false;
	}
	
	public boolean delete(String channelId){
		if(mDb != null && channelId != null && channelId.length() > 0 && StaticDatas.deviceData != null&& StaticDatas.deviceData.getLoginId() != null){
			String deviceId = StaticDatas.deviceData.getLoginId().toUpperCase();
			// Rows of the same channel id stored under other logins are left untouched.
			return mDb.delete(TABLE_NAME, DEVICEID+"=? and "+CHANNELID+"=?", new String[] { deviceId,channelId }) > 0;
		}
		return false;
	}
	public boolean delete(){
		if(mDb != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null){
			String deviceId = StaticDatas.deviceData.getLoginId().toUpperCase();
			// This removes every row of the current device and keeps other devices' rows; it
			// returns false when the device had none.
			return mDb.delete(TABLE_NAME, DEVICEID+"=?", new String[] { deviceId }) > 0;
		}
		return false;
	
	}

	public String getTotalChannelId(String channelId){
		if(mDb != null && channelId != null && channelId.length() > 0 && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null){
			String deviceID = StaticDatas.deviceData.getLoginId().toUpperCase();
			Cursor cursor = mDb.query(true,TABLE_NAME, new String[] { INDEX_ID,DEVICEID,CHANNELID,TOTALCHANNELID},
					DEVICEID+"=? and "+CHANNELID+"=?",new String[] {deviceID,channelId}, null, null, null,
					null); 	
			if(cursor.getCount() != 0){
				cursor.moveToFirst();
				// Index 3 is TOTALCHANNELID, following the projection order; if several rows
				// match, the first one wins.
				String temp = cursor.getString(3);
				cursor.close();
				return temp;
			}
			cursor.close();
		}
		return null;
	}
	// Channel ids of this device whose total channel id is "-1"
	public List<String> getDatas() throws SQLException{
		// The caller always gets a list, which stays empty when a guard fails or no row matches.
		List<String> channelIDs = new ArrayList<String>();
		String channelID = null;
		if(mDb != null && StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null){
			String deviceID = StaticDatas.deviceData.getLoginId().toUpperCase();
			Cursor cursor = mDb.query(true,TABLE_NAME, new String[] { INDEX_ID,DEVICEID,CHANNELID,TOTALCHANNELID},
					DEVICEID+"=? and "+TOTALCHANNELID+"=?",new String[] {deviceID,"-1"}, null, null, null,
					null); 	
			// Rows are visited by position from 0 to count-1, and index 2 is CHANNELID. Null or
			// empty ids are skipped, so the list can be shorter than the cursor.
			for(int i =0;i<cursor.getCount();i++){
				cursor.moveToPosition(i);
				channelID = cursor.getString(2);
				if(channelID != null && channelID.length() >0){
					channelIDs.add(channelID);
				}
			}
			cursor.close();
		}
		return channelIDs;
	}

}
