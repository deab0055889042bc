/*
 * Holds the leakage parameters of the current device in the Leaks table, and the update and read
 * code treats it as one row per device, keyed only by the uppercased id from
 * StaticDatas.deviceData. insert writes a full row. The update methods then change one group of
 * columns each: the automatic schedule (state, day, hour, minutes, autoDate) or the manual state
 * and its date. Booleans are stored as 1 or 0 and read back as true only for 1. Every update
 * except updateAuToLeak runs check() first, so it returns false without writing when the device
 * has no row yet; getDate reads the first matching row into a LeakData or returns null.
 */
package com.brararen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brararen.common.StaticDatas;
import com.brararen.model.LeakData;

/*
 * 漏电参数表
 * */
public class LeakDB {
	private SQLiteDatabase mDb;
	private final Context mCtx;
	private final String TABLE_NAME = "Leaks";
	private final String INDEX_ID = "index_id";
	private final String DEVICEID = "deviceId";
	private final String STATE = "state";
	private final String DAY = "day";
	private final String HOUR = "hour";
	private final String MINUTES = "minutes";
	private final String AUTODATE = "autoDate";
	private final String MANUALSTATE = "manualState";
	private final String MANUALDATE = "manualDate";

	private DatabaseOpeation dbOpeation;

	public LeakDB(Context ctx) {
		this.mCtx = ctx;
	}

	public LeakDB open() throws SQLException {
		dbOpeation = new DatabaseOpeation(mCtx);
		mDb = dbOpeation.getWritableDatabase();
		return this;
	}

	public void close() throws SQLException {
		dbOpeation.close();
	}

	/**
	 * Returns true when a row exists for the current device, false while StaticDatas.deviceData is
	 * unset.
	 */
	public boolean check() {
		boolean flag = false;
		String deviceID = StaticDatas.deviceData != null ? StaticDatas.deviceData.getLoginId() : null;
		if (mDb != null&&deviceID!=null) {
			deviceID = deviceID.toUpperCase();
			Cursor mCursor = mDb.query(true, TABLE_NAME, new String[] { INDEX_ID,
					DEVICEID }, DEVICEID + "=?",new String[] {deviceID} ,
					null, null, null, null);

			if (mCursor.getCount() != 0)
				flag = true;
			mCursor.close();
		}
		return flag;
	}

	/**
	 * insert does not look for an existing row; check() is what tells whether one exists.
	 * manualDate starts as an empty string and is set only later by updateManualDate. Returns the
	 * row id, 0 when the device or database is missing, or -1 on failure.
	 */
	public long insert(LeakData leakData) {
		long i = 0;
		if (mDb != null && StaticDatas.deviceData != null
				&& StaticDatas.deviceData.getLoginId() != null) {
			String deviceID = StaticDatas.deviceData.getLoginId().toUpperCase();
			ContentValues initialValues = new ContentValues();
			initialValues.put(DEVICEID, deviceID);
			// Booleans become integers here, so true is stored as 1 and false as 0.
			initialValues.put(STATE, leakData.isState() ? 1 : 0);
			initialValues.put(DAY, leakData.getDate());
			initialValues.put(HOUR, leakData.getHour());
			initialValues.put(MINUTES, leakData.getMinutes());
			initialValues.put(AUTODATE, leakData.getDatetime());
			initialValues.put(MANUALSTATE, leakData.isManualState() ? 1 : 0);
			initialValues.put(MANUALDATE, "");
			i = mDb.insert(TABLE_NAME, null, initialValues);

		}
		return i;
	}

	/**
	 * Rewrites the whole automatic schedule in one statement and leaves the manual columns alone.
	 * It skips check(), so a device with no row simply yields false because nothing matched.
	 */
	public boolean updateAuToLeak(LeakData leakData) {
		boolean flag = false;

		if (mDb != null && StaticDatas.deviceData != null
				&& StaticDatas.deviceData.getLoginId() != null) {
			String deviceID = StaticDatas.deviceData.getLoginId().toUpperCase();
			ContentValues initialValues = new ContentValues();
			initialValues.put(STATE, leakData.isState() ? 1 : 0);
			initialValues.put(DAY, leakData.getDate());
			initialValues.put(HOUR, leakData.getHour());
			initialValues.put(MINUTES, leakData.getMinutes());
			initialValues.put(AUTODATE, leakData.getDatetime());

			int i = mDb.update(TABLE_NAME, initialValues, DEVICEID
					+ "=?", new String[] { deviceID });

			if (i > 0)
				flag = true;
		}
		return flag;
	}

