/*
 * Fetches order states by GET and, for each order with status 1 that names a referee, tells that
 * referee about the recharge. The notice is saved locally as a sent ChatRecord and then sent as
 * JSON through AgoraOnlySignal, both keyed by one request ID. After a non-empty order list is
 * handled, the "order" preference is cleared.
 */
package com.weltatra.yizhiliao.net.request;

import android.content.Context;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseHttpTask;
import com.weltatra.yizhiliao.db.ChatRecordDao;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.Message;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.entity.OrderStateEntity;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.result.data.OrderStateResult;
import com.weltatra.yizhiliao.util.JsonUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;

import java.util.Date;
import java.util.List;

public class OrderStateRequest extends BaseHttpTask {

    public OrderStateRequest(Context context, String url) {
        super(context, url);
        showConnectDialog = false;
        showNetWrongDialog = false;
    }

    @Override
    protected void parseServerResult(String resultString) {
        OrderStateResult result = JsonUtil.fromJson(resultString, OrderStateResult.class);
        if (result != null && result.getResult() == 0) {
            List<OrderStateEntity> list = result.getData();
            // The "order" preference is cleared whenever the list has entries, even if none had
            // status 1 or a referee, while an empty list leaves it untouched.
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getStatus() == 1) {
                        OrderStateEntity myReceivingState = list.get(i);
                        if (myReceivingState.getReferee() != 0) {//有邀请人
                            // The diamond count is formatted into my_count, then that text plus
                            // the buyer's uid into charge_message; type 2 marks the message as a
                            // recharge.
                            String diamonds = String.format(context.getResources().getString(R.string.my_count), "" + myReceivingState.getDiamonds());
                            String rechargeMsg = String.format(context.getResources().getString(R.string.charge_message), diamonds, "" + myReceivingState.getUid());
                            sendEventMessage("" + myReceivingState.getReferee(), rechargeMsg, 2);
                        }
                    }
                }
                PrefsUtil.getInstance().putString("order", "");
            }
        }
    }

    @Override
    protected int getRequestType() {
        return HTTP_GET;
    }

    /**
     * 发送EventMessage
     *
     * @param toId  对方ID
     * @param event 内容
     * @param type  礼物消息和充值消息,1:礼物消息,2:充值消息
     */
    private void sendEventMessage(String toId, String event, int type) {
        MessageBase messageBase = null;
        long timestamp = new Date().getTime();
        // The request ID joins the stored user ID and the current time in milliseconds, e.g. user
        // "42" at 1000 ms gives "42_1000". It also serves as the message ID of the saved
        // ChatRecord.
        String requestId = PrefsUtil.getInstance().getString("my_userid") + "_" + timestamp;
        // Type 2 tags the message "recharge" and type 1 tags it "gift"; both set request "-3".
        if (type == 2) {
            messageBase = new MessageBase(requestId, event, timestamp);
            messageBase.setEvent("recharge");
            messageBase.setRequest("-3");
        } else if (type == 1) {
            messageBase = new MessageBase(requestId, event, timestamp);
            messageBase.setEvent("gift");
            messageBase.setRequest("-3");

        }
        // The saved chat text is the event wrapped in send_charge_message, while the sent message
        // keeps the unwrapped event text.
        String eventMessage = String.format(context.getResources().getString(R.string.send_charge_message), event);
        saveAndSendMessage(toId, eventMessage, requestId, messageBase);
    }

    /**
     * 充值消息和赠送消息需要保存数据库
     *
     * @param toId         对方ID
     * @param eventMessage 内容
     * @param requestId    消息ID
     * @param messageBase  内容
     */
    private void saveAndSendMessage(String toId, String eventMessage, String requestId, MessageBase messageBase) {

        // The record is inserted before sending, as chat type 1 (outgoing) with read state 0 and
        // send state 2. Its time comes from a fresh clock read that can differ from the one in the
        // request ID.
        Message message = new Message(messageBase);
        ChatRecord localChatRecord = new ChatRecord();
        localChatRecord.setLtime(new Date().getTime());
        localChatRecord.setMessageID(requestId);
        localChatRecord.setUid(toId);
        localChatRecord.setMessage(eventMessage);
        localChatRecord.setReadState(0);
        localChatRecord.setChatType(1);//发送出去的
        localChatRecord.setSendState(2);
        ChatRecordDao.getInstance().insert(localChatRecord);

        String str = JsonUtil.toJson(message);
        AgoraOnlySignal.getInstance().sendMessage(toId, str, requestId);
    }
}
