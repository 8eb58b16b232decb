package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.result.data.JoinKey;

/**
 * The key to join a call's channel, with the balances.
 */
public class JoinKeyResult extends BaseResult {

	private JoinKey data;

	public JoinKey getData() {
		return data;
	}
}
