/*
 * Drives ChatActivity under Robolectric for a seed user logged in through AppTestSupport, with a
 * second signalling client from AppTestSupport.peer acting as the peer; whatever that client
 * receives is parsed into inbox. Most tests log in, bring the peer online, open the chat through
 * openChat, which waits for the peer's profile, and then act through clicks, dialogs and activity
 * results. They check rows, toasts, started intents and ChatRecordDao. The row helpers bind
 * records through the list's adapter instead of reading laid-out children, and pick and
 * confirmOpens work on whichever dialog was shown last.
 */
package com.weltatra.yizhiliao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.photoview.ImagePagerActivity;
import com.weltatra.yizhiliao.activity.AccountActivity;
import com.weltatra.yizhiliao.activity.AccountVipActivity;
import com.weltatra.yizhiliao.activity.ChatActivity;
import com.weltatra.yizhiliao.activity.MemberInfoNewActy;
import com.weltatra.yizhiliao.adapter.ChatRecordAdapter;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.db.BroadcasterStore;
import com.weltatra.yizhiliao.db.ChatRecordDao;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.Message;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.util.AppConfig;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;

import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static com.weltatra.yizhiliao.AppTestSupport.logIn;
import static com.weltatra.yizhiliao.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat screen of a user logged in through LoginActivity, on the API stand-in, with a
 * signalling client of the test's own playing the peer.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Rule
	public final TestRule freshApp = AppTestSupport.freshApp();

	/** What the peer received. */
	private final List<MessageBase> inbox = new CopyOnWriteArrayList<>();
	/**
	 * Set by peerOnline and replaced on each call; it stays null in tests that never bring the
	 * peer online.
	 */
	private AgoraAPIOnlySignal peer;

	@Test
	public void openShowsCachedPeerThenProfileAndPagesHistory() throws Exception {
		logIn("10001");
		// Saved before the screen opens, so the cached nickname is on screen before the profile
		// request returns "Bella".
		SimpleBroadcaster cached = new SimpleBroadcaster();
		cached.setUid("10002");
		cached.setNickname("Cached");
		cached.setPortrait("portrait");
		BroadcasterStore.getInstance().saveBroadcaster(cached);
		// Another peer's records in between stay out of this chat's pages.
		for (int i = 1; i <= 24; i++) {
			ChatRecord record = new ChatRecord();
			record.setUid(i % 2 == 0 ? "10002" : "10003");
			record.setMessage(i % 2 == 0 ? "m" + i / 2 : "other");
			ChatRecordDao.getInstance().insert(record);
		}
		var controller = Robolectric.buildActivity(ChatActivity.class, chatIntent("10002")).setup();
		ChatActivity chat = controller.get();
		TextView name = chat.findViewById(R.id.txt_nickname);
		assertEquals("Cached", name.getText().toString());
		assertEquals("10002", AppConfig.currentChatUid);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// The first page holds ten records: the newest ten, m3 to m12, with the oldest at position
		// 0.
		waitFor(() -> name.getText().toString().equals("Bella") && count(chat) == 10);
		assertEquals("m3", text(chat, 0));
		assertEquals("m12", text(chat, 9));
		// A pull from the top ends in the layout's listener.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(chat.findViewById(R.id.swipyRefreshLayout))).onRefresh();
		waitFor(() -> count(chat) == 12);
		assertEquals("m1", text(chat, 0));
		// currentChatUid holds the peer only while the chat is resumed; pausing clears it to an
		// empty string.
		controller.pause();
		assertEquals("", AppConfig.currentChatUid);
	}

	@Test
	public void peerTextIsAppendedAndAFailedSendIsResent() {
		logIn("10001");
		peerOnline("10002");
		ChatActivity chat = open("10002");
		// The peer sends a Message wrapping a MessageBase; the unread count of 0 shows that an
		// open chat marks the record read as it arrives.
		peer.messageInstantSend("10001", 0, JsonUtil.toJson(new Message(new MessageBase("10002_1", "hi", 1))), "10002_1");
		waitFor(() -> count(chat) == 1);
		assertEquals("hi", text(chat, 0));
		assertEquals(0, ChatRecordDao.getInstance().getUnreadCount("10002"));

		// With the peer logged out the send fails, and the state icon gets its click listener,
		// which the wait below checks for.
		peer.logout();
		send(chat, "are you there");
		// The peer is offline: the record fails, and its icon resends it.
		waitFor(() -> count(chat) == 2 && row(chat, 1).findViewById(R.id.sendStateImg).hasOnClickListeners());
		View retry = row(chat, 1).findViewById(R.id.sendStateImg);
		// A new client for the same uid comes online before the retry, so inbox receives only the
		// resent text.
		peerOnline("10002");
		retry.performClick();
		waitFor(() -> inbox.size() == 1);
		assertEquals("are you there", inbox.get(0).getContent());
		waitFor(() -> row(chat, 1).findViewById(R.id.sendStateImg).getVisibility() == View.GONE);
	}

	@Test
	public void reusedRowsShowOnlyTheirOwnRecord() {
		logIn("10001");
		// Received: a picture, a robot reply. Sent: a type-10 line, a text, a notice.
		String[][] records = {{"0", "{\"messageType\":\"3\",\"extra\":\"\"}", "pic"}, {"0", "tag_chat_robot", "robot"},
				{"1", "{\"messageType\":\"10\",\"extra\":\"\"}", "line"}, {"1", null, "text"}, {"1", "tag_chat_msg", "notice"}};
		for (String[] r : records) {
			ChatRecord record = new ChatRecord();
			record.setUid("10002");
			record.setChatType(Integer.parseInt(r[0]));
			record.setExtra(r[1]);
			record.setMessage(r[2]);
			ChatRecordDao.getInstance().insert(record);
		}
		ChatActivity chat = open("10002");
		waitFor(() -> count(chat) == 5);
		// The picture row is bound first, then the robot row into the same holder, so a picture
		// view left visible by the earlier bind would show here.
		View robot = row(chat, 0, 1);
		assertEquals(View.VISIBLE, robot.findViewById(R.id.ly_msg_context).getVisibility());
		assertEquals(View.GONE, robot.findViewById(R.id.img_pic).getVisibility());
		// Text then the type-10 line: the line's bind must show the text area again.
		assertEquals(View.VISIBLE, row(chat, 2, 3).findViewById(R.id.ly_msg_context).getVisibility());
		// Text then notice: the notice hides the message layout and keeps only the timestamp.
		View notice = row(chat, 3, 4);
		assertEquals(View.GONE, notice.findViewById(R.id.messageLayout).getVisibility());
		assertEquals(View.VISIBLE, notice.findViewById(R.id.timestamp).getVisibility());
	}

	/** Off screen, so that no frame is drawn while the icon turns. */
	@Test
	public void aRowThatFailsToSendStopsTurning() {
		// A sent-side record with sendState 2 starts the state icon turning when bound.
		ChatRecord record = new ChatRecord();
		record.setChatType(1);
		record.setSendState(2);
		ChatRecordAdapter adapter = new ChatRecordAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(List.of(record)));
		// View type 1, with a parent that is never attached, so no window is involved.
		RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 1);
		adapter.bindViewHolder(holder, 0);
		ShadowLooper.idleMainLooper(130, TimeUnit.MILLISECONDS);
		// Rebinding the same holder with state 1 must stop the turn and leave the rotation at
		// exactly 0 after another 130 ms.
		record.setSendState(1);
		adapter.bindViewHolder(holder, 0);
		ShadowLooper.idleMainLooper(130, TimeUnit.MILLISECONDS);
		assertEquals(0f, holder.itemView.findViewById(R.id.sendStateImg).getRotation(), 0f);
	}

	@Test
	public void textRules() {
		logIn("10001");
		peerOnline("10002");
		ChatActivity chat = open("10002");
		// An empty box only brings the pleast_input toast.
		send(chat, "");
		assertEquals(chat.getString(R.string.pleast_input), toast());

		// Over 255 characters: two parts, the first one first.
		for (int i = 0; i < 3; i++) {
			send(chat, "abc".substring(i, i + 1).repeat(300));
		}
		waitFor(() -> inbox.size() == 6 && count(chat) == 6);
		assertEquals(List.of("a255", "a45", "b255", "b45", "c255", "c45"),
				inbox.stream().map(m -> m.getContent().charAt(0) + "" + m.getContent().length()).toList());

		// Eight digits or more: stored and shown as sent, never sent.
		send(chat, "call me 1234 5678");
		waitFor(() -> count(chat) == 7);
		assertEquals("call me 1234 5678", text(chat, 6));
		assertEquals(0, ChatRecordDao.getInstance().getRecordsLimit("10002", 1).get(0).getSendState());
		send(chat, "bye");
		waitFor(() -> inbox.size() == 7);
		assertEquals("bye", inbox.get(6).getContent());

		// Offline: the text stays and signalling logs in again.
		AgoraOnlySignal.getInstance().loginOut();
		waitFor(() -> !AgoraOnlySignal.getInstance().isOnline());
		send(chat, "later");
		assertEquals(chat.getString(R.string.re_connection), toast());
		assertEquals("later", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
		waitFor(() -> AgoraOnlySignal.getInstance().isOnline());
	}

	@Test
	public void picturesAreUploadedSentAndViewed() throws Exception {
		logIn("10001");
		peerOnline("10002");
		ChatActivity chat = open("10002");
		// The camera intent carries EXTRA_OUTPUT; shoot writes a picture 40 wide there, and the
		// empty result intent ends the capture.
		Intent camera = pick(chat, R.string.camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		String shot = shoot(camera, 40);
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The row is shown at once, before the upload; the peer then receives it as a type 2
		// message.
		assertEquals(1, count(chat));
		waitFor(() -> inbox.size() == 1);
		MessageBase sent = inbox.get(0);
		assertEquals(2, sent.getType());
		// The cropped file is named by the message ID, and its bytes must be exactly what the sent
		// image URL serves.
		File crop = new File(AppConfig.imageDir, sent.getMessageID() + "_crop.png");
		assertArrayEquals(Files.readAllBytes(crop.toPath()), new URL(sent.getImage()).openStream().readAllBytes());

		// A gallery pick is copied to a file of its own: the first picture keeps its file.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(chat.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(30)));
		shadowOf(chat).receiveResult(pick(chat, R.string.Gallery), Activity.RESULT_OK, new Intent().setData(picked));
		waitFor(() -> inbox.size() == 2);
		row(chat, 0).findViewById(R.id.img_pic).performClick();
		// Clicking row 0 opens the viewer at index 0 with both pictures' local paths. urls[0] is
		// the camera file itself, and it still holds the 40-wide bytes.
		Intent viewer = assertScreen(chat, ImagePagerActivity.class);
		String[] urls = viewer.getStringArrayExtra("image_urls");
		assertEquals(shot, urls[0]);
		assertEquals(0, viewer.getIntExtra("image_index", -1));
		assertArrayEquals(png(40), Files.readAllBytes(new File(urls[0]).toPath()));
		assertArrayEquals(png(30), Files.readAllBytes(new File(urls[1]).toPath()));

		// A refused upload takes the picture out again.
		PrefsUtil.getInstance().putString("apikey", "");
		camera = pick(chat, R.string.camera);
		shoot(camera, 20);
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals(3, count(chat));
		waitFor(() -> count(chat) == 2);
		assertEquals(2, inbox.size());
	}

	@Test
	public void giftReachesPeerAndBalanceFollowsServer() {
		logIn("10001");
		peerOnline("10002");
		ActivityController<ChatActivity> first = openChat("10002");
		ChatActivity chat = first.get();
		// The deposit the app holds for the user is what the balance shows before any gift.
		int before = MyApplication.getUserInfo().getDeposit();
		TextView balance = chat.findViewById(R.id.banlanceTv);
		assertEquals(String.valueOf(before), balance.getText().toString());
		click(chat, R.id.giftBtn);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.giftbottomLayout).getVisibility());
		tapFirstGift(chat);
		waitFor(() -> inbox.size() == 1);
		assertEquals(MyApplication.giftList.get(0).getIcon(), inbox.get(0).getImage());
		// The balance drops by the first gift's diamonds; the wait covers the server's answer.
		String after = String.valueOf(before - MyApplication.giftList.get(0).getDiamonds());
		waitFor(() -> balance.getText().toString().equals(after));

		// Back and into the chat again; its profile and the recharge screen show the balance too.
		first.pause().stop().destroy();
		ChatActivity again = open("10002");
		assertEquals(after, AppTestSupport.text(again, R.id.banlanceTv));
		click(again, R.id.img_user);
		Activity profile = AppTestSupport.nextScreen(again);
		assertEquals(after, AppTestSupport.text(profile, R.id.banlanceTv));
		click(again, R.id.chargeTv);
		Activity account = AppTestSupport.nextScreen(again);
		// The recharge screen fills its balance text from account_balance with the new amount once
		// it has loaded, hence the wait.
		waitFor(() -> AppTestSupport.text(account, R.id.account_balance).equals(account.getString(R.string.account_balance, after)));
	}

	/** Seed user 10004 has 5 diamonds and is no VIP. */
	@Test
	public void poorUserIsOfferedToBuy() {
		logIn("10004");
		ChatActivity chat = open("10002");
		// The gift is refused first, then the picture button; each confirm dialog must open its
		// own screen.
		click(chat, R.id.giftBtn);
		tapFirstGift(chat);
		confirmOpens(chat, R.string.not_enough_pay, AccountActivity.class);
		click(chat, R.id.sendImgBtn);
		confirmOpens(chat, R.string.vip_send_pic, AccountVipActivity.class);
	}

	/** Seed user 10002 is authed, so it may ask for a gift or a recharge. */
	@Test
	public void requestsAreLimitedToOncePerMinute() {
		logIn("10002");
		peerOnline("10001");
		ChatActivity chat = open("10001");
		// For this user the gift button sends a request event to the peer instead of opening the
		// panel.
		click(chat, R.id.giftBtn);
		waitFor(() -> inbox.size() == 1);
		assertEquals("gift", inbox.get(0).getEvent());
		// A second request within the minute only toasts send_too_much; the final size check
		// confirms that neither repeat was sent.
		click(chat, R.id.giftBtn);
		assertEquals(chat.getString(R.string.send_too_much), toast());
		click(chat, R.id.chargeBtn);
		waitFor(() -> inbox.size() == 2);
		assertEquals("recharge", inbox.get(1).getEvent());
		click(chat, R.id.chargeBtn);
		assertEquals(chat.getString(R.string.send_too_much), toast());
		assertEquals(2, inbox.size());
	}

	@Test
	public void rowActionsHeaderAndMenu() {
		logIn("10001");
		peerOnline("10002");
		ChatActivity chat = open("10002");
		// The peer sends one request per event, with request "-2".
		for (String event : new String[]{"gift", "recharge"}) {
			MessageBase ask = new MessageBase("10002_" + event, "", 1);
			ask.setEvent(event);
			ask.setRequest("-2");
			peer.messageInstantSend("10001", 0, JsonUtil.toJson(new Message(ask)), ask.getMessageID());
		}
		waitFor(() -> count(chat) == 2);
		// Row 0, the gift request, opens the gift panel; row 1, the recharge request, opens
		// AccountActivity with the peer's uid.
		row(chat, 0).findViewById(R.id.messageLayout).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.giftbottomLayout).getVisibility());
		row(chat, 1).findViewById(R.id.messageLayout).performClick();
		assertEquals("10002", assertScreen(chat, AccountActivity.class).getStringExtra("broadcaster"));
		click(chat, R.id.img_user);
		assertEquals("10002", assertScreen(chat, MemberInfoNewActy.class).getStringExtra("intend_data"));

		pick(chat, R.string.report);
		// The first reason of the report dialog is picked.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(chat.getString(R.string.retport_succ), toast());
		// Blacklisting toasts the same retport_succ, but only after its request, so the earlier
		// toast is cleared and waited for again.
		ShadowToast.reset();
		pick(chat, R.string.blacklist);
		waitFor(() -> chat.getString(R.string.retport_succ).equals(toast()));

		// A peer whose profile never comes in can be reported too.
		ChatActivity unknown = Robolectric.buildActivity(ChatActivity.class, chatIntent("10009")).setup().get();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		pick(unknown, R.string.report);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(chat.getString(R.string.retport_succ), toast());
		// Its request ends here, so that no spinner is left to the next test.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void callButtonChecks() {
		logIn("10001");
		// Built without waiting for the profile, so broadcaster is still missing and the call
		// button only toasts request_err; chat is used after that only to read strings.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent("10002")).setup().get();
		click(chat, R.id.videoChatBtn);
		assertEquals(chat.getString(R.string.request_err), toast());
		// 10003 is busy and 10001 is the user itself; each has its own toast.
		click(open("10003"), R.id.videoChatBtn);
		assertEquals(chat.getString(R.string.is_busy), toast());
		click(open("10001"), R.id.videoChatBtn);
		assertEquals(chat.getString(R.string.cannot_chat_self), toast());
	}

	private void peerOnline(String uid) {
		peer = AppTestSupport.peer(uid, new NativeAgoraAPI.CallBack() {
			@Override
			public void onMessageInstantReceive(String account, int id, String msg) {
				// Each message is parsed as a Message, and only its inner MessageBase is kept.
				inbox.add(JsonUtil.fromJson(msg, Message.class).getMessage());
			}
		});
	}

	private static Intent chatIntent(String uid) {
		return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("intend_data", uid);
	}

	/** The chat with uid, once the peer's profile is in. */
	private static ChatActivity open(String uid) {
		return openChat(uid).get();
	}

	/**
	 * Returns the controller so that a test can pause or destroy the chat. It waits until
	 * broadcaster is set, which happens once the profile request has answered.
	 */
	private static ActivityController<ChatActivity> openChat(String uid) {
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, chatIntent(uid)).setup();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		waitFor(() -> controller.get().broadcaster != null);
		return controller;
	}

	/** Clicks, then lets ButterKnife's debouncing reset. */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		click(chat, R.id.sendBtn);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static int count(ChatActivity chat) {
		// Counts the adapter's records, not the rows laid out on screen.
		return ((RecyclerView) chat.findViewById(R.id.swipe_target)).getAdapter().getItemCount();
	}

	/** The row at the last pos, bound as the list binds it: one holder, reused for each pos in turn. */
	private static View row(ChatActivity chat, int... pos) {
		RecyclerView list = chat.findViewById(R.id.swipe_target);
		RecyclerView.Adapter adapter = list.getAdapter();
		// The holder is made for the view type of the first pos, and each later pos is bound into
		// that same holder.
		RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(pos[0]));
		for (int p : pos) {
			adapter.bindViewHolder(holder, p);
		}
		return holder.itemView;
	}

	private static String text(ChatActivity chat, int pos) {
		return ((TextView) row(chat, pos).findViewById(R.id.tv_chatcontent)).getText().toString();
	}

	/** Taps item in the picture sheet or the top-right menu; the screen it asked for, if any. */
	private static Intent pick(Activity chat, int item) {
		// Camera and Gallery are in the sheet of the picture button; every other item is in the
		// top-right menu.
		click(chat, item == R.string.camera || item == R.string.Gallery ? R.id.sendImgBtn : R.id.top_bar_rightImg);
		// The first child of the dialog's content holds one TextView per item, and each one whose
		// text matches is clicked.
		ViewGroup rows = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (((TextView) rows.getChildAt(i)).getText().toString().equals(chat.getString(item))) {
				rows.getChildAt(i).performClick();
			}
		}
		ShadowLooper.idleMainLooper();
		// Null when the item starts no screen, as report and blacklist do.
		return shadowOf(chat).getNextStartedActivity();
	}

	/** Confirms the dialog with this message and checks the screen it opens. */
	private static void confirmOpens(Activity from, int message, Class<?> screen) {
		// Waited for by message, since another dialog, such as a loading one, may be the latest at
		// first.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& from.getString(message).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertScreen(from, screen);
	}

	private static Intent assertScreen(Activity from, Class<?> screen) {
		// getNextStartedActivity takes the intent off the queue, so each started screen can be
		// checked only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** A picture this wide, as a camera or the gallery gives it. */
	private static byte[] png(int width) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Height 30 and quality 100 are fixed, and the byte comparisons against png(40) and
		// png(30) rely on the same width giving the same bytes.
		Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Plays the camera: writes a picture where the screen asked for it; its path. */
	private static String shoot(Intent camera, int width) throws Exception {
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The file goes in AppConfig.imageDir under the last segment of the uri the screen asked
		// for.
		File file = new File(AppConfig.imageDir, output.getLastPathSegment());
		Files.write(file.toPath(), png(width));
		return file.getAbsolutePath();
	}

	private static void tapFirstGift(ChatActivity chat) {
		GridView grid = (GridView) ((ViewPager) chat.findViewById(R.id.toolbox_pagers_face)).getChildAt(0);
		// The item view comes from the adapter's getView, so the click works even when the grid
		// has no child laid out yet.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getItemIdAtPosition(0));
	}
}
