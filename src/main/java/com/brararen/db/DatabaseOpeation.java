/*
 * Opens the application's SQLite database file at version 4 through SDCardSQLiteOpenHelper and
 * builds its schema from an SQL script in the app assets. Each table class shown here creates one
 * of these in open() and closes it in close().
 */
package com.brararen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brararen.toole.Tooles;

import java.io.IOException;

/**
 * <p>
 * Description:数据库操作类
 * </p>
 * 
 */
public class DatabaseOpeation extends SDCardSQLiteOpenHelper {

	/**
	 * Kept so onCreate can reach the assets.
	 */
	private Context context;

	public DatabaseOpeation(Context context) {
		super(context, "wlzn.db", null, 4);
		this.context = context;
	}

	// 第一次创建数据库的时候，调用该方法
	@Override
	public void onCreate(SQLiteDatabase db) {
		// If the asset cannot be read, the IOException is caught and onCreate returns with no
		// tables created.
		try {
			String sql = Tooles.readFilebyFilePath(Tooles.getAssetsManger(context).open(
					"mysdcard.sql"));

			if (!"".equals(sql)) {
				// The script is split on ';' and each piece is run separately, because execSQL
				// runs a single statement per call.
				String[] sqls = sql.split(";");
				for (int i = 0; i < sqls.length; i++) {
					db.execSQL(sqls[i]);
				}
			}
		} catch (IOException e) {

		}

	}

	// 升级数据库
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// All listed tables are dropped and onCreate then rebuilds them from the script, so an
		// upgrade discards every stored row. The last statement has no trailing ';', so the split
		// yields no empty piece.
		String sql = "drop table if exists [Devices];" + 
				"drop table if exists [autoDevice];" + 
				"drop table if exists [Channels];" + 
				"drop table if exists [ControlChannels];" + 
				"drop table if exists [Leaks];" + 
				"drop table if exists [ControlSwitchs];"+
				"drop table if exists [Wiring];"+
				"drop table if exists [Macs];"+
				"drop table if exists [Executes];"+
				"drop table if exists [ExecuteChannels]"
				;
		String[] sqls = sql.split(";");
		for (int i = 0; i < sqls.length; i++) {
			db.execSQL(sqls[i]);
		}

		this.onCreate(db);

	}

}
