/*
 * Abstract SQLiteOpenHelper that passes name, cursor factory and version straight to the platform
 * helper, leaving onCreate and onUpgrade to subclasses.
 */
package com.brararen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类，数据库文件放在应用的数据库目录（context.getDatabasePath(name)）
 */
public abstract class SDCardSQLiteOpenHelper extends SQLiteOpenHelper {

	public SDCardSQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
}
