/*
 * Manages execute targets in the Executes table, each a named row owned by the current device from
 * StaticDatas.deviceData. After open() sets mDb, a caller inserts a target and can get its
 * index_id back either from insert's return value or from insertID() called on the same open
 * instance right after. That index_id is the key for update, delete and getIDDate, each also
 * filtered by the uppercased device id, so rows of other devices are not matched. Reads return
 * targets highest index_id first, or null or an empty list when nothing matches or no device is
 * set.
 */
package com.brararen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brararen.common.StaticDatas;
import com.brararen.model.ExecutesData;

import java.util.ArrayList;
import java.util.List;

/*
 * 执行对象表
 * */
public class ExecuteDB {
	private SQLiteDatabase mDb;
	private final Context mCtx;
	private final String TABLE_NAME = "Executes";
	private final String INDEX_ID = "index_id";
	private final String DEVICEID = "deviceId";
	private final String NAME="name";
	
	private DatabaseOpeation dbOpeation;

	public ExecuteDB(Context ctx) {
		this.mCtx = ctx;
	}

	public ExecuteDB open() throws SQLException {
		dbOpeation = new DatabaseOpeation(mCtx);
		mDb = dbOpeation.getWritableDatabase();
		return this;
	}

	public void close() throws SQLException {
		dbOpeation.close();
	}

	/**
	 * True when the current device has at least one execute target.
	 */
	public boolean check() {
		boolean flag = false;
		String deviceID = StaticDatas.deviceData != null ? StaticDatas.deviceData.getLoginId() : null;
		if (mDb != null&&deviceID!=null) {
			deviceID = deviceID.toUpperCase();
			Cursor mCursor = mDb.query(true, TABLE_NAME, new String[] { INDEX_ID,
					DEVICEID,NAME }, DEVICEID + "=?",new String[]{deviceID} ,
					null, null, null, null);

			if (mCursor.getCount() != 0)
				flag = true;
			mCursor.close();
		}
		return flag;
	}

	/**
	 * Stores only the device id and name, and returns the new row id, 0 when the device or
	 * database is missing, or -1 on a SQLite failure.
	 */
	public long insert(ExecutesData executesData) {
		long i = 0;
		if (mDb != null && StaticDatas.deviceData != null
				&& StaticDatas.deviceData.getLoginId() != null) {
			String deviceID = StaticDatas.deviceData.getLoginId().toUpperCase();
			ContentValues initialValues = new ContentValues();
			initialValues.put(DEVICEID, deviceID);
			initialValues.put(NAME, executesData.getName());
			i = mDb.insert(TABLE_NAME, null, initialValues);

		}
		return i;
	}
	
	/**
	 * SQLite's last_insert_rowid() reports the most recent insert made through this connection, in
	 * any table, so the call has to follow insert on the same mDb before any other insert. It
	 * returns 0 when the device or database is missing.
	 */
	public int insertID(){
		int _id=0;
		if (mDb != null && StaticDatas.deviceData != null
				&& StaticDatas.deviceData.getLoginId() != null) {
			Cursor	mCursor=mDb.rawQuery("select last_insert_rowid() from Executes", null);
			mCursor.moveToFirst();
			_id=mCursor.getInt(0);
			mCursor.close();
		}
		return _id;
	}

	/**
	 * Changes only the name of the row with this index_id under the current device; returns true
	 * if a row matched.
	 */
	public boolean update(ExecutesData executesData,String index_id) {
		boolean flag = false;

		if (mDb != null && StaticDatas.deviceData != null
				&& StaticDatas.deviceData.getLoginId() != null) {
			String deviceID = StaticDatas.deviceData.getLoginId().toUpperCase();
			ContentValues initialValues = new ContentValues();
			
			initialValues.put(NAME, executesData.getName());

			int i = mDb.update(TABLE_NAME, initialValues, DEVICEID
					+ "=? and " + INDEX_ID + "=?", new String[] { deviceID,
					index_id });

			if (i > 0)
				flag = true;
		}
		return flag;
	}

	/**
	 * Deletes one target by index_id for the current device; a null or empty index_id returns
	 * false without a query.
	 */
	public boolean delete(String index_id) {
		boolean flag = false;
		if (mDb != null&&index_id!=null&&index_id.length()>0&& StaticDatas.deviceData != null
				&& StaticDatas.deviceData.getLoginId() != null) {
			String deviceID = StaticDatas.deviceData.getLoginId().toUpperCase();
			
			int i = mDb.delete(TABLE_NAME, DEVICEID
					+ "=? and " + INDEX_ID + "=?", new String[] {deviceID,index_id });
			if (i > 0)
				flag = true;
		}
		return flag;
	}
	
	/*
	 * 根据index_id查询执行对象
	 * */
	public ExecutesData getIDDate(String index_ID)throws SQLException{
		ExecutesData data=null;
		if (mDb != null&& StaticDatas.deviceData != null
				&& StaticDatas.deviceData.getLoginId() != null) {
			String deviceID=StaticDatas.deviceData.getLoginId().toUpperCase();
			Cursor mCursor = mDb.query(true, TABLE_NAME, new String[] { INDEX_ID,
					DEVICEID,NAME }, DEVICEID + "=?  and "+INDEX_ID+"=?",
					new String[]{deviceID,index_ID}, null, null,
					INDEX_ID + " desc", null);
			if(mCursor.getCount()!=0){
				mCursor.moveToFirst();
				int _id = mCursor.getInt(0);
				String name=mCursor.getString(2);
				data=new ExecutesData();
				data.setIndex_id(_id);
				data.setName(name);
				}
			mCursor.close();
		}
		return data;	
	}

	/**
	 * Lists every target of the current device, highest index_id first, reading index_id from
	 * column 0 and name from column 2.
	 */
	public List<ExecutesData> getDate() throws SQLException {
		List<ExecutesData> datas = new ArrayList<ExecutesData>();
		if (mDb != null && StaticDatas.deviceData != null
				&& StaticDatas.deviceData.getLoginId() != null) {
			String deviceID = StaticDatas.deviceData.getLoginId().toUpperCase();
			Cursor mCursor = mDb.query(true, TABLE_NAME, new String[] { INDEX_ID,
					DEVICEID,NAME }, DEVICEID + "=?", new String[]{deviceID},
					null, null, INDEX_ID + " desc", null);
			int size = mCursor.getCount();
			for (int i = 0; i < size; i++) {
				mCursor.moveToPosition(i);
				int index = mCursor.getInt(0);
				String name=mCursor.getString(2);
				ExecutesData data = new ExecutesData();
				data.setIndex_id(index);
				data.setName(name);
				datas.add(data);
			}
			mCursor.close();
		}
		return datas;
	}

}
