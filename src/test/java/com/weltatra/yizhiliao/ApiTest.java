/*
 * Tests the app's HTTP layer against a local server. HttpUtil returns sentinel strings on failure:
 * token_error for a 401 and net_error when nothing accepts the connection. It decodes bodies as
 * UTF-8 even with no charset. ApiClient delivers both success and failure on the main looper,
 * which waitFor runs.
 */
package com.weltatra.yizhiliao;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.weltatra.web.http.HttpCallback;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.net.ApiClient;
import com.weltatra.yizhiliao.net.HttpUtil;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.PrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's HTTP layer against the API stand-in: HttpUtil's error answers and net.ApiClient's
 * callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

	@Rule
	public final TestRule freshApp = AppTestSupport.freshApp();

	@Test
	public void httpUtilGivesTokenErrorOn401() {
		// An unknown key makes the server answer 401, which HttpUtil turns into token_error for
		// both GET and POST.
		PrefsUtil.getInstance().putString("apikey", "no-such-key");
		assertEquals("token_error", HttpUtil.get(ApiUrls.getBroadcasterInfoUrl("10002")));
		assertEquals("token_error", HttpUtil.postJson(ApiUrls.SEND_MESSAGE_URL, "{\"toUid\":\"10002\",\"text\":\"hi\",\"type\":0}"));
	}

	@Test
	public void httpUtilReadsABodyWithoutACharsetAsUtf8() throws Exception {
		String json = "{\"message\":\"\u4f60\u597d\"}";
		// Port 0 lets the system pick a free loopback port, read back later through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = json.getBytes(StandardCharsets.UTF_8);
			// as many servers send JSON: a page type, no charset
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			// The length passed is the byte count of the UTF-8 body, which differs from the
			// string's char count for non-ASCII text.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			// Equality with the original string shows the bytes were decoded as UTF-8 despite the
			// missing charset.
			assertEquals(json, HttpUtil.postJson("http://127.0.0.1:" + server.getAddress().getPort() + "/", "{}"));
		} finally {
			// The server stops at once, even when the assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void apiClientAnswersOnTheMainThreadAndFailsWhenNothingListens() throws Exception {
		PrefsUtil.getInstance().putString("apikey", "apikey-10001");
		Answer answer = new Answer();
		ApiClient.getInstance().requestUserInfo("10002", answer);
		AppTestSupport.waitFor(() -> answer.body != null);
		assertTrue(answer.body.contains("\"nickname\":\"Bella\""));
		assertTrue(answer.onMainThread);

		String dead;
		// The socket closes on leaving the block, so its port is free and a connection to it is
		// refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			dead = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		}
		// HttpUtil maps the refused connection to net_error instead of throwing.
		assertEquals("net_error", HttpUtil.postJson(dead + "user/me", "{}"));
		Answer failure = new Answer();
		// The base URL is process-wide; the finally block restores the configured one so later
		// tests reach the server.
		ApiUrls.setCheckUrl(dead);
		try {
			ApiClient.getInstance().requestUserInfo("10002", failure);
			AppTestSupport.waitFor(() -> failure.failed);
		} finally {
			ApiUrls.setCheckUrl(MyApplication.getInstance().getString(R.string.api_base_url));
		}
		// A failure leaves body null: onSuccess never ran.
		assertNull(failure.body);
		assertTrue(failure.onMainThread);
	}

	private static class Answer extends HttpCallback {
		volatile String body;
		volatile boolean failed;
		boolean onMainThread;

		@Override
		public void onSuccess(String result) {
			// True only if ApiClient posted the result to the main looper rather than calling back
			// on its worker thread.
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
			body = result;
		}

		@Override
		public void onFailure(Map<String, ?> error) {
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
			failed = true;
		}
	}
}
