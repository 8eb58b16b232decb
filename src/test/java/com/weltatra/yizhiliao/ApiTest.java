package com.weltatra.yizhiliao;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltatra.web.http.HttpCallback;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.net.ApiClient;
import com.weltatra.yizhiliao.net.HttpUtil;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's HTTP layer against the API stand-in: HttpUtil's answers and net.ApiClient's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
		PrefsUtil.getInstance().putString("apikey", "apikey-10001");
	}

	@Test
	public void httpUtilGivesTheBodyOn200AndTokenErrorOn401() {
		String info = ApiUrls.getBroadcasterInfoUrl("10002");
		String message = "{\"toUid\":\"10002\",\"text\":\"hi\",\"type\":0}";
		assertEquals("Bella", data(HttpUtil.get(info)).get("nickname").getAsString());
		assertTrue(data(HttpUtil.postJson(ApiUrls.SEND_MESSAGE_URL, message)).has("time"));

		PrefsUtil.getInstance().putString("apikey", "no-such-key");
		assertEquals("token_error", HttpUtil.get(info));
		assertEquals("token_error", HttpUtil.postJson(ApiUrls.SEND_MESSAGE_URL, message));
	}

	@Test
	public void httpUtilGivesNetErrorWhenNothingListens() throws Exception {
		String url = deadBaseUrl() + "user/me";
		assertEquals("net_error", HttpUtil.get(url));
		assertEquals("net_error", HttpUtil.postJson(url, "{}"));
	}

	@Test
	public void uploadImageSendsTheFileAsPartPic() throws Exception {
		byte[] bytes = new byte[300];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		File file = File.createTempFile("pic", ".bin");
		Files.write(file.toPath(), bytes);
		String key = "test/api-" + System.nanoTime() + ".bin";

		JsonObject answer = json(HttpUtil.uploadImage(ApiUrls.UPLOAD_URL + "?key=" + key, file.getPath()));
		assertEquals(0, answer.get("result").getAsInt());
		assertEquals(key, answer.get("data").getAsString());
		try (InputStream in = new URL(answer.get("url").getAsString()).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}

	@Test
	public void requestUserInfoGetsTheSeededUserOnTheMainThread() throws Exception {
		Answer answer = new Answer();
		ApiClient.getInstance().requestUserInfo("10002", answer);
		AppTestSupport.waitFor(() -> answer.body != null);

		assertTrue(answer.onMainThread);
		JsonObject seed = null;
		try (FileReader in = new FileReader(server.ApiServer.SEED)) {
			for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("users")) {
				seed = "10002".equals(e.getAsJsonObject().get("uid").getAsString()) ? e.getAsJsonObject() : seed;
			}
		}
		BroadcasterInfoResult result = JsonUtil.fromJson(answer.body, BroadcasterInfoResult.class);
		assertEquals(0, result.getResult());
		Broadcaster user = result.getData();
		assertEquals(seed.get("uid").getAsString(), user.getUid());
		assertEquals(seed.get("nickname").getAsString(), user.getNickname());
		assertEquals(seed.get("portrait").getAsString(), user.getPortrait());
		assertEquals(seed.get("charge").getAsInt(), user.getCharge());
		assertEquals(seed.getAsJsonArray("photos").size(), user.getPhotos().size());
	}

	@Test
	public void apiClientCallsOnFailureWhenTheServerIsDown() throws Exception {
		Answer answer = new Answer();
		ApiUrls.setCheckUrl(deadBaseUrl());
		try {
			ApiClient.getInstance().requestUserInfo("10002", answer);
			AppTestSupport.waitFor(() -> answer.failed);
		} finally {
			ApiUrls.setCheckUrl(MyApplication.getInstance().getString(R.string.api_base_url));
		}
		assertNull(answer.body);
		assertTrue(answer.onMainThread);
	}

	private static class Answer extends HttpCallback {
		volatile String body;
		volatile boolean failed;
		boolean onMainThread;

		@Override
		public void onSuccess(String result) {
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
			body = result;
		}

		@Override
		public void onFailure(Map<String, ?> error) {
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
			failed = true;
		}
	}

	/** The base URL of a loopback port that nothing listens on. */
	private static String deadBaseUrl() throws Exception {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/";
		}
	}

	private static JsonObject json(String body) {
		return JsonParser.parseString(body).getAsJsonObject();
	}

	private static JsonObject data(String body) {
		JsonObject answer = json(body);
		assertEquals(body, 0, answer.get("result").getAsInt());
		return answer.getAsJsonObject("data");
	}
}
