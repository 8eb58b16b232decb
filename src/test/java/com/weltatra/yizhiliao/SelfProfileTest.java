/*
 * Drives the main screen's own-profile page and the account and VIP screens under Robolectric.
 * Each test logs in through AppTestSupport.logIn and reads the screen it gets back. The profile
 * held in MyApplication is state that the tests and the app share. setProfile swaps it for a bare
 * record, so a header showing "Stored" means nothing was fetched and "Alice" means a fetch
 * happened. MyApplication.lastLoadTime decides whether a resume fetches again. Badges are compared
 * by the resource id their drawable was created from, not by pixels.
 */
package com.weltatra.yizhiliao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.weltatra.yizhiliao.activity.AccountActivity;
import com.weltatra.yizhiliao.activity.AccountVipActivity;
import com.weltatra.yizhiliao.activity.MainActivity;
import com.weltatra.yizhiliao.activity.SelfInfoActivity;
import com.weltatra.yizhiliao.activity.VideoAutenActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.fragments.VideoGalleryFragment;
import com.weltatra.yizhiliao.util.JsonUtil;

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
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static com.weltatra.yizhiliao.AppTestSupport.logIn;
import static com.weltatra.yizhiliao.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The own-profile page on the main screen, and the account screens: a seeded user logged in through
 * the log-in screen, the real API stand-in, the billing stand-in answering unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfProfileTest {

	@Rule
	public final TestRule freshApp = AppTestSupport.freshApp();

	@Test
	public void headerShowsOwnProfileAndLevelBadge() {
		// Alice is a valid account at level 2: the second VIP badge.
		Activity main = logIn("10001");
		assertEquals("Alice", text(main, R.id.memeTv));
		assertEquals("10001", text(main, R.id.memeIDTv));
		// levelIcons is zero-based, so level 2 maps to index 1.
		assertBadge(main, AccountVipActivity.levelIcons[1]);
		// Dora's account is not valid: any level shows the plain badge.
		Activity other = logIn("10004");
		assertEquals("Dora", text(other, R.id.memeTv));
		// The badge must still be visible for an account that is not valid; only its picture
		// changes.
		assertBadge(other, R.mipmap.hggq);
	}

	@Test
	public void resumeFetchesOnlyWhenTheProfileIsOverFiveMinutesOld() {
		logIn("10001");
		// Replaces the held profile with a record that has only uid and nickname, so the header
		// shows which profile was drawn.
		setProfile("{\"uid\":\"10001\",\"nickname\":\"Stored\"}");
		// setup runs create, start and resume, so the first show and its fetch start here.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// The first show always fetches.
		AppTestSupport.waitFor(() -> "Alice".equals(text(main, R.id.memeTv)) && !ShadowDialog.getLatestDialog().isShowing());

		// The first fetch put "Alice" back into the held profile, so the bare record is set again
		// while the load time from that fetch stays recent.
		setProfile("{\"uid\":\"10001\",\"nickname\":\"Stored\"}");
		controller.pause().resume();
		// A resume within five minutes of the last load redraws the header from the held profile
		// and opens no loading dialog.
		assertEquals("Stored", text(main, R.id.memeTv));
		assertFalse("no loading for a fresh profile", ShadowDialog.getLatestDialog().isShowing());

		// Moves the last load to 5 × 60 × 1000 + 1000 = 301000 ms ago, one second past the limit,
		// so the next resume counts as stale.
		MyApplication.lastLoadTime = System.currentTimeMillis() - 5 * 60 * 1000 - 1000;
		controller.pause().resume();
		// A stale resume shows the loading dialog at once, before the fetch answers.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		AppTestSupport.waitFor(() -> "Alice".equals(text(main, R.id.memeTv)));
	}

	@Test
	public void tabsSwitchAndButtonsOpenTheirScreens() {
		MainActivity main = (MainActivity) logIn("10001");
		ViewPager pager = main.findViewById(R.id.fragmentviewPager);
		LinearLayout cursor = main.findViewById(R.id.cursorLayout);
		// Each tab takes a third of the content width, and the cursor is expected at the page
		// index times that width.
		int tabWidth = main.findViewById(R.id.contentLayout).getWidth() / 3;
		// The main screen opens on page 2, so the cursor sits at 2 × tabWidth, within one pixel.
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2f * tabWidth, ViewHelper.getTranslationX(cursor), 1f);
		main.findViewById(R.id.tabVideoLayout).performClick();
		assertEquals(0, pager.getCurrentItem());

		// The own videos offer the video self-check.
		View selfCheck = null;
		// The gallery is a child fragment of whatever fills main_content, so the search goes
		// through that fragment's child fragment manager.
		for (Fragment page : main.getSupportFragmentManager().findFragmentById(R.id.main_content).getChildFragmentManager().getFragments()) {
			if (page instanceof VideoGalleryFragment) {
				selfCheck = page.getView().findViewById(R.id.gallery_auth);
			}
		}
		selfCheck.performClick();
		// getNextStartedActivity only returns the recorded intent; the self-check screen is not
		// created.
		assertEquals(VideoAutenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.editImg).performClick();
		Activity details = AppTestSupport.nextScreen(main);
		assertTrue(details instanceof SelfInfoActivity);
		// The edit screen loads the profile itself, so its texts contain the nickname only after
		// that load.
		AppTestSupport.waitFor(() -> AppTestSupport.texts(details).toString().contains("Alice"));

		main.findViewById(R.id.settingImg).performClick();
		// The settings button opens a dialog titled with contact_kefu instead of starting a
		// screen.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.contact_kefu), shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void avatarShowsTheReturnedPicture() {
		Activity main = logIn("10001");
		ImageView avatar = main.findViewById(R.id.avatarImg);
		avatar.performClick();
		Activity avatarScreen = AppTestSupport.nextScreen(main);
		// The avatar screen receives the current portrait in its "intend_data" extra.
		assertEquals(MyApplication.getBroadcaster().getPortrait(), avatarScreen.getIntent().getStringExtra("intend_data"));

		// The user picks a gallery picture; the avatar screen hands its path back.
		avatarScreen.findViewById(R.id.avatar_change).performClick();
		// The picker intent is kept so the result below can be matched to it.
		Intent pick = shadowOf(avatarScreen).getNextStartedActivity();
		Uri picked = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 30 × 20 PNG is registered under the content URI, so there is a decodable picture
		// when the URI is opened.
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		// Answering the picker with the URI makes the avatar screen set its own result and finish.
		shadowOf(avatarScreen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(avatarScreen.isFinishing());

		// The old drawable is kept so the wait can tell a new picture from the one already shown.
		Drawable before = avatar.getDrawable();
		// Robolectric does not hand a finished screen's result to its caller, so the avatar
		// screen's code and intent are passed to the main screen here, matched by the intent it
		// was started with.
		shadowOf(main).receiveResult(avatarScreen.getIntent(), shadowOf(avatarScreen).getResultCode(), shadowOf(avatarScreen).getResultIntent());
		AppTestSupport.waitFor(() -> avatar.getDrawable() != null && avatar.getDrawable() != before);
	}

	@Test
	public void buyingUnpaidLeavesTheBalance() {
		logIn("10001");
		// The deposit comes from the profile fetched at log-in, read before setProfile replaces it
		// with a record that has no deposit.
		int deposit = MyApplication.getBroadcaster().getDeposit();
		// The chat and call screens hand "0" when they have no balance at hand: the server's
		// shows, not the one of a profile stored earlier.
		setProfile("{\"uid\":\"10001\",\"nickname\":\"Stored\"}");
		Activity account = Robolectric.buildActivity(AccountActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class).putExtra("intend_data", "0")).setup().get();
		// The expected text is account_balance formatted with that deposit, so a deposit of 300
		// puts "300" into it.
		String balance = account.getString(R.string.account_balance, String.valueOf(deposit));
		AppTestSupport.waitFor(() -> balance.equals(text(account, R.id.account_balance)));
		ListView packages = account.findViewById(R.id.account_list);
		// Buys the first package; with payment not done, the pay_not_done toast appears and the
		// balance text stays as it was.
		packages.performItemClick(packages.getChildAt(0), 0, 0);
		AppTestSupport.waitFor(() -> account.getString(R.string.pay_not_done).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(balance, text(account, R.id.account_balance));

		// VIP: every level with its badge, bought the same way.
		Activity vip = Robolectric.buildActivity(AccountVipActivity.class).setup().get();
		LinearLayout levels = vip.findViewById(R.id.vip_levels);
		// One row per entry in levelIcons.
		assertEquals(AccountVipActivity.levelIcons.length, levels.getChildCount());
		TextView top = (TextView) levels.getChildAt(levels.getChildCount() - 1);
		// The last row's left compound drawable is the icon of the highest level.
		assertEquals(AccountVipActivity.levelIcons[levels.getChildCount() - 1], shadowOf(top.getCompoundDrawables()[0]).getCreatedFromResId());
		// Clears the account screen's toast, so the wait below passes only on a toast from the VIP
		// purchase.
		ShadowToast.reset();
		top.performClick();
		AppTestSupport.waitFor(() -> vip.getString(R.string.pay_not_done).equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void setProfile(String account) {
		MyApplication.setBroadcaster(JsonUtil.fromJson(account, Broadcaster.class));
	}

	/**
	 * The level badge must be visible and created from resId.
	 */
	private static void assertBadge(Activity activity, int resId) {
		ImageView badge = activity.findViewById(R.id.img_level);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(resId, shadowOf(badge.getDrawable()).getCreatedFromResId());
	}
}
