package com.weltatra.yizhiliao.result;

/**
 * The channel opened for a call.
 */
public class ChannelResult extends BaseResult {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {

		private String channel;

		public String getChannel() {
			return channel;
		}
	}
}
