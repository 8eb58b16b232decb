package com.weltatra.yizhiliao.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.model.ChatRecordModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat records of all conversations, one table row per message. chat_type 0 is received and 1
 * sent; read_state 0 is unread and 1 read; send_state 0 sent, 1 failed and 2 sending.
 */
public class ChatRecordDao {

	private static final String[] COLUMNS = {"id", "uid", "message_id", "message", "ltime",
			"read_state", "chat_type", "send_state", "extra"};

	private static final ChatRecordDao instance = new ChatRecordDao();

	public static ChatRecordDao getInstance() {
		return instance;
	}

	private SQLiteDatabase db() {
		return DbHelper.getInstance().getWritableDatabase();
	}

	/** The record gets the id of its new row. */
	public void insert(ChatRecord record) {
		record.setId(db().insert("chat_record", null, toValues(record)));
	}

	/** Writes the record back over the row of its id. */
	public void updateRecord(ChatRecord record) {
		db().update("chat_record", toValues(record), "id = ?",
				new String[]{String.valueOf(record.getId())});
	}

	public void update(ChatRecord record) {
		updateRecord(record);
	}

	/** null when no record has that signalling message id. */
	public ChatRecord findByMessageId(String messageID) {
		List<ChatRecord> records = query("message_id = ?", new String[]{messageID}, "id", "1");
		return records.isEmpty() ? null : records.get(0);
	}

	/** The newest records of the chat with uid, newest first. */
	public List<ChatRecord> getRecordsLimit(String uid, int limit) {
		return query("uid = ?", new String[]{uid}, "id DESC", String.valueOf(limit));
	}

	/** The next older page: the newest records with an id below beforeId, newest first. */
	public List<ChatRecord> getRecordsBefore(String uid, int limit, long beforeId) {
		return query("uid = ? AND id < ?", new String[]{uid, String.valueOf(beforeId)}, "id DESC",
				String.valueOf(limit));
	}

	/** The received records of the chat not read yet, oldest first. */
	public List<ChatRecord> getUnreadRecords(String uid) {
		return query("uid = ? AND chat_type = 0 AND read_state = 0", new String[]{uid}, "id", null);
	}

	public int getUnreadCount(String uid) {
		return (int) DatabaseUtils.queryNumEntries(db(), "chat_record",
				"uid = ? AND chat_type = 0 AND read_state = 0", new String[]{uid});
	}

	public void markAsRead(String uid) {
		ContentValues values = new ContentValues();
		values.put("read_state", 1);
		db().update("chat_record", values, "uid = ?", new String[]{uid});
	}

	/** Deletes the whole conversation with uid. */
	public void deleteRecord(String uid) {
		db().delete("chat_record", "uid = ?", new String[]{uid});
	}

	/**
	 * One row per conversation, the most recent first: the peer with its stored nickname and
	 * portrait, the newest record's text and time, and the count of unread received records.
	 */
	public List<ChatRecordModel> getRecords() {
		List<ChatRecordModel> models = new ArrayList<>();
		try (Cursor c = db().rawQuery("SELECT r.uid, b.nickname, b.portrait, r.message, r.ltime,"
				+ " (SELECT COUNT(*) FROM chat_record u WHERE u.uid = r.uid AND u.chat_type = 0"
				+ " AND u.read_state = 0)"
				+ " FROM chat_record r LEFT JOIN broadcaster b ON b.uid = r.uid"
				+ " WHERE r.id = (SELECT MAX(id) FROM chat_record WHERE uid = r.uid)"
				+ " ORDER BY r.id DESC", null)) {
			while (c.moveToNext()) {
				ChatRecordModel model = new ChatRecordModel();
				model.setUid(c.getString(0));
				model.setNickname(c.getString(1));
				model.setPortrait(c.getString(2));
				model.setMessage(c.getString(3));
				model.setLtime(c.getLong(4));
				model.setUnreadCount(c.getInt(5));
				models.add(model);
			}
		}
		return models;
	}

	private List<ChatRecord> query(String selection, String[] selectionArgs, String orderBy,
			String limit) {
		List<ChatRecord> records = new ArrayList<>();
		try (Cursor c = db().query("chat_record", COLUMNS, selection, selectionArgs, null, null,
				orderBy, limit)) {
			while (c.moveToNext()) {
				ChatRecord record = new ChatRecord();
				record.setId(c.getLong(0));
				record.setUid(c.getString(1));
				record.setMessageID(c.getString(2));
				record.setMessage(c.getString(3));
				record.setLtime(c.getLong(4));
				record.setReadState(c.getInt(5));
				record.setChatType(c.getInt(6));
				record.setSendState(c.getInt(7));
				record.setExtra(c.getString(8));
				records.add(record);
			}
		}
		return records;
	}

	private ContentValues toValues(ChatRecord record) {
		ContentValues values = new ContentValues();
		values.put("uid", record.getUid());
		values.put("message_id", record.getMessageID());
		values.put("message", record.getMessage());
		values.put("ltime", record.getLtime());
		values.put("read_state", record.getReadState());
		values.put("chat_type", record.getChatType());
		values.put("send_state", record.getSendState());
		values.put("extra", record.getExtra());
		return values;
	}
}
