package com.weltatra.yizhiliao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.weltatra.web.http.HttpCallback;
import com.weltatra.yizhiliao.activity.AccountActivity;
import com.weltatra.yizhiliao.activity.CallingChatActivity;
import com.weltatra.yizhiliao.activity.CallingEnd;
import com.weltatra.yizhiliao.activity.ChatActivity;
import com.weltatra.yizhiliao.activity.MemberInfoNewActy;
import com.weltatra.yizhiliao.db.ChatRecordDao;
import com.weltatra.yizhiliao.net.ApiClient;
import com.weltatra.yizhiliao.util.PrefsUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import static com.weltatra.yizhiliao.AppTestSupport.logIn;
import static com.weltatra.yizhiliao.AppTestSupport.passSeconds;
import static com.weltatra.yizhiliao.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The caller's side of a paid video call, from its real intent, against the API stand-in, with a
 * signalling client and a video engine of the test's own playing the callee.
 */
@RunWith(RobolectricTestRunner.class)
public class CallingChatTest {

	@Rule
	public final TestRule freshApp = AppTestSupport.freshApp();

	/** What the callee's signalling client was handed: invites and messages. */
	private final List<String> invites = new CopyOnWriteArrayList<>();
	private volatile String caller;
	private final List<String> messages = new CopyOnWriteArrayList<>();
	/** The uids the callee's engine saw leave its channel. */
	private final List<Integer> left = new CopyOnWriteArrayList<>();
	private final List<ActivityController<?>> screens = new ArrayList<>();
	private AgoraAPIOnlySignal callee;
	private RtcEngine calleeEngine;
	private CallingChatActivity screen;

	@After
	public void tearDown() {
		// Destroyed, so that the call screen's static inForeground and the engine's channel do
		// not outlive the test.
		for (ActivityController<?> controller : screens) {
			controller.pause().stop().destroy();
		}
		if (calleeEngine != null) {
			calleeEngine.leaveChannel();
		}
	}

