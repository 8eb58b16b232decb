/*
 * Robolectric tests that drive the app's ringing and in-call screens as the one being called.
 * setUp logs this device in through the log-in screen and starts a peer signalling client; its
 * accept and refuse callbacks are recorded in answers. Each test makes a new channel through the
 * HTTP API and invites. It then follows the screens the app starts with next(), which also keeps
 * them for tearDown to destroy. Engine events are played into the app's own handler, and a second
 * RtcEngine joined to the same channel carries the caller's media.
 */
package com.weltatra.yizhiliao;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltatra.web.http.HttpCallback;
import com.weltatra.yizhiliao.activity.CallingEnd;
import com.weltatra.yizhiliao.activity.RemoteVideoCallActy;
import com.weltatra.yizhiliao.activity.VideoChatAnchorActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.db.ChatRecordDao;
import com.weltatra.yizhiliao.entity.Message;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.net.ApiClient;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;
import io.agora.openvcall.model.AGEventHandler;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import static com.weltatra.yizhiliao.AppTestSupport.passSeconds;
import static com.weltatra.yizhiliao.AppTestSupport.text;
import static com.weltatra.yizhiliao.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The callee's side of a video call: anchor 10002 is logged in on this device, and a signalling
 * client and a video engine of the test's own play caller 10001.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerCallTest {

	/**
	 * A new application state and running API server for each test, with every signalling client
	 * offline afterwards.
	 */
	@Rule
	public final TestRule freshApp = AppTestSupport.freshApp();

	/** What the caller's signalling client heard back: "accept:<channel>", "refuse:<channel>". */
	private final List<String> answers = new CopyOnWriteArrayList<>();
	/**
	 * Every screen next() brought up and hasn't yet destroyed; tearDown finishes their lifecycles.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	private AgoraAPIOnlySignal caller;
	private RtcEngine callerEngine;
	/**
	 * The channel of the latest invite, set by newChannel(); entries in answers are compared
	 * against it.
	 */
	private String channel;

	@Before
	public void setUp() {
		AppTestSupport.logIn("10002");
		// Only accept and refuse are overridden, so answers records nothing else the caller's
		// client hears.
		caller = AppTestSupport.peer("10001", new NativeAgoraAPI.CallBack() {
			@Override
			public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
				answers.add("accept:" + channelID);
			}

			@Override
			public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {
				answers.add("refuse:" + channelID);
			}
		});
	}

	@After
	public void tearDown() {
		// Screens still open are paused, stopped and destroyed so that no lifecycle is left half
		// run into the next test.
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		// Only answer() creates callerEngine; tests that never answer have nothing to leave.
		if (callerEngine != null) {
			callerEngine.leaveChannel();
		}
	}

	@Test
	public void inviteRingsWithTheCallersNameAndRefusingReachesTheCaller() throws Exception {
		Activity ringing = invite();
		assertTrue(ringing instanceof RemoteVideoCallActy);
		assertEquals("Alice", text(ringing, R.id.call_name));
		ringing.findViewById(R.id.call_refuse).performClick();
		assertTrue(ringing.isFinishing());
		// The refusal reaches the caller over signalling after the click returns, so the test
		// polls. The size check then shows no accept went out as well.
		waitFor(() -> answers.contains("refuse:" + channel));
		assertEquals(1, answers.size());
	}

	@Test
	public void callerCancellingClosesTheRingingScreen() throws Exception {
		Activity ringing = invite();
		// The caller ends its own invite; the ringing screen must close with nothing sent back.
		caller.channelInviteEnd(channel, "10002", 0);
		waitFor(ringing::isFinishing);
		assertTrue(answers.isEmpty());
	}

	@Test
	public void acceptedCallShowsTheCallersVideoRunsTheClockRenewsTheKeyAndWarnsOfABadSignal() throws Exception {
		// The engine's errors, such as a second join refused while in the call's channel.
		List<Object> errors = new CopyOnWriteArrayList<>();
		// Registered before answering so an error from the app's own join is caught too; only type
		// 13 is kept.
		MyApplication.getInstance().getWorkerThread().eventHandler().addEventHandler(new AGEventHandler() {
			public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {}
			public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}
			public void onUserOffline(int uid, int reason) {}
			public void onRemoteVideoStateChanged(int uid) {}
			public void onExtraCallback(int type, Object... data) {
				if (type == 13) errors.add(data[0]);
			}
		});
		Activity call = answer();
		assertEquals(List.of("accept:" + channel), answers);
		// The app puts the caller's video view first in the container and tags it with the
		// caller's uid.
		SurfaceView remote = (SurfaceView) ((ViewGroup) call.findViewById(R.id.remote_video_view_container)).getChildAt(0);
		assertEquals(10001, remote.getTag());
		assertEquals("Alice", text(call, R.id.nameTv));
		// Two seconds of main-looper time are twenty 100 ms steps, which the call clock shows as
		// 00:02.
		passSeconds(2);
		assertEquals("00:02", text(call, R.id.timeTv));
		// The engine asks for a new key, twice before the answer: the one renewal answers with the
		// balance, shown from then on, and costs caller 10001 a second minute of 20.
		assertEquals("", text(call, R.id.banlanceTv));
		IRtcEngineEventHandler engine = AppTestSupport.engineEvents();
		engine.onTokenPrivilegeWillExpire("old");
		engine.onTokenPrivilegeWillExpire("old");
		// The balance shows only after the renewal's reply reaches the main thread, so the test
		// waits for it.
		waitFor(() -> !text(call, R.id.banlanceTv).isEmpty());
		// Read with the caller's own key, the deposit shows one charge for the two expiry reports.
		assertEquals(460, new JSONObject(callerPost("user/me", "{}")).getJSONObject("data").getInt("deposit"));
		// An empty list: no engine error, such as a refused second join, came from the renewals.
		assertEquals(List.of(), errors);
		// The caller's video goes bad.
		engine.onRemoteVideoStateChanged(10001, 2);
		waitFor(() -> call.getString(R.string.the_signal_is_not_good).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void giftReceivedShowsAndTheCallerHangingUpEndsOnTheEndScreen() throws Exception {
		Activity call = answer();
		// The caller buys a Rose for this user and tells over signalling, as its call screen does.
		String receipt = new JSONObject(callerPost("gift/send", "{\"giftId\":\"1\",\"toUid\":\"10002\",\"count\":\"1\"}"))
				.getJSONObject("data").getString("uid");
		MessageBase gift = new MessageBase("-1", receipt, System.currentTimeMillis());
		gift.setEvent("gift");
		// The gift event is wrapped in Message, turned into JSON and sent instantly to 10002.
		caller.messageInstantSend("10002", 0, JsonUtil.toJson(new Message(gift)), "10001_1");
		ViewGroup gifts = (ViewGroup) call.findViewById(R.id.llgiftcontent);
		// Exactly one row should appear in the gift area once the message is handled.
		waitFor(() -> gifts.getChildCount() == 1);
		assertEquals("Sent you Rose", ((TextView) gifts.getChildAt(0).findViewById(R.id.descTv)).getText().toString());
		// Three seconds of call, so the end screen's time reads 00:03.
		passSeconds(3);

		// The hang-up is the caller's engine leaving the channel; no signalling message is sent
		// for it.
		callerEngine.leaveChannel();
		Activity end = next();
		assertTrue(call.isFinishing());
		assertTrue(end instanceof CallingEnd);
		// Anchor 10002 charges 20 a minute: 10 * 20 for the started minute, plus 10 * 10 for the Rose.
		assertEquals(List.of("Call time: 00:03", "Gift candy: 100\nTotal candy: 300", "Close"), AppTestSupport.texts(end));
		// Waits for the app to empty its chat_record preference, then checks the newest stored
		// record with 10001.
		waitFor(() -> PrefsUtil.getInstance().getString("chat_record").isEmpty());
		assertEquals("Video call ended", ChatRecordDao.getInstance().getRecordsLimit("10001", 1).get(0).getMessage());
	}

	@Test
	public void secondInviteDuringACallOpensNothing() throws Exception {
		answer();
		// A fresh channel, so this invite is distinct from the call already answered.
		newChannel();
		boolean[] delivered = new boolean[1];
		// Replaces the caller's callbacks, so from here the test only notes that the invite was
		// delivered.
		caller.callbackSet(new NativeAgoraAPI.CallBack() {
			@Override
			public void onInviteReceivedByPeer(String channelID, String account, int uid) {
				delivered[0] = true;
			}
		});
		caller.channelInviteUser(channel, "10002", 0);
		waitFor(() -> delivered[0]);
		// Long enough for the caller's profile to come back, as it does before a ringing screen.
		String[] profile = new String[1];
		// Loads the caller's profile through the app's own client, so the wait covers the step a
		// ringing screen waits on.
		ApiClient.getInstance().getUserInfo("10001", new HttpCallback() {
			@Override
			public void onSuccess(String s) {
				profile[0] = s;
			}
		});
		waitFor(() -> profile[0] != null);
		passSeconds(1);
		// No activity started anywhere in the application: a second invite during a call opens no
		// ringing screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** A new channel to 10002 and its invite: the screen it opens. */
	private Activity invite() throws Exception {
		newChannel();
		caller.channelInviteUser(channel, "10002", 0);
		Activity ringing = next();
		// The name fills in only after the caller's profile loads, so the returned screen is
		// complete.
		waitFor(() -> !text(ringing, R.id.call_name).isEmpty());
		return ringing;
	}

	/** Answers an invite; the caller joins its channel with video once the accept reaches it. */
	private Activity answer() throws Exception {
		Activity ringing = invite();
		ringing.findViewById(R.id.call_accept).performClick();
		Activity call = next();
		assertTrue(call instanceof VideoChatAnchorActivity);
		// The caller joins only after the accept has reached it, as a real caller does.
		waitFor(() -> !answers.isEmpty());
		// A second engine in the same process plays the caller's media; its event handler ignores
		// every event.
		callerEngine = RtcEngine.create(RuntimeEnvironment.getApplication(), "yizhiliao-local", new IRtcEngineEventHandler() {});
		callerEngine.enableVideo();
		callerEngine.joinChannel("", channel, "", 10001);
		// Returns only once the call screen shows its switch control.
		waitFor(() -> call.findViewById(R.id.switchImg).isShown());
		return call;
	}

	private void newChannel() throws Exception {
		// The server issues the channel name, asked for by the caller with the callee's uid.
		channel = new JSONObject(callerPost("call/channel", "{\"uid\":\"10002\"}")).getJSONObject("data").getString("channel");
	}

	/**
	 * Waits for the next screen started, brings it up as the system would, and destroys the screens
	 * that finished meanwhile.
	 */
	private Activity next() {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] started = new Intent[1];
		// The assignment inside the lambda keeps the intent that ended the wait; the application's
		// shadow sees starts from any activity.
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		// Iterates a copy because screens changes inside the loop. Finished screens are torn down
		// before the next one is set up, as the system would.
		for (ActivityController<?> screen : new ArrayList<>(screens)) {
			if (screen.get().isFinishing()) {
				screen.pause().stop().destroy();
				screens.remove(screen);
			}
		}
		try {
			Class<? extends Activity> cls = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the new screen through create, start, resume and on to visible.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, started[0]).setup();
			screens.add(screen);
			return screen.get();
		} catch (ClassNotFoundException e) {
			// An unknown class name fails the test as an AssertionError, not a checked exception.
			throw new AssertionError(e);
		}
	}

	/** An API request made by caller 10001's device. */
	private static String callerPost(String path, String body) throws Exception {
		// The tests' API server listens on loopback port 18731; the appkey header makes the
		// request one from 10001.
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:18731/" + path).openConnection();
		http.setRequestMethod("POST");
		http.setRequestProperty("appkey", "apikey-10001");
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// Under HttpURLConnection, an error status makes getInputStream throw, so a failed request
		// fails the test.
		return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
