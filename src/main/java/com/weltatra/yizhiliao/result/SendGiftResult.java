package com.weltatra.yizhiliao.result;

/**
 * The answer to sending a gift.
 */
public class SendGiftResult extends BaseResult {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {

		/** Server time in ms. */
		private long time;
		/** The new balance. */
		private int deposit;
		/** The receipt id the peer looks the gift up by. */
		private String uid;

		public long getTime() {
			return time;
		}

		public int getDeposit() {
			return deposit;
		}

		public String getUid() {
			return uid;
		}
	}
}
