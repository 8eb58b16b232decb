package com.weltatra.yizhiliao.model.aliyun;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.weltatra.yizhiliao.entity.AliyunKey;
import com.weltatra.yizhiliao.net.HttpManager;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.DialogUtil;
import com.weltatra.yizhiliao.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads files to the file storage the key points at, off the UI thread. A finished upload posts
 * what 100 with arg1 = the upload type (1 video, 2 cover) to the handler; a failed one is only
 * logged.
 */
public class AliyunManager {

	private final Handler handler;
	private final Context context;
	private int uploadType;
	private boolean showUploadDialog = true;

	/**
	 * The key's path is the folder the callers put into the remote paths.
	 */
	public AliyunManager(Handler handler, Context context, AliyunKey key, int uploadType) {
		this.handler = handler;
		this.context = context;
		this.uploadType = uploadType;
	}

	public void setUploadType(int uploadType) {
		this.uploadType = uploadType;
	}

	/**
	 * Whether a loading dialog covers the screen during the upload (on by default).
	 */
	public void setShowUploadDialog(boolean show) {
		showUploadDialog = show;
	}

	public void uploadFie(final String localPath, final String remotePath) {
		if (showUploadDialog) {
			DialogUtil.showLoading(context);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String url = upload(localPath, remotePath);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (showUploadDialog) {
							DialogUtil.dismissLoading();
						}
						if (url != null) {
							handler.obtainMessage(100, uploadType, 0).sendToTarget();
						} else {
							LogUtil.d("AliyunManager", "upload failed: " + localPath);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Sends the file to the storage under remotePath (a name of the storage's choosing when null).
	 * Blocks; returns the stored file's URL, or null when the upload failed.
	 */
	public static String upload(String localPath, String remotePath) {
		String url = ApiUrls.UPLOAD_URL;
		if (remotePath != null) {
			url += "?key=" + Uri.encode(remotePath, "/");
		}
		String body = HttpManager.getInstance().uploadImage(url, localPath);
		try {
			JSONObject answer = new JSONObject(body);
			return answer.optInt("result", -1) == 0 ? answer.optString("url", null) : null;
		} catch (JSONException e) {
			// "" or "net_error" when nothing came back
			return null;
		}
	}
}
