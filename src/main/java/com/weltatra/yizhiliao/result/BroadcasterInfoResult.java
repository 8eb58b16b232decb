/*
 * Carries one profile in data, beside the code and message from BaseResult.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.Broadcaster;

/**
 * A user's profile.
 */
public class BroadcasterInfoResult extends BaseResult {

	private Broadcaster data;

	public Broadcaster getData() {
		return data;
	}
}
