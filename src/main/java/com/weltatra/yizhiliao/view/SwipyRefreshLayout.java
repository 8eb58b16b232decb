package com.weltatra.yizhiliao.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The support library's pull-to-refresh with a direction. The pull gesture is the top one of
 * SwipeRefreshLayout, so a refresh is reported as TOP.
 */
public class SwipyRefreshLayout extends SwipeRefreshLayout {

	public SwipyRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** TOP, the only direction, is the pull SwipeRefreshLayout already has. */
	public void setDirection(RefreshDirection direction) {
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
