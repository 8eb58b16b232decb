/*
 * Pulls customer-service messages by GET and stores each one as an incoming ChatRecord tagged
 * "tag_chat_robot". On a zero result the list is first sorted by creation time, so the newest
 * creation time can be saved as "robot_time". The messages are then saved one by one, and finally
 * a single "receive_message" broadcast goes out.
 */
package com.weltatra.yizhiliao.net.request;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonSyntaxException;
import com.weltatra.yizhiliao.base.BaseHttpTask;
import com.weltatra.yizhiliao.db.ChatRecordDao;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.Message;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.entity.RobotMessage;
import com.weltatra.yizhiliao.result.RobotMessageResult;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 拉取客服消息
 */
public class RobotMessageRequest extends BaseHttpTask {


	public RobotMessageRequest(Context context, String params) {
		super(context, params);
		showConnectDialog = false;
		showNetWrongDialog = false;
	}

	@Override
	protected int getRequestType() {
		return HTTP_GET;
	}

	@Override
	protected void parseServerResult(String resultString) {
		try {
			RobotMessageResult result = JsonUtil.fromJson(resultString, RobotMessageResult.class);

			// A zero result with an empty or null list still sends the "receive_message"
			// broadcast, because both helpers return early on such lists.
			if (result != null && result.getResult() == 0) {
				List<RobotMessage> list = result.getData();
				sortAndSaveLastTime(list);
				saveMessages(list);
				Intent intent = new Intent();
				intent.setAction("receive_message");
				context.sendBroadcast(intent);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 按创建时间排序，最新的一个时间保存到SP
	 */
	private void sortAndSaveLastTime(List<RobotMessage> messages) {
		if (messages == null || messages.size() == 0) {
			return;
		}
		// createdAt must be the decimal text of a long; otherwise Long.valueOf throws
		// NumberFormatException, which parseServerResult does not catch.
		Collections.sort(messages, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareMessages((RobotMessage) lhs, (RobotMessage) rhs);
			}

			public int compareMessages(RobotMessage first, RobotMessage second) {
				long a = Long.valueOf(first.getCreatedAt());
				long b = Long.valueOf(second.getCreatedAt());
				if (a > b)
					return 1;
				else if (a == b)
					return 0;
				else
					return -1;
			}
		});
		// The sort is ascending, so the last element holds the newest time. For times 5, 9 and 7
		// the order becomes 5, 7, 9 and "9" is stored.
		String lastTime = messages.get(messages.size() - 1).getCreatedAt();
		PrefsUtil.getInstance().putString("robot_time", lastTime);
	}

	private void saveMessages(List<RobotMessage> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		for (RobotMessage robotMessage : list) {
			saveRobotMessage(robotMessage.getText(), robotMessage.getCreatedAt(), robotMessage.getSenderId());
		}


	}

	private void saveRobotMessage(String text, String createdAt, String senderId) {

		long timestamp = new Date().getTime();
		String requestId = senderId + "_" + timestamp;
		MessageBase messageBase = new MessageBase(requestId, text, Long.valueOf(createdAt));
		new Message(messageBase);
		ChatRecord chatRecord = new ChatRecord();
		// Unlike sent messages, the record time is the message's createdAt rather than the local
		// clock, which only feeds the request ID. Each saved message sends its own
		// "main_activity_receive" broadcast.
		chatRecord.setLtime(Long.valueOf(createdAt));
		chatRecord.setMessageID(requestId);
		chatRecord.setUid(senderId);
		chatRecord.setMessage(text);
		chatRecord.setReadState(0);
		chatRecord.setChatType(0);//来对方来的消息
		chatRecord.setSendState(0);
		chatRecord.setExtra("tag_chat_robot");
		ChatRecordDao.getInstance().insert(chatRecord);

		Intent intent = new Intent();
		intent.setAction("main_activity_receive");
		context.sendBroadcast(intent);

	}

}
