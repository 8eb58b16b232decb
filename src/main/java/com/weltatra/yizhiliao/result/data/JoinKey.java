package com.weltatra.yizhiliao.result.data;

import java.io.Serializable;

/**
 * The key to join a call's channel, with the balances it leaves. Travels in intents.
 */
public class JoinKey implements Serializable {

	/** The channel key. */
	private String key;
	private int deposit;
	/** Minutes the own balance lasts, -1 unlimited. */
	private int sustain;
	/** The same for the peer. */
	private int peerSustain;

	public String getKey() {
		return key;
	}

	public int getDeposit() {
		return deposit;
	}

	public int getSustain() {
		return sustain;
	}

	public int getPeerSustain() {
		return peerSustain;
	}
}