	@Test
	public void acceptedCallFromTheChatShowsTheVideoCountsTheTimeAndEndsOnTheEndScreen() throws Exception {
		logIn("10001");
		int deposit = serverDeposit();
		calleeOnline("10002");
		ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("intend_data", "10002"));
		waitFor(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return chat.broadcaster != null;
		});
		chat.findViewById(R.id.videoChatBtn).performClick();
		Intent[] call = new Intent[1];
		waitFor(() -> (call[0] = shadowOf(chat).getNextStartedActivity()) != null);
		screen = open(CallingChatActivity.class, call[0]);
		accept();
		assertEquals("Bella", text(R.id.nameTv));
		ViewGroup big = screen.findViewById(R.id.remote_video_view_container);
		ViewGroup small = screen.findViewById(R.id.local_video_view_container);
		assertEquals(10002, big.getChildAt(0).getTag());
		assertEquals(1, small.getChildCount());

		passSeconds(3);
		String clock = text(R.id.timeTv);
		int seconds = Integer.parseInt(clock.substring(3));
		assertTrue(clock, clock.startsWith("00:") && seconds >= 3);
		assertTrue(PrefsUtil.getInstance().getString("chat_record").contains("\"duration\":" + seconds * 1000));

		screen.findViewById(R.id.img_close).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		Activity end = AppTestSupport.nextScreen(screen);
		assertTrue(screen.isFinishing());
		// Callee 10002 charges 20 a started minute.
		assertEquals(List.of("Bella", "Call time: " + clock, "Diamonds spent: 20", "Close"), AppTestSupport.texts(end));
		waitFor(() -> left.contains(10001) && PrefsUtil.getInstance().getString("chat_record").isEmpty());
		assertEquals("Video call ended", ChatRecordDao.getInstance().getRecordsLimit("10002", 1).get(0).getMessage());
		assertEquals(deposit - 20, serverDeposit());
		// The callee's profile opened next shows the balance the call left in its gift panel.
		MemberInfoNewActy profile = open(MemberInfoNewActy.class, new Intent().putExtra("intend_data", "10002"));
		assertEquals(String.valueOf(deposit - 20), AppTestSupport.text(profile, R.id.banlanceTv));
	}

	@Test
	public void callEndsByItselfOnTheEndScreenAtTheRenewalItsMoneyNoLongerCovers() throws Exception {
		// Caller 10005 has 30 diamonds: the first minute at 20 is paid once the call starts.
		logIn("10005");
		calleeOnline("10002");
		start("10002");
		accept();
		assertEquals("10", text(R.id.banlanceTv));
		assertEquals("Call time left: 00:00", text(R.id.ResttimeTv));
		// The key is renewed on the 59th second, when the 10 left don't cover the next minute.
		passSeconds(59);
		assertTrue(AppTestSupport.nextScreen(screen) instanceof CallingEnd);
		assertTrue(screen.isFinishing());
		assertEquals(10, serverDeposit());
		// The server tells the caller over signalling too.
		// Waited for by its message: the call's ending loading dialog may come after it.
		waitFor(() -> ShadowAlertDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& screen.getString(R.string.custom_not_enough).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
	}

	@Test
	public void giftSentDuringTheCallLeavesTheBalanceAndReachesTheCallee() {
		acceptedCall();
		int before = Integer.parseInt(text(R.id.banlanceTv));
		screen.findViewById(R.id.giftImg).performClick();
		passSeconds(1);
		GridView page = (GridView) ((android.support.v4.view.ViewPager) screen.findViewById(R.id.toolbox_pagers_face)).getChildAt(0);
		page.performItemClick(page.getChildAt(0), 0, page.getAdapter().getItemId(0));
		waitFor(() -> !messages.isEmpty());
		// The first gift, Rose, costs 10.
		assertEquals(String.valueOf(before - 10), text(R.id.banlanceTv));
		assertTrue(messages.get(0).contains("\"event\":\"gift\""));
		assertEquals("You sent Rose", ((TextView) ((ViewGroup) screen.findViewById(R.id.llgiftcontent)).getChildAt(0).findViewById(R.id.nameTv)).getText().toString());
	}

	@Test
	public void giftQueuedBehindTwoRowsCountsOnItsOwnRowWhenSentAgain() {
		acceptedCall();
		screen.findViewById(R.id.giftImg).performClick();
		passSeconds(1);
		GridView page = (GridView) ((android.support.v4.view.ViewPager) screen.findViewById(R.id.toolbox_pagers_face)).getChildAt(0);
		ViewGroup rows = screen.findViewById(R.id.llgiftcontent);
		// Rose and Kiss take the two rows; a second Rose waits in the queue.
		for (int gift : new int[]{0, 1, 0}) {
			sendGift(page, gift);
		}
		// Once the first Rose's row is gone, the queued Rose gets a row below Kiss's.
		waitFor(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return rows.getChildCount() == 2 && "You sent Rose".equals(rowText(rows, 1, R.id.nameTv));
		});
		sendGift(page, 0);
		assertEquals("x2", rowText(rows, rows.getChildCount() - 1, R.id.giftNum));
	}

	@Test
	public void lostConnectionDuringTheCallOpensTheEndScreenOnce() throws Exception {
		acceptedCall();
		AppTestSupport.engineEvents().onConnectionLost();
		assertTrue(AppTestSupport.nextScreen(screen) instanceof CallingEnd);
		// The end call's reply has been handled by now.
		waitFor(() -> PrefsUtil.getInstance().getString("chat_record").isEmpty());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void refusedCallEndsWithItsToastAndNoEndScreen() {
		logIn("10001");
		calleeOnline("10002");
		start("10002");
		waitFor(() -> !invites.isEmpty());
		callee.channelInviteRefuse(invites.get(0), "10001", 0, "");
		waitFor(screen::isFinishing);
		assertEquals("The call was hung up", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		assertTrue(ChatRecordDao.getInstance().getRecordsLimit("10002", 1).isEmpty());
	}

	@Test
	public void busyCalleeEndsAsMissedWithoutInvite() {
		logIn("10001");
		calleeOnline("10003");
		start("10003");
		waitFor(() -> !messages.isEmpty());
		passSeconds(1);
		assertTrue(screen.isFinishing());
		assertEquals("The other side is busy", ShadowToast.getTextOfLatestToast());
		assertTrue(messages.get(0).contains("Missed video call"));
		assertTrue(invites.isEmpty());
	}

	@Test
	public void poorCallerIsOfferedDiamondsInsteadOfAChannel() {
		logIn("10004");
		calleeOnline("10002");
		start("10002");
		// Waited for by its message: the gift panel's loading dialog may come first.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Your diamonds are not enough for a video call. Recharge now?"
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0", next.getStringExtra("intend_data"));
		assertTrue(invites.isEmpty());
	}

	/** Caller 10001 calls 10002, who accepts and joins with video. */
	private void acceptedCall() {
		logIn("10001");
		calleeOnline("10002");
		start("10002");
		accept();
	}

	/** The callee accepts the invite and joins the channel with video, as the app's callee does. */
	private void accept() {
		waitFor(() -> !invites.isEmpty());
		callee.channelInviteAccept(invites.get(0), caller, 0, "");
		calleeEngine = RtcEngine.create(RuntimeEnvironment.getApplication(), "yizhiliao-local", new IRtcEngineEventHandler() {
			@Override
			public void onUserOffline(int uid, int reason) {
				left.add(uid);
			}
		});
		calleeEngine.enableVideo();
		calleeEngine.joinChannel("", invites.get(0), "", 10002);
		waitFor(() -> screen.findViewById(R.id.switchImg).isShown());
	}

	/** As MessageChatActivity.checkChargeAndCall starts it. */
	private void start(String remoteUid) {
		screen = open(CallingChatActivity.class, new Intent()
				.putExtra("remote_user", remoteUid)
				.putExtra("tOK_edsx_Mode", "AES-128-XTS")
				.putExtra("xdL_encr_key_", ""));
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup();
		screens.add(controller);
		passSeconds(1);
		return controller.get();
	}

	private void calleeOnline(String uid) {
		callee = AppTestSupport.peer(uid, new NativeAgoraAPI.CallBack() {
			@Override
			public void onInviteReceived(String channelID, String account, int uid, String extra) {
				caller = account;
				invites.add(channelID);
			}

			@Override
			public void onMessageInstantReceive(String account, int uid, String msg) {
				messages.add(msg);
			}
		});
	}

	/** The logged-in user's deposit, as the server has it. */
	private static int serverDeposit() throws Exception {
		String[] me = new String[1];
		ApiClient.getInstance().requestMyInfo(new HttpCallback() {
			@Override
			public void onSuccess(String s) {
				me[0] = s;
			}
		});
		waitFor(() -> me[0] != null);
		return new JSONObject(me[0]).getJSONObject("data").getInt("deposit");
	}

	/** Sends the gift at this place of the panel's page, and waits for the balance it leaves. */
	private void sendGift(GridView page, int place) {
		String before = text(R.id.banlanceTv);
		page.performItemClick(page.getChildAt(place), place, page.getAdapter().getItemId(place));
		waitFor(() -> !text(R.id.banlanceTv).equals(before));
	}

	private static String rowText(ViewGroup rows, int row, int id) {
		return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
	}

	private void clickDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String text(int id) {
		return AppTestSupport.text(screen, id);
	}
}
