package com.weltatra.yizhiliao.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.weltatra.yizhiliao.activity.ConverWebActivity;

/**
 * Follows a link from a web page: http(s) links open in ConverWebActivity, any other link
 * (market://, tel:, another app's scheme) is handed to the system.
 */
public class AppJump {

	private Context context;
	private final String url;

	/**
	 * extra is not read: every caller passes "".
	 */
	public AppJump(Context context, String url, String extra) {
		this.context = context;
		this.url = url;
	}

	public void jumpEvent() {
		if (context == null || TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent;
		if (url.startsWith("http://") || url.startsWith("https://")) {
			intent = new Intent(context, ConverWebActivity.class);
			intent.putExtra("intend_data", url);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the screen; a later jumpEvent does nothing.
	 */
	public void release() {
		context = null;
	}
}
