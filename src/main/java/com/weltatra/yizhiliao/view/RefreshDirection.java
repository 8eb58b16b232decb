package com.weltatra.yizhiliao.view;

/**
 * Which edge of a SwipyRefreshLayout a pull starts from.
 */
public enum RefreshDirection {
	TOP, BOTTOM, BOTH
}
