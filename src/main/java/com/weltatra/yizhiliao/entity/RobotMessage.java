package com.weltatra.yizhiliao.entity;

/**
 * A customer-service or robot message.
 */
public class RobotMessage {

	/** Epoch ms, as a string. */
	private String createdAt;
	private String text;
	private String senderId;

	public String getCreatedAt() {
		return createdAt;
	}

	public String getText() {
		return text;
	}

	public String getSenderId() {
		return senderId;
	}
}
