package com.weltatra.yizhiliao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.weltatra.web.http.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.db.ChatRecordDao;
import com.weltatra.yizhiliao.entity.Gifts;
import com.weltatra.yizhiliao.fragments.SelfNewFragment;
import com.weltatra.yizhiliao.model.ChatRecordModel;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.net.ApiClient;
import com.weltatra.yizhiliao.net.request.OrderStateRequest;
import com.weltatra.yizhiliao.net.request.RobotMessageRequest;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;

import java.util.List;

/**
 * The main screen: the own profile page and the entry to the conversation list with the unread
 * count. When it starts it loads the gift list, the robot messages since the last one and the
 * states of the stored orders.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/** The living main screen, null when there is none. */
	public static MainActivity instance;

	private TextView messagesTv;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("main_activity_intent".equals(intent.getAction())) {
				startActivity(new Intent(context, SelfInfoActivity.class));
			} else {
				showUnreadCount();
			}
		}
	};

	/** The gift list answer: {"result":0,"data":[gifts]}. */
	private static class GiftListResult {
		int result;
		List<Gifts> data;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// The launcher's or log-in's callback would open another main screen on every re-login.
		AgoraOnlySignal.getInstance().releaseLoginCallback();
		setContentView(R.layout.activity_main);
		messagesTv = (TextView) findViewById(R.id.main_messages);
		messagesTv.setOnClickListener(this);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.main_content, new SelfNewFragment()).commit();
		}
		IntentFilter filter = new IntentFilter("main_activity_receive");
		filter.addAction("read_message");
		filter.addAction("main_activity_intent");
		registerReceiver(receiver, filter);

		loadGifts();
		new RobotMessageRequest(this, null).execute(ApiUrls.getRobotMessageUrl(PrefsUtil.getInstance().getString("robot_time")));
		// The ids of the recharge orders not checked yet, separated by commas as the server takes
		// them; OrderStateRequest empties the pref once their states are back.
		String order = PrefsUtil.getInstance().getString("order");
		if (!order.isEmpty()) {
			new OrderStateRequest(this, null).execute(ApiUrls.getOrderStateUrl(order));
		}
	}

	/** The count again on each return, as a conversation may have been deleted meanwhile. */
	@Override
	protected void onResume() {
		super.onResume();
		showUnreadCount();
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, MessageActivity.class));
	}

	private void showUnreadCount() {
		int count = 0;
		for (ChatRecordModel record : ChatRecordDao.getInstance().getRecords()) {
			count += record.getUnreadCount();
		}
		messagesTv.setText(getString(R.string.main_messages, count));
	}

	private void loadGifts() {
		ApiClient.getInstance().getGiftList(new HttpCallback() {
			@Override
			public void onSuccess(String result) {
				GiftListResult gifts = JsonUtil.fromJson(result, GiftListResult.class);
				if (gifts != null && gifts.result == 0 && gifts.data != null) {
					MyApplication.giftList.clear();
					MyApplication.giftList.addAll(gifts.data);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
