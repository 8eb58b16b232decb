/*
 * Logs a user in by the typed id, then logs into signalling and opens the main screen. login
 * checks the id and calls the login API; saveLogin parses the answer, stores the keys and sets the
 * own profile; loginSignal sets its callback and starts the signalling login, whose progress call
 * opens MainActivity with this screen's extras and closes this one. showToast posts to the UI
 * thread, so network and signalling callbacks can call it.
 */
package com.weltatra.yizhiliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.weltatra.web.http.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.callback.StateCallback;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.net.ApiClient;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Logs a user in by id. The API's keys and profile are stored where ConvertActivity reads them,
 * then signalling logs in and the main screen opens with the extras this screen was given.
 */
public class LoginActivity extends Activity {

	private EditText uidEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		uidEdit = (EditText) findViewById(R.id.login_uid);
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(uidEdit.getText().toString().trim());
			}
		});
	}

	/**
	 * An id that is empty after trimming, e.g. only spaces, stops here with a toast and sends no
	 * request.
	 */
	private void login(String uid) {
		if (TextUtils.isEmpty(uid)) {
			showToast(getString(R.string.login_empty_id));
			return;
		}
		ApiClient.getInstance().login(uid, new HttpCallback() {
			@Override
			public void onSuccess(String result) {
				saveLogin(result);
			}

			@Override
			public void onFailure(Map<String, ?> error) {
				showToast(getString(R.string.request_net_err));
			}
		});
	}

	/**
	 * Stores {"result":0,"data":{"apikey","uid","token","user":{own profile}}} and logs in to
	 * signalling with that uid and token; any other answer is shown.
	 */
	private void saveLogin(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// A nonzero result shows the server's message, or an empty toast when it sent none,
			// and stores nothing.
			if (json.getInt("result") != 0) {
				showToast(json.optString("message"));
				return;
			}
			JSONObject data = json.getJSONObject("data");
			// A missing key throws into the catch, but prefs already written stay written; e.g. an
			// answer without "user" still leaves apikey, uid and token saved.
			String uid = data.getString("uid");
			String token = data.getString("token");
			PrefsUtil.getInstance().putString("apikey", data.getString("apikey"));
			PrefsUtil.getInstance().putString("my_userid", uid);
			PrefsUtil.getInstance().putString("token", token);
			String account = data.getJSONObject("user").toString();
			MyApplication.setBroadcaster(JsonUtil.fromJson(account, Broadcaster.class));
			loginSignal(uid, token);
		} catch (JSONException e) {
			showToast(getString(R.string.request_net_err));
		}
	}

	private void loginSignal(String uid, String token) {
		// The callback is set before login is called, so it is in place when the login reports
		// back.
		AgoraOnlySignal.getInstance().setLoginCallback(new StateCallback() {
			@Override
			public void onStateChanged(int state) {
				showToast(getString(R.string.login_failed));
			}

			@Override
			public void onProgressChanged(int max, int current) {
				// enterMain starts an activity, so it is posted to the UI thread in case this
				// callback runs on another thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						enterMain();
					}
				});
			}

			@Override
			public void onErrorCode(int code) {
			}
		});
		AgoraOnlySignal.getInstance().login(uid, token);
	}

	private void enterMain() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtras(getIntent());
		startActivity(intent);
		finish();
	}

	private void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
