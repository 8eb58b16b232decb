/*
 * Covers how the app starts. It types a user id on LoginActivity, starts ConvertActivity with a
 * log-in already written by storeLogIn, and checks what MainActivity loads once when it starts. A
 * stored log-in is made of the apikey, my_userid and token preferences and the profile JSON in the
 * "account" file. The tests read these back to see what a log-in leaves behind. Signalling state
 * comes from AgoraOnlySignal, and a peer registered through AppTestSupport.peer receives the
 * instant messages sent to that account.
 */
package com.weltatra.yizhiliao;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.weltatra.yizhiliao.activity.ConvertActivity;
import com.weltatra.yizhiliao.activity.LoginActivity;
import com.weltatra.yizhiliao.activity.MainActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.db.ChatRecordDao;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.Message;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.fragments.SelfNewFragment;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.util.AppConfig;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;
import com.weltatra.yizhiliao.util.StorageUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.NativeAgoraAPI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: log-in on LoginActivity, a stored log-in through the launcher, and what the main
 * screen loads once when it starts (robot messages, order states).
 */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

	@Rule
	public final TestRule freshApp = AppTestSupport.freshApp();

	@Test
	public void loggingInASeededUserOpensTheOwnProfile() {
		Intent extras = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("args", "Login");
		Activity login = Robolectric.buildActivity(LoginActivity.class, extras).setup().get();
		((EditText) login.findViewById(R.id.login_uid)).setText("10001");
		login.findViewById(R.id.login_button).performClick();

		Activity main = AppTestSupport.nextScreen(login);
		assertTrue(main instanceof MainActivity);
		// The "args" extra given to the log-in screen must reach the main screen's intent.
		assertEquals("Login", main.getIntent().getStringExtra("args"));
		// Each stored value is built from the user id, e.g. "apikey-10001", "10001" and
		// "token-10001" for user 10001.
		assertEquals("apikey-10001", PrefsUtil.getInstance().getString("apikey"));
		assertEquals("10001", PrefsUtil.getInstance().getString("my_userid"));
		assertEquals("token-10001", PrefsUtil.getInstance().getString("token"));
		// The fetched profile is also written to the "account" file.
		assertTrue(StorageUtil.getString("account").contains("Alice"));
		assertTrue(AgoraOnlySignal.getInstance().isOnline());
		assertTrue(((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof SelfNewFragment);
		// The nickname and a gift list of exactly three entries arrive after the screen opens,
		// hence the wait.
		AppTestSupport.waitFor(() -> AppTestSupport.texts(main).contains("Alice") && MyApplication.giftList.size() == 3);
	}

	@Test
	public void anEmptyOrUnknownUserIdIsRefused() {
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.login_button).performClick();
		// An empty id is refused before any request is sent, so the toast is checked without
		// waiting.
		assertEquals(login.getString(R.string.login_empty_id), ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.login_uid)).setText("99");
		login.findViewById(R.id.login_button).performClick();
		// An unknown id is refused by the server, and its error text is shown as a toast, so that
		// toast has to be awaited.
		AppTestSupport.waitFor(() -> "no such user: 99".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		// The failed log-in leaves the apikey preference empty.
		assertEquals("", PrefsUtil.getInstance().getString("apikey"));
	}

	@Test
	public void aStoredLogInGoesToTheMainScreenAfterSignalling() throws Exception {
		// A key without a user id: signalling refuses the log-in, and the log-in screen opens.
		PrefsUtil.getInstance().putString("apikey", "apikey-10001");
		Activity launcher = launch();
		// With my_userid empty, the signalling log-in is refused and the launcher opens the log-in
		// screen.
		assertEquals(LoginActivity.class, AppTestSupport.nextScreen(launcher).getClass());

		storeLogIn("10001", "Alice");
		launcher = launch();
		// With all three preferences and the profile file in place, the launcher reaches
		// MainActivity, and the nickname comes from the stored file.
		Activity main = AppTestSupport.nextScreen(launcher);
		assertTrue(main instanceof MainActivity);
		assertTrue(AgoraOnlySignal.getInstance().isOnline());
		assertEquals("Alice", MyApplication.getBroadcaster().getNickname());

		// The launcher also copies the sample video from the assets.
		byte[] asset;
		// The asset is read in full so the copy can be compared with it byte for byte.
		try (InputStream in = launcher.getAssets().open("test_ind.mp4")) {
			asset = in.readAllBytes();
		}
		File copy = new File(AppConfig.getFilePath(launcher.getString(R.string.sample_video)));
		// The copy is awaited until it reaches the asset's length, and only then are the contents
		// compared.
		AppTestSupport.waitFor(() -> copy.length() == asset.length);
		assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void aRobotMessageFromTheApiIsStoredAndCountedUnreadUntilDeleted() {
		storeLogIn("10001", "Alice");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Activity main = controller.get();
		// main_messages formatted with 1 is the expected text for one unread message.
		AppTestSupport.waitFor(() -> AppTestSupport.texts(main).contains(main.getString(R.string.main_messages, 1)));
		// The message is stored as an unread chat record under "10000".
		List<ChatRecord> records = ChatRecordDao.getInstance().getUnreadRecords("10000");
		assertEquals("Welcome! Ask us anything here.", records.get(0).getMessage());
		// The robot_time preference is stored together with the message.
		assertEquals("1700000000000", PrefsUtil.getInstance().getString("robot_time"));

		// The conversation deleted in the list, which tells no one: the main screen counts again
		// when it is back in front.
		main.findViewById(R.id.main_messages).performClick();
		RecyclerView rows = AppTestSupport.nextScreen(main).findViewById(R.id.swipe_target);
		AppTestSupport.waitFor(() -> rows.getChildCount() == 1);
		rows.getChildAt(0).performLongClick();
		// The first item of the long-press dialog deletes the conversation.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppTestSupport.waitFor(() -> rows.getChildCount() == 0);
		// A pause and resume make the main screen count again, and now it finds 0 unread.
		controller.pause().resume();
		assertTrue(AppTestSupport.texts(main).contains(main.getString(R.string.main_messages, 0)));
	}

	@Test
	public void anOrderWithARefereeSendsTheRefereeTheRechargeNotice() {
		// The callback adds to this list while the test reads it.
		final List<String> received = new CopyOnWriteArrayList<>();
		AppTestSupport.peer("10002", new NativeAgoraAPI.CallBack() {
			@Override
			public void onMessageInstantReceive(String account, int uid, String msg) {
				received.add(account + " " + msg);
			}
		});
		// The seeded order 9001: 10001 paid 300 diamonds, referee 10002.
		PrefsUtil.getInstance().putString("order", "9001");
		AppTestSupport.logIn("10001");
		AppTestSupport.waitFor(() -> !received.isEmpty());
		assertTrue(received.get(0).startsWith("10001 "));
		// The message is "10001 " followed by the JSON, and "10001 " is five digits plus a space,
		// so substring(6) leaves just the JSON.
		MessageBase notice = JsonUtil.fromJson(received.get(0).substring(6), Message.class).getMessage();
		assertEquals("recharge", notice.getEvent());
		assertEquals("-3", notice.getRequest());
		assertEquals("User 10001 recharged, you get 300 diamonds", notice.getContent());
		// The order preference is cleared once the notice has been sent.
		assertEquals("", PrefsUtil.getInstance().getString("order"));
	}

	@Test
	public void permissionsDeniedOnceStillLeadToTheLoginScreen() {
		Activity launcher = Robolectric.buildActivity(ConvertActivity.class).setup().get();
		// ConvertActivity asks for its permissions during setup, and that request is answered
		// below.
		ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
		for (String permission : request.requestedPermissions) {
			// Setting the rationale flag for each permission makes the denial count as once and
			// not for good.
			shadowOf(launcher.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
		}
		int[] denied = new int[request.requestedPermissions.length];
		Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		// Every requested permission is answered as denied under the request's own code.
		launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
		assertEquals(LoginActivity.class, AppTestSupport.nextScreen(launcher).getClass());
	}

	private static Activity launch() {
		// Builds the launcher and grants its permissions, so it can move on to the next screen.
		Activity launcher = Robolectric.buildActivity(ConvertActivity.class).setup().get();
		AppTestSupport.grantPermissions(launcher);
		return launcher;
	}

	/** As a log-in is stored: the API's keys in the prefs, the profile as "account". */
	private static void storeLogIn(String uid, String nickname) {
		PrefsUtil.getInstance().putString("apikey", "apikey-" + uid);
		PrefsUtil.getInstance().putString("my_userid", uid);
		PrefsUtil.getInstance().putString("token", "token-" + uid);
		// The profile has only uid and nickname, e.g. {"uid":"10001","nickname":"Alice"}.
		String account = "{\"uid\":\"" + uid + "\",\"nickname\":\"" + nickname + "\"}";
		// Written as UTF-8 bytes to the path that AppConfig gives for "account", which the log-in
		// reads back.
		StorageUtil.writeFile(AppConfig.getFilePath("account"), account.getBytes(StandardCharsets.UTF_8));
	}
}
