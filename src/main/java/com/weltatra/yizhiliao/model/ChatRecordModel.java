package com.weltatra.yizhiliao.model;

import com.weltatra.yizhiliao.entity.SimpleBroadcaster;

/**
 * One conversation of the message list: the peer, the last message and how many are unread.
 */
public class ChatRecordModel extends SimpleBroadcaster {

	/**
	 * The text of the newest record.
	 */
	private String message;
	/**
	 * Time of the newest record, in ms.
	 */
	private long ltime;
	private int unreadCount;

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
