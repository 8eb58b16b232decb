package com.weltatra.yizhiliao.entity;

/**
 * The kind of a chat record, stored as JSON in {@link ChatRecord#getExtra()}.
 */
public class ExtraEntity {

	/** "3" picture, "10" notice, "-2" gift or recharge prompt, "-3" gift or recharge event. */
	private String messageType;
	/** The event name ("gift", "recharge"), a picture URL for "-3", or "". */
	private String extra;

	public ExtraEntity(String messageType, String extra) {
		this.messageType = messageType;
		this.extra = extra;
	}

	public String getMessageType() {
		return messageType;
	}

	public String getExtra() {
		return extra;
	}
}
