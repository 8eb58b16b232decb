package com.weltatra.yizhiliao.result;

/**
 * The app's settings from the server: {@code data.config}.
 */
public class ConfigResult extends BaseResult {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {

		private Config config;

		public Config getConfig() {
			return config;
		}
	}

	public static class Config {

		/** "0" or "false" turns subscriptions off. */
		private String subscription;
		/** "true" or "1" turns the third-party login on. */
		private String oauthLoginEnabled;

		public String getSubscription() {
			return subscription;
		}

		public String getOauthLoginEnabled() {
			return oauthLoginEnabled;
		}
	}
}
