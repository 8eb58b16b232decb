package com.weltatra.yizhiliao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: chat records and the cached profiles of chat peers. MyApplication
 * calls {@link #init(Context)} before any DAO opens it.
 */
public class DbHelper extends SQLiteOpenHelper {

	private static DbHelper instance;

	private DbHelper(Context context) {
		super(context, "yizhiliao.db", null, 1);
	}

	public static void init(Context context) {
		instance = new DbHelper(context.getApplicationContext());
	}

	public static DbHelper getInstance() {
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE chat_record (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT,"
				+ " message_id TEXT, message TEXT, ltime INTEGER, read_state INTEGER,"
				+ " chat_type INTEGER, send_state INTEGER, extra TEXT)");
		db.execSQL("CREATE INDEX chat_record_uid ON chat_record (uid)");
		db.execSQL("CREATE TABLE broadcaster (uid TEXT PRIMARY KEY, nickname TEXT, portrait TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
