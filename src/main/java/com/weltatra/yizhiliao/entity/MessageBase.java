package com.weltatra.yizhiliao.entity;

/**
 * A signalling message: {@code messageID, content, time, event, request, image, type}. Unset
 * strings are left out of the JSON; a plain text message has no request.
 */
public class MessageBase {

	/** "<sender uid>_<ms>", or "-1" for an event. */
	private String messageID;
	private String content;
	private long time;
	/** "gift", "recharge", "image", "call-end". */
	private String event;
	/** null for plain text; "-2", "-3", "-4" (robot or system push), "3" (picture). */
	private String request;
	private String image;
	/** 2 picture, 10 notice. */
	private int type;

	public MessageBase(String messageID, String content, long time) {
		this.messageID = messageID;
		this.content = content;
		this.time = time;
	}

	public String getMessageID() {
		return messageID;
	}

	public String getContent() {
		return content;
	}

	public long getTime() {
		return time;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
