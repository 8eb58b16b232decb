/*
 * POSTs a clear-chat-record request through BaseHttpTask with both inherited dialog flags turned
 * off, and on a zero result empties the "chat_record" preference.
 */
package com.weltatra.yizhiliao.net.request;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.weltatra.yizhiliao.base.BaseHttpTask;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;

public class ClearChatRecordRequest extends BaseHttpTask {

	public ClearChatRecordRequest(Context context, String params) {
		super(context, params);
		showConnectDialog = false;
		showNetWrongDialog = false;
	}

	@Override
	protected int getRequestType() {
		return HTTP_POST;
	}

	@Override
	protected void parseServerResult(String resultString) {
		// Malformed JSON is logged, and a null or non-zero result leaves the stored chat record as
		// it was.
		try {
			BaseResult result = JsonUtil.fromJson(resultString, BaseResult.class);
			if (result != null && result.getResult() == 0) {
				PrefsUtil.getInstance().putString("chat_record", "");
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}
}
