package com.weltatra.yizhiliao.entity;

/**
 * A gift of the gift list, or a received gift or red packet.
 */
public class Gifts {

	/** The gift id; -1 is a red packet. */
	private int uid;
	private String name;
	/** Icon URL. */
	private String icon;
	/** Price. */
	private int diamonds;
	/** Count, for a red packet. */
	private int quantity;
	/** Red-packet text. */
	private String message;

	public int getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public int getDiamonds() {
		return diamonds;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getMessage() {
		return message;
	}
}
