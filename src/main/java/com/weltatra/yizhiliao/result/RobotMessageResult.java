/*
 * Wraps the message list in data, next to the result code and message from BaseResult.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.RobotMessage;

import java.util.List;

/**
 * Customer-service and robot messages.
 */
public class RobotMessageResult extends BaseResult {

	private List<RobotMessage> data;

	public List<RobotMessage> getData() {
		return data;
	}
}
