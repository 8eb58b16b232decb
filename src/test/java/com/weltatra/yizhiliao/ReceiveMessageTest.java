/*
 * Checks how the app's AgoraOnlySignal, logged in as ME, handles messages sent by peer client
 * 10002, and how it handles the answers to its own sends. Before each test it registers one
 * receiver for the app's broadcast actions and collects them in broadcasts. It also records the
 * peer's send acknowledgements in acked. send() posts a Message as JSON from the peer. settle()
 * waits for that send's acknowledgement and then idles the main looper, so ChatRecordDao and
 * broadcasts can be checked afterwards. sendOwn() inserts a record and sends it through the app,
 * to check the send states and the send_message_OUT broadcast.
 */
package com.weltatra.yizhiliao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.weltatra.yizhiliao.db.ChatRecordDao;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.Message;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.util.AppConfig;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;

import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What the app's AgoraOnlySignal, logged in as the user, does with the messages a peer's signalling
 * client sends, and with the answers to its own sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveMessageTest {

	private static final String ME = "10001";
	private static final String PEER = "10002";

	@Rule
	public final TestRule freshApp = AppTestSupport.freshApp();

	/**
	 * The receiver and the peer's callback add to these while the test thread reads them, so both
	 * lists tolerate concurrent access.
	 */
	private final List<Intent> broadcasts = new CopyOnWriteArrayList<>();
	private final List<String> acked = new CopyOnWriteArrayList<>();
	private AgoraAPIOnlySignal peer;
	/**
	 * Kept so that a test can log the peer in again after logging it out.
	 */
	private String appId;

	@Before
	public void logIn() {
		Context app = RuntimeEnvironment.getApplication();
		appId = PrefsUtil.getInstance().getString("AGORA_APPID");
		PrefsUtil.getInstance().putString("my_userid", ME);
		PrefsUtil.getInstance().putString("token", "token-" + ME);
		AgoraOnlySignal.getInstance().login(ME, "token-" + ME);
		IntentFilter filter = new IntentFilter("receive_message");
		for (String action : new String[]{"main_activity_receive", "no_enouth_money", "gift_broadcast", "send_message_OUT"}) {
			filter.addAction(action);
		}
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
		// Only send acknowledgements are recorded; settle() waits on them.
		peer = AppTestSupport.peer(PEER, new NativeAgoraAPI.CallBack() {
			@Override
			public void onMessageSendSuccess(String messageID) {
				acked.add(messageID);
			}
		});
		// No test may send before the app is online.
		AppTestSupport.waitFor(() -> AgoraOnlySignal.getInstance().isOnline());
	}

	@Test
	public void textPictureAndNoticeAreStoredUnreadAndAnnounced() {
		send(base("hello"));
		MessageBase picture = base("ignored");
		// A type 2 message is stored as its image URL, not its content, with messageType 3 in its
		// extra.
		picture.setType(2);
		picture.setImage("http://x/p.jpg");
		send(picture);
		MessageBase notice = base("a notice");
		notice.setType(10);
		// Only the last send needs settling, since settle() stands for every earlier message as
		// well.
		settle(send(notice));
		// Records come newest first, so index 2 is the first message sent.
		List<ChatRecord> records = newest(3);
		// A plain text is stored with a null extra.
		assertRecord(records.get(2), "hello", null);
		assertRecord(records.get(1), "http://x/p.jpg", extra("3", ""));
		assertRecord(records.get(0), "a notice", extra("10", ""));
		// Each stored message is announced both to the chat screen and to the main screen.
		assertEquals(3, count("receive_message"));
		assertEquals(3, count("main_activity_receive"));

		// While the peer's chat is open, only the chat screen hears of it.
		AppConfig.currentChatUid = PEER;
		settle(send(base("seen in the chat")));
		assertEquals(4, count("receive_message"));
		assertEquals(3, count("main_activity_receive"));
		// Even with the chat open, the message is still stored unread, so four are unread.
		assertEquals(4, ChatRecordDao.getInstance().getUnreadCount(PEER));
	}

	@Test
	public void giftAndRechargeRequestsAndNoticesAreTagged() {
		send(request("-2", "gift", "", null));
		send(request("-2", "recharge", "", null));
		send(request("-3", "gift", "Rose", "http://x/1.png"));
		send(request("-3", "recharge", "300", null));
		// Dropped: a request without an event, and an unknown request.
		send(request("-2", null, "", null));
		settle(send(request("7", "gift", "", null)));
		// The two dropped requests store nothing, so four records remain.
		List<ChatRecord> records = newest(4);
		// Each request or notice gets a fixed text with its request code and event in the extra. A
		// "-3" gift keeps the image URL in place of its event.
		assertRecord(records.get(3), "Asked you for a gift", extra("-2", "gift"));
		assertRecord(records.get(2), "Asked you to recharge", extra("-2", "recharge"));
		assertRecord(records.get(1), "[Gift received] Rose", extra("-3", "http://x/1.png"));
		assertRecord(records.get(0), "[Recharge received] 300", extra("-3", "recharge"));
		assertEquals(4, count("receive_message"));
		assertEquals(4, count("main_activity_receive"));
	}

	@Test
	public void systemPushIsStoredReadAndNotAnnounced() {
		settle(send(request("-4", null, "Your video passed", null)));
		ChatRecord push = newest(1).get(0);
		// A "-4" message is stored with " [System]" after its content, already read, and with
		// chatType 1.
		assertEquals("Your video passed [System] 1 1", push.getMessage() + " " + push.getReadState() + " " + push.getChatType());
		// It sends no broadcast at all.
		assertTrue(broadcasts.isEmpty());
	}

	@Test
	public void eventsAreOnlyBroadcast() {
		// Both messages store nothing and only lead to a broadcast.
		MessageBase callEnd = new MessageBase("-1", "", 1L);
		callEnd.setEvent("call-end");
		send(callEnd);
		MessageBase gift = new MessageBase("-1", "{\"giftId\":1}", 2L);
		gift.setEvent("gift");
		settle(send(gift));
		assertEquals(2, broadcasts.size());
		// call-end is announced as no_enouth_money; a gift event passes its content on as
		// intend_data.
		assertEquals("no_enouth_money", broadcasts.get(0).getAction());
		assertEquals("gift_broadcast", broadcasts.get(1).getAction());
		assertEquals("{\"giftId\":1}", broadcasts.get(1).getStringExtra("intend_data"));
		// newest(0) asserts that no record was stored.
		newest(0);
	}

	@Test
	public void aDeliveredSendIsMarkedReadAndAnnounced() {
		// A robot's record is left as it is.
		sendOwn("me_1", "tag_chat_robot");
		sendOwn("me_2", null);
		// Only the second send is announced, so a single broadcast is expected.
		AppTestSupport.waitFor(() -> broadcasts.size() == 1);
		// A delivered send gets state 0 and is marked read. The robot's record keeps the 2 it was
		// inserted with.
		assertSendState(0, "me_2");
		assertEquals(1, ChatRecordDao.getInstance().findByMessageId("me_2").getReadState());
		assertEquals(2, ChatRecordDao.getInstance().findByMessageId("me_1").getSendState());
	}

	@Test
	public void aFailedSendIsMarkedAndAnnouncedOnlyWhileAChatIsOpen() {
		// With the peer offline, the app's send fails.
		peer.logout();
		AppTestSupport.waitFor(() -> peer.isOnline() == 0);
		AppConfig.currentChatUid = PEER;
		sendOwn("me_3", null);
		AppTestSupport.waitFor(() -> broadcasts.size() == 1);
		// A failed send gets state 1 and is announced while a chat is open.
		assertSendState(1, "me_3");

		// With no chat open, the failure is stored but not announced.
		AppConfig.currentChatUid = "";
		sendOwn("me_4", null);
		// The peer's log-in is answered after the failed send.
		peer.login2(appId, PEER, "token-" + PEER, 0, "", 60, 5);
		AppTestSupport.waitFor(() -> peer.isOnline() == 1);
		// Runs any handling still queued on the main looper before the checks.
		ShadowLooper.idleMainLooper();
		assertEquals(1, ChatRecordDao.getInstance().findByMessageId("me_4").getSendState());
		assertEquals(1, broadcasts.size());
	}

	@Test
	public void sendingWhileOfflineLogsInAgainInstead() {
		// The app itself goes offline, so sending must log it in again.
		AgoraOnlySignal.getInstance().loginOut();
		AppTestSupport.waitFor(() -> !AgoraOnlySignal.getInstance().isOnline());
		sendOwn("me_5", null);
		AppTestSupport.waitFor(() -> AgoraOnlySignal.getInstance().isOnline());
		// The record keeps its inserted state 2, and nothing is announced.
		assertEquals(2, ChatRecordDao.getInstance().findByMessageId("me_5").getSendState());
		assertTrue(broadcasts.isEmpty());
	}

	private static MessageBase base(String content) {
		// The peer's uid and System.nanoTime make the message id unique; the timestamp is the
		// current time.
		return new MessageBase(PEER + "_" + System.nanoTime(), content, System.currentTimeMillis());
	}

	private static MessageBase request(String request, String event, String content, String image) {
		MessageBase base = base(content);
		base.setRequest(request);
		base.setEvent(event);
		base.setImage(image);
		return base;
	}

	private String send(MessageBase base) {
		// The send id differs from the message id and is returned so that settle() can wait on it.
		String id = "s" + System.nanoTime();
		peer.messageInstantSend(ME, 0, JsonUtil.toJson(new Message(base)), id);
		return id;
	}

	/** The app has handled every message up to this send and its broadcasts are delivered. */
	private void settle(String id) {
		AppTestSupport.waitFor(() -> acked.contains(id));
		ShadowLooper.idleMainLooper();
	}

	/** Stores a text to the peer as the chat screen does, then sends it. */
	private static void sendOwn(String messageID, String extra) {
		ChatRecord record = new ChatRecord();
		record.setMessageID(messageID);
		record.setUid(PEER);
		record.setMessage("text " + messageID);
		// chatType 1 and sendState 2 are the values these checks expect a record to hold before
		// the answer comes.
		record.setChatType(1);
		record.setSendState(2);
		record.setExtra(extra);
		ChatRecordDao.getInstance().insert(record);
		String json = JsonUtil.toJson(new Message(new MessageBase(messageID, record.getMessage(), 1L)));
		AgoraOnlySignal.getInstance().sendMessage(PEER, json, messageID);
	}

	private void assertSendState(int state, String messageID) {
		// Checks only the first broadcast, the send_message_OUT expected, against the uid, message
		// id and state it carries.
		Intent sent = broadcasts.get(0);
		assertEquals("send_message_OUT " + PEER + " " + messageID + " " + state, sent.getAction() + " "
				+ sent.getStringExtra("uid") + " " + sent.getStringExtra("msgid") + " " + sent.getIntExtra("state", -1));
		assertEquals(state, ChatRecordDao.getInstance().findByMessageId(messageID).getSendState());
	}

	private static List<ChatRecord> newest(int n) {
		// Reads at most 10 of the peer's records, newest first, and fails unless exactly n are
		// found.
		List<ChatRecord> records = ChatRecordDao.getInstance().getRecordsLimit(PEER, 10);
		assertEquals(n, records.size());
		return records;
	}

	private static String extra(String type, String extra) {
		// Builds the extra as JSON text; it is compared as a string, so key order and spacing must
		// match what the app writes.
		return "{\"messageType\":\"" + type + "\",\"extra\":\"" + extra + "\"}";
	}

	/** A received record, unread. */
	private static void assertRecord(ChatRecord record, String message, String extra) {
		// The trailing "0 0" requires readState 0, unread, and chatType 0.
		assertEquals(message + " " + extra + " 0 0", record.getMessage() + " " + record.getExtra() + " "
				+ record.getReadState() + " " + record.getChatType());
	}

	private int count(String action) {
		int n = 0;
		for (Intent intent : broadcasts) {
			n += action.equals(intent.getAction()) ? 1 : 0;
		}
		return n;
	}
}
