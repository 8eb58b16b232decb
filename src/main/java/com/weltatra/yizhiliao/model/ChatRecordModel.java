package com.weltatra.yizhiliao.model;

/**
 * One conversation of the message list: the peer, the last message and how many are unread.
 */
public class ChatRecordModel {

	private String uid;
	private String nickname;
	private String portrait;
	/**
	 * The text of the newest record.
	 */
	private String message;
	/**
	 * Time of the newest record, in ms.
	 */
	private long ltime;
	private int unreadCount;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getLtime() {
		return ltime;
	}

	public void setLtime(long ltime) {
		this.ltime = ltime;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
}
