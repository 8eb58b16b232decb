package com.weltatra.yizhiliao.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives "close", sent when the video authentication is done, and tells the listener to close.
 */
public class CloseVideoAuthenCast extends BroadcastReceiver {

	public interface OnCloseListener {
		void onClose();
	}

	private OnCloseListener listener;

	public CloseVideoAuthenCast(OnCloseListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			listener.onClose();
		}
	}

	public void release() {
		listener = null;
	}
}
