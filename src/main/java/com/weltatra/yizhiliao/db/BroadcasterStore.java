package com.weltatra.yizhiliao.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltatra.yizhiliao.entity.SimpleBroadcaster;

import java.util.List;

/**
 * The nickname and portrait of chat peers, by uid, for the chat headers and the message list.
 */
public class BroadcasterStore {

	private static final BroadcasterStore instance = new BroadcasterStore();

	public static BroadcasterStore getInstance() {
		return instance;
	}

	/** null when the uid was never saved. */
	public SimpleBroadcaster getBroadcaster(String uid) {
		try (Cursor c = DbHelper.getInstance().getReadableDatabase().rawQuery(
				"SELECT nickname, portrait FROM broadcaster WHERE uid = ?", new String[]{uid})) {
			if (!c.moveToFirst()) {
				return null;
			}
			SimpleBroadcaster broadcaster = new SimpleBroadcaster();
			broadcaster.setUid(uid);
			broadcaster.setNickname(c.getString(0));
			broadcaster.setPortrait(c.getString(1));
			return broadcaster;
		}
	}

	/** Replaces what was saved for the same uid. */
	public void saveBroadcaster(SimpleBroadcaster broadcaster) {
		ContentValues values = new ContentValues();
		values.put("uid", broadcaster.getUid());
		values.put("nickname", broadcaster.getNickname());
		values.put("portrait", broadcaster.getPortrait());
		DbHelper.getInstance().getWritableDatabase()
				.insertWithOnConflict("broadcaster", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void save(SimpleBroadcaster broadcaster) {
		saveBroadcaster(broadcaster);
	}

	public void saveAll(List<SimpleBroadcaster> broadcasters) {
		for (SimpleBroadcaster broadcaster : broadcasters) {
			saveBroadcaster(broadcaster);
		}
	}
}
