package com.weltatra.yizhiliao.net;

import android.os.Handler;
import android.os.Looper;

import com.weltatra.web.http.HttpCallback;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.JsonUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's API requests. They go through HttpManager one after another on one background
 * thread, so they are answered in the order they are made: the raw body is handed to
 * HttpCallback.onSuccess on the main thread, or onFailure is called there when no answer came
 * back ("net_error"). Bodies are JSON objects.
 */
public class ApiClient {

	private static final ApiClient instance = new ApiClient();

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static ApiClient getInstance() {
		return instance;
	}

	/** Logs the user in; "data" holds uid, apikey, the signalling token and the profile as "user". */
	public void login(String uid, HttpCallback callback) {
		post(ApiUrls.LOGIN_URL, callback, "uid", uid);
	}

	public void requestConfig(HttpCallback callback) {
		get(ApiUrls.CONFIG_URL, callback);
	}

	/** A user's profile (BroadcasterInfoResult). */
	public void requestUserInfo(String uid, HttpCallback callback) {
		get(ApiUrls.getBroadcasterInfoUrl(uid), callback);
	}

	public void getBroadcasterInfo(String uid, HttpCallback callback) {
		requestUserInfo(uid, callback);
	}

	public void getUserInfo(String uid, HttpCallback callback) {
		requestUserInfo(uid, callback);
	}

	/** The own profile (BroadcasterInfoResult). */
	public void requestMyInfo(HttpCallback callback) {
		get(ApiUrls.MY_INFO_URL, callback);
	}

	public void getUserInfo(HttpCallback callback) {
		requestMyInfo(callback);
	}

	/** The gifts on offer, a list of Gifts in "data". */
	public void getGiftList(HttpCallback callback) {
		get(ApiUrls.GIFT_LIST_URL, callback);
	}

	/** Sends a gift to a user (SendGiftResult; result 8 when the deposit is short). */
	public void sendGift(String giftId, String toUid, String count, HttpCallback callback) {
		post(ApiUrls.SEND_GIFT_URL, callback, "giftId", giftId, "toUid", toUid, "count", count);
	}

	/** The gift of a receipt that sendGift gave (GiftInfoResult). */
	public void getGiftInfo(String receipt, HttpCallback callback) {
		get(ApiUrls.giftInfoUrl(receipt), callback);
	}

	/** Type 0 text, 1 gift request, 2 recharge request, 3 picture (SendMsgResult). */
	public void sendMessage(String toUid, String text, int type, HttpCallback callback) {
		post(ApiUrls.SEND_MESSAGE_URL, callback, "toUid", toUid, "text", text, "type", type);
	}

	/** State 1 likes, 0 unlikes. */
	public void likeBroadcaster(String uid, int state, HttpCallback callback) {
		post(ApiUrls.LIKE_URL, callback, "uid", uid, "state", state);
	}

	/** A call channel to the callee (ChannelResult; result 8 when the deposit is short). */
	public void getChannel(String calleeUid, HttpCallback callback) {
		post(ApiUrls.CHANNEL_URL, callback, "uid", calleeUid);
	}

	public void getJoinKey(String channel, HttpCallback callback) {
		post(ApiUrls.JOIN_KEY_URL, callback, "channel", channel);
	}

	public void renewKey(String channel, HttpCallback callback) {
		post(ApiUrls.RENEW_KEY_URL, callback, "channel", channel);
	}

	/** Hangs up; the call is charged to the caller. */
	public void endCall(String channel, HttpCallback callback) {
		post(ApiUrls.END_CALL_URL, callback, "channel", channel);
	}

	/** Cancels a call that was never answered. */
	public void cancelCall(String channel, HttpCallback callback) {
		post(ApiUrls.CANCEL_CALL_URL, callback, "channel", channel);
	}

	private void get(String url, HttpCallback callback) {
		send(url, null, callback);
	}

	/** keyValues: name, value, name, value... */
	private void post(String url, HttpCallback callback, Object... keyValues) {
		Map<String, Object> body = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			body.put((String) keyValues[i], keyValues[i + 1]);
		}
		send(url, JsonUtil.toJson(body), callback);
	}

	private void send(final String url, final String body, final HttpCallback callback) {
		executor.execute(() -> {
			final String result = body == null ? HttpManager.getInstance().get(url)
					: HttpManager.getInstance().postJson(url, body);
			new Handler(Looper.getMainLooper()).post(() -> {
				if ("net_error".equals(result)) {
					callback.onFailure(Collections.singletonMap("url", url));
				} else {
					callback.onSuccess(result);
				}
			});
		});
	}
}
