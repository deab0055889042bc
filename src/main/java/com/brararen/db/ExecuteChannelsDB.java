/*
 * Keeps channel rows for execute targets in the ExecuteChannels table; each row is tied to the
 * current device from StaticDatas.deviceData and to an executeID. The same order applies as in the
 * other tables: open() builds the helper and caches its writable database in mDb, operations
 * follow, and close() releases it. The device id is uppercased on every write and lookup and
 * compared with a plain "=" in SQL, so matches depend on insert having stored it uppercase. Rows
 * are addressed either by executeID, meaning all channels of one target, or by index_id, meaning a
 * single row. With no device set, operations return 0, false or an empty list.
 */
package com.brararen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brararen.common.StaticDatas;
import com.brararen.model.ExecuteChannelsData;

import java.util.ArrayList;
import java.util.List;

/*
 * ExecuteChannels表，存放执行对象的通道
 * 
 * */
public class ExecuteChannelsDB {
	private SQLiteDatabase mDb;
	private final Context mCtx;

	private final String TABLE_NAME = "ExecuteChannels";
	private final String INDEX_ID = "index_id";
	private final String DEVICEID = "deviceId";
	private final String EXECUTEID = "executeID";
	private final String CHANNELS = "channels";
	private final String CHANNELSNAME="channelsName";
	private final String STATUS="status";
	
	private DatabaseOpeation dbOpeation;

	public ExecuteChannelsDB(Context ctx) {
		this.mCtx = ctx;
	}

	public ExecuteChannelsDB open() throws SQLException {
		dbOpeation = new DatabaseOpeation(mCtx);
		mDb = dbOpeation.getWritableDatabase();
		return this;
	}

	public void close() throws SQLException {
		dbOpeation.close();
	}

	/**
	 * True when any channel row exists for the current device, whatever its executeID.
	 */
	public boolean check() {
		boolean flag = false;
		String deviceID = StaticDatas.deviceData != null ? StaticDatas.deviceData.getLoginId() : null;
		if (mDb != null&&deviceID!=null) {
			deviceID = deviceID.toUpperCase();
			Cursor mCursor = mDb.query(true, TABLE_NAME, new String[] { INDEX_ID,
					DEVICEID }, DEVICEID + "=?",new String[]{deviceID} ,
					null, null, null, null);

			if (mCursor.getCount() != 0)
				flag = true;
			mCursor.close();
		}
		return flag;
	}

	/*
	 * 插入数据
	 */
	public long insert(ExecuteChannelsData executeChannelsData) {
		long i = 0;
		if (mDb != null && StaticDatas.deviceData != null
				&& StaticDatas.deviceData.getLoginId() != null) {
			String deviceID = StaticDatas.deviceData.getLoginId().toUpperCase();
			ContentValues initialValues = new ContentValues();
			initialValues.put(DEVICEID, deviceID);
			initialValues.put(EXECUTEID, executeChannelsData.getExecuteID());
			initialValues.put(CHANNELS, executeChannelsData.getChannels());
			initialValues.put(CHANNELSNAME, executeChannelsData.getChannelsName());
			initialValues.put(STATUS, executeChannelsData.getStatus());
			i = mDb.insert(TABLE_NAME, null, initialValues);

		}
		return i;
	}

	/**
	 * Rewrites all four value columns of the one row chosen by index_id within the current device;
	 * the device id is left as stored. The int index_id becomes text for the argument, for example
	 * 7 becomes "7".
	 */
	public boolean update(ExecuteChannelsData executeChannelsData) {
		boolean flag = false;

		if (mDb != null && StaticDatas.deviceData != null
				&& StaticDatas.deviceData.getLoginId() != null) {
			String deviceID = StaticDatas.deviceData.getLoginId().toUpperCase();
			ContentValues initialValues = new ContentValues();
			initialValues.put(EXECUTEID, executeChannelsData.getExecuteID());
			initialValues.put(CHANNELS, executeChannelsData.getChannels());
			initialValues.put(CHANNELSNAME, executeChannelsData.getChannelsName());
			initialValues.put(STATUS, executeChannelsData.getStatus());
			

			int i = mDb.update(TABLE_NAME, initialValues, DEVICEID
					+ "=? and " + INDEX_ID + "=?", new String[] { deviceID,
					executeChannelsData.getIndex_id() + "" });

			if (i > 0)
				flag = true;
		}
		return flag;
	}

	/*
	 * 根据executeID删除数据
	 * */
	public boolean delete(String executeID) {
		boolean flag = false;
		if (mDb != null&&executeID!=null&&executeID.length()>0&& StaticDatas.deviceData != null
				&& StaticDatas.deviceData.getLoginId() != null) {
			String deviceID = StaticDatas.deviceData.getLoginId().toUpperCase();
			
			int i = mDb.delete(TABLE_NAME, DEVICEID
					+ "=? and " + EXECUTEID + "=?", new String[] {deviceID,executeID });
			if (i > 0)
				flag = true;
		}
		return flag;
	}
	
	/*
	 * 根据index_id删除数据
	 * */
	public boolean deleteoneDate(String index_ID){
		boolean flag = false;
		if (mDb != null&&index_ID!=null&&index_ID.length()>0&& StaticDatas.deviceData != null
				&& StaticDatas.deviceData.getLoginId() != null) {
			String deviceID = StaticDatas.deviceData.getLoginId().toUpperCase();
			
			int i = mDb.delete(TABLE_NAME, DEVICEID
					+ "=? and " + INDEX_ID + "=?", new String[] {deviceID,index_ID });
			if (i > 0)
				flag = true;
		}
		return flag;	
	}

	/*
	 * 根据executeID查询当前执行对象的所执行的通道
	 * 
	 * */
	public List<ExecuteChannelsData> getDate(String executeID) throws SQLException {
		List<ExecuteChannelsData> datas = new ArrayList<ExecuteChannelsData>();
		if (mDb != null && StaticDatas.deviceData != null
				&& StaticDatas.deviceData.getLoginId() != null) {
			String deviceID = StaticDatas.deviceData.getLoginId().toUpperCase();
			Cursor mCursor = mDb.query(true, TABLE_NAME, new String[] { INDEX_ID,
					DEVICEID,EXECUTEID,CHANNELS,CHANNELSNAME,STATUS }, DEVICEID
					+ "=? and "+EXECUTEID+"=?", new String[]{deviceID,executeID},
					null, null, INDEX_ID + " desc", null);
			int size = mCursor.getCount();
			for (int i = 0; i < size; i++) {
				mCursor.moveToPosition(i);
				int _id=mCursor.getInt(0);
				String executeId=mCursor.getString(2);
				String channels=mCursor.getString(3);
				String channelsName=mCursor.getString(4);
				String status=mCursor.getString(5);
				ExecuteChannelsData channelsData=new ExecuteChannelsData();
				channelsData.setIndex_id(_id);
				channelsData.setExecuteID(executeId);
				channelsData.setChannels(channels);
				channelsData.setChannelsName(channelsName);
				channelsData.setStatus(status);
				datas.add(channelsData);

			}
			mCursor.close();
		}
		return datas;
	}

}