	/**
	 * check() adds a query before the write, and the result is false both when no row exists and
	 * when the update changes no row.
	 */
	public boolean updateAuToSate(boolean state) {
		boolean flag = false;

		if (mDb != null&&StaticDatas.deviceData != null
					&& StaticDatas.deviceData.getLoginId() != null&&check()) {
			String deviceID = StaticDatas.deviceData.getLoginId().toUpperCase();
			ContentValues initialValues = new ContentValues();

				initialValues.put(STATE, state ? 1 : 0);

				int i = mDb.update(TABLE_NAME, initialValues, DEVICEID + "=?",
						new String[] { deviceID });

				if (i > 0)
					flag = true;
			
		}
		return flag;
	}

	/**
	 * The day is stored as the given text, unchanged.
	 */
	public boolean updateAuToDay(String day) {
		boolean flag = false;

		if (mDb != null&&StaticDatas.deviceData != null
					&& StaticDatas.deviceData.getLoginId() != null&&check()) {
			String deviceID = StaticDatas.deviceData.getLoginId().toUpperCase();
			ContentValues initialValues = new ContentValues();

				initialValues.put(DAY, day);
				int i = mDb.update(TABLE_NAME, initialValues, DEVICEID + "=?",
						new String[] { deviceID });

				if (i > 0)
					flag = true;
			}
		return flag;
	}

	/**
	 * Hour and minutes are written in one update, so they cannot end up from different calls.
	 */
	public boolean updateAuToTime(String hour, String minutes) {
		boolean flag = false;

		if (mDb != null &&StaticDatas.deviceData != null
					&& StaticDatas.deviceData.getLoginId() != null&&check()) {
			String deviceID = StaticDatas.deviceData.getLoginId().toUpperCase();
			ContentValues initialValues = new ContentValues();

				initialValues.put(HOUR, hour);
				initialValues.put(MINUTES, minutes);
				int i = mDb.update(TABLE_NAME, initialValues, DEVICEID + "=?",
						new String[] { deviceID });
				if (i > 0)
					flag = true;
			}
		return flag;
	}

	/**
	 * The manual state is stored as 1 for true and 0 for false, the same encoding getDate decodes.
	 */
	public boolean updateManuelSate(boolean state) {
		boolean flag = false;

		if (mDb != null&&StaticDatas.deviceData != null
					&& StaticDatas.deviceData.getLoginId() != null&&check()) {
			String deviceID = StaticDatas.deviceData.getLoginId().toUpperCase();
			ContentValues initialValues = new ContentValues();

			initialValues.put(MANUALSTATE, state ? 1 : 0);
			int i = mDb.update(TABLE_NAME, initialValues, DEVICEID + "=?",
					new String[] { deviceID });

			if (i > 0)
				flag = true;
			}
		return flag;
	}

	/**
	 * The datetime text is stored as given, replacing the empty string written by insert.
	 */
	public boolean updateManualDate(String datetime) {
		boolean flag = false;

		if (mDb != null&&StaticDatas.deviceData != null
					&& StaticDatas.deviceData.getLoginId() != null&&check()) {
			String deviceID = StaticDatas.deviceData.getLoginId().toUpperCase();
			ContentValues initialValues = new ContentValues();

				initialValues.put(MANUALDATE, datetime);
				int i = mDb.update(TABLE_NAME, initialValues, DEVICEID + "=?",
						new String[] { deviceID });

				if (i > 0)
					flag = true;
			}
		return flag;
	}

	/**
	 * Columns are read by position: 2 is state, 3 is day, 4 and 5 are hour and minutes, 6 is
	 * autoDate, 7 is manualState and 8 is manualDate. index_id and deviceId are selected but not
	 * copied into the LeakData. A state column holding 1 gives true, and 0 or any other value
	 * gives false. Returns null when no row matches or no device is set.
	 */
	public LeakData getDate() {
		LeakData leakData = null;
		if (mDb != null && StaticDatas.deviceData != null
				&& StaticDatas.deviceData.getLoginId() != null) {
			String deviceID = StaticDatas.deviceData.getLoginId().toUpperCase();
			Cursor mCursor = mDb.query(true, TABLE_NAME, new String[] { INDEX_ID,
					DEVICEID, STATE, DAY, HOUR, MINUTES, AUTODATE,
					MANUALSTATE, MANUALDATE }, DEVICEID + "=?",
					new String[] { deviceID }, null, null, null, null);
			if (mCursor.getCount() != 0) {
				mCursor.moveToFirst();
				boolean state = mCursor.getInt(2) == 1;
				String day = mCursor.getString(3);
				String hour = mCursor.getString(4);
				String minutes = mCursor.getString(5);
				String autodate = mCursor.getString(6);
				boolean manualState = mCursor.getInt(7) == 1;
				String manualDate = mCursor.getString(8);
				leakData = new LeakData();
				leakData.setState(state);
				leakData.setDate(day);
				leakData.setHour(hour);
				leakData.setMinutes(minutes);
				leakData.setDatetime(autodate);
				leakData.setManualState(manualState);
				leakData.setManualDate(manualDate);
			}
			mCursor.close();
		}
		return leakData;
	}

}
