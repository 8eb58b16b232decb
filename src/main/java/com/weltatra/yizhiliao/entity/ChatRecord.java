package com.weltatra.yizhiliao.entity;

/**
 * One chat message in the local database.
 */
public class ChatRecord {

	/** Database key, rising with insertion. */
	private long id;
	/** Time in ms. */
	private long ltime;
	/** Signalling message id, "<sender uid>_<ms>". */
	private String messageID;
	/** The peer's uid. */
	private String uid;
	/** The text, or a picture URL or path when the extra is of type "3". */
	private String message;
	/** 0 unread, 1 read. */
	private int readState;
	/** 0 received, 1 sent. */
	private int chatType;
	/** 0 sent, 1 failed, 2 sending. */
	private int sendState;
	/** null, a marker ("tag_chat_msg", "tag_chat_robot") or an ExtraEntity JSON. */
	private String extra;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getLtime() {
		return ltime;
	}

	public void setLtime(long ltime) {
		this.ltime = ltime;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getReadState() {
		return readState;
	}

	public void setReadState(int readState) {
		this.readState = readState;
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
