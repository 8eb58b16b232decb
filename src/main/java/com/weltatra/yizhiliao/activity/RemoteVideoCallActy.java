package com.weltatra.yizhiliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltatra.web.http.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.callback.DataCallback;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.net.ApiClient;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.result.JoinKeyResult;
import com.weltatra.yizhiliao.util.CallTimer;
import com.weltatra.yizhiliao.util.ImageLoader;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;

import java.util.Map;

/**
 * The incoming-call screen: shows the caller and rings until the call is refused, answered or
 * ended by the caller. Answering fetches the channel's join key and opens VideoChatAnchorActivity,
 * which sends the accept to the caller once it has joined the channel.
 */
public class RemoteVideoCallActy extends Activity implements View.OnClickListener {

	/** True while an incoming-call screen lives, so a second invite opens none. */
	public static boolean isRunning;

	private String channel;
	private String account;
	private Broadcaster caller;
	private CallTimer ring;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRunning = true;
		setContentView(R.layout.activity_remote_video_call);
		channel = getIntent().getStringExtra(AgoraOnlySignal.CHANNEL);
		account = getIntent().getStringExtra(AgoraOnlySignal.ACCOUNT);
		// "broadcaster" is the raw user-info answer about the caller.
		BroadcasterInfoResult info = JsonUtil.fromJson(getIntent().getStringExtra("broadcaster"), BroadcasterInfoResult.class);
		if (info != null && info.getData() != null) {
			caller = info.getData();
			((TextView) findViewById(R.id.call_name)).setText(caller.getNickname());
			ImageLoader.load(this, caller.getPortrait(), (ImageView) findViewById(R.id.call_portrait));
		}
		findViewById(R.id.call_refuse).setOnClickListener(this);
		findViewById(R.id.call_accept).setOnClickListener(this);
		AgoraOnlySignal.getInstance().setEndByPeerListener(new DataCallback() {
			@Override
			public void onDataReceived(String channelName, String peer) {
				if (channel.equals(channelName)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
				}
			}
		});
		ring = new CallTimer(this);
		ring.start(1, -1);
	}

	@Override
	public void onClick(View v) {
		ring.stop(1);
		if (v.getId() == R.id.call_refuse) {
			refuse();
			return;
		}
		v.setEnabled(false);
		ApiClient.getInstance().getJoinKey(channel, new HttpCallback() {
			@Override
			public void onSuccess(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						answer(JsonUtil.fromJson(result, JoinKeyResult.class));
					}
				});
			}

			@Override
			public void onFailure(Map<String, ?> error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						answer(null);
					}
				});
			}
		});
	}

	/** Opens the call with the join key, or refuses it when there is none. */
	private void answer(JoinKeyResult result) {
		if (result == null || result.getResult() != 0 || result.getData() == null) {
			Toast.makeText(this, result == null ? getString(R.string.request_net_err) : result.getMessage(), Toast.LENGTH_SHORT).show();
			refuse();
			return;
		}
		// The engine glue joins with the key stored here, as on the caller's side.
		PrefsUtil.getInstance().putString("joinKey", result.getData().getKey());
		Intent intent = new Intent(this, VideoChatAnchorActivity.class);
		intent.putExtra("ecHANEL", channel);
		intent.putExtra("join_entity", result.getData());
		intent.putExtra("remote_user", account);
		intent.putExtra("xdL_encr_key_", "");
		intent.putExtra("tOK_edsx_Mode", "AES-128-XTS");
		if (caller != null) {
			intent.putExtra("Object_data", caller);
		}
		startActivity(intent);
		finish();
	}

	private void refuse() {
		AgoraOnlySignal.getInstance().inviteRefuse(channel, account);
		finish();
	}

	@Override
	protected void onDestroy() {
		ring.stop(1);
		AgoraOnlySignal.getInstance().setEndByPeerListener(null);
		isRunning = false;
		super.onDestroy();
	}
}
