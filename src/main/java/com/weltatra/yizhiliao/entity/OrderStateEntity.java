package com.weltatra.yizhiliao.entity;

/**
 * The state of a recharge order.
 */
public class OrderStateEntity {

	/** 1: paid. */
	private int status;
	/** The inviter's uid, 0 for none. */
	private long referee;
	private int diamonds;
	/** The payer's uid. */
	private String uid;

	public int getStatus() {
		return status;
	}

	public long getReferee() {
		return referee;
	}

	public int getDiamonds() {
		return diamonds;
	}

	public String getUid() {
		return uid;
	}
}
