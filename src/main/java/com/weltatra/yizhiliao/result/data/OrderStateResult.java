package com.weltatra.yizhiliao.result.data;

import com.weltatra.yizhiliao.entity.OrderStateEntity;
import com.weltatra.yizhiliao.result.BaseResult;

import java.util.List;

/**
 * The states of the own recharge orders.
 */
public class OrderStateResult extends BaseResult {

	private List<OrderStateEntity> data;

	public List<OrderStateEntity> getData() {
		return data;
	}
}
