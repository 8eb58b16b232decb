package com.weltatra.yizhiliao.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.weltatra.yizhiliao.activity.ConverWebActivity;
import com.weltatra.yizhiliao.util.ApiUrls;

/**
 * Follows a link from a web page: pages of the API server's host open in ConverWebActivity, any
 * other link (another site, market://, tel:, another app's scheme) is handed to the system.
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
		if (ApiUrls.isApiPage(url)) {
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
