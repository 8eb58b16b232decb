package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.Gifts;

/**
 * A sent gift, looked up by its receipt.
 */
public class GiftInfoResult extends BaseResult {

	private Gifts data;

	public Gifts getData() {
		return data;
	}
}
