/*
 * Starts the web screen and the ban-notice screen from intents under Robolectric and checks what
 * they show and send. A loopback HTTP server serves pages titled after their paths and records
 * each request's headers, and the PageLoadingWebView shadow fetches those pages over real HTTP and
 * reports them finished, so the title bar and the sent headers can be checked. The web tests then
 * drive the page's "app" bridge, the WebViewClient's routing and the WebChromeClient's file
 * chooser, reading started intents from the activity shadow. The ban tests pass a JSON notice as
 * the "intend_data" extra and inspect the resulting AlertDialog and broadcast. setUp must run
 * before page(), which reads the server's port.
 */
package com.weltatra.yizhiliao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.weltatra.yizhiliao.activity.ConverWebActivity;
import com.weltatra.yizhiliao.activity.DialogActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.util.PrefsUtil;
import com.weltatra.yizhiliao.util.ScreenInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens started by an intent alone: the web page (ConverWebActivity) and the ban notice
 * (DialogActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WebAndBanTest.PageLoadingWebView.class, WebAndBanTest.EngineFileChooserParams.class})
public class WebAndBanTest {

	@Rule
	public final TestRule freshApp = AppTestSupport.freshApp();

	// Bound to port 0 in setUp so the system picks a free port, which page() reads back; stopped
	// in tearDown after every test.
	private HttpServer pages;
	// Written on the server's thread and read on the test thread, hence concurrent; a second
	// request to the same path replaces the first one's headers.
	private final Map<String, Headers> requests = new ConcurrentHashMap<>();

	@Before
	public void setUp() throws Exception {
		// Stored before any screen starts, so the web screen has it to send as the "appkey"
		// header.
		PrefsUtil.getInstance().putString("apikey", "apikey-10001");
		// The web pages: "/x" is titled "Page /x"; each request's headers are kept by path.
		pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The context "/" is a prefix of every path, so this handler answers all requests, e.g.
		// "/a" gets a page titled "Page /a".
		pages.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.put(path, exchange.getRequestHeaders());
			byte[] page = ("<html><head><title>Page " + path + "</title></head><body></body></html>")
					.getBytes(StandardCharsets.UTF_8);
			// The exact body length becomes Content-Length; passing 0 here would switch the
			// response to chunked.
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		pages.start();
	}

	@After
	public void tearDown() {
		// A delay of 0 stops at once, without waiting for exchanges still running.
		pages.stop(0);
	}

