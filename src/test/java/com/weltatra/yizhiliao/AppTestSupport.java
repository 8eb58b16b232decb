package com.weltatra.yizhiliao;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.weltatra.yizhiliao.activity.CallingChatActivity;
import com.weltatra.yizhiliao.activity.ChatActivity;
import com.weltatra.yizhiliao.activity.LoginActivity;
import com.weltatra.yizhiliao.activity.MainActivity;
import com.weltatra.yizhiliao.activity.MemberInfoNewActy;
import com.weltatra.yizhiliao.activity.RemoteVideoCallActy;
import com.weltatra.yizhiliao.activity.VideoChatAnchorActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.util.AppConfig;
import com.weltatra.yizhiliao.util.DialogUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import butterknife.internal.DebouncingOnClickListener;
import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;
import io.agora.openvcall.model.MyEngineEventHandler;
import io.agora.rtc.IRtcEngineEventHandler;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh start for each test, logging in and the peers' signalling clients,
 * waiting on the main looper while the app's background work answers, and following the screens an
 * activity starts.
 */
public final class AppTestSupport {

	/** The signalling clients that tests started; all logged out after each test. */
	private static final List<AgoraAPIOnlySignal> peers = new ArrayList<>();

	private AppTestSupport() {
	}

	/**
	 * Each test class's rule: the API stand-in up (once per run), the statics as a new process has
	 * them (Robolectric renews the application, not the classes), and after the test the app's and
	 * the peers' signalling clients offline, so that none of them answers in a later test.
	 */
	public static TestRule freshApp() {
		return new ExternalResource() {
			@Override
			protected void before() throws Exception {
				server.ApiServer.start();
				MyApplication.giftList.clear();
				MyApplication.setBroadcaster(null);
				MyApplication.lastLoadTime = 0;
				AppConfig.currentChatUid = "";
				AppConfig.pendingData = null;
				AppConfig.imageDir = AppConfig.getFilePath("images");
				MainActivity.instance = null;
				ChatActivity.isActive = false;
				MemberInfoNewActy.isActive = false;
				CallingChatActivity.inForeground = false;
				VideoChatAnchorActivity.resumed = false;
				RemoteVideoCallActy.isRunning = false;
				AgoraOnlySignal.getInstance().releaseLoginCallback();
				AgoraOnlySignal.getInstance().removeHandler();
				AgoraOnlySignal.getInstance().setEndByPeerListener(null);
				// Butter Knife takes no click until the main looper has run after the last one.
				Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
				debounce.setAccessible(true);
				debounce.setBoolean(null, true);
				// A spinner left by an earlier test belongs to a window whose frames are gone.
				Field loading = DialogUtil.class.getDeclaredField("loading");
				loading.setAccessible(true);
				loading.set(null, null);
			}

			@Override
			protected void after() {
				AgoraOnlySignal.getInstance().releaseLoginCallback();
				AgoraOnlySignal.getInstance().loginOut();
				peers.forEach(AgoraAPIOnlySignal::logout);
				waitFor(() -> !AgoraOnlySignal.getInstance().isOnline() && peers.stream().allMatch(p -> p.isOnline() == 0));
				peers.clear();
			}
		};
	}

	/** Logs uid in through the log-in screen, as a user does: the main screen, once it has loaded. */
	public static Activity logIn(String uid) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_uid)).setText(uid);
		login.findViewById(R.id.login_button).performClick();
		Activity main = nextScreen(login);
		waitFor(() -> !MyApplication.giftList.isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
		return main;
	}

	/** A signalling client of the test's own, logged in as uid, playing a peer. */
	public static AgoraAPIOnlySignal peer(String uid, NativeAgoraAPI.CallBack callback) {
		String appId = PrefsUtil.getInstance().getString("AGORA_APPID");
		AgoraAPIOnlySignal peer = AgoraAPIOnlySignal.getInstance(RuntimeEnvironment.getApplication(), appId);
		peer.callbackSet(callback);
		peer.login2(appId, uid, "token-" + uid, 0, "", 60, 5);
		peers.add(peer);
		waitFor(() -> peer.isOnline() == 1);
		return peer;
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				ShadowLooper.idleMainLooper();
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Answers the permission request the screen made as a user who allows them all. */
	public static void grantPermissions(Activity activity) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request != null) {
			shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
			int[] granted = new int[request.requestedPermissions.length];
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		}
	}

	/** Waits for the next screen the activity starts, and brings it up as the system would. */
	public static Activity nextScreen(Activity from) {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
		try {
			Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, next[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the screens' clocks run: the main looper's clock moves only when told. */
	public static void passSeconds(int seconds) {
		for (int i = 0; i < seconds * 10; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	/** The app's video engine's event handler, to play the engine's own reports. */
	public static IRtcEngineEventHandler engineEvents() throws Exception {
		Field handler = MyEngineEventHandler.class.getDeclaredField("rtcEventHandler");
		handler.setAccessible(true);
		return (IRtcEngineEventHandler) handler.get(MyApplication.getInstance().getWorkerThread().eventHandler());
	}

	/** The text of the view with this id. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts the screen shows, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
