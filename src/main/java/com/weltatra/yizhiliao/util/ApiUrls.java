package com.weltatra.yizhiliao.util;

import android.net.Uri;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.MyApplication;

/**
 * The URLs of the app's API. They all hang off one base URL, read from the api_base_url setting
 * and replaced by setCheckUrl when the config picks a server.
 */
public class ApiUrls {

	private static String base;

	public static String LOGIN_URL;
	public static String CONFIG_URL;
	public static String MY_INFO_URL;
	public static String GIFT_LIST_URL;
	public static String SEND_GIFT_URL;
	public static String SEND_MESSAGE_URL;
	public static String LIKE_URL;
	public static String BLACKLIST_URL;
	public static String REPORT_URL;
	public static String CHANNEL_URL;
	public static String JOIN_KEY_URL;
	public static String RENEW_KEY_URL;
	public static String END_CALL_URL;
	public static String CANCEL_CALL_URL;
	public static String CALL_RECORD_URL;
	public static String STORAGE_URL;
	public static String UPLOAD_URL;
	public static String uploadVideoUrl;

	static {
		setCheckUrl(MyApplication.getInstance().getString(R.string.api_base_url));
	}

	public static void setCheckUrl(String url) {
		base = url.endsWith("/") ? url : url + "/";
		LOGIN_URL = base + "user/login";
		CONFIG_URL = base + "config";
		MY_INFO_URL = base + "user/me";
		GIFT_LIST_URL = base + "gift/list";
		SEND_GIFT_URL = base + "gift/send";
		SEND_MESSAGE_URL = base + "message/send";
		LIKE_URL = base + "user/like";
		BLACKLIST_URL = base + "user/blacklist";
		REPORT_URL = base + "user/report";
		CHANNEL_URL = base + "call/channel";
		JOIN_KEY_URL = base + "call/joinkey";
		RENEW_KEY_URL = base + "call/renew";
		END_CALL_URL = base + "call/end";
		CANCEL_CALL_URL = base + "call/cancel";
		CALL_RECORD_URL = base + "call/records";
		STORAGE_URL = base + "storage/key";
		// multipart part "pic" (HttpUtil.uploadImage); "?key=<remote path>" keeps the file under that key
		UPLOAD_URL = base + "storage/upload";
		uploadVideoUrl = base + "auth/video";
	}

	/** Whether url is an http(s) page of the API server's host, e.g. the app's own web pages. */
	public static boolean isApiPage(String url) {
		Uri uri = Uri.parse(url);
		return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
				&& Uri.parse(base).getHost().equals(uri.getHost());
	}

	public static String submitPhoneUrl() {
		return base + "auth/phone";
	}

	public static String getBroadcasterInfoUrl(String uid) {
		return base + "user/info?uid=" + encode(uid);
	}

	public static String giftInfoUrl(String receipt) {
		return base + "gift/info?receipt=" + encode(receipt);
	}

	/** Robot (customer-service) messages created after the given time in ms, e.g. the robot_time pref. */
	public static String getRobotMessageUrl(String since) {
		return base + "robot/messages?since=" + encode(since);
	}

	/** The states of the given orders, ids separated by commas, e.g. the order pref. */
	public static String getOrderStateUrl(String orders) {
		return base + "order/state?orders=" + encode(orders);
	}

	private static String encode(String value) {
		return value == null ? "" : Uri.encode(value);
	}
}
