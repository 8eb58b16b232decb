package com.weltatra.yizhiliao.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives "no_enouth_money", sent when the peer ends a call for want of balance, and tells the
 * listener.
 */
public class NoEnouthMoneyReceiver extends BroadcastReceiver {

	public interface NoMoneyListener {
		void onNoMoney();
	}

	private NoMoneyListener listener;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			listener.onNoMoney();
		}
	}

	public void setNoMoneyListener(NoMoneyListener listener) {
		this.listener = listener;
	}

	public void setListener(NoMoneyListener listener) {
		setNoMoneyListener(listener);
	}

	public void clearListener() {
		listener = null;
	}

	public void release() {
		clearListener();
	}
}
