package com.weltatra.yizhiliao.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The support library's pull-to-refresh with a direction. The pull gesture is the top one of
 * SwipeRefreshLayout, so a refresh is reported as TOP, and a BOTTOM-only direction turns it off.
 */
public class SwipyRefreshLayout extends SwipeRefreshLayout {

	public SwipyRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDirection(RefreshDirection direction) {
		setEnabled(direction != RefreshDirection.BOTTOM);
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh(RefreshDirection.TOP);
			}
		});
	}

	public interface OnRefreshListener {
		void onRefresh(RefreshDirection direction);
	}
}
