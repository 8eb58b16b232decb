package com.weltatra.yizhiliao.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.weltatra.yizhiliao.adapter.GiftAdapter;
import com.weltatra.yizhiliao.base.MyApplication;

/**
 * A popup grid of MyApplication.giftList. Tapping a gift closes the panel and hands its index in
 * giftList to the listener.
 */
public class GiftPanel extends PopupWindow {

	private GiftSelectListener listener;

	public GiftPanel(Activity activity) {
		super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		GridView grid = new GridView(activity);
		grid.setNumColumns(4);
		grid.setAdapter(new GiftAdapter(activity, MyApplication.giftList));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (listener != null) {
					listener.onGiftClick(position);
					listener.onSelected(position);
				}
			}
		});
		setContentView(grid);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setGiftSelectListener(GiftSelectListener listener) {
		this.listener = listener;
	}

	public void setListener(GiftSelectListener listener) {
		setGiftSelectListener(listener);
	}

	/**
	 * A selection calls both methods; a listener overrides the one it uses.
	 */
	public abstract static class GiftSelectListener {
		public void onGiftClick(int position) {
		}

		public void onSelected(int position) {
		}
	}
}