	@Test
	public void webScreenSendsTheHeadersShowsTheTitleAndBackClosesIt() {
		Activity web = startWeb(page("/a"));
		// The title appears only after the shadow's request reached the server, so once this
		// returns requests.get("/a") is set.
		waitForTitle(web, "Page /a");

		Headers sent = requests.get("/a");
		assertEquals("apikey-10001", sent.getFirst("appkey"));
		assertEquals(MyApplication.getInstance().getLanguage(), sent.getFirst("user-language"));
		// The shadow sends its user agent from the WebView's settings, so this checks what the
		// screen put in its WebSettings.
		assertEquals(ScreenInfo.getInstance().getUserAgent(), sent.getFirst("user-agent"));

		web.findViewById(R.id.top_bar_backImg).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void linkToOpensHttpLinksInTheWebScreenAndOthersInTheSystem() throws Exception {
		Activity web = startWeb(page("/a"));
		waitForTitle(web, "Page /a");
		// The object the screen registered with addJavascriptInterface under the name "app".
		Object bridge = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("app");
		Method linkTo = bridge.getClass().getMethod("linkTo", String.class);
		assertTrue(linkTo.isAnnotationPresent(JavascriptInterface.class));
		// Needed because the bridge's class may not be public, and invoking even a public method
		// of such a class by reflection is otherwise refused.
		linkTo.setAccessible(true);

		// A page calls it on the engine's own thread.
		Thread engine = new Thread(() -> {
			try {
				// Runs off the main thread, as a page's call would.
				linkTo.invoke(bridge, page("/b"));
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		engine.start();
		// Waiting here makes sure linkTo has returned before the new screen is looked for.
		engine.join();
		waitForTitle(AppTestSupport.nextScreen(web), "Page /b");

		// A non-HTTP link must leave the app as an ACTION_VIEW intent carrying the same URI.
		linkTo.invoke(bridge, "market://details?id=com.example");
		Intent other = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, other.getAction());
		assertEquals("market://details?id=com.example", other.getDataString());
		// another site's page is not opened in the app, where it would reach the bridge
		linkTo.invoke(bridge, "https://example.com/b");
		assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());
	}

	@Test
	public void thePageNavigatesOnTheApiHostOnlyAndOpensOtherSitesOutside() {
		Activity web = startWeb(page("/a"));
		WebView view = web.findViewById(R.id.webview);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// false lets the WebView load the URL itself; true means the client handled it, here by
		// starting an outside viewer.
		assertFalse(client.shouldOverrideUrlLoading(view, page("/b")));
		assertTrue(client.shouldOverrideUrlLoading(view, "https://example.com/x"));
		Intent other = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, other.getAction());
		assertEquals("https://example.com/x", other.getDataString());
	}

	@Test
	public void fileChooserReturnsThePickedFile() {
		Activity web = startWeb(page("/a"));
		WebView view = web.findViewById(R.id.webview);
		// An array cell, because the callback lambda can only capture effectively final variables.
		final Uri[][] picked = new Uri[1][];
		// true means the client keeps the callback and will answer it later.
		assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> picked[0] = uris,
				new WebChromeClient.FileChooserParams() {
					public int getMode() { return MODE_OPEN; }
					public String[] getAcceptTypes() { return new String[]{"image/*"}; }
					public boolean isCaptureEnabled() { return false; }
					public CharSequence getTitle() { return null; }
					public String getFilenameHint() { return null; }
					public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
				}));
		Intent chooser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		assertEquals(Uri.parse("content://media/1"), picked[0][0]);
	}

	@Test
	public void banDialogShowsReasonAndHoursAndItsButtonSendsTheBroadcast() {
		final boolean[] received = new boolean[1];
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received[0] = true;
			}
		}, new IntentFilter("forbid_cutdown_video"), Context.RECEIVER_NOT_EXPORTED);
		// "data" is itself JSON inside a JSON string, escaped once for Java and once for JSON, so
		// the screen must parse it a second time to get 24 hours and the reason "Spam".
		Activity ban = startBan("{\"message\":\"Account restricted\",\"data\":\"{\\\"durationInHours\\\":24,\\\"reason\\\":\\\"Spam\\\"}\"}");

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Account restricted", shadowOf(dialog).getTitle().toString());
		// Reason, a line break, the forbid_time text, the hours, then the hour text, e.g. "Spam\n"
		// + forbid_time + "24" + hour.
		assertEquals("Spam\n" + ban.getString(R.string.forbid_time) + 24 + ban.getString(R.string.hour),
				shadowOf(dialog).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper's queue, which delivers the broadcast to the receiver.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(received[0]);
		assertTrue(ban.isFinishing());
	}

	@Test
	public void banNoticeWithBadJsonStillOpens() {
		startBan("{not json");
		// A notice that is not JSON must still bring up a dialog rather than end the screen.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	private String page(String path) {
		return "http://127.0.0.1:" + pages.getAddress().getPort() + path;
	}

	private static Activity startWeb(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConverWebActivity.class);
		intent.putExtra("intend_data", url);
		// setup() runs create, start and resume, so the page load has begun when this returns.
		return Robolectric.buildActivity(ConverWebActivity.class, intent).setup().get();
	}

	/** Started as a push starts it; the dialog comes up after the screen's short delay. */
	private static Activity startBan(String notice) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class);
		intent.putExtra("intend_data", notice);
		Activity ban = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		// Advances the main looper's clock by 200 ms so the screen's delayed dialog runs; a delay
		// longer than that would leave no dialog to find.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return ban;
	}

	private static void waitForTitle(Activity web, String title) {
		TextView titleView = web.findViewById(R.id.top_bar_titleTv);
		// The condition rereads the title view each time it is checked, so it sees the title set
		// after onPageFinished.
		AppTestSupport.waitFor(() -> title.equals(titleView.getText().toString()));
	}

	/**
	 * The test's web engine: loads the page over HTTP with the given headers and the settings' user
	 * agent, then tells the screen's WebViewClient the page finished, with the page's title.
	 */
	@Implements(WebView.class)
	public static class PageLoadingWebView extends ShadowWebView {
		/**
		 * The WebView this shadow stands behind.
		 */
		@RealObject
		private WebView webView;
		/**
		 * Written on the loader thread and read on the main thread through getTitle.
		 */
		private volatile String title;

		@Implementation
		protected void loadUrl(String url, Map<String, String> headers) {
			// Keeps ShadowWebView's record of the last URL and headers.
			super.loadUrl(url, headers);
			// Read here on the caller's thread, before the loader thread starts.
			String agent = webView.getSettings().getUserAgentString();
			new Thread(() -> {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					headers.forEach(connection::setRequestProperty);
					connection.setRequestProperty("User-Agent", agent);
					try (InputStream in = connection.getInputStream()) {
						// The first <title> on a single line, e.g. "<title>Page /a</title>" gives
						// "Page /a"; a page without one gets the URL as its title.
						Matcher m = Pattern.compile("<title>(.*)</title>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
						title = m.find() ? m.group(1) : url;
					}
					// The title is set before this post, so the screen reading getTitle in
					// onPageFinished on the main thread sees it.
					new Handler(Looper.getMainLooper()).post(() -> getWebViewClient().onPageFinished(webView, url));
				} catch (Exception e) {
					// Ends only the loader thread; no onPageFinished is posted, so the title never
					// changes.
					throw new AssertionError(e);
				}
			}).start();
		}

		@Implementation
		protected String getTitle() {
			// Null until a load has read a page.
			return title;
		}
	}

	/** The web engine's reading of a file chooser's answer: the picked file. */
	@Implements(WebChromeClient.FileChooserParams.class)
	public static class EngineFileChooserParams {
		@Implementation
		protected static Uri[] parseResult(int resultCode, Intent data) {
			// One element, the picked Uri, for RESULT_OK with data; a cancel or a missing intent
			// gives null.
			return resultCode == Activity.RESULT_OK && data != null ? new Uri[]{data.getData()} : null;
		}
	}
}
