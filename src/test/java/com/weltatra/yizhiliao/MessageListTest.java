/*
 * Checks the conversation list screen, MessageActivity, fed by the signalling clients of two
 * peers. The first test logs the app's AgoraOnlySignal in as ME directly through prefs and stores
 * the peers' nicknames with BroadcastSendTask. Peers 10002 and 10003 then send texts through
 * say(). row() reads each shown row back as one string and started() reports the next started
 * screen with its uid. The test then opens, reads and deletes conversations. A second test checks
 * that back, pressed on a list opened from a push, goes to MainActivity.
 */
package com.weltatra.yizhiliao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weltatra.yizhiliao.activity.ChatActivity;
import com.weltatra.yizhiliao.activity.MainActivity;
import com.weltatra.yizhiliao.activity.MemberInfoNewActy;
import com.weltatra.yizhiliao.activity.MessageActivity;
import com.weltatra.yizhiliao.db.BroadcasterStore;
import com.weltatra.yizhiliao.db.ChatRecordDao;
import com.weltatra.yizhiliao.entity.Message;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.net.request.BroadcastSendTask;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The conversation list, fed by peers' signalling clients.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {

	@Rule
	public final TestRule freshApp = AppTestSupport.freshApp();

	private static final String ME = "10001";

	@Test
	public void peersConversationsAreListedOpenedAndDeleted() {
		Context app = RuntimeEnvironment.getApplication();
		// The app reads the user id and token from prefs, so both are set before the signalling
		// log-in.
		PrefsUtil.getInstance().putString("my_userid", ME);
		PrefsUtil.getInstance().putString("token", "token-" + ME);
		AgoraOnlySignal.getInstance().login(ME, "token-" + ME);
		// Storing the peers' profiles lets rows show nicknames; the wait below ensures the second
		// one is stored before any message arrives.
		new BroadcastSendTask(Arrays.asList(profile("10002", "Bella"), profile("10003", "Cindy")))
				.execute(new String[0]);
		AgoraAPIOnlySignal bella = AppTestSupport.peer("10002", new NativeAgoraAPI.CallBack() {});
		AgoraAPIOnlySignal cindy = AppTestSupport.peer("10003", new NativeAgoraAPI.CallBack() {});
		AppTestSupport.waitFor(() -> AgoraOnlySignal.getInstance().isOnline()
				&& BroadcasterStore.getInstance().getBroadcaster("10003") != null);
		// Collects each read_message broadcast, which carries the number of messages read.
		List<Intent> read = new ArrayList<>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				read.add(intent);
			}
		}, new IntentFilter("read_message"));

		ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class,
				new Intent(app, MessageActivity.class)).setup();
		MessageActivity list = controller.get();
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.swipe_target);
		// The empty view shows until a conversation exists.
		assertEquals(View.VISIBLE, list.findViewById(R.id.emptyLayout).getVisibility());

		// The open list reloads on each received message.
		say(bella, "Hi");
		say(bella, "Are you there?");
		say(cindy, "Hello from Cindy");
		// Cindy's single message is the newest, so her row comes first with an unread count of 1.
		// Bella's row shows her last text and 2 unread.
		AppTestSupport.waitFor(() -> rows.getChildCount() == 2 && row(rows, 0).endsWith("(1)"));
		assertEquals(View.GONE, list.findViewById(R.id.emptyLayout).getVisibility());
		assertEquals("Cindy: Hello from Cindy (1)", row(rows, 0));
		assertEquals("Bella: Are you there? (2)", row(rows, 1));

		// The portrait opens the member's profile, not the chat.
		rows.getChildAt(0).findViewById(R.id.portraitImg).performClick();
		assertEquals(MemberInfoNewActy.class.getName() + " 10003", started(list));

		// Opening Bella's chat reads it and tells the main screen how many were read.
		rows.getChildAt(1).performClick();
		assertEquals(ChatActivity.class.getName() + " 10002", started(list));
		AppTestSupport.waitFor(() -> read.size() == 1);
		// Both of Bella's messages count as read, so the broadcast carries 2.
		assertEquals(2, read.get(0).getIntExtra("intend_data", 0));
		// Pausing and resuming reloads the list; Bella's row then has no unread badge.
		controller.pause().resume();
		AppTestSupport.waitFor(() -> row(rows, 1).equals("Bella: Are you there?"));

		// Delete Cindy's conversation.
		rows.getChildAt(0).performLongClick();
		// The long-press dialog's first item deletes the conversation.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppTestSupport.waitFor(() -> rows.getChildCount() == 1);
		assertEquals("Bella: Are you there?", row(rows, 0));
		// Deleting a row also removes that peer's stored records.
		assertTrue(ChatRecordDao.getInstance().getRecordsLimit("10003", 10).isEmpty());
	}

	@Test
	public void backFromAPushGoesToTheMainScreen() {
		Intent push = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class);
		// push_in marks the list as opened from a push, which changes where back leads.
		push.putExtra("push_in", true);
		MessageActivity list = Robolectric.buildActivity(MessageActivity.class, push).setup().get();
		list.findViewById(R.id.top_bar_backImg).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// Back both starts the main screen and finishes the list.
		assertTrue(list.isFinishing());
	}

	private static void say(AgoraAPIOnlySignal peer, String text) {
		// System.nanoTime gives each message its own id; the same id is also the send's id.
		MessageBase base = new MessageBase("p_" + System.nanoTime(), text, System.currentTimeMillis());
		peer.messageInstantSend(ME, 0, JsonUtil.toJson(new Message(base)), base.getMessageID());
	}

	private static SimpleBroadcaster profile(String uid, String nickname) {
		SimpleBroadcaster broadcaster = new SimpleBroadcaster();
		broadcaster.setUid(uid);
		broadcaster.setNickname(nickname);
		return broadcaster;
	}

	/** "name: last message (unread)", the unread count only when shown. */
	private static String row(RecyclerView rows, int i) {
		View row = rows.getChildAt(i);
		TextView unread = (TextView) row.findViewById(R.id.unreadTv);
		return ((TextView) row.findViewById(R.id.nicknameTv)).getText() + ": "
				+ ((TextView) row.findViewById(R.id.messageTv)).getText()
				+ (unread.getVisibility() == View.VISIBLE ? " (" + unread.getText() + ")" : "");
	}

	/** The screen started next and the uid it was given. */
	private static String started(MessageActivity list) {
		Intent next = shadowOf(list).getNextStartedActivity();
		return next.getComponent().getClassName() + " " + next.getStringExtra("intend_data");
	}
}
