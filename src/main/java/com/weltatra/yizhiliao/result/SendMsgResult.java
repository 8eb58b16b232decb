package com.weltatra.yizhiliao.result;

/**
 * The answer to a paid chat message.
 */
public class SendMsgResult extends BaseResult {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {

		/** Server time in ms. */
		private long time;

		public long getTime() {
			return time;
		}
	}
}
