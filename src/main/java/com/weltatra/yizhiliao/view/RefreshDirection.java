package com.weltatra.yizhiliao.view;

/**
 * Which edge of a SwipyRefreshLayout a pull starts from; the top is the only one the screens use.
 */
public enum RefreshDirection {
	TOP
}
