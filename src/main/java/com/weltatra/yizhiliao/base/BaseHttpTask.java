package com.weltatra.yizhiliao.base;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.net.HttpManager;
import com.weltatra.yizhiliao.util.DialogUtil;

/**
 * One request to the app's server: the body goes to the constructor (null for a GET), the URL to
 * execute. The reply body reaches parseServerResult on the UI thread; a failed request does not.
 */
public abstract class BaseHttpTask extends AsyncTask<String, Void, String> {

	protected static final int HTTP_POST = 1;
	protected static final int HTTP_GET = 2;

	protected Context context;
	/** Shows the loading dialog while the request runs. */
	protected boolean showConnectDialog = true;
	/** Tells the user when the request failed. */
	protected boolean showNetWrongDialog = true;
	private final String params;

	public BaseHttpTask(Context context, String params) {
		this.context = context;
		this.params = params;
	}

	/** HTTP_POST or HTTP_GET. */
	protected abstract int getRequestType();

	protected abstract void parseServerResult(String result);

	@Override
	protected void onPreExecute() {
		if (showConnectDialog) {
			DialogUtil.showLoading(context);
		}
	}

	@Override
	protected String doInBackground(String... urls) {
		if (getRequestType() == HTTP_GET) {
			return HttpManager.getInstance().get(urls[0]);
		}
		return HttpManager.getInstance().postJson(urls[0], params);
	}

	@Override
	protected void onPostExecute(String result) {
		if (showConnectDialog) {
			DialogUtil.dismissLoading();
		}
		// HttpUtil's markers for no reply and for a refused app key.
		if ("net_error".equals(result) || "token_error".equals(result)) {
			if (showNetWrongDialog) {
				Toast.makeText(context, R.string.request_net_err, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		parseServerResult(result);
	}

	@Override
	protected void onCancelled() {
		if (showConnectDialog) {
			DialogUtil.dismissLoading();
		}
	}
}
