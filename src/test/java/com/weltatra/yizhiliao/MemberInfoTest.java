/*
 * Drives the member profile screen, MemberInfoNewActy, under Robolectric. Most tests log in
 * through AppTestSupport and call open(uid), which waits until the screen has its broadcaster and
 * shows a name. They then click views and check the next started screen, a toast, a dialog or a
 * shown text. idle() moves the main looper's clock forward for work the screen posts with a delay.
 * openGifts() opens the gift panel and hands back its first page. The like test changes server
 * state, so it first resets the like before reading the count.
 */
package com.weltatra.yizhiliao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.weltatra.yizhiliao.activity.AccountActivity;
import com.weltatra.yizhiliao.activity.ChatActivity;
import com.weltatra.yizhiliao.activity.MemberInfoNewActy;
import com.weltatra.yizhiliao.activity.RankActivity;
import com.weltatra.yizhiliao.activity.VideoViewPlayActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.db.ChatRecordDao;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.net.ApiClient;
import com.weltatra.yizhiliao.util.JsonUtil;

import com.weltatra.web.http.HttpCallback;

import io.agora.NativeAgoraAPI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.weltatra.yizhiliao.AppTestSupport.logIn;
import static com.weltatra.yizhiliao.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A member's profile (MemberInfoNewActy), opened by uid as the chat opens it, after a log-in
 * through the log-in screen, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberInfoTest {

	@Rule
	public final TestRule freshApp = AppTestSupport.freshApp();

	@Test
	public void profileOpenedByUidShowsTheMember() {
		logIn("10001");
		MemberInfoNewActy profile = open("10002");
		// The birthday comes back as epoch milliseconds in a string. The age is worked out from it
		// here the way the screen is expected to show it.
		long birthday = Long.parseLong(profile.broadcaster.getBirthday());
		// Period.getYears counts completed years only, in the system time zone, so a birthday
		// still to come this year gives one year less.
		int age = Period.between(Instant.ofEpochMilli(birthday).atZone(ZoneId.systemDefault()).toLocalDate(),
				LocalDate.now()).getYears();
		List<String> texts = AppTestSupport.texts(profile);
		// containsAll checks that each text appears somewhere on the screen, in any view and
		// order; the whole list is the failure message.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Bella", "10002", String.valueOf(age))));
		assertEquals(String.valueOf(profile.broadcaster.getLikeCount()), text(profile, R.id.zanCountTv));
		// the peer, not oneself, is taken from the answer
		assertEquals("10001", MyApplication.getUserInfo().getUid());

		// Robolectric records the started activity instead of running it; getNextStartedActivity
		// takes that intent off the queue.
		profile.findViewById(R.id.message_layout).performClick();
		Intent chat = shadowOf(profile).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat receives the peer's uid as a string in intend_data, not the logged-in user's.
		assertEquals("10002", chat.getStringExtra("intend_data"));
	}

	@Test
	public void profilePassedWithoutABirthdayIsShown() {
		// The member has only a uid and a nickname, so it has no birthday. Passing it as
		// Object_data lets the name show right after setup(), with no wait for an answer.
		Broadcaster member = JsonUtil.fromJson("{\"uid\":\"10002\",\"nickname\":\"Bella\"}", Broadcaster.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberInfoNewActy.class)
				.putExtra("intend_data", "10002").putExtra("Object_data", member);
		MemberInfoNewActy profile = Robolectric.buildActivity(MemberInfoNewActy.class, intent).setup().get();
		assertEquals("Bella", text(profile, R.id.memberNameTv));
	}

	@Test
	public void videoTabPlaysTheMembersVideo() {
		logIn("10001");
		MemberInfoNewActy profile = open("10002");
		// 500 ms of looper time lets the screen's delayed tab switch run before the pager is read.
		idle(500);
		// a member with videos opens on the videos tab
		assertEquals(1, ((ViewPager) profile.findViewById(R.id.fragmentviewPager)).getCurrentItem());
		// Fragment index 1 is the videos page, matching pager item 1 checked above.
		Fragment videos = profile.getSupportFragmentManager().getFragments().get(1);
		GridView grid = (GridView) videos.getView().findViewById(R.id.gallery_grid);
		// A null view and position 0 click the grid's first video.
		grid.performItemClick(null, 0, 0);
		Intent play = shadowOf(profile).getNextStartedActivity();
		assertEquals(VideoViewPlayActivity.class.getName(), play.getComponent().getClassName());
		// The player receives the first video's URL as intend_data and the whole member as a
		// serializable extra.
		assertEquals(profile.broadcaster.getVideos().get(0).getUrl(), play.getStringExtra("intend_data"));
		assertEquals("10002", ((Broadcaster) play.getSerializableExtra("broadcaster")).getUid());
	}

	@Test
	public void likeRaisesTheCountAndWritesToTheMember() {
		logIn("10004");
		// The peer's callback runs on the signalling client's thread while the test thread reads,
		// so the list tolerates concurrent use.
		final List<String> received = new CopyOnWriteArrayList<>();
		// Peer 10001 is brought online so that the message sent when 10004 likes it can be
		// received.
		AppTestSupport.peer("10001", new NativeAgoraAPI.CallBack() {
			@Override
			public void onMessageInstantReceive(String account, int uid, String msg) {
				received.add(account + ":" + msg);
			}
		});
		// starts from "not liked", whatever earlier tests left on the server
		final boolean[] done = {false};
		// The request goes straight through ApiClient, and the test waits for its success before
		// opening the profile. The count read next then starts from the state the comment above
		// names.
		ApiClient.getInstance().likeBroadcaster("10001", 0, new HttpCallback() {
			@Override
			public void onSuccess(String result) {
				done[0] = true;
			}
		});
		AppTestSupport.waitFor(() -> done[0]);
		final MemberInfoNewActy profile = open("10001");
		// The baseline count; a like must show count + 1 and an unlike must show count again, for
		// example 7, then 8, then 7.
		final int count = Integer.parseInt(text(profile, R.id.zanCountTv));

		// Clicking the count view is the like action; the count view updates only after the server
		// answers, hence the wait.
		profile.findViewById(R.id.zanCountTv).performClick();
		AppTestSupport.waitFor(() -> text(profile, R.id.zanCountTv).equals(String.valueOf(count + 1)));
		// A like also stores an unread chat record for the member. Its text is one of the
		// chat_auto strings or like_auto_send.
		ChatRecord record = ChatRecordDao.getInstance().getUnreadRecords("10001").get(0);
		List<String> autoTexts = Arrays.asList(profile.getResources().getStringArray(R.array.chat_auto));
		assertTrue(record.getMessage(), autoTexts.contains(record.getMessage())
				|| record.getMessage().equals(profile.getString(R.string.like_auto_send)));
		// Exactly one message reaches the peer. It comes from account 10004 and contains the
		// fouse_message text.
		AppTestSupport.waitFor(() -> received.size() == 1);
		assertTrue(received.get(0), received.get(0).startsWith("10004:") && received.get(0).contains(profile.getString(R.string.fouse_message)));

		// The second click takes the like back. It returns the count to the baseline and adds no
		// further record, so the unread count stays at 1.
		profile.findViewById(R.id.zanCountTv).performClick();
		AppTestSupport.waitFor(() -> text(profile, R.id.zanCountTv).equals(String.valueOf(count)));
		assertEquals(1, ChatRecordDao.getInstance().getUnreadRecords("10001").size());
	}

	@Test
	public void ownProfileRefusesALikeAndHidesTheActions() {
		logIn("10001");
		MemberInfoNewActy profile = open("10001");
		String count = text(profile, R.id.zanCountTv);
		// Liking one's own profile is refused locally with the cannot_like_self toast.
		profile.findViewById(R.id.zanCountTv).performClick();
		assertEquals(profile.getString(R.string.cannot_like_self), ShadowToast.getTextOfLatestToast());
		// time enough for an answer, had a request gone out
		final long end = System.currentTimeMillis() + 500;
		// Busy-waits 500 ms of wall time, since a server answer would arrive on real time, not
		// looper time.
		AppTestSupport.waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(count, text(profile, R.id.zanCountTv));
		// The action bar is hidden on one's own profile.
		assertEquals(android.view.View.GONE, profile.findViewById(R.id.bottomLayout).getVisibility());
	}

	@Test
	public void giftLowersTheBalance() {
		logIn("10001");
		final MemberInfoNewActy profile = open("10002");
		// Delayed work must run before the balance view holds a number to parse.
		idle(500);
		final int before = Integer.parseInt(text(profile, R.id.banlanceTv));
		GridView grid = openGifts(profile);
		// the first gift, a Rose of 10 diamonds
		grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
		// The shown balance must drop by exactly the gift's price, for example 100 to 90; the wait
		// covers the server round trip.
		AppTestSupport.waitFor(() -> text(profile, R.id.banlanceTv).equals(String.valueOf(before - 10)));
	}

	@Test
	public void rankingOpensWithTheMembersLeaderboard() {
		logIn("10001");
		MemberInfoNewActy profile = open("10002");
		idle(500);
		// The ranking strip is checked for its child count before it is clicked.
		LinearLayout ranking = (LinearLayout) profile.findViewById(R.id.view_ranking_list);
		// one portrait and the arrow
		assertEquals(2, ranking.getChildCount());
		ranking.performClick();
		// nextScreen returns the activity started by the click, so its intent and views can be
		// read.
		Activity rank = AppTestSupport.nextScreen(profile);
		assertTrue(rank instanceof RankActivity);
		Broadcaster shown = (Broadcaster) rank.getIntent().getSerializableExtra("broadcaster");
		assertEquals("10002", shown.getUid());
		ListView list = (ListView) rank.findViewById(R.id.rank_list);
		// The rank list shows one row per leaderboard entry the profile received.
		assertEquals(profile.broadcaster.getLeaderboardArrs().size(), list.getAdapter().getCount());
	}

	/** The call checks are the chat's (ChatTest); here the button reaches them. */
	@Test
	public void tooSmallABalanceOffersToBuy() {
		// The test relies on user 10004 having too small a balance for a video call, so the buy
		// dialog appears instead of a call.
		logIn("10004");
		MemberInfoNewActy profile = open("10002");
		profile.findViewById(R.id.videoChat_layout).performClick();
		// The dialog appears only after an asynchronous check, so the test waits for it to exist.
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(profile.getString(R.string.dialog_buy_diamond), shadowOf(dialog).getMessage().toString());
		// The click's handler is posted, and idling the main looper runs it before the started
		// intent is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent buy = shadowOf(profile).getNextStartedActivity();
		assertEquals(AccountActivity.class.getName(), buy.getComponent().getClassName());
		// The account screen receives "0" as intend_data.
		assertEquals("0", buy.getStringExtra("intend_data"));
	}

	/** The profile as the chat opens it, once its data is shown. */
	private static MemberInfoNewActy open(String uid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberInfoNewActy.class);
		intent.putExtra("intend_data", uid);
		final MemberInfoNewActy profile = Robolectric.buildActivity(MemberInfoNewActy.class, intent).setup().get();
		// Both conditions must hold: the broadcaster field is filled and the name view is
		// non-empty, so callers read a rendered screen.
		AppTestSupport.waitFor(() -> profile.broadcaster != null && text(profile, R.id.memberNameTv).length() > 0);
		return profile;
	}

	/** Opens the gift panel and returns its first page. */
	private static GridView openGifts(MemberInfoNewActy profile) {
		profile.findViewById(R.id.gift_layout).performClick();
		// Idling lets the panel lay out its pages before the first one is taken.
		shadowOf(Looper.getMainLooper()).idle();
		// Child 0 of faceViewPager is the first gift page, a GridView.
		return (GridView) profile.faceViewPager.getChildAt(0);
	}

	/** Lets the main looper's clock run on, for the screen's delayed work. */
	private static void idle(long ms) {
		// idleFor advances the paused main looper's clock by ms and runs every task posted with a
		// delay up to that point.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}
}
