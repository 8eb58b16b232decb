/*
 * Holds a single MessageBase; the constructor sets it and the getter returns it as given.
 */
package com.weltatra.yizhiliao.entity;

/**
 * The signalling envelope: {@code {"message": {...}}}.
 */
public class Message {

	private MessageBase message;

	public Message(MessageBase message) {
		this.message = message;
	}

	public MessageBase getMessage() {
		return message;
	}
}
